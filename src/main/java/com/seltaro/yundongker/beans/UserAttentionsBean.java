/*
 * Carries a list of UserAttentionsInfo as data, null until setData stores one.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

public class UserAttentionsBean extends BaseJsonBean {

	private List<UserAttentionsInfo> data = null;

	public List<UserAttentionsInfo> getData() {
		return data;
	}

	public void setData(List<UserAttentionsInfo> data) {
		this.data = data;
	}

}
