/*
 * Starts activities with the app's open animation. Each start records the enter and exit
 * animations in AnimCommon, launches the intent, then applies the pair; startCourseMakeActivity
 * builds on startActivity to move between course-making steps.
 */
package com.seltaro.yundongker.utils;

import android.app.Activity;
import android.content.Intent;

import com.seltaro.yundongker.R;

/**
 * 界面跳转：统一使用打开界面的切换动画。动画也记在AnimCommon里，
 * 以便TabActivity(ActivityMain)在子界面跳转时由自己来播放。
 */
public class ActivityHandover {

	public static void startActivity(Activity act, Intent intent) {
		AnimCommon.set(R.anim.nx_activity_open_enter, R.anim.nx_activity_open_exit);
		act.startActivity(intent);
		// overridePendingTransition must directly follow startActivity to apply to this
		// transition.
		act.overridePendingTransition(AnimCommon.in, AnimCommon.out);
	}

	public static void startActivityForResult(Activity act, Intent intent, int requestCode) {
		AnimCommon.set(R.anim.nx_activity_open_enter, R.anim.nx_activity_open_exit);
		act.startActivityForResult(intent, requestCode);
		act.overridePendingTransition(AnimCommon.in, AnimCommon.out);
	}

	/**
	 * 课程制作各步骤之间的跳转，课程id放在 "coursemake_id" 中
	 * 
	 * @param finishCurrent
	 *            跳转后是否关闭当前界面(课程制作同时只保留一个步骤界面)
	 */
	public static void startCourseMakeActivity(Activity act, String courseId,
			Class<? extends Activity> target, boolean finishCurrent) {
		Intent intent = new Intent(act, target);
		intent.putExtra("coursemake_id", courseId);
		startActivity(act, intent);
		if (finishCurrent) {
			// Called after startActivity, so the next step is already launched when this one
			// closes.
			act.finish();
		}
	}
}
