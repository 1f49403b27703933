/*
 * Holds one topic tag: id, intro, pic, tag_name and type, all Strings with plain accessors and no
 * checks. CourseTag also has tag_name and type but calls its id field tag_id, so the two classes
 * are not interchangeable.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 话题标签
 */
public class TagInfo implements Serializable {
	private static final long serialVersionUID = 7426359547444489192L;

	private String id;
	private String intro;
	private String pic;
	private String tag_name;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
