/*
 * Holds one answer with its author's profile fields, text and creation time. The @Expose marks let
 * Gson include each field when Gson is set to use only annotated fields.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 回答
 */
public class Answer implements Serializable {
    @Expose
    public int id;
    @Expose
    public int userId;
    @Expose
    public String userName;
    @Expose
    public String avatar;
    @Expose
    public String cityCode;
    @Expose
    public int authentic;
    @Expose
    public int sex;
    @Expose
    public String content;
    @Expose
    public String toUserName;
    @Expose
    public String createtime;
    // 1, 2, 4, 6, 100(商家)
    @Expose
    public int role;
}
