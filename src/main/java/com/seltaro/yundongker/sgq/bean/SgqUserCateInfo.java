/*
 * Keeps two SgqCateInfo lists, inCircle and unCircle, for the followed and not-followed circle
 * groups. The lists are independent: either may be null, and nothing here stops a category from
 * appearing in both.
 */
package com.seltaro.yundongker.sgq.bean;

import java.util.ArrayList;

/**
 * ---关注圈子 和 未关注圈子的一个实体类
 */
public class SgqUserCateInfo extends BaseSerializableBean{
    
    private static final long serialVersionUID = 3962435413860668415L;

    private ArrayList<SgqCateInfo> inCircle;
    private ArrayList<SgqCateInfo> unCircle;
    
    public ArrayList<SgqCateInfo> getInCircle() {
        return inCircle;
    }
    public void setInCircle(ArrayList<SgqCateInfo> inCircle) {
        this.inCircle = inCircle;
    }
    public ArrayList<SgqCateInfo> getUnCircle() {
        return unCircle;
    }
    public void setUnCircle(ArrayList<SgqCateInfo> unCircle) {
        this.unCircle = unCircle;
    }
    
}
