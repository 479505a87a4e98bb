/*
 * Mutable holder for a location report, which NewSocketManage writes as frame 13 in the order
 * devNo, lat, lon, speed, direction, type.
 */
package com.ahedy.app.im.protocol.road;

/**
 * 位置上报（what 13），经纬度为百万分之一度
 */
public class LocationMsg {

    private int devNo;
    /**
     * Millionths of a degree, so 31.230416 degrees is stored as 31230416; even plus or minus
     * 180,000,000 fits easily in an int.
     */
    private int lat;
    private int lon;
    private int speed;
    private int direction;
    /**
     * Written as a single byte after the five ints.
     */
    private byte type;

    public int getDevNo() {
        return devNo;
    }

    public void setDevNo(int devNo) {
        this.devNo = devNo;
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

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
