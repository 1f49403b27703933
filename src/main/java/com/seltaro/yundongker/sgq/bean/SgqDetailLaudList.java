/*
 * Pairs the SgqUserInfo entries who liked an item with a like count that is kept as a String.
 */
package com.seltaro.yundongker.sgq.bean;

import java.util.ArrayList;

/**
 * 点赞列表返回实体
 */
public class SgqDetailLaudList extends BaseSerializableBean{

    private static final long serialVersionUID = 2962956053749902345L;
    
    private ArrayList<SgqUserInfo> laudList;
    /**
     * Kept as text and apart from laudList, so it need not equal laudList.size(); parse it before
     * doing arithmetic.
     */
    private String laudCount;
    public ArrayList<SgqUserInfo> getLaudList() {
        return laudList;
    }
    public void setLaudList(ArrayList<SgqUserInfo> laudList) {
        this.laudList = laudList;
    }
    public String getLaudCount() {
        return laudCount;
    }
    public void setLaudCount(String laudCount) {
        this.laudCount = laudCount;
    }
    
}
