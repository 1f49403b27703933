/*
 * Describes a placeholder list row: a string resource id for its text and whether a button is
 * shown.
 */
package com.seltaro.yundongker.sgq.bean;

public class SgqListEmptyItem extends BaseSerializableBean{

    private static final long serialVersionUID = 8864058435752230953L;
    
    /**
     * An Android resource id; 0, the field's default, is not a valid id, so set it before using it
     * to load text.
     */
    private int empty_text_resId;
    private boolean showBtn;
    
    public int getEmpty_text_resId() {
        return empty_text_resId;
    }
    public void setEmpty_text_resId(int empty_text_resId) {
        this.empty_text_resId = empty_text_resId;
    }
    public boolean isShowBtn() {
        return showBtn;
    }
    public void setShowBtn(boolean showBtn) {
        this.showBtn = showBtn;
    }
    
}
