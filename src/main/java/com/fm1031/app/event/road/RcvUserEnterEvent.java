/*
 * Wraps a received UserEnterRcvMsg as an event payload, returned as is by getData.
 */
package com.fm1031.app.event.road;

import com.ahedy.app.im.protocol.road.UserEnterRcvMsg;

/**
 * 收到车友驶入
 */
public class RcvUserEnterEvent {
    private UserEnterRcvMsg data;

    public RcvUserEnterEvent(UserEnterRcvMsg data) {
        this.data = data;
    }

    public UserEnterRcvMsg getData() {
        return data;
    }
}
