/*
 * Holds a Q&A detail response whose data is a single QADetailBeanItem: the QaInfo fields of one
 * question plus its comment list.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * @name 问答详情请求结果Bean
 */
public class QADetailBean extends BaseJsonBean {
	private static final long serialVersionUID = 4395735347355298982L;

	private QADetailBeanItem data;

	public QADetailBeanItem getData() {
		return data;
	}

	public void setData(QADetailBeanItem data) {
		this.data = data;
	}

	/**
	 * 问答详情，带评论列表
	 */
	public static class QADetailBeanItem extends QaInfo {
		private static final long serialVersionUID = 6841704885662330119L;

		/**
		 * Null until set, so an unset list and an empty list are two different states for callers
		 * to check.
		 */
		private List<CommentInfo> comment;

		public List<CommentInfo> getComment() {
			return comment;
		}

		public void setComment(List<CommentInfo> comment) {
			this.comment = comment;
		}
	}
}
