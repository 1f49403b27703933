/*
 * Callback for a publish screen's add-picture and picture-at-position clicks.
 */
package com.seltaro.yundongker.sgq.interfaces;

public  interface SgqPublishCallBack {
    /**
     * 点击添加图片
     */
    void onClickAddPic();

    /**
     * 点击 pic
     */
    void onClickPic(int currentPos);
}
