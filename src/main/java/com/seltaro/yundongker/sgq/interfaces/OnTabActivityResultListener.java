package com.seltaro.yundongker.sgq.interfaces;

import android.content.Intent;

/**
 * Lets a tab page receive a result that was delivered to its hosting activity.
 */
public interface OnTabActivityResultListener {

    /**
     * 回调分类创建界面
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
