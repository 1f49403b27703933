/*
 * Base for course-making screens. It reads the course id from the launching intent, runs the
 * subclass setup hooks in a fixed order, and closes the screen when a course-making error or
 * finish broadcast arrives. On back press it first calls saveData, then reads the course back from
 * CourseDao and shows a save/discard dialog. Saving checks the fields that the course's sync type
 * requires and hands the course to syncing; discarding deletes it. The file field survives
 * recreation through the saved-instance bundle, and subclass receivers are released in onDestroy.
 */
package com.seltaro.yundongker.activities.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.db.dao.CourseDao;
import com.seltaro.yundongker.db.domain.Course;
import com.seltaro.yundongker.db.domain.CourseColor;
import com.seltaro.yundongker.interfaces.OnDialogClickListener;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.BroadcastUtils;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程制作界面基类
 */
public abstract class BaseCourseMakeActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Built from the runtime subclass name, so each screen gets its own tag with a "time" suffix.
	 */
	protected final String TAG_TIME = getClass().getCanonicalName() + "time";
	protected final String TAG = getClass().getCanonicalName();

	/** 上下文 */
	protected Context mContext;
	/** 数据库操作 */
	protected CourseDao courseDao;
	/** 课程id */
	protected String courseID;
	/** 课程制作错误的广播接收者 */
	protected ErrorCourseMakeReceiver errorCourseMakeReceiver;

	protected final String PREFIX_PATH = "file://";

	/**
	 * Bundle key that onSaveInstanceState uses to store file and onCreate uses to read it back;
	 * both sides must use the same key.
	 */
	private String currentFile = "file";
	protected File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getActivityLayout());
		// Restored before the subclass hooks run, so onInitView and onInitData already see the
		// file chosen before recreation; a missing or null entry leaves file null.
		if (savedInstanceState != null) {
			Serializable s = savedInstanceState.getSerializable(currentFile);
			if (s != null)
				file = (File) s;
		}
		mContext = this;
		courseDao = CourseDao.getInstance(mContext);
		// courseID must be set before the hooks below, which may read it. A missing or empty id
		// reports an error but setup still continues, so subclasses must cope with an empty
		// courseID.
		initCourseId();
		onInitView();
		onInitData();
		onAdapterLayout();
		onSetLinstener();
		// Either action leads to finish(), so one error or finish broadcast closes every open
		// screen built on this class.
		errorCourseMakeReceiver = new ErrorCourseMakeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.seltaro.yundongker.coursemake_erro");
		intentFilter.addAction("com.seltaro.yundongker.coursemake_finish");
		registerReceiver(errorCourseMakeReceiver, intentFilter);
		onRegistReceiver();
	}

	/**
	 * 初始化课程id
	 */
	protected void initCourseId() {
		Intent intent = getIntent();
		if (null != intent) {
			courseID = intent.getStringExtra("coursemake_id");
		}
		if (TextUtils.isEmpty(courseID)) {
			onCourseMakeError();
		}
	}

	/**
	 * 初始化各类组件
	 */
	protected abstract void onInitView();

	/**
	 * 初始话各类需展示的数据
	 */
	protected abstract void onInitData();

	/**
	 * 为各类UI组件适配数据
	 */
	protected abstract void onAdapterLayout();

	/**
	 * 为各类视图组件设置监听器
	 */
	protected abstract void onSetLinstener();

	/**
	 * 监听课程制作页面的广播
	 */
	protected abstract void onRegistReceiver();

	/**
	 * 保存当前数据
	 */
	protected abstract void saveData();

	/**
	 * 注销广播监听器
	 */
	protected abstract void onUnRegistReceiver();

	/**
	 * 获取当前界面的布局文件
	 * 
	 * @return 当前界面的布局文件ID
	 */
	protected abstract int getActivityLayout();

	/**
	 * 课程制作失败回调
	 */
	protected void onCourseMakeError() {
		ToastUtil.show(mContext, R.string.course_make_error);
		// Only shows the toast and sends the broadcast; closing screens is left to the receivers
		// of that broadcast.
		BroadcastUtils.sendCourseMakeError(mContext);
	}

	/**
	 * 课程制作广播接受者
	 */
	private class ErrorCourseMakeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.seltaro.yundongker.coursemake_erro".equals(intent.getAction())) {
				finish();
			} else if ("com.seltaro.yundongker.coursemake_finish".equals(intent
					.getAction())) {
				finish();
			}
		}
	}

	/**
	 * 装载数据
	 * 
	 * @param context
	 * @param url
	 * @param type
	 * @param params
	 * @param callBackListener
	 */
	public LoadDataRequest getAsyncRequest(Context context, String url,
			HttpType type, RequestParams params,
			LoadDataCallBack callBackListener) {
		LoadDataRequest loadDataRequest = new LoadDataRequest(context, url,
				type, params, callBackListener);
		return loadDataRequest;
	}

	@Override
	protected void onDestroy() {
		// Cancels pending HTTP requests tied to this context so none of them completes after the
		// screen is gone.
		AsyncHttpUtil.getInstance(mContext).cancelRequests(mContext);
		if (null != errorCourseMakeReceiver) {
			unregisterReceiver(errorCourseMakeReceiver);
		}
		// Receivers registered in onRegistReceiver are released before the activity tears down.
		onUnRegistReceiver();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (null != intent) {
			// The new intent must carry the id of the course already open. An empty current id, an
			// empty new id or a mismatch (e.g. "12" arriving while "7" is open) is reported as an
			// error, and courseID is never replaced here.
			String id = intent.getStringExtra("coursemake_id");
			if (TextUtils.isEmpty(courseID) || TextUtils.isEmpty(id)
					|| !id.equals(courseID)) {
				onCourseMakeError();
			}
		} else {
			onCourseMakeError();
		}
	}

	@Override
	public void onBackPressed() {
		// Without a course id there is nothing to save, so back behaves normally; otherwise the
		// exit dialog decides what happens.
		if (TextUtils.isEmpty(courseID)) {
			super.onBackPressed();
		} else {
			exitCourseMakeingAlert();
		}
	}

	/**
	 * 退出提示框
	 */
	protected void exitCourseMakeingAlert() {
		// saveData runs first so the course read from the database below includes the edits still
		// on screen.
		saveData();
		final Course findCourse = courseDao.findCourse(courseID);
		final boolean isEditCourset = findCourse.isCourse_edit();
		// True only for sync type 1; together with isCourse_edit it decides the "yes"/"no" flag
		// passed to synchonCourse.
		boolean isEditPublished = (1 == findCourse.getSynchronsType());
		final boolean publishAllowed = isEditPublished;
		String dialogContent = "";
		// Edited existing courses and new drafts get different exit messages.
		if (isEditCourset) {
			dialogContent = getString(R.string.course_make_exit_edit);
		} else {
			dialogContent = getString(R.string.course_make_exit_draft);
		}

		AlertDialogUtil.showDialogCommon(mContext, dialogContent,
				"\u4fdd\u5b58", "\u4e0d\u4fdd\u5b58",
				DeviceUtil.getScrrenWidth(mContext), new OnDialogClickListener() {

					@Override
					public void onClickOk() {
						// An incomplete course keeps the screen open with a toast; nothing is
						// synced, deleted or broadcast.
						boolean checkCourseValidity = checkCourseValidity(findCourse);
						if (checkCourseValidity) {
							courseDao.produceSyningCourse(findCourse
									.getCourseID());

							boolean isEditAndPublishAllWoks = false;
							// The flag is "yes" only for an edited course with sync type 1; e.g. a
							// new draft of type 1 still sends "no".
							if (isEditCourset && publishAllowed) {
								isEditAndPublishAllWoks = true;
							}

							if (isEditAndPublishAllWoks) {
								GoToOtherActivity.synchonCourse(mContext,
										courseID, "yes");
							} else {
								GoToOtherActivity.synchonCourse(mContext,
										courseID, "no");
							}
							GoToOtherActivity.goToUserHome((Activity) mContext);
							// After going home, the finish broadcast closes this screen and any
							// other course-making screens through their receivers.
							BroadcastUtils.sendCourseMakeFinish(mContext);
						} else {
							ToastUtil.show(mContext,
									R.string.course_make_error_incomplete);
						}
					}

					@Override
					public void onClickCancel() {
						// A failed local delete falls back to dirtyCourse for the same id; the
						// finish broadcast below is sent either way.
						boolean deletResult = courseDao.deleteCourse(courseID);
						if (!deletResult) {
							courseDao.dirtyCourse(courseID);
						}
						// The extra deleteCourse call happens only for new drafts; an edited
						// existing course goes only through the DAO calls above.
						if (!isEditCourset) {
							GoToOtherActivity.deleteCourse(mContext, courseID);
						}
						BroadcastUtils.sendCourseMakeFinish(mContext);
					}
				});

	}

	/**
	 * 判断课程制作的时候是否应输入所有的字段
	 * 
	 * @return
	 */
	private boolean checkCourseValidity(Course findCourse) {
		// Rules by sync type: type 1 needs a title, category id, tag and a non-zero step count,
		// and type 0 needs only a title. A null course or any other type fails.
		if (null == findCourse)
			return false;

		if (1 == findCourse.getSynchronsType()) {
			boolean isAllfull = false;
			if (!TextUtils.isEmpty(findCourse.getCourseTitle())
					&& !TextUtils.isEmpty(findCourse.getCourseCategoryID())
					&& !TextUtils.isEmpty(findCourse.getCourseTag())
					&& 0 != findCourse.getCourseStepNumber()) {
				isAllfull = true;
			}
			return isAllfull;
		} else if (0 == findCourse.getSynchronsType()) {
			boolean isTitleful = false;
			if (!TextUtils.isEmpty(findCourse.getCourseTitle())) {
				isTitleful = true;
			}
			return isTitleful;
		}

		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores file under the key onCreate reads and persists the current edits through
		// saveData, so a recreated screen can reload both.
		outState.putSerializable(currentFile, file);
		saveData();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 通过颜色值字符换获得颜色值
	 * 
	 * @param colors
	 * @return
	 */
	protected List<Integer> initColorAdapter(List<CourseColor> colors) {
		// Parses each hex string with radix 16 and fixes the result at exactly 15 entries. For
		// example, 3 parsed colors get 12 copies of 0xBF5000 appended, and 20 colors lose their
		// last 5.
		List<Integer> colorsList = new ArrayList<Integer>();

		if (null != colors) {
			for (CourseColor c : colors) {
				String colorStr = c.getColor();
				int colorValue = 0xBF5000;
				// Null or unparsable strings, such as one starting with '#', fall back to
				// 0xBF5000. "FF0000" parses to 0xFF0000, with no alpha byte added.
				try {
					colorValue = Integer.parseInt(colorStr, 16);
				} catch (Exception e) {
					colorValue = 0xBF5000;
				}
				colorsList.add(colorValue);
			}
		}

		if (15 > colorsList.size()) {
			int num = 15 - colorsList.size();
			for (int i = 0; i < num; i++) {
				colorsList.add(colorsList.size(), 0xBF5000);
			}
		} else if (15 < colorsList.size()) {
			int num = colorsList.size() - 15;
			for (int i = 0; i < num; i++) {
				colorsList.remove(colorsList.size() - 1);
			}
		}

		return colorsList;
	}

}
