/*
 * Holds one page of a Q&A list response: a list of QaInfo in data, and last_id as a String that is
 * handed back without being parsed.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * @name 问答列表请求结果Bean; last_id 是下一页的起点
 */
public class QAListBean extends BaseJsonBean {
	private static final long serialVersionUID = -4052017606186929262L;

	/**
	 * Null until set.
	 */
	private List<QaInfo> data;
	private String last_id;

	public List<QaInfo> getData() {
		return data;
	}

	public void setData(List<QaInfo> data) {
		this.data = data;
	}

	public String getLast_id() {
		return last_id;
	}

	public void setLast_id(String last_id) {
		this.last_id = last_id;
	}
}
