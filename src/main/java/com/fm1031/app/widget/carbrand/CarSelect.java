/*
 * A serializable car series chosen from a list: its display name and its code, both marked @Expose
 * for Gson.
 */
package com.fm1031.app.widget.carbrand;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 选中的车系
 */
public class CarSelect implements Serializable {
    @Expose
    public String Brand_Series;
    @Expose
    public String Brand_Series_code;
}
