/*
 * Mutable request for frame 20; NewSocketManage writes devId, lat and lon as three big-endian
 * ints.
 */
package com.ahedy.app.im.protocol.road;

/**
 * 查询附近用户数（what 20），经纬度为百万分之一度
 */
public class NearUserNumReq {

    private int devId;
    /**
     * Millionths of a degree, as in LocationMsg.
     */
    private int lat;
    private int lon;

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public int getLat() {
        return lat;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public int getLon() {
        return lon;
    }

    public void setLon(int lon) {
        this.lon = lon;
    }
}
