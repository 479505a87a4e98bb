/*
 * Gson-mapped header data for a dealer or car-series page: pictures, complaint and solved counts,
 * satisfaction ratio, contact details and label tags.
 */
package com.fm1031.app.activity.focus.model;

import com.fm1031.app.model.ImageInfoModel;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 4S店、车系页头部数据
 */
public class FocusHeadDataModel {
    @Expose
    public int id;
    @Expose
    public List<ImageInfoModel> pic;
    @Expose
    public int complaintCount;
    @Expose
    public int solvedCount;
    @Expose
    public int pleasedRatio;
    @Expose
    public String phone;
    @Expose
    public String address;
    @Expose
    public List<LabelTagModel> labelTags;
}
