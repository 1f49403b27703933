/*
 * Response wrapper whose data holds a single CommentInfo.
 */
package com.seltaro.yundongker.beans;

public class PublishQaCommentBean extends BaseJsonBean {

	private CommentInfo data;

	public CommentInfo getData() {
		return data;
	}

	public void setData(CommentInfo data) {
		this.data = data;
	}
	
}
