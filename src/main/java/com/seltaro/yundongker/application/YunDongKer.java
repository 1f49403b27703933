/*
 * Application subclass that, when the process starts, resets the local course records and then
 * initialises the data-loading logic and the customer-service helper, each with the application
 * context. It also holds a static contact user id that can be cleared from anywhere. It reports
 * how many activities the top running task holds.
 */
package com.seltaro.yundongker.application;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.Context;

import com.seltaro.yundongker.db.dao.CourseDao;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.third.tencent.TencentNxUtil;

import java.util.List;

public class YunDongKer extends Application {

	/**
	 * Static and shared by the whole process; it stays null until set elsewhere, and resetUserid
	 * puts it back to null.
	 */
	public static String cunrrentContactUserId;
	
	/**
	 * 记录当前fragment位置pos
	 */
	public int fragmentPos =-1;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before LoadDataLogic.init, so the course rows are already reset to the not-done
		// state when data loading starts.
		resetLocalCourseData();
		LoadDataLogic.init(getApplicationContext());
		//在线客服
		TencentNxUtil.init(getApplicationContext());
	}
	
	public static void resetUserid(){
		cunrrentContactUserId = null;
	}
	
	/**
	 * 设置本地SQlite数据库课程问题，设置为未做
	 */
	private void resetLocalCourseData(){
		CourseDao courseDao  = CourseDao.getInstance(getApplicationContext());
		courseDao.initCourseMakeDBstatus();
	}
	
	public int getActivityStackSize(){
		int activityStackSize = 0;
		try {
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most one task, the one at the top; an empty list makes get(0) throw,
			// which the catch turns into the result 0.
			List<RunningTaskInfo> list = manager.getRunningTasks(1);
			activityStackSize = list.get(0).numActivities;
		} catch (Exception e) {
		}
		// Returns 0 whenever the lookup fails for any reason, so 0 means either no activities or
		// an unknown count.
		return activityStackSize;
	}
	

}
