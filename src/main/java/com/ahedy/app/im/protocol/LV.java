/*
 * Holds one length-prefixed message field: a string plus whether it is a voice id or text.
 */
package com.ahedy.app.im.protocol;

/**
 * 长度+内容形式的消息字段：内容字符串及其类型（语音id或文字）
 */
public class LV {

    /**
     * Each constant's ordinal is the byte written on the wire (AUDIO 0, TEXT 1), so reordering the
     * constants changes the protocol.
     */
    public enum MsgType {
        AUDIO, TEXT
    }

    private String msgStr;
    private MsgType type;

    /**
     * An LV built from the string alone is treated as audio.
     */
    public LV(String msgStr) {
        this(msgStr, MsgType.AUDIO);
    }

    public LV(String msgStr, MsgType type) {
        this.msgStr = msgStr;
        this.type = type;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public MsgType getType() {
        return type;
    }
}
