/*
 * Holds one remote image's pic_url, which the adapters turn into a full or thumbnail address.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 网络图片
 */
public class ImageInfoModel implements Serializable {
    @Expose
    public String pic_url;
}
