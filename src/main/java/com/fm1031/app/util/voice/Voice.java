package com.fm1031.app.util.voice;

/**
 * 一条播放的语音, type 101 为导航文字, 102 为语音地址
 */
public class Voice {

    private final int type;
    private final String content;
    final VoiceManager.PlayCallback callback;

    Voice(int type, String content, VoiceManager.PlayCallback callback) {
        this.type = type;
        this.content = content;
        this.callback = callback;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
