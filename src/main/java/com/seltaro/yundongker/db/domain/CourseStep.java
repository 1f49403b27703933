/*
 * Data holder for one step of a course, linked to its course by the courseUserID and courseID
 * strings and placed by stepIndex. Unlike Course it implements Serializable, and its string fields
 * start as empty strings rather than null.
 */
package com.seltaro.yundongker.db.domain;

import java.io.Serializable;

public class CourseStep implements Serializable{

	public static final int STEP_TYPE_TEXT = 0;
	
	public static final int STEP_TYPE_MIX = 1;

	/**
	 * Same value as Course.STEP_DES_BACKGROUND_COLOR_DEFALU but declared separately, so changing
	 * one does not change the other.
	 */
	public static final int STEP_DES_BACKGROUND_COLOR_DEFALU=0xffffff;
	
	private int 	stepIndex;
	private String 	courseUserID="";
	
	private String 	courseID="";
	
	
	private String 	stepDes = "";
	/**
	 * A new step is text-only; STEP_TYPE_MIX (1) is the other declared value, though the setter
	 * accepts any int.
	 */
	private int 	stepType=STEP_TYPE_TEXT;//0为文本
	private int   	stepColor=STEP_DES_BACKGROUND_COLOR_DEFALU;
	private String 	stepPicPath="";
	private String 	standardStepPicPath="";
	

	/**
	 * False on a new step and changed only through setStepSynchron.
	 */
	private boolean stepSynchron = false;
	
	public String getCourseUserID() {
		return courseUserID;
	}
	public void setCourseUserID(String courseUserID) {
		this.courseUserID = courseUserID;
	}
	public String getCourseID() {
		return courseID;
	}
	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}
	public int getStepIndex() {
		return stepIndex;
	}
	public void setStepIndex(int step) {
		this.stepIndex = step;
	}
	public String getStepDes() {
		return stepDes;
	}
	public void setStepDes(String stepDes) {
		this.stepDes = stepDes;
	}
	public int getStepType() {
		return stepType;
	}
	public void setStepType(int stepType) {
		this.stepType = stepType;
	}
	public int getStepColor() {
		return stepColor;
	}
	public void setStepColor(int stepColor) {
		this.stepColor = stepColor;
	}
	public String getStepPicPath() {
		return stepPicPath;
	}
	public void setStepPicPath(String stepPicPath) {
		this.stepPicPath = stepPicPath;
	}
	public String getStandardStepPicPath() {
		return standardStepPicPath;
	}
	public void setStandardStepPicPath(String standardStepPicPath) {
		this.standardStepPicPath = standardStepPicPath;
	}
	public boolean isStepSynchron() {
		return stepSynchron;
	}
	public void setStepSynchron(boolean stepSynchron) {
		this.stepSynchron = stepSynchron;
	}
	
}
