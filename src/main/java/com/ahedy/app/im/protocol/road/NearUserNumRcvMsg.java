/*
 * Immutable result of frame 21: the nearby-user count, read as one int from the frame.
 */
package com.ahedy.app.im.protocol.road;

/**
 * 附近用户数的回复
 */
public class NearUserNumRcvMsg {

    private int userCount;

    public NearUserNumRcvMsg(int userCount) {
        this.userCount = userCount;
    }

    public int getUserCount() {
        return userCount;
    }
}
