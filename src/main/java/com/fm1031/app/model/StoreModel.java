/*
 * Holds a store's string id, display name and storeType; StoreItemAdapter shows the name.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 商家（4S店、保险）
 */
public class StoreModel implements Serializable {
    @Expose
    public String id;
    @Expose
    public String businessName;
    @Expose
    public int storeType;
}
