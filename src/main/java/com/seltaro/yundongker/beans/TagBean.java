/*
 * Holds a tag list response in which data is an ArrayList of TagInfo, null until setData is
 * called.
 */
package com.seltaro.yundongker.beans;

import java.util.ArrayList;

/**
 * @name 话题标签列表请求结果Bean
 */
public class TagBean extends BaseJsonBean {
	private static final long serialVersionUID = -8926851238391406943L;

	private ArrayList<TagInfo> data;

	public ArrayList<TagInfo> getData() {
		return data;
	}

	public void setData(ArrayList<TagInfo> data) {
		this.data = data;
	}
}
