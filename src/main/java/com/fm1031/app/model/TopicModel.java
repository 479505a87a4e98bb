/*
 * Holds one episode topic with its text, creation time, two counters and an ImageInfoModel list of
 * pictures.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 节目某一期的话题
 */
public class TopicModel implements Serializable {
    @Expose
    public int id;
    @Expose
    public String content;
    @Expose
    public String createTime;
    @Expose
    public int view;
    @Expose
    public int times;
    @Expose
    public List<ImageInfoModel> pic;
}
