/*
 * Wraps one SgqListCircleInfo in data with a single circle's header details; data stays null until
 * setData is called.
 */
package com.seltaro.yundongker.sgq.bean;

/**
 * 运动圈数据解析
 * 运动圈最上边的内容 是圈子的推荐
 *
 */
public class SgqListCircleBean extends BaseSerializableBean {

    private static final long serialVersionUID = 8935262229732324206L;
    private SgqListCircleInfo data;
    public SgqListCircleInfo getData() {
        return data;
    }
    public void setData(SgqListCircleInfo data) {
        this.data = data;
    }
    
}
