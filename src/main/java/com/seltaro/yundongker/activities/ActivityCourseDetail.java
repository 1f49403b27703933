/*
 * Shows one course's detail as a swipeable sequence of pages: one page per step, then a final page
 * for course info and commenting. The course id comes from the launching intent and is fetched
 * through LoadDataLogic. On a successful response, fillData stores the detail, fills the shared
 * steps list, sets the adapter's page count and reveals the action buttons. The page-change
 * listener and initPageNum keep the step counter badge and the bottom bars in line with the
 * selected page. The like and collect buttons send separate requests whose status codes swap the
 * button icons.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseFragmentActivity;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.CourseDetailBean;
import com.seltaro.yundongker.beans.CourseStepInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.FragmentCourseDetailStep;
import com.seltaro.yundongker.fragments.FragmentCourseDetailStepEnd;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityCourseDetail extends BaseFragmentActivity {

	private ViewPager mViewPager;
	/**
	 * Its page count comes from stepFragmentCount, so the pager stays empty until fillData raises
	 * that value and calls notifyDataSetChanged.
	 */
	private CourseDetailFragmentAdapter mAdapter;
	
	public TextView tv_course_detail_page_num;
	private LinearLayout ll_course_detail_page_num;
	private ImageView iv_course_detail_back;
	private ImageView iv_course_detail_share;
	private ImageView iv_course_detail_laud;
	private ImageView iv_course_detail_comment;
	private ImageView iv_course_detail_collect;
	public ImageView iv_course_detail_pages;
	private RelativeLayout rl_course_detail_bottom_btns;
	
	private RelativeLayout rl_course_detail_bottom_edit;
	private ImageView iv_course_publish_comment_back;
	public ImageView iv_course_publish_comment_send;
	public EditText et_course_publish_comment_input;
	
	/**
	 * Filled only by fillData. Pager positions 0 to size-1 map to these steps, and position size
	 * is the end page.
	 */
	private List<CourseStepInfo > steps = new ArrayList<CourseStepInfo >();
	
	/**
	 * Stays null until fillData runs. The page-number, share, like and collect handlers all read
	 * it, and those controls stay hidden until then.
	 */
	public CourseDetailBean.CourseDetail mCourseDetail;
	/**
	 * Stays 0 when the course has no steps. Otherwise it becomes steps.size() + 1, which adds the
	 * end page.
	 */
	private int stepFragmentCount = 0;
	
	/**
	 * Read from the intent. When true, fillData moves the pager to the end page once the steps
	 * have loaded.
	 */
	private boolean scrollToEnd = false;
	
	
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_course_detail;
	}

	@Override
	protected void onInitView() {
		mViewPager = (ViewPager) findViewById(R.id.vp_course_detail);
		
		ll_course_detail_page_num = (LinearLayout) findViewById(R.id.ll_course_detail_page_num);
		tv_course_detail_page_num = (TextView) findViewById(R.id.tv_course_detail_page_num);
		iv_course_detail_pages = (ImageView) findViewById(R.id.iv_course_detail_pages);
		rl_course_detail_bottom_btns = (RelativeLayout) findViewById(R.id.rl_course_detail_bottom_btns);
		iv_course_detail_back = (ImageView) findViewById(R.id.iv_course_detail_back);
		iv_course_detail_share = (ImageView) findViewById(R.id.iv_course_detail_share);
		iv_course_detail_laud = (ImageView) findViewById(R.id.iv_course_detail_laud);
		iv_course_detail_comment = (ImageView) findViewById(R.id.iv_course_detail_comment);
		iv_course_detail_collect = (ImageView) findViewById(R.id.iv_course_detail_collect);
		rl_course_detail_bottom_edit = (RelativeLayout) findViewById(R.id.rl_course_detail_bottom_edit);
		iv_course_publish_comment_back = (ImageView) findViewById(R.id.iv_course_publish_comment_back);
		iv_course_publish_comment_send = (ImageView) findViewById(R.id.iv_course_publish_comment_send);
		et_course_publish_comment_input = (EditText) findViewById(R.id.et_course_publish_comment_input);
		
		//默认隐藏 所有按钮
		ll_course_detail_page_num.setVisibility(View.INVISIBLE);
		iv_course_detail_share.setVisibility(View.INVISIBLE);
		iv_course_detail_laud.setVisibility(View.INVISIBLE);
		iv_course_detail_comment.setVisibility(View.INVISIBLE);
		iv_course_detail_collect.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitData() {
		
		Intent intent = getIntent();
		String cid = intent.getStringExtra("COURSE_ID");
		scrollToEnd = intent.getBooleanExtra("COURSE_SCROLL_TO_END", false);
		// An empty or absent id falls back to a fixed id, so the request always carries one.
		if(TextUtils.isEmpty(cid)){
			cid = "24";
		}
		
		// Shown by getCourseDetailData. It is dismissed by doCourseDetailResult, by the failure
		// callback and by onStop.
		mDialog = ProgressDialogUtil.createLoadingDialog(mContext, "");
		
		// The adapter is attached with zero pages and is refreshed later by fillData.
		mAdapter = new CourseDetailFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		
		//获取课程详情数据
		getCourseDetailData(RequestApi.API_GET_COURSE_DETAIL + "&id=" + cid);
		
		
	}
	

	@Override
	protected void onAdapterLayout() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Posted again on every resume, 500 ms later, with the pager as the anchor view for the
		// guide popup.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				AlertDialogUtil.showPopWindowGuide(mContext,mViewPager, R.drawable.nx_floatlayout_coursedetail);
			}
		}, 500);
	}
	@Override
	protected void onSetLinstener() {
		ll_course_detail_page_num.setOnClickListener(this);
		iv_course_detail_back.setOnClickListener(this);
		iv_course_detail_share.setOnClickListener(this);
		iv_course_detail_collect.setOnClickListener(this);
		iv_course_detail_comment.setOnClickListener(this);
		iv_course_detail_laud.setOnClickListener(this);
		iv_course_publish_comment_back.setOnClickListener(this);
		
		
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				
				// Positions below the step count are step pages. For example, with 3 steps there
				// are 4 pages, and position 3 is the end page, handled in the else branch.
				if(pos < steps.size()){
					ll_course_detail_page_num.setVisibility(View.VISIBLE);
					
					// The label is one-based, so position 0 shows "1/3" for a 3-step course.
					int currentPage = pos + 1;
					
					CourseStepInfo step = steps.get(pos);
					String s_pic = "";
					
					// A null step leaves the picture empty, so initPageNum falls back to the
					// step-colour rule.
					if(step != null){
						s_pic = step.getPic();
					}
					initPageNum(s_pic,currentPage);
					
					rl_course_detail_bottom_btns.setVisibility(View.VISIBLE);
					rl_course_detail_bottom_edit.setVisibility(View.GONE);
				}else{
					// The end page swaps the bottom button bar for the comment input bar and hides
					// the counter badge.
					ll_course_detail_page_num.setVisibility(View.GONE);
					rl_course_detail_bottom_btns.setVisibility(View.GONE);
					rl_course_detail_bottom_edit.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_course_detail_page_num:
			// Opens the full step list with the steps and the background colour. The chosen
			// position returns through onActivityResult under request code 1001.
			Intent intent = new Intent(ActivityCourseDetail.this,ActivityCourseAllSteps.class);
			intent.putExtra("COURSE_DETAIL_STEPS_LIST", (Serializable)mCourseDetail.getStep());
			intent.putExtra("COURSE_DETAIL_STEP_BG_COLOR", mCourseDetail.getStep_color());
			ActivityHandover.startActivityForResult(this, intent, 1001);
			break;
		case R.id.iv_course_detail_back:
		// Both back controls share the same exit path.
		case R.id.iv_course_publish_comment_back:
			judgeFinish();
			break;
		case R.id.iv_course_detail_share:
			GoToOtherActivity.goToShare(this, mCourseDetail.getBg_image(), mCourseDetail.getUrl(), mCourseDetail.getUser_name(), 
					mCourseDetail.getSubject(), 2);
			break;
		case R.id.iv_course_detail_laud:
			// The return skips the like request entirely for a user who is not logged in.
			if (!UserInfoUtil.userHasLogin(mContext)) {
				GoToOtherActivity.goToLogin(ActivityCourseDetail.this);
				return;
			}	
			onClickLaudIcon(mCourseDetail.getHand_id());
			break;
		case R.id.iv_course_detail_comment:
			
			// The last page is the end page, which holds the comment input, so the comment button
			// only navigates there.
			mViewPager.setCurrentItem(mAdapter.getCount()-1, true);
			
			break;
		case R.id.iv_course_detail_collect:
			if (!UserInfoUtil.userHasLogin(mContext)) {
				GoToOtherActivity.goToLogin(ActivityCourseDetail.this);
				return;
			}	
			onClickCollectIcon(mCourseDetail.getHand_id());
			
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
	 * 获取课程详情数据
	 * 
	 * @param dataUrl
	 */
	private void getCourseDetailData(String dataUrl) {
		
		// Shows the dialog only if it is not already up, so repeated calls do not stack it.
		if (null != mDialog && !mDialog.isShowing()) {
			mDialog.show();
		}
		// All three success callbacks route the body into doCourseDetailResult. Any exception
		// thrown there is caught and dropped silently.
		LoadDataRequest request = getAsyncRequest(mContext, dataUrl, HttpType.GET, null, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				try {
					doCourseDetailResult(responseBody);
				} catch (Exception e) {
				}

			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				try {
					doCourseDetailResult(responseBody);
				} catch (Exception e) {
					
				}

			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				try {
					
					doCourseDetailResult(responseBody);
				} catch (Exception e) {
				}

			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				try {
					if (null != mDialog && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					ToastUtil.show(mContext, reason);
				} catch (Exception e) {
				}

			}
		});

		// Nothing is saved and the cache time is zero. Unlike the like and collect requests,
		// loadFromNet is false here; LoadDataLogic decides what these flags mean.
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = false;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}
	
	/**
	 * 课程详情数据回来处理
	 * 
	 * @param responseBody
	 */
	private void doCourseDetailResult(String responseBody) {
		
		LogUtil.e(TAG, "doCourseDetailResult---回来了");
		// The dialog is dismissed before parsing, so it closes whatever the response contains.
		if(null != mDialog && mDialog.isShowing()){
			mDialog.dismiss();
		}
		
		if (!TextUtils.isEmpty(responseBody)) {
			CourseDetailBean cdb = JsonParseUtil.getBean(responseBody, CourseDetailBean.class);

			if (cdb != null) {
				// Status 0 shows the server message and closes the screen, and status 1 fills the
				// page. Any other status, an unparsable body or an empty body leaves the screen
				// unchanged.
				switch (cdb.getStatus()) {
				case 0:
					ToastUtil.show(mContext, cdb.getInfo());
					finish();
					break;
				case 1:// 获取成功
					
					fillData(cdb);
					
					break;
				}

			} 
		} 
	}

	private void fillData(CourseDetailBean cdb) {
		// Stored first, because initPageNum and the adapter read mCourseDetail while the steps are
		// applied.
		mCourseDetail = cdb.getData();
		if(null != mCourseDetail){
			
			//显示各种按钮
			iv_course_detail_share.setVisibility(View.VISIBLE);
			iv_course_detail_laud.setVisibility(View.VISIBLE);
			iv_course_detail_comment.setVisibility(View.VISIBLE);
			iv_course_detail_collect.setVisibility(View.VISIBLE);
			
			// The like and collect icons start from the state the server reports, and doLaudResult
			// and doCollectResult later toggle them.
			if(mCourseDetail.isIs_collect()){
				iv_course_detail_collect.setImageResource(R.drawable.nx_collect_normal_collected);
			}else{
				iv_course_detail_collect.setImageResource(R.drawable.nx_collect_normal);
			}
			
			if(mCourseDetail.isIs_laud()){
				iv_course_detail_laud.setImageResource(R.drawable.nx_laud_normal_lauded);
			}else{
				iv_course_detail_laud.setImageResource(R.drawable.nx_laud_normal);
			}
			
			
			List<CourseStepInfo> step = mCourseDetail.getStep();
			// With no steps, the page count stays 0, the pager stays empty and scrollToEnd is
			// ignored.
			if(null != step && step.size() > 0){
				// The steps are appended, so the list grows with each call.
				steps.addAll(step);
				ll_course_detail_page_num.setVisibility(View.VISIBLE);
				CourseStepInfo s = steps.get(0);
				String s_pic = "";
				
				if(step != null){
					s_pic = s.getPic();
				}
				// ViewPager does not call onPageSelected for the first page it shows, so the badge
				// for page 1 is set up here.
				initPageNum(s_pic,1);
				
				// The extra page is the end page. For example, 5 steps give 6 pages, and index 5
				// is the end page.
				stepFragmentCount = steps.size() + 1;
				mAdapter.notifyDataSetChanged();
				
				if(scrollToEnd){
					// getCount() - 1 is the end page, the same target the comment button uses.
					mViewPager.setCurrentItem(mAdapter.getCount()-1, true);
				}
			}
		} 
	}
	
	/**
	 * Picks the badge icon and text colour, then writes "current/total". A step with a picture
	 * always uses white. A step without one uses the default icon and text_color when the step
	 * colour is empty or "ffffff", and white otherwise.
	 */
	private void initPageNum(String stepPic, int currentPage) {
		
		if(TextUtils.isEmpty(stepPic)){
			//step无图
			if(TextUtils.isEmpty(mCourseDetail.getStep_color()) || "ffffff".equalsIgnoreCase(mCourseDetail.getStep_color())){
				//显示pic内页数
				iv_course_detail_pages.setImageResource(R.drawable.nx_course_detail_step);
				tv_course_detail_page_num.setTextColor(mContext.getResources().getColor(R.color.text_color));
			}else{
				iv_course_detail_pages.setImageResource(R.drawable.nx_course_detail_step_white);
				tv_course_detail_page_num.setTextColor(Color.WHITE);
			}
		}else{
			//step 有图
			iv_course_detail_pages.setImageResource(R.drawable.nx_course_detail_step_white);
			tv_course_detail_page_num.setTextColor(Color.WHITE);
			
		}
		
		// The total is the step count rather than the page count, so the end page is not counted.
		// A 4-step course reads "4/4" on its last step.
		tv_course_detail_page_num.setText(currentPage + "/" + steps.size());
		
		
		
	}
	
	/**
	 * 点赞
	 * @param hand_id
	 */
	private void onClickLaudIcon(String hand_id) {
		
		// hand_id is appended to the URL as it is.
		String dataUrl = RequestApi.API_GET_COURSE_LAUD + "&hand_id=" + hand_id;
		LoadDataRequest request = getAsyncRequest(mContext, dataUrl,HttpType.GET, null, new LoadDataCallBack() {
			
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				doLaudResult(responseBody);
			}
			
			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				doLaudResult(responseBody);
			}
			
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				doLaudResult(responseBody);
			}
			
			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext, reason);
			}		
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		// Unlike the detail request, this one sets loadFromNet to true.
		request.loadFromNet = true;

		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Status 3 shows the liked icon and status 2 the normal icon. Status -1 opens login and shows
	 * the server message, and any other status shows the message alone. An unparsable body shows a
	 * generic failure toast, and an empty body does nothing.
	 */
	private void doLaudResult(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);

			if (bjb != null) {
				if (bjb.getStatus() == 3) {// 点赞成功
					iv_course_detail_laud.setImageResource(R.drawable.nx_laud_normal_lauded);
					
				}else if (bjb.getStatus() == 2) {// 取消点赞
					iv_course_detail_laud.setImageResource(R.drawable.nx_laud_normal);
					
				}else if(bjb.getStatus() == -1){
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, bjb.getInfo());
					
				} else {
					ToastUtil.show(mContext, bjb.getInfo());
				}

			} else {
				ToastUtil.show(mContext, R.string.toast_course_laud_failed);
			}
		}
	}
	
	/**
	 * 收藏 执行收藏请求
	 * @param hand_id
	 */
	private void onClickCollectIcon(String hand_id) {
		
		String dataUrl = RequestApi.API_GET_COURSE_COLLECT + "&hand_id=" + hand_id;
		LoadDataRequest request = getAsyncRequest(mContext, dataUrl,HttpType.GET, null, new LoadDataCallBack() {
			
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				doCollectResult(responseBody);
			}
			
			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				doCollectResult(responseBody);
			}
			
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				doCollectResult(responseBody);
			}
			
			// A failed collect request is only logged, with no toast, unlike the like request.
			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
			}		
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;

		LoadDataLogic.getInstance(mContext).loadData(request);
	}
	
	/**
	 * 处理收藏结果
	 * @param responseBody
	 */
	private void doCollectResult(String responseBody) {
		// Status 1 shows the collected icon and status 4 the normal one. Status -1 opens login
		// with the server message, and other statuses show the message. An unparsable body shows a
		// failure toast, and an empty body does nothing.
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);

			if (bjb != null) {
				
				if (bjb.getStatus() == 1) {//收藏成功
					iv_course_detail_collect.setImageResource(R.drawable.nx_collect_normal_collected);
				}else if (bjb.getStatus() == 4) {//取消收藏成功
					iv_course_detail_collect.setImageResource(R.drawable.nx_collect_normal);
					
				} else if(bjb.getStatus() == -1){
					
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, bjb.getInfo());
					
				}else if(bjb.getStatus() == -1){
					
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, bjb.getInfo());
				}else {
					ToastUtil.show(mContext, bjb.getInfo());
				}
			} else {
				ToastUtil.show(mContext, R.string.toast_course_collect_failed);
			}
		}
	}
	
	//加载提示框
	private Dialog mDialog;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, and unknown request codes, go to the superclass.
		if (resultCode == Activity.RESULT_OK) {// 选择成功
			switch (requestCode) {
			case 1001:
				// The position chosen on the all-steps screen. It defaults to 0, the first step.
				int pos = data.getIntExtra("pos", 0);
				mViewPager.setCurrentItem(pos, true);	
				break;
			case 1002:
				if (data != null) {
					// -1 marks a missing extra, and in that case the pager does not move. This
					// jump is not animated, unlike the one for 1001.
					int jumpPosition = data.getIntExtra("guideStep", -1);
					if (-1 != jumpPosition) {
						mViewPager.setCurrentItem(jumpPosition);
					}
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the loading dialog whenever the activity stops, even if the request is still
		// pending.
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * The state adapter builds a new fragment for each position it needs. Its count follows
	 * stepFragmentCount rather than the steps list.
	 */
	public class CourseDetailFragmentAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds only the most recently created fragment.
		 */
		Fragment fragment;
		public CourseDetailFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {

			// The index equal to the step count gets the end fragment with the whole course
			// detail. Every lower index gets a step fragment with that step and the course's step
			// colour.
			if(pos == steps.size()){
				fragment = new FragmentCourseDetailStepEnd();
				Bundle b = new Bundle();
				b.putSerializable("COURSE_DETAIL_COURSE_INFO", mCourseDetail);
				fragment.setArguments(b);
			}else{
				fragment = new FragmentCourseDetailStep();
				Bundle b = new Bundle();
				
				CourseStepInfo s = steps.get(pos);
				
				b.putSerializable("COURSE_DETAIL_STEP_INFO", s);
				b.putString("COURSE_DETAIL_STEP_BG_COLOR", mCourseDetail.getStep_color());
				fragment.setArguments(b);
			}
			
			return fragment;
		}

		@Override
		public int getCount() {
			return stepFragmentCount;
		}
	}
}
