/*
 * Callback for a comment pop-up's laud toggle and its comment action.
 */
package com.seltaro.yundongker.sgq.interfaces;

public interface OnSgqItemCommentLaudPopListener {
    /**
     * 点击收藏与取消收藏
     */
    void clickLaud(boolean isCollectOrCancel);
    /**
     * 点击评论
     */
    void clickComment();
}
