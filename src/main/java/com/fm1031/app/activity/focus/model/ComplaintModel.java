/*
 * Gson-mapped complaint record; it is Serializable so it can travel in Intent extras, which also
 * needs the nested NoteViewModel, when set, to be serializable.
 */
package com.fm1031.app.activity.focus.model;

import com.fm1031.app.model.NoteViewModel;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 投诉
 */
public class ComplaintModel implements Serializable {
    @Expose
    public String id;
    @Expose
    public String username;
    @Expose
    public String carImg;
    @Expose
    public String toUserName;
    @Expose
    public String content;
    @Expose
    public int commentCount;
    @Expose
    public int storeType;
    @Expose
    public NoteViewModel noteViewModel;
}
