/*
 * Gson-mapped step in a complaint's progress, with its time and content kept as strings.
 */
package com.fm1031.app.activity.focus.model;

import com.google.gson.annotations.Expose;

/**
 * 投诉进度
 */
public class ComplaintProgressModel {
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String content;
    @Expose
    public String time;
}
