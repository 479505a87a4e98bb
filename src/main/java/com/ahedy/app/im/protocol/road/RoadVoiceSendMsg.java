/*
 * Mutable payload of frame 14, written as devNo int, voicelen byte, voiceId LV, then rcver byte.
 */
package com.ahedy.app.im.protocol.road;

import com.ahedy.app.im.protocol.LV;

/**
 * 发送路况语音（what 14）；rcver：1 主持人，0 路友
 */
public class RoadVoiceSendMsg {

    private int devNo;
    /**
     * A byte, so it holds -128 to 127 and goes on the wire as exactly one byte.
     */
    private byte voicelen;
    /**
     * Serialized by writeLV as a type byte followed by the string.
     */
    private LV voiceId;
    private byte rcver;

    public int getDevNo() {
        return devNo;
    }

    public void setDevNo(int devNo) {
        this.devNo = devNo;
    }

    public byte getVoicelen() {
        return voicelen;
    }

    public void setVoicelen(byte voicelen) {
        this.voicelen = voicelen;
    }

    public LV getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(LV voiceId) {
        this.voiceId = voiceId;
    }

    public byte getRcver() {
        return rcver;
    }

    public void setRcver(byte rcver) {
        this.rcver = rcver;
    }
}
