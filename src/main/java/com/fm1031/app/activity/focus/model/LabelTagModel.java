/*
 * Gson-mapped label tag with a use count and a checked flag that the UI can toggle through
 * setChecked.
 */
package com.fm1031.app.activity.focus.model;

import com.google.gson.annotations.Expose;

/**
 * 标签
 */
public class LabelTagModel {
    @Expose
    public int id;
    @Expose
    public String tag;
    @Expose
    public int count;
    @Expose
    public boolean checked;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
