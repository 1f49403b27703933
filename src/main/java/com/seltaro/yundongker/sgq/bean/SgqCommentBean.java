/*
 * Wraps a single SgqCommentInfo in data; the field stays null until setData is called.
 */
package com.seltaro.yundongker.sgq.bean;

public class SgqCommentBean extends BaseSerializableBean{

   private static final long serialVersionUID = -7229121970932074545L;
   private SgqCommentInfo data;

    public SgqCommentInfo getData() {
        return data;
    }

    public void setData(SgqCommentInfo data) {
        this.data = data;
    }
   
}
