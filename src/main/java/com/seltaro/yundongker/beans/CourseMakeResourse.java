/*
 * Response wrapper whose data groups three lists used when making a course: categories, tags and
 * background colours, each typed by its db.domain class.
 */
package com.seltaro.yundongker.beans;

import com.seltaro.yundongker.db.domain.CourseColor;
import com.seltaro.yundongker.db.domain.CoursePrograma;
import com.seltaro.yundongker.db.domain.CourseTag;

import java.util.ArrayList;
import java.util.List;

/**
 * @name 节目固定资源Bean
 */
public class CourseMakeResourse extends BaseJsonBean{

	/**
	 * Non-static inner class, so it needs an enclosing CourseMakeResourse instance to be created.
	 */
	public class ResourseData{
		
		/**
		 * 节目分类列表
		 */
		private List<CoursePrograma> gcate_list = new ArrayList<CoursePrograma>();
		/**
		 * 节目标签列表
		 */
		private List<CourseTag> tag_list = new ArrayList<CourseTag>();
		/**
		 * 节目背景列表
		 */
		private List<CourseColor> color_list = new ArrayList<CourseColor>();
		
		/**
		 * Each of the three lists starts as a new empty ArrayList, so its getter returns an empty
		 * list, not null, until a setter replaces it; a setter passed null makes that getter
		 * return null.
		 */
		public List<CoursePrograma> getGcate_list() {
			return gcate_list;
		}
		public void setGcate_list(List<CoursePrograma> gcate_list) {
			this.gcate_list = gcate_list;
		}
		public List<CourseTag> getTag_list() {
			return tag_list;
		}
		public void setTag_list(List<CourseTag> tag_list) {
			this.tag_list = tag_list;
		}
		public List<CourseColor> getColor_list() {
			return color_list;
		}
		public void setColor_list(List<CourseColor> color_list) {
			this.color_list = color_list;
		}
		
	}
	
	/**
	 * Unlike the inner lists, data itself has no initialiser, so getData returns null until set.
	 */
	private ResourseData data;

	public ResourseData getData() {
		return data;
	}

	public void setData(ResourseData data) {
		this.data = data;
	}
	
}
