/*
 * Callback from a detail view for voting and for deleting a comment.
 */
package com.seltaro.yundongker.sgq.interfaces;

import android.widget.TextView;

public  interface SgqDetailhCallBack{
    /**
     * 点击开元投票
     */
    void opusVotes(TextView tv_sgq_detail_opus_votes);

    void onClickCommentDelete(int commentPosition, String commentId);

}
