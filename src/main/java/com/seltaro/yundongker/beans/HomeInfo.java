/*
 * Holds three lists: SlideAdInfo slides, TagInfo topics and HomeCourseInfo courses. Each list is
 * null until set.
 */
package com.seltaro.yundongker.beans;

import java.util.ArrayList;

public class HomeInfo extends BaseJsonBean {

	private static final long serialVersionUID = 3135486012473571967L;
	private ArrayList<SlideAdInfo> slide;
	private ArrayList<TagInfo> topic;
	private ArrayList<HomeCourseInfo> course;

	public ArrayList<SlideAdInfo> getSlide() {
		return slide;
	}

	public void setSlide(ArrayList<SlideAdInfo> slide) {
		this.slide = slide;
	}

	public ArrayList<TagInfo> getTopic() {
		return topic;
	}

	public void setTopic(ArrayList<TagInfo> topic) {
		this.topic = topic;
	}

	public ArrayList<HomeCourseInfo> getCourse() {
		return course;
	}

	public void setCourse(ArrayList<HomeCourseInfo> course) {
		this.course = course;
	}

	@Override
	public String toString() {
		return "HomeInfo [slide=" + slide + ", topic=" + topic
				+ ", course=" + course + "]";
	}

}
