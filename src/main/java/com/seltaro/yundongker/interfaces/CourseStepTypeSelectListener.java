/*
 * Receives the chosen way to add a course step and the popup's open and dismiss events.
 */
package com.seltaro.yundongker.interfaces;

/**
 * 课程步骤类型选择监听器
 */
public interface CourseStepTypeSelectListener {
	void onClickPhoto();
	void onClickGallery();
	void onClickAddText();
	
	void onPopupViewOpen();
	void onPopupViewDissmiss();
	
}
