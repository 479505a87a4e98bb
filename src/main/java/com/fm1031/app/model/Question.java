/*
 * Holds one topic post with its author fields, text, creation time and attached images as
 * ImageInfoModel entries. status and createtime stay as the strings received.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 话题
 */
public class Question implements Serializable {
    @Expose
    public int id;
    @Expose
    public String status;
    @Expose
    public int userId;
    @Expose
    public String userName;
    @Expose
    public String avatar;
    @Expose
    public int authentic;
    @Expose
    public String cityCode;
    @Expose
    public int sex;
    @Expose
    public String content;
    @Expose
    public String toUserName;
    @Expose
    public String createtime;
    @Expose
    public List<ImageInfoModel> pic;
}
