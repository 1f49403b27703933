/*
 * Title-only bean; its single constructor requires the cate_title text, so it cannot be built
 * without one.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 作品界面热门作品title
 */
public class CateListTitle extends BaseJsonBean{

	public CateListTitle(String cate_title){
		this.cate_title = cate_title;
	}
	
	private String cate_title;

	public String getCate_title() {
		return cate_title;
	}

	public void setCate_title(String cate_title) {
		this.cate_title = cate_title;
	}


	
	
}
