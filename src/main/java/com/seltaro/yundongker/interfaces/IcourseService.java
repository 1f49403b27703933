/*
 * Contract for storing and reading course data. Reads look up a single course by id, list every
 * programa, or list the steps and tags of one course. Writes add a course or lists of programas,
 * steps and tags, which return a list of the same type. Deletes remove a course or its steps by
 * course id and report the outcome as a boolean.
 */
package com.seltaro.yundongker.interfaces;

import com.seltaro.yundongker.db.domain.Course;
import com.seltaro.yundongker.db.domain.CoursePrograma;
import com.seltaro.yundongker.db.domain.CourseStep;
import com.seltaro.yundongker.db.domain.CourseTag;

import java.util.List;

public interface IcourseService {
	Course findCourse(String id);
	List<CoursePrograma> findCourseProgramas();
	List<CourseStep> findCourseSteps(String courseId);
	List<CourseTag> findCourseTags(String courseId);
	
	boolean addCourse(Course course);
	boolean addNewCourse(Course course);
	List<CoursePrograma> addCoursePrograma(List<CoursePrograma> programs);
	List<CourseStep> addCourseSteps(List<CourseStep> steps);
	List<CourseStep> addNewCourseSteps(List<CourseStep> steps);
	List<CourseTag> addCourseTags(List<CourseTag> tags);
	boolean deleteCourse(String courseId);
	boolean deleteCourseSteps(String courseId);
}
