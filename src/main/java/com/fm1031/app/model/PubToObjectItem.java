/*
 * Names the target a post is addressed to. getPubType returns 1 for every instance, whatever its
 * fields hold.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 发帖所评对象（主持人等）
 */
public class PubToObjectItem implements Serializable {
    @Expose
    public int toId;
    @Expose
    public String name;
    @Expose
    public int role;

    public int getPubType() {
        return 1;// 公开
    }
}
