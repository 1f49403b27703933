/*
 * Response wrapper whose data holds the one LetterDetailBeanItem returned for a sent letter.
 */
package com.seltaro.yundongker.beans;

/**
 * 发送私信成功
 * 
 */
public class LetterDetailBeanSuccess extends BaseJsonBean{
	private LetterDetailBeanItem data; 
	public LetterDetailBeanItem getData() {
		return data;
	}

	public void setData(LetterDetailBeanItem data) {
		this.data = data;
	}
	
}
