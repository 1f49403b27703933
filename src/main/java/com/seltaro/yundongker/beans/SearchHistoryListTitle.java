/*
 * Holds a two-text title row: the constructor is the only place text_left and text_right are set,
 * since the class has no setters.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 搜索历史的标题行: 左边是标题，右边是清除按钮的文字
 */
public class SearchHistoryListTitle extends BaseJsonBean {
	private static final long serialVersionUID = 7678413282136126470L;

	private String text_left;
	private String text_right;

	public SearchHistoryListTitle(String text_left, String text_right) {
		this.text_left = text_left;
		this.text_right = text_right;
	}

	public String getText_left() {
		return text_left;
	}

	public String getText_right() {
		return text_right;
	}
}
