/*
 * Lets the user reorder or delete a course's steps in a draggable grid and writes the new order
 * back to the database. Loading and saving run on one background thread, so a save queued after a
 * load runs after it; results come back as message codes to MyHandler, which updates the adapter,
 * progress bar and toasts on the main thread. The stepsList field is shared: the load task
 * replaces it, the handler pushes it into the adapter, and the OK button rebuilds it from the
 * adapter before saving. A long press enters edit mode, and OK or back leave it before any save or
 * exit.
 */
package com.seltaro.yundongker.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseCourseMakeActivity;
import com.seltaro.yundongker.adapters.CourseMakeStepSortAdapte;
import com.seltaro.yundongker.db.domain.CourseStep;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.widgets.draggridview.DynamicGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 课程创建-步骤排序
 * 
 */
public class ActivityCourseMakeStepSort extends BaseCourseMakeActivity implements CourseMakeStepSortAdapte.OnStepEditListener {

	private TextView tv_title;
	private DynamicGridView dgv_steps;
	private ProgressBar progressBar;
	private CourseMakeStepSortAdapte makeStepSortAdapte;
	private Button bt_ok, bt_cancle;

	/**
	 * Message codes sent by the background tasks and dispatched in MyHandler.handleMessage.
	 */
	private static final int SUCCESS_DB_FIND = 0;//获取数据库步骤信息成功
	private static final int SUCCESS_DB_SAVE = 1;//数据保存成功
	private static final int FAIL_DB_FIND = 2;//获取数据库步骤信息失败
	private static final int FAIL_DB_SAVE = 3;//数据保存失败

	/**
	 * A single worker runs database tasks one at a time in submission order.
	 */
	private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	private ArrayList<CourseStep> stepsList = new ArrayList<CourseStep>();

	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive.
	 */
	public MyHandler myHandler = new MyHandler(this);

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_coursemake_steps_sort;
	}

	@Override
	protected void onInitView() {
		tv_title = (TextView) findViewById(R.id.text_layout_common_top_title);
		tv_title.setText(getString(R.string.course_make_step_sort));
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		bt_ok = (Button) findViewById(R.id.bt_bottom_ok);
		bt_cancle = (Button) findViewById(R.id.bt_bottom_cancle);
		dgv_steps = (DynamicGridView) findViewById(R.id.dgv_steps);
	}

	@Override
	protected void onInitData() {
		// The grid starts with the empty list; rows appear once the background load reports
		// success.
		makeStepSortAdapte = new CourseMakeStepSortAdapte(mContext,stepsList, 3);
		dgv_steps.setAdapter(makeStepSortAdapte);
		findLocalCourseSteps(courseID);
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {

		makeStepSortAdapte.setOnStepEditListener(this);
		bt_cancle.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		
		// 长按处理
        dgv_steps.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.i(TAG, "onItemLongClick");
				dgv_steps.startEditMode();
				// Returning false reports the long press as not consumed.
				return false;
			}});
		// 点击事件处理
		dgv_steps.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.i(TAG, "onItemClick");
			}});
	}

	@Override
	public void onStepDelete(int position) {
		// While in edit mode the user is asked to confirm the order first; deletion only works
		// outside it.
		if (dgv_steps.isEditMode()) {
			ToastUtil.show(mContext, "请先确认排序");
		} else {
			makeStepSortAdapte.remove(makeStepSortAdapte.getItem(position));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_bottom_cancle:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.bt_bottom_ok:
			if (dgv_steps.isEditMode()) {
				dgv_steps.stopEditMode();
			} else {// 数据保存到数据库
				// Indexes follow the adapter's current order: after dragging three steps into C,
				// A, B they get 0, 1, 2 respectively before being saved.
				stepsList = (ArrayList<CourseStep>) makeStepSortAdapte.getItems();
				for (int i = 0; i < stepsList.size(); i++) {
					stepsList.get(i).setStepIndex(i);
				}
				saveStepsInfo(courseID);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	/**
	 * 保存所有数据库信息
	 * 
	 * @param courseId
	 */
	private void saveStepsInfo(final String courseId) {
		progressBar.setVisibility(View.VISIBLE);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// If deletion fails, no insert is attempted; addCourseSteps returns the steps it
				// could not add, so only an empty list counts as success.
				boolean delSuccess = courseDao.deleteCourseSteps(courseId);// 先删除后插入
				if (delSuccess) {
					List<CourseStep> failList = courseDao.addCourseSteps(stepsList);
					if (failList.size() == 0) {
						myHandler.sendEmptyMessage(SUCCESS_DB_SAVE);
					} else {
						myHandler.sendEmptyMessage(FAIL_DB_SAVE);
					}
				} else {
					myHandler.sendEmptyMessage(FAIL_DB_SAVE);
				}
			}
		};
		singleThreadExecutor.execute(r);
	}

	/**
	 * 从数据库查找课程的所有步骤
	 * 
	 * @param courseId
	 */
	private void findLocalCourseSteps(final String courseId) {
		progressBar.setVisibility(View.VISIBLE);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Written on the worker thread; the handler reads it on the main thread after the
				// message arrives.
				stepsList = (ArrayList<CourseStep>) courseDao.findCourseSteps(courseId);
				if (stepsList != null) {
					myHandler.sendEmptyMessage(SUCCESS_DB_FIND);
				} else {
					myHandler.sendEmptyMessage(FAIL_DB_FIND);
				}
			}
		};
		singleThreadExecutor.execute(r);
	}

	@Override
	protected void saveData() {

	}

	@Override
	public void onBackPressed() {
		// 如果当前处于排序状态，按返回键应该取消排序，再次点击才会退出
		if (dgv_steps.isEditMode()) {
			dgv_steps.stopEditMode();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Static so it holds no implicit reference to the activity; a null from the weak reference
	 * means the activity is gone and the message is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<ActivityCourseMakeStepSort> mActivity;

		MyHandler(ActivityCourseMakeStepSort activity) {
			mActivity = new WeakReference<ActivityCourseMakeStepSort>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ActivityCourseMakeStepSort theActivity = mActivity.get();
			if (theActivity != null) {
				switch (msg.what) {
				case SUCCESS_DB_FIND:// 步骤数据加载到界面上
					theActivity.makeStepSortAdapte.notifyDataSetChanged(theActivity.stepsList);
					theActivity.progressBar.setVisibility(View.GONE);
					break;
				case SUCCESS_DB_SAVE:// 保存成功
					theActivity.progressBar.setVisibility(View.GONE);
					ToastUtil.show(theActivity, R.string.course_make_stepsave_successful);
					// Tells the caller the steps were saved before closing.
					theActivity.setResult(RESULT_OK);
					theActivity.finish();
					break;
				case FAIL_DB_FIND:// 数据加载失败
					ToastUtil.show(theActivity, R.string.course_make_stepsinfo_find_fail);
					theActivity.progressBar.setVisibility(View.GONE);
					break;
				case FAIL_DB_SAVE:// 保存失败
					ToastUtil.show(theActivity, R.string.course_make_stepsave_fail);
					theActivity.progressBar.setVisibility(View.GONE);
					break;
				}

			}
		}
	}
}
