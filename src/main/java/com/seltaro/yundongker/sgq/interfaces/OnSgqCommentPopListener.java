/*
 * Callback that hands the typed comment text to the listener when publishing.
 */
package com.seltaro.yundongker.sgq.interfaces;

public interface OnSgqCommentPopListener {
    /**
     * 点击发表评论
     * @param commentContent
     */
    public void clickPublishComment(String commentContent);
}
