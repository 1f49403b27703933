/*
 * Holds one programme category: cate_id, cate_name, intro and pic, all Strings read and written
 * through plain accessors with no validation.
 */
package com.seltaro.yundongker.db.domain;

import java.io.Serializable;

/**
 * 节目分类
 */
public class CoursePrograma implements Serializable {
	private static final long serialVersionUID = -1426659838420036506L;

	/**
	 * The id is kept as text, so "01" and "1" are different values.
	 */
	private String cate_id;
	private String cate_name;
	private String intro;
	private String pic;

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
