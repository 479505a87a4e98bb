/*
 * Immutable wrapper for frame 17: a road-condition LV whose type says whether it carries a voice
 * id or text.
 */
package com.ahedy.app.im.protocol.road;

import com.ahedy.app.im.protocol.LV;

/**
 * 收到的路况信息（语音或文字）
 */
public class RoadInfoRcvMsg {

    private LV roadInfoContent;

    public RoadInfoRcvMsg(LV roadInfoContent) {
        this.roadInfoContent = roadInfoContent;
    }

    public LV getRoadInfoContent() {
        return roadInfoContent;
    }
}
