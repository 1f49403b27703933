/*
 * Shows the Q&A screen as tabs, one for each course category stored by CourseDao. Each tab is a
 * FragmentTabQa that receives that category's id under "FRAGMENT_QA_TAG". When no categories are
 * stored, one placeholder title is shown and the course resources are fetched. On success they are
 * saved through the DAO, tagList is reloaded and onRefreshView is called. A broadcast receiver
 * moves the pager to a tab index sent in an intent, and onResume shows a guide popup.
 */
package com.seltaro.yundongker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseTabActivity;
import com.seltaro.yundongker.beans.CourseMakeResourse;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.db.dao.CourseDao;
import com.seltaro.yundongker.db.domain.CoursePrograma;
import com.seltaro.yundongker.fragments.FragmentTabQa;
import com.seltaro.yundongker.logic.LoadDataCallBackNet;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;

import java.util.List;

public class ActivityTabQAWithTag extends BaseTabActivity {
	
	private List<CoursePrograma> tagList = null;
	private String[] tagStrs = null;
	/**
	 * Reloads tagList from the DAO on every call and builds the titles from each category name.
	 * With no stored categories it starts the network fetch and returns the one-element
	 * placeholder array. In that case tagList stays empty, so getAdapterContent adds no category
	 * id.
	 */
	private String[] getTagStrs() {
		tagList = CourseDao.getInstance(mContext).findCourseProgramas();
		String rtnStrs[] = null;
		if (tagList!=null&&tagList.size()>0) {
			int size = tagList.size();
			tagStrs = new String[size];
			for (int i = 0; i < size; i++) {
				tagStrs[i] = tagList.get(i).getCate_name();
			}
			rtnStrs = tagStrs;
		}else{
			initCourseResourse(RequestApi.API_RESOURSE);
			rtnStrs = new String[]{"未知错误"};
		}
		return rtnStrs;
	}
	
	/**
	 * 获取课程资源
	 * @param url
	 */
	private void initCourseResourse(String url){
		LoadDataRequest request = getAsyncRequest(mContext, url,
				HttpType.GET, null, new LoadDataCallBackNet() {
			
					@Override
					protected void onLoadDataFailed(String reason) {
						LogUtil.e(TAG, "onDataError --   "
								+ reason);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						CourseMakeResourse resourse = JsonParseUtil.getBean(responseBody, CourseMakeResourse.class);
						if (resourse!=null) {
							CourseMakeResourse.ResourseData resourseData = resourse.getData();
							// Only a response with status 1 and non-null data is written to the
							// DAO.
							if (resourseData!=null&&1==resourse.getStatus()) {
								CourseDao courseDao = CourseDao.getInstance(mContext);
								courseDao.updateCourseResourse(resourse);
								//更新标签列表并刷新界面
								tagList = courseDao.findCourseProgramas();
								onRefreshView();
							}
						}
					}
				});
		
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}
	
	@Override
	protected void onInitData() {
		super.onInitData();
	}
	
	@Override
	protected boolean getTabShouldExpand() {
		return true;
	}

	@Override
	protected String getTopTitle() {
		return getString(R.string.question_answer);
	}

	@Override
	protected String[] getPageTitles() {
		return getTagStrs();
	}

	@Override
	protected Fragment getAdapterContent(int position) {
		FragmentTabQa f = new FragmentTabQa();
		Bundle args = new Bundle();
		// For the placeholder page the fragment gets an empty Bundle with no category id.
		if (tagList!=null&&tagList.size()>0) {
			args.putString("FRAGMENT_QA_TAG", tagList.get(position).getCate_id());
		}
		f.setArguments(args);
		return f;
	}

	@Override
	protected void onAdapterLayout() {

	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onSetLinstener() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//引导窗口
				AlertDialogUtil.showPopWindowGuide(mContext,mTab,R.drawable.nx_floatlayout_main);
			}
		}, 500);
	}
	
	/**
	 * The index defaults to 0 when the extra is missing. The pager only moves when the index is
	 * below the number of loaded categories, so a broadcast sent before the categories load is
	 * ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.seltaro.yundongker.qa_tab_selected_index".equals(action)){//切换到指定位置的tab
				int index = 0;
				if (intent != null)
					index = intent.getIntExtra("CATE_LIST_SELECTION", 0);
				if (tagList!=null&&index<tagList.size()) {
					mViewPager.setCurrentItem(index, true);
				}
			}
		}
	};

	@Override
	protected void onRegistReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.seltaro.yundongker.qa_tab_selected_index");
		// Registered here and removed in onUnRegistReceiver, which must run as a pair.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onUnRegistReceiver() {
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
	}

}
