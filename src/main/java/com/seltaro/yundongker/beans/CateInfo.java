/*
 * Holds one course category as six mutable string fields with plain getters and setters and no
 * validation, so each value reads back exactly as it was last set, null included.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 课程分类; color 是十六进制颜色值
 */
public class CateInfo extends BaseJsonBean {
	/**
	 * Changing this makes instances serialized under the current value fail to load through Java
	 * serialization.
	 */
	private static final long serialVersionUID = -5378581334056771823L;

	private String cate_id;
	private String cate_name;
	private String color;
	private String intro;
	private String pic;
	private String short_name;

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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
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

	public String getShort_name() {
		return short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}
}
