/*
 * Wraps a received NearUserNumRcvMsg as an event payload; getData returns it unchanged.
 */
package com.fm1031.app.event.road;

import com.ahedy.app.im.protocol.road.NearUserNumRcvMsg;

/**
 * 收到附近车友数
 */
public class RcvNearUserNumEvent {
    private NearUserNumRcvMsg data;

    public RcvNearUserNumEvent(NearUserNumRcvMsg data) {
        this.data = data;
    }

    public NearUserNumRcvMsg getData() {
        return data;
    }
}
