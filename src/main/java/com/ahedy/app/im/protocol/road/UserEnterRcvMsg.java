/*
 * Immutable record built from frame 15 when another driver comes near; the constructor's argument
 * order matches the wire order devNo, userName, sex, lat, lon.
 */
package com.ahedy.app.im.protocol.road;

/**
 * 有路友进入附近，经纬度为百万分之一度
 */
public class UserEnterRcvMsg {

    private int devNo;
    private String userName;
    /**
     * Raw int as read from the frame; no codes are interpreted here.
     */
    private int sex;
    private int lat;
    private int lon;

    public UserEnterRcvMsg(int devNo, String userName, int sex, int lat, int lon) {
        this.devNo = devNo;
        this.userName = userName;
        this.sex = sex;
        this.lat = lat;
        this.lon = lon;
    }

    public int getDevNo() {
        return devNo;
    }

    public String getUserName() {
        return userName;
    }

    public int getSex() {
        return sex;
    }

    public int getLat() {
        return lat;
    }

    public int getLon() {
        return lon;
    }
}
