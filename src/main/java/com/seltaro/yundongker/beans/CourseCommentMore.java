/*
 * Bean carrying only the text of the more-comments entry, plus the inherited status and info.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 课程详情最后评论更多
 */
public class CourseCommentMore extends BaseJsonBean {

	private static final long serialVersionUID = 6058303550792109130L;
	/**
	 * 查看更多评论
	 */
	private String comment_more;

	public String getComment_more() {
		return comment_more;
	}

	public void setComment_more(String comment_more) {
		this.comment_more = comment_more;
	}

}
