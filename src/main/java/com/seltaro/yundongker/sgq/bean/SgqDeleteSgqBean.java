/*
 * Holds a list of SgqListItemInfo entries in data; the getter and setter pass the same list
 * reference with no copy or null check.
 */
package com.seltaro.yundongker.sgq.bean;

import java.util.ArrayList;

/**
 * 删除圈子
 */
public class SgqDeleteSgqBean extends BaseSerializableBean{

    private static final long serialVersionUID = -5310161817780449422L;
    private ArrayList<SgqListItemInfo> data;

    public ArrayList<SgqListItemInfo> getData() {
        return data;
    }

    public void setData(ArrayList<SgqListItemInfo> data) {
        this.data = data;
    }
     
}
