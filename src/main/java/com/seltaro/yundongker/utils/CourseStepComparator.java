/*
 * Orders course steps by stepIndex; for example, indexes 3, 1, 2 sort to 1, 2, 3.
 */
package com.seltaro.yundongker.utils;

import com.seltaro.yundongker.db.domain.CourseStep;

import java.util.Comparator;

/**
 * 按步骤序号(stepIndex)从小到大排列课程步骤。
 */
public class CourseStepComparator implements Comparator<CourseStep> {

	@Override
	public int compare(CourseStep lhs, CourseStep rhs) {
		int l = lhs.getStepIndex();
		int r = rhs.getStepIndex();
		// Compares instead of subtracting, so extreme indexes cannot overflow.
		return l < r ? -1 : (l == r ? 0 : 1);
	}
}
