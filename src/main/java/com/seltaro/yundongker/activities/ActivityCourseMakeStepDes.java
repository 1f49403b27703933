/*
 * Edit screen for one course step's text description, built on the shared content editor with
 * image insertion hidden. It creates a fresh CourseStep for the current course, keeps its
 * description and background color in step with the editor, and on completion returns the step to
 * the calling activity as a result extra.
 */
package com.seltaro.yundongker.activities;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.widget.RelativeLayout;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseContentEditActivity;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.db.domain.CourseStep;
import com.seltaro.yundongker.utils.ShowBgUtil;

import java.io.File;

/**
 * 课程创建-添加课程步骤说明
 * 
 */
public class ActivityCourseMakeStepDes extends BaseContentEditActivity{


	private CourseStep courseStep;

	@Override
	protected void initTheView() {
		//只保留输入说明的功能，隐藏掉插入图片的功能,修改完成按钮的图标
		bt_picSelector.setVisibility(View.GONE);
		iv_complete.setBackgroundResource(R.drawable.nx_bt_coursemake_next);
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) cb_colorSelector.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tv_title.setText(R.string.course_make_title_stepedit);
		// Caps the description at 300 characters; the filter cuts anything typed or pasted beyond
		// that.
		et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });  
		setHint(getString(R.string.course_make_step_des_hint), getString(R.string.course_make_step_des_hint_limit));
	}

	@Override
	protected void initTheData() {
		initCourseResourse(RequestApi.API_RESOURSE);
		courseStep = new CourseStep();
		courseStep.setCourseID(courseID);
		courseStep.setStepType(0);
		courseStep.setStepColor(Color.WHITE);
		//获取传递过来的背景颜色值
		final int backgroudColor = getIntent().getIntExtra("coursemake_step_color",  getResources().getColor(R.color.course_make_content_background_default));
		courseStep.setStepColor(backgroudColor);
		//显示默认的背景颜色
		ShowBgUtil.setTextBg(mContext, et_content, backgroudColor);
	}
	@Override
	protected void onClickCancle() {
		// No result is set, so the caller receives RESULT_CANCELED.
		finish();
	}

	@Override
	protected void onClickComplete() {
		Intent intent = new Intent();
		// The caller reads the finished step from the coursemake_course_step extra; putExtra only
		// accepts it because CourseStep is serializable or parcelable.
		intent.putExtra("coursemake_course_step", courseStep);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void afterEditTextChanged(String content) {
		// Null content leaves the previous description in place.
		if (content != null) {
			courseStep.setStepDes(content);
		}
	}

	@Override
	protected void onBackgroundImageReturn(File file) {

	}
	@Override
	public void onmLayout(boolean changed, int l, int t, int r, int b) {
		
	}
	@Override
	protected void onBackgroundColorsReturn(final int colorValue) {
		// Keeps the step color and the editor background matching, so the returned step carries
		// the color the user saw.
		courseStep.setStepColor(colorValue);
		ShowBgUtil.setTextBg(mContext, et_content, colorValue);
	}
	
	@Override
	protected void saveData() {

	}

	@Override
	protected void onTheRegistReceiver() {

	}

	@Override
	protected void onTheUnRegistReceiver() {
		
	}


}
