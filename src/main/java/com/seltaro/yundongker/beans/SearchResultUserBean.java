/*
 * Wraps a list of SearchResultUserInfo as data; the list stays null until setData is called, and
 * the getter returns that same list.
 */
package com.seltaro.yundongker.beans;

import java.util.ArrayList;

public class SearchResultUserBean extends BaseJsonBean {
	private static final long serialVersionUID = 8364176739598551439L;
	private ArrayList<SearchResultUserInfo> data;
	public ArrayList<SearchResultUserInfo> getData() {
		return data;
	}
	public void setData(ArrayList<SearchResultUserInfo> data) {
		this.data = data;
	}
}
