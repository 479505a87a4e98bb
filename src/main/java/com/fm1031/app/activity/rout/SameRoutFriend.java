/*
 * Holds one fellow driver built from a UserEnterRcvMsg. Equality and hash code use only devNo, so
 * two objects for the same device count as equal in lists and hash sets.
 */
package com.fm1031.app.activity.rout;

import com.ahedy.app.im.protocol.road.UserEnterRcvMsg;

import java.io.Serializable;

/**
 * 同路车友，以设备号区分
 */
public class SameRoutFriend implements Serializable {
    public int devNo;
    public String userName;
    public int sex;
    // 微度
    public int lat;
    public int lon;
    /**
     * The constructor does not set isSyn, upLocTime or meetTime, so they start at false and 0.
     */
    public boolean isSyn;
    // 秒
    public int upLocTime;
    public int meetTime;

    public SameRoutFriend(UserEnterRcvMsg msg) {
        devNo = msg.getDevNo();
        userName = msg.getUserName();
        sex = msg.getSex();
        lat = msg.getLat();
        lon = msg.getLon();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SameRoutFriend && ((SameRoutFriend) o).devNo == devNo;
    }

    @Override
    public int hashCode() {
        return devNo;
    }
}
