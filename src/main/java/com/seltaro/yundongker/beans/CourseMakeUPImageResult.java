/*
 * Response wrapper whose data holds the list of uploaded-image result items; it is null until set.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * @name 节目编辑里上传图片Bean
 */
public class CourseMakeUPImageResult extends BaseJsonBean{

	private List<CourseMakeUPImageResultItem> data;

	public List<CourseMakeUPImageResultItem> getData() {
		return data;
	}

	public void setData(List<CourseMakeUPImageResultItem> data) {
		this.data = data;
	}
	
}
