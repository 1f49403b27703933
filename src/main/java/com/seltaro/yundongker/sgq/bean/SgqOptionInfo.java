/*
 * Describes one sort option: a string resource id for its label, a logo string, and in selectType
 * one of TYPE_NEW, TYPE_BOUTIQUE or TYPE_HOT.
 */
package com.seltaro.yundongker.sgq.bean;

public class SgqOptionInfo extends BaseSerializableBean{

    /**最新*/
    public static final int TYPE_NEW = 1;
    /**精选*/
    public static final int TYPE_BOUTIQUE = 2;
    /**最热*/
    public static final int TYPE_HOT = 3;
    
    private static final long serialVersionUID = 3821878875029430405L;
    /**
     * An Android string resource id; 0, the default, is not a valid id.
     */
    private int selectNameRes;
    
    private String cate_logo;
    
    /**
     * 0, the default, matches none of the TYPE_ constants, so an option built without
     * setSelectType has no sort type.
     */
    private int selectType;
    
    
    public String getCate_logo() {
        return cate_logo;
    }
    public void setCate_logo(String cate_logo) {
        this.cate_logo = cate_logo;
    }
    public int getSelectType() {
        return selectType;
    }
    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }
    public int getSelectNameRes() {
        return selectNameRes;
    }
    public void setSelectNameRes(int selectNameRes) {
        this.selectNameRes = selectNameRes;
    }
    
}
