/*
 * Groups one list page: the circle header in about, the counts and prix as strings, and the
 * SgqListItemInfo entries in list. All members are plain accessors with no defaults, so any of
 * them can be null.
 */
package com.seltaro.yundongker.sgq.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is Serializable, like its wrapper SgqListBean, so a bean that holds it can be
 * Java-serialized when data is non-null.
 */
public class SgqListDataInfo implements Serializable {
    private SgqListCircleInfo about;
    /**
     * Counts come in as strings; parse them before comparing or adding.
     */
    private String circleCount;
    private String prix;
    private String collectCount;
    /**
     * Null until set; check it before iterating.
     */
    private ArrayList<SgqListItemInfo> list;
    
    public String getCollectCount() {
        return collectCount;
    }
    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }
    public ArrayList<SgqListItemInfo> getList() {
        return list;
    }
    public void setList(ArrayList<SgqListItemInfo> list) {
        this.list = list;
    }
    public SgqListCircleInfo getAbout() {
        return about;
    }
    public void setAbout(SgqListCircleInfo about) {
        this.about = about;
    }
    public String getCircleCount() {
        return circleCount;
    }
    public void setCircleCount(String circleCount) {
        this.circleCount = circleCount;
    }
    public String getPrix() {
        return prix;
    }
    public void setPrix(String prix) {
        this.prix = prix;
    }
    
}
