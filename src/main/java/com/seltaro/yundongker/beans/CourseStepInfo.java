/*
 * Holds one course step's text and picture, with the picture size kept as text and a flag that
 * marks the final step.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 课程步骤; w、h 是图片宽高（数字字符串）; lastStep 只在客户端使用
 */
public class CourseStepInfo extends BaseJsonBean {
	private static final long serialVersionUID = 635780885576589945L;

	private String content;
	private String pic;
	/**
	 * Width and height are strings; callers must parse them, and a null or non-numeric value fails
	 * there, not here.
	 */
	private String w;
	private String h;
	/**
	 * Defaults to false, so only a step explicitly set true counts as last.
	 */
	private boolean lastStep;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getW() {
		return w;
	}

	public void setW(String w) {
		this.w = w;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}

	public boolean isLastStep() {
		return lastStep;
	}

	public void setLastStep(boolean lastStep) {
		this.lastStep = lastStep;
	}
}
