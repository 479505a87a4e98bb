/*
 * Wraps a received RoadInfoRcvMsg as an event payload, returned as is by getData.
 */
package com.fm1031.app.event.road;

import com.ahedy.app.im.protocol.road.RoadInfoRcvMsg;

/**
 * 收到路况信息
 */
public class RcvRoadInfoEvent {
    private RoadInfoRcvMsg data;

    public RcvRoadInfoEvent(RoadInfoRcvMsg data) {
        this.data = data;
    }

    public RoadInfoRcvMsg getData() {
        return data;
    }
}
