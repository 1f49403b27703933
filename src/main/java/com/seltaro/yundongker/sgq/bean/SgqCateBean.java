/*
 * Holds a list of SgqCateInfo circle categories in data; nothing is built or checked here, so data
 * stays null until setData is called.
 */
package com.seltaro.yundongker.sgq.bean;

import java.util.ArrayList;

/**
 * 圈子分类列表实体类
 */
public class SgqCateBean extends BaseSerializableBean{

    private static final long serialVersionUID = -7229121970932074545L;
    /**
     * The getter returns this same list, so changes made through it change the bean.
     */
    private ArrayList<SgqCateInfo> data;

    public ArrayList<SgqCateInfo> getData() {
        return data;
    }

    public void setData(ArrayList<SgqCateInfo> data) {
        this.data = data;
    }

}
