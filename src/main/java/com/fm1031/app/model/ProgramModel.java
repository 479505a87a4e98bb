/*
 * Describes one radio program with its texts, schedule times and counters. Gson fills emcee as a
 * list of nested Emcee objects that carry only a user name, and leaves it null when the reply
 * lacks the field.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 电台节目
 */
public class ProgramModel implements Serializable {
    @Expose
    public int id;
    @Expose
    public String name;
    @Expose
    public String pic;
    @Expose
    public String background;
    @Expose
    public String content;
    @Expose
    public int count;
    @Expose
    public String introduce;
    @Expose
    public int favor;
    @Expose
    public int bradCount;
    @Expose
    public String startTime;
    @Expose
    public String endTime;
    @Expose
    public List<Emcee> emcee;

    /** 主持人 */
    public static class Emcee implements Serializable {
        @Expose
        public String userName;
    }
}
