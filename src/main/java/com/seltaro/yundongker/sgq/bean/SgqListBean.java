/*
 * Wraps one SgqListDataInfo in data, carrying the circle header, counts and item list together.
 */
package com.seltaro.yundongker.sgq.bean;

/**
 * 运动圈数据解析
 */
public class SgqListBean extends BaseSerializableBean {

    private static final long serialVersionUID = -8079941518798214976L;
    private SgqListDataInfo data;

    public SgqListDataInfo getData() {
        return data;
    }

    public void setData(SgqListDataInfo data) {
        this.data = data;
    }

}
