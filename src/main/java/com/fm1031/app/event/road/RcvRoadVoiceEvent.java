/*
 * Wraps a received VoiceRoadRcvMsg as an event payload, returned as is by getData.
 */
package com.fm1031.app.event.road;

import com.ahedy.app.im.protocol.road.VoiceRoadRcvMsg;

/**
 * 收到路况语音
 */
public class RcvRoadVoiceEvent {
    private VoiceRoadRcvMsg data;

    public RcvRoadVoiceEvent(VoiceRoadRcvMsg data) {
        this.data = data;
    }

    public VoiceRoadRcvMsg getData() {
        return data;
    }
}
