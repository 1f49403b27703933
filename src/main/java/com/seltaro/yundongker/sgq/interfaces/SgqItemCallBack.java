package com.seltaro.yundongker.sgq.interfaces;

import android.view.View;
import android.widget.TextView;

/**
 * Callback for actions on one item of the list.
 */
public  interface SgqItemCallBack{
    /**
     * 改变精华的开关状态
     * @param status
     */
    void changeQualityStatus(int status);

    /**
     * 改变精华权限
     */
    void clickSgqEdit();

    /**
     * 发布失败的重新操作
     * @param iv_sgq_pic
     * @param tv_item_sgq_laud_nums
     */
    void rePublish(View iv_sgq_pic ,TextView tv_item_sgq_laud_nums,int position);

    /**
     * 点赞
     */
    void  laud(int position);
    /**
     * 取消点赞
     */
    void  laudCancel(int position);

    /**
     * 展示评论轮播布局
     * @param getSgq_review_id
     */
    void  commentClick(int position,String getSgq_review_id, String pic, String getSgq_review_user_id, String getSgq_review_nick_name, String getSgq_review_user_avatar);

    /**
     * 点击删除
     * @param iv_item_sgq_review_delete 删除图标
     * @param position 项
     */
    void delete(View iv_item_sgq_review_delete ,int position);

    /**
     * 评论下拉更多按钮点击回调
     * @param position
     */
    void clickOptionPopItem(int position);
}
