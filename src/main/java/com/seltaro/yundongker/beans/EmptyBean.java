/*
 * Bean holding only an int text resource id for an empty row.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 防止三级联动RecycleView空条目的空Bean
 */
public class EmptyBean extends BaseJsonBean {

	private static final long serialVersionUID = 259628321982741067L;
	
	/**
	 * 空文本图片值
	 */
	private int emptyTextResId;

	public int getEmptyTextResId() {
		return emptyTextResId;
	}

	public void setEmptyTextResId(int emptyTextResId) {
		this.emptyTextResId = emptyTextResId;
	}
	
}
