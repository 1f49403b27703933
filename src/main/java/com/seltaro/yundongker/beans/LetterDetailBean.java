/*
 * Response wrapper whose data holds a list of LetterDetailBeanItem entries.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

public class LetterDetailBean extends BaseJsonBean{

	private List<LetterDetailBeanItem> data; 
	
	public List<LetterDetailBeanItem> getData() {
		return data;
	}

	public void setData(List<LetterDetailBeanItem> data) {
		this.data = data;
	}
	
}
