/*
 * Response wrapper whose data holds the OpusCommentInfo returned after a comment is posted.
 */
package com.seltaro.yundongker.beans;

/**
 * 发表作品评论后返回的实体
 * 
 */
public class OpusPublishCommentBean  extends BaseJsonBean {

	private OpusCommentInfo data;

	public OpusCommentInfo getData() {
		return data;
	}

	public void setData(OpusCommentInfo data) {
		this.data = data;
	}
	

}
