/*
 * Pairs an id with a data string for one grid cell. A new instance has id 0, which
 * LocalImageAdapter treats as the add cell until setId changes it.
 */
package com.fm1031.app.model;

import java.io.Serializable;

/**
 * 本地图片，id 0为添加按钮，1为照片
 */
public class ImageInfo implements Serializable {
    private int id;
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
