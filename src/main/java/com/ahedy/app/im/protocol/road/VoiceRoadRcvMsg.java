/*
 * Immutable wrapper for frame 16, carrying the received voice as an LV.
 */
package com.ahedy.app.im.protocol.road;

import com.ahedy.app.im.protocol.LV;

/**
 * 收到的路友语音
 */
public class VoiceRoadRcvMsg {

    private LV voiceId;

    public VoiceRoadRcvMsg(LV voiceId) {
        this.voiceId = voiceId;
    }

    public LV getVoiceId() {
        return voiceId;
    }
}
