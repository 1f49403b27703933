/*
 * Wraps one SgqUserCateInfo in data, which splits categories into followed and not-followed lists;
 * data is null until set.
 */
package com.seltaro.yundongker.sgq.bean;

/**
 * ---关注圈子 和 未关注圈子的一个实体类
 */
public class SgqUserCateBean extends BaseSerializableBean{

    private static final long serialVersionUID = -4482275643213384322L;
    private SgqUserCateInfo data;

    public SgqUserCateInfo getData() {
        return data;
    }

    public void setData(SgqUserCateInfo data) {
        this.data = data;
    }

}
