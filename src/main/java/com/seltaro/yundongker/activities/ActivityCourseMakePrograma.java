/*
 * Second step of course creation: loads the course and all programa categories from courseDao,
 * shows them in a list through CourseMakeProgramAdapter, and records the picked category on the
 * course. The adapter reports picks and removals through onProgramaSelected and onProgramaRemove,
 * which edit the shared course object and toggle the next button. The base class calls onInitView,
 * onInitData and onSetLinstener in that order, so the views and adapter exist before listeners are
 * attached. Both bottom buttons persist the course before handing over to the previous or next
 * step activity.
 */
package com.seltaro.yundongker.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseCourseMakeActivity;
import com.seltaro.yundongker.adapters.CourseMakeProgramAdapter;
import com.seltaro.yundongker.db.domain.Course;
import com.seltaro.yundongker.db.domain.CoursePrograma;
import com.seltaro.yundongker.utils.ActivityHandover;

import java.util.ArrayList;

/**
 * 课程创建 - 选择课程分类
 * 
 */
public class ActivityCourseMakePrograma extends BaseCourseMakeActivity implements CourseMakeProgramAdapter.OnProgramaSelectedListener, AdapterView.OnItemClickListener {

	private ListView lv_programa;
	private CourseMakeProgramAdapter courseMakeProgramAdapter;
	private Button bt_back, bt_next;
	private ArrayList<CoursePrograma> courseProgramas=new ArrayList<CoursePrograma>();
	private Course course;
	
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_coursemake_programa;
	}

	@Override
	protected void onInitView() {
		TextView tv_top_title = (TextView) findViewById(R.id.text_layout_common_top_title);
		tv_top_title.setText(R.string.course_make_select_programa);

		// 初始化底部菜单栏
		View view_bottommenu = findViewById(R.id.include_bottommenu);
		// Only back and next are used on this screen, so the save, background and sort buttons of
		// the shared bottom menu are hidden.
		view_bottommenu.findViewById(R.id.bt_save).setVisibility(View.GONE);
		view_bottommenu.findViewById(R.id.ibt_bg).setVisibility(View.GONE);
		view_bottommenu.findViewById(R.id.bt_sort).setVisibility(View.GONE);
		bt_back = (Button) view_bottommenu.findViewById(R.id.bt_back);
		bt_next = (Button) view_bottommenu.findViewById(R.id.bt_next);

		lv_programa = (ListView) findViewById(R.id.lv_programa);
	}

	@Override
	protected void onInitData() {
		// Fills the course and courseProgramas fields that the check below reads.
		initProgramaInfo(courseID);
		// Without a course or at least one category there is nothing to choose from, so the base
		// class error handling takes over and no adapter is built.
		if (course==null||courseProgramas==null||courseProgramas.size()==0) {
			onCourseMakeError();
			return;
		}
		courseMakeProgramAdapter = new CourseMakeProgramAdapter(mContext,
				courseProgramas,course.getCourseCategoryID());
		lv_programa.setAdapter(courseMakeProgramAdapter);
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		courseMakeProgramAdapter.setOnProgramaSelectedListener(this);
		bt_back.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		lv_programa.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (view!=null) {
			RadioButton rb_selected=(RadioButton) view.findViewById(position);
			if (rb_selected!=null) {
				rb_selected.setChecked(!rb_selected.isChecked());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:// 转到创建课程的第一步
			// Saving before the handover keeps a category picked here when the user returns to the
			// first step.
			courseDao.addCourse(course);
			ActivityHandover.startCourseMakeActivity(this,courseID, ActivityCourseMakeStep.class, true);
			break;
		case R.id.bt_next:// 转到创建课程的第三步
			courseDao.addCourse(course);
			ActivityHandover.startCourseMakeActivity(this,courseID, ActivityCourseMakeTags.class, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgramaSelected(String programaId) {
		String curCategoryID=course.getCourseCategoryID();
		// Tags belong to a category, so switching from category A to B resets the stored tag
		// string to empty, while re-selecting A keeps it.
		if (!programaId.equals(curCategoryID)) {//切换课程tag分类，清空已选tag
			course.setCourseTag("");
		}
		course.setCourseCategoryID(programaId);
		bt_next.setEnabled(true);
	}

	@Override
	public void onProgramaRemove(String programaId) {

		// Only removing the currently stored category clears it and disables next; removing any
		// other ID changes nothing.
		if (programaId.equals(course.getCourseCategoryID())) {
			course.setCourseCategoryID("");
			bt_next.setEnabled(false);
		}
	}

	@Override
	protected void saveData() {
		courseDao.addCourse(course);
	}

	@Override
	protected void onRegistReceiver() {

	}
	@Override
	protected void onUnRegistReceiver() {
		
	}
	
	/**
	 * 初始化课程分类数据
	 * @param courseId
	 */
	private void initProgramaInfo(String courseId) {
		course=courseDao.findCourse(courseId);
		courseProgramas=(ArrayList<CoursePrograma>) courseDao.findCourseProgramas();
	}
	
	
}
