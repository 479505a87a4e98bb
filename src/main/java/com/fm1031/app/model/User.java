/*
 * Holds a user's account, profile and car-model fields as received through Gson, including the
 * token and short device number that MobileUser copies.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class User implements Serializable {
    // 未登录为0
    @Expose
    public int id;
    @Expose
    public String userName;
    @Expose
    public int sex;
    @Expose
    public String cityCode;
    @Expose
    public String token;
    @Expose
    public String shortDevNum;
    @Expose
    public String Brand_Series;
    @Expose
    public String Brand_Series_code;
}
