/*
 * Wraps one SgqListItemInfo in data, the single-item form of the list beans; data is null until
 * set.
 */
package com.seltaro.yundongker.sgq.bean;

public class SgqDetailBean extends BaseSerializableBean{

    private static final long serialVersionUID = -5310161817780449422L;
    private SgqListItemInfo data;

    public SgqListItemInfo getData() {
        return data;
    }

    public void setData(SgqListItemInfo data) {
        this.data = data;
    }
     
    
}
