/*
 * Holds a note's id, its negativeNum and optimisticNum counters, its state and a background
 * string, all filled through Gson.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class NoteViewModel implements Serializable {
    @Expose
    public int id;
    @Expose
    public int negativeNum;
    @Expose
    public int optimisticNum;
    // 1-4
    @Expose
    public int state;
    @Expose
    public String backgroud;
}
