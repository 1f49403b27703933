/*
 * Plain data holder for one course: its owner and id, its title and how the title background is
 * drawn, category and tag values, a step count, the list of CourseStep objects, and several sync
 * and edit flags. Every field is read and written through a getter and setter with no checks, so
 * any rule that ties fields together has to be kept by the callers.
 */
package com.seltaro.yundongker.db.domain;

import java.util.List;

public class Course {
	
	/**
	 * Values for synchronsType; a new Course starts at COURSE_SYNCHRON_DRAFT (0) and becomes 1
	 * only when a caller sets it.
	 */
	public static final int COURSE_SYNCHRON_DRAFT = 0;
	public static final int COURSE_SYNCHRON_PUBLISH = 1;
	
	/**
	 * 课程标题的背景类型
	 */
	public static final int COURSE_TITLE_BACKGROUD_TYPE_PIC = 1;
	
	/**
	 * 课程标题的背景类型
	 */
	public static final int COURSE_TITLE_BACKGROUD_TYPE_COLOR = 2;
	
	/**
	 * 默认的背景颜色
	 */
	public static final int STEP_DES_BACKGROUND_COLOR_DEFALU=0xffffff;
	
	private String 		courseUserID;
	private String 		courseID;
	
	private String 		courseTitle;
	/**
	 * Defaults to the color type, so on a new Course courseTitleBgcolor is the background that
	 * applies and courseTitleBgpicpath is still null.
	 */
	private int 		courseTitleBgtype = COURSE_TITLE_BACKGROUD_TYPE_COLOR ;
	private int 		courseTitleBgcolor = STEP_DES_BACKGROUND_COLOR_DEFALU;
	private String 		courseTitleBgpicpath;
	/**
	 * Starts from the same default value as the title background color.
	 */
	private int		 	courseTextStepColor = STEP_DES_BACKGROUND_COLOR_DEFALU;
	
	/**
	 * Plain counter set by callers; nothing here keeps it equal to the size of courseSteps, which
	 * may also be null.
	 */
	private int  	courseStepNumber;
	
	private String	 	courseCategoryID;
	private String	 	courseTagCategory;
	private String	 	courseTag;
	
	/**
	 * Starts at COURSE_SYNCHRON_DRAFT; courseSynchronstep and courseStepNoSynchronNumber have no
	 * initializer and start at 0.
	 */
	private int		 	synchronsType=COURSE_SYNCHRON_DRAFT;
	private int			courseSynchronstep;
	private int			courseStepNoSynchronNumber;
	
	/**
	 * Four separate flags, all false on a new Course; setting one never changes another.
	 */
	private boolean 	synchroning = false;
	private boolean		course_edit = false;
	private boolean     course_dirty = false;
	private boolean		titleBgSynchroning = false;
	
	/**
	 * Null until setCourseSteps is called; the setter keeps the caller's list object itself, so
	 * later changes to that list are seen through getCourseSteps.
	 */
	private List<CourseStep> courseSteps;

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

	public int getCourseSynchronstep() {
		return courseSynchronstep;
	}

	public void setCourseSynchronstep(int courseSynchronstep) {
		this.courseSynchronstep = courseSynchronstep;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public int getCourseTitleBgtype() {
		return courseTitleBgtype;
	}

	public void setCourseTitleBgtype(int courseTitleBgtype) {
		this.courseTitleBgtype = courseTitleBgtype;
	}

	public int getCourseTitleBgcolor() {
		return courseTitleBgcolor;
	}

	public void setCourseTitleBgcolor(int courseTitleBgcolor) {
		this.courseTitleBgcolor = courseTitleBgcolor;
	}

	public String getCourseTitleBgpicpath() {
		return courseTitleBgpicpath;
	}

	public void setCourseTitleBgpicpath(String courseTitleBgpicpath) {
		this.courseTitleBgpicpath = courseTitleBgpicpath;
	}

	public int getCourseTextStepColor() {
		return courseTextStepColor;
	}

	public void setCourseTextStepColor(int coursetextStepColor) {
		this.courseTextStepColor = coursetextStepColor;
	}

	public int getCourseStepNumber() {
		return courseStepNumber;
	}

	public void setCourseStepNumber(int courseStepNumber) {
		this.courseStepNumber = courseStepNumber;
	}
	
	public int getCourseStepNoSynchronNumber() {
		return courseStepNoSynchronNumber;
	}

	public void setCourseStepNoSynchronNumber(int courseStepNoSynchronNumber) {
		this.courseStepNoSynchronNumber = courseStepNoSynchronNumber;
	}

	public String getCourseCategoryID() {
		return courseCategoryID;
	}

	public void setCourseCategoryID(String courseCategoryID) {
		this.courseCategoryID = courseCategoryID;
	}

	public String getCourseTagCategory() {
		return courseTagCategory;
	}

	public void setCourseTagCategory(String courseTagCategory) {
		this.courseTagCategory = courseTagCategory;
	}

	public String getCourseTag() {
		return courseTag;
	}

	public void setCourseTag(String courseTag) {
		this.courseTag = courseTag;
	}

	public int getSynchronsType() {
		return synchronsType;
	}

	public void setSynchronsType(int synchronsType) {
		this.synchronsType = synchronsType;
	}
	
	
	public boolean isSynchroning() {
		return synchroning;
	}

	public void setSynchroning(boolean synchroning) {
		this.synchroning = synchroning;
	}

	public boolean isTitleBgSynchroning() {
		return titleBgSynchroning;
	}

	public void setTitleBgSynchroning(boolean titleBgSynchroning) {
		this.titleBgSynchroning = titleBgSynchroning;
	}

	public List<CourseStep> getCourseSteps() {
		return courseSteps;
	}

	public void setCourseSteps(List<CourseStep> courseSteps) {
		this.courseSteps = courseSteps;
	}

	public boolean isCourse_edit() {
		return course_edit;
	}

	public void setCourse_edit(boolean course_edit) {
		this.course_edit = course_edit;
	}

	public boolean isCourse_dirty() {
		return course_dirty;
	}

	public void setCourse_dirty(boolean course_dirty) {
		this.course_dirty = course_dirty;
	}
	
}
