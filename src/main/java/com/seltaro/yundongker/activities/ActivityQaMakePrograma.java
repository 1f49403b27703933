/*
 * Shows a list of categories for a new Q&A post and passes the chosen id on to ActivityQaPublish.
 * onInitData first calls initCourseResourse. That method either reads the stored category list
 * from CourseDao at once or, when the DAO reports no course resources, fetches them from
 * RequestApi.API_RESOURSE, saves them and pushes the category list into the adapter. The adapter
 * reports selection and removal through OnProgramaSelectedListener, which sets currentProgressId
 * and enables or disables the next button; setProgressVisible also toggles that button while
 * loading. Pressing next forwards currentProgressId as the qamake_cate_id extra and closes this
 * screen.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.CourseMakeProgramAdapter;
import com.seltaro.yundongker.beans.CourseMakeResourse;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.db.dao.CourseDao;
import com.seltaro.yundongker.db.domain.CoursePrograma;
import com.seltaro.yundongker.logic.LoadDataCallBackNet;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.util.ArrayList;

public class ActivityQaMakePrograma extends BaseActivity implements CourseMakeProgramAdapter.OnProgramaSelectedListener,AdapterView.OnItemClickListener{

	private Button bt_back;
	private Button bt_next;
	/**
	 * Starts empty so the adapter built in onInitData has a list even while a network load is
	 * pending; both load paths replace this reference rather than filling it.
	 */
	private ArrayList<CoursePrograma> courseProgramas = new ArrayList<CoursePrograma>();
	private ListView lv_programa;
	private CourseMakeProgramAdapter courseMakeProgramAdapter;
	private CourseDao courseDao;
	/**
	 * Category id last reported by the adapter; it is null until a selection arrives and is sent
	 * unchanged as the qamake_cate_id extra when next is pressed.
	 */
	private String currentProgressId;
	private ProgressBar progress;
	
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_coursemake_programa;
	}

	@Override
	protected void onInitView() {
		TextView tv_title = (TextView) findViewById(R.id.text_layout_common_top_title);
		progress = (ProgressBar)findViewById(R.id.progress_bar);
		tv_title.setText(R.string.course_make_select_programa);
		View bottomView = findViewById(R.id.include_bottommenu);
		// The shared bottom menu is reused here with only back and next left visible.
		bottomView.findViewById(R.id.bt_save).setVisibility(View.GONE);
		bottomView.findViewById(R.id.ibt_bg).setVisibility(View.GONE);
		bottomView.findViewById(R.id.bt_sort).setVisibility(View.GONE);
		bt_back = (Button) bottomView.findViewById(R.id.bt_back);
		bt_next = (Button) bottomView.findViewById(R.id.bt_next);
		lv_programa = (ListView) findViewById(R.id.lv_programa);
	}

	@Override
	protected void onInitData() {
		courseDao = CourseDao.getInstance(mContext);
		// Must run before the adapter is built: on the stored-data path it replaces
		// courseProgramas immediately, so the adapter constructed next receives that list; on the
		// network path the adapter starts with the empty list and is refreshed from the callback.
		initCourseResourse(RequestApi.API_RESOURSE);
		courseMakeProgramAdapter = new CourseMakeProgramAdapter(mContext, courseProgramas,null);
		lv_programa.setAdapter(courseMakeProgramAdapter);
	}

	@Override
	protected void onAdapterLayout() {}

	/**
	 *	初始化课程基础资料
	 * */
	protected void initCourseResourse(String url) {
		// The network fetch happens only when the DAO has no stored resources; otherwise the
		// stored category list is used and nothing is downloaded.
		if(courseDao.isCourseResourseNull()){
			setProgressVisible(true);
			ToastUtil.show(mContext, R.string.course_resourse_initing);
				LoadDataRequest request = getAsyncRequest(mContext, url,HttpType.GET,null, new LoadDataCallBackNet() {

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						CourseMakeResourse resourse = JsonParseUtil.getBean(responseBody, CourseMakeResourse.class);
						CourseMakeResourse.ResourseData resourseData = null != resourse ? resourse.getData() : null;
						// Status must be 1 and all three lists (colors, categories, tags) must be
						// non-empty before anything is saved; a response with, say, an empty tag
						// list is dropped without a message and the list shown stays empty.
						if (null != resourseData && null!= resourse && 1 == resourse.getStatus() && 
									 0 != resourseData.getColor_list().size() 
									&& 0 != resourseData.getGcate_list().size() && 0 !=  resourseData.getTag_list().size()) {
							// Persisting the whole resource means later visits take the DAO branch
							// instead of the network.
							courseDao.updateCourseResourse(resourse);
							courseProgramas = (ArrayList<CoursePrograma>) resourseData.getGcate_list();
							courseMakeProgramAdapter.notifyDataSetChanged(courseProgramas, null);
							setProgressVisible(false);
						}else {
							setProgressVisible(false);
						}
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						ToastUtil.show(mContext, R.string.course_make_error_resourseinit_fail);
						setProgressVisible(false);
						// With no base data there is nothing to choose from, so a failed load
						// closes the screen.
						finish();
					}
				});
				// Forces a fresh network read with no caching or saving by the loader itself;
				// persistence is handled by updateCourseResourse in the success callback.
				request.needSave2DB = false;
				request.cacheTime = 0;
				request.loadFromNet = true;
				LoadDataLogic.getInstance(mContext).loadData(request);
		}else {
			courseProgramas = (ArrayList<CoursePrograma>) courseDao.findCourseProgramas();
		}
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
		if (null != view) {
			// Looks up a RadioButton whose view id equals the row position and inverts its checked
			// state if one is found; a null result leaves the row unchanged.
			RadioButton radioButton = (RadioButton) view.findViewById(position);
			if(null != radioButton) radioButton.setChecked(!radioButton.isChecked());
		}
	}
	/**
	 * Showing the spinner disables next; hiding it re-enables next whether or not a category has
	 * been chosen.
	 */
	protected void setProgressVisible(boolean isVisible) {
		if(isVisible){
			bt_next.setEnabled(false);
			progress.setVisibility(View.VISIBLE);
		}else{
			bt_next.setEnabled(true);
			progress.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onRegistReceiver() {}

	@Override
	protected void onUnRegistReceiver() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_next:
			Intent intent = new Intent(mContext, ActivityQaPublish.class);
			// ActivityQaPublish reads this extra and finishes at once if it is empty.
			intent.putExtra("qamake_cate_id", currentProgressId);
			ActivityHandover.startActivity((Activity)mContext, intent);
			finish();
			break;
		}
	}

	@Override
	public void onProgramaSelected(String programaId) {
		currentProgressId = programaId;
		bt_next.setEnabled(true);
	}

	@Override
	public void onProgramaRemove(String tagsId) {
		// Only removal of the currently selected id disables next; currentProgressId keeps its old
		// value.
		if(!TextUtils.isEmpty(tagsId) && tagsId.equals(currentProgressId))
			bt_next.setEnabled(false);
	}

}
