package com.fm1031.app.util.voice;

/**
 * 一条播放的语音, type 101 为导航文字
 */
public class Voice {

    private final int type;
    private final String content;

    public Voice(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
