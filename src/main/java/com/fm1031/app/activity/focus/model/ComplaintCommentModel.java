/*
 * Gson-mapped comment on a complaint: author avatar, name, time and text, all as strings.
 */
package com.fm1031.app.activity.focus.model;

import com.google.gson.annotations.Expose;

/**
 * 投诉评论
 */
public class ComplaintCommentModel {
    @Expose
    public String avatar;
    @Expose
    public String name;
    @Expose
    public String time;
    @Expose
    public String content;
}
