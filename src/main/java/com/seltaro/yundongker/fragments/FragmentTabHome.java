/*
 * Builds the home tab: a pull-to-refresh screen with an auto-scrolling slide pager and its row of
 * dot indicators, a grid of topics and a list of courses. Data comes from getHomeData, whose
 * callbacks end the refresh indicator and pass the JSON to onHomeDataResult; fillData then refills
 * the three shared lists in place, rebuilds the dots, sizes the grid and list to fit their items
 * and notifies the three adapters. Auto-scroll is started in onStart and fillData and stopped in
 * onStop, always with the vp_sign token that getHandlerSign also returns. Taps on slides, topics
 * and courses open other screens through GoToOtherActivity.
 */
package com.seltaro.yundongker.fragments;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityTopicList;
import com.seltaro.yundongker.beans.CateInfo;
import com.seltaro.yundongker.beans.HomeBean;
import com.seltaro.yundongker.beans.HomeCourseInfo;
import com.seltaro.yundongker.beans.HomeInfo;
import com.seltaro.yundongker.beans.SlideAdInfo;
import com.seltaro.yundongker.beans.TagInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.BroadcastUtils;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;

/**
 * 首页
 * 
 */
public class FragmentTabHome extends BaseFragment 
								implements PullToRefreshBase.OnRefreshListener2,  AutoScrollViewPager.AutoVpCB{

	private PullToRefreshScrollView mScrollView = null;

	private AutoScrollViewPager vp_home_child;
	/**
	 * One dot per slide, rebuilt by initViewPoints; index i is the dot for pager page i, so the
	 * array length must match slide.size().
	 */
	private ImageView[] imageViews;
	private LinearLayout nx_home_child_viewpoints;
	private RelativeLayout rl_home_topic_more;
	private ImageView iv_home_topic_more;

	private GridView gd_home_topics;

	private ListView lv_home_course;
    
	/**
	 * These three lists back the adapters and are cleared and refilled in place, so the adapters
	 * keep reading the same list objects.
	 */
	private ArrayList<SlideAdInfo> slide = new ArrayList<SlideAdInfo>();
	private ArrayList<TagInfo> topics = new ArrayList<TagInfo>();
	private ArrayList<HomeCourseInfo> courses = new ArrayList<HomeCourseInfo>();
	private HomeCourseAdapter courseAdapter;
	private HomeTopicAdapter topicAdapter;
	private SlideAdapter slideAdapter;
	/**
	 * Last parsed response; while it is null onResume starts a refresh, and it is overwritten with
	 * null when a response fails to parse.
	 */
	private HomeBean homeBean;
	/**
	 * Token set once in onInitData, passed to every startAutoScroll call and returned by
	 * getHandlerSign, so the pager and its callback see the same value.
	 */
	private long vp_sign;
	
	/**
	 * Only the "more topics" row is handled here; other views reaching this listener are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_home_topic_more:
			Intent intent = new Intent(getActivity(),
					ActivityTopicList.class);
			ActivityHandover.startActivity(getActivity(), intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.ydk_fragment_tab_home;
	}

	@Override
	protected void onInitView() {
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_fragment_tab_home);
		LogUtil.i("mineTest", ">>onInitView>>");
		vp_home_child = (AutoScrollViewPager) findViewById(R.id.vp_home_child);
		// The pager is full screen width with a 5:2 aspect; a 1080 px wide screen gives a 432 px
		// tall pager.
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				DeviceUtil.getScrrenWidth(context), DeviceUtil.getScrrenWidth(context) * 2 / 5);
		vp_home_child.setLayoutParams(rl_lp);
		vp_home_child.setVpCb(this);
		vp_home_child.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				LogUtil.i("mineTest", ">>>>" + arg0);
				// Highlights the dot of the selected page and resets all others; this reads
				// imageViews, so the dots must be rebuilt whenever the slide count changes.
				for (int i = 0; i < imageViews.length; i++) {

					imageViews[arg0]
							.setBackgroundResource(R.drawable.nx_course_tab_cate_viewpoint_selected);
					if (arg0 != i) {
						imageViews[i]
								.setBackgroundResource(R.drawable.nx_course_tab_cate_viewpoint_normal);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		nx_home_child_viewpoints = (LinearLayout) findViewById(R.id.nx_home_child_viewpoints);
		rl_home_topic_more = (RelativeLayout) findViewById(R.id.rl_home_topic_more);
		iv_home_topic_more = (ImageView) findViewById(R.id.iv_home_topic_more);

		gd_home_topics = (GridView) findViewById(R.id.gd_home_topics);

		lv_home_course = (ListView) findViewById(R.id.lv_home_course);
		
		topicAdapter = new HomeTopicAdapter();
		slideAdapter = new SlideAdapter();
		courseAdapter = new HomeCourseAdapter();
	}

	@Override
	protected void onInitData() {
		// Set before any startAutoScroll call, so onStart and fillData both use this value.
		vp_sign = System.currentTimeMillis();
		gd_home_topics.setAdapter(topicAdapter);
		vp_home_child.setAdapter(slideAdapter);
		lv_home_course.setAdapter(courseAdapter);

		// With no slides loaded yet this builds zero dots; fillData calls it again once slides
		// arrive.
		initViewPoints();

		getHomeData(RequestApi.API_GET_HOME_LIST);
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/**
	 * Restarts scrolling from page 0 with a 2000 ms interval only when slides exist; otherwise any
	 * running scroll is stopped.
	 */
	@Override
	public void onStart() {
		super.onStart();
		LogUtil.i("mineTest", "onStop");
		if(vp_home_child != null){
			if(slide.size() > 0){
				vp_home_child.setCurrentItem(0);
				vp_home_child.startAutoScroll(2000,vp_sign);
				LogUtil.i("mineTest", "startAutoScroll");
			}else{
				LogUtil.i("mineTest", "stopAutoScroll");
				vp_home_child.stopAutoScroll();
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Nothing loaded yet, so any pending refresh is ended and the refreshing state is shown
		// again.
		if(homeBean == null){
			mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		    mScrollView.onRefreshComplete();
		    mScrollView.setRefreshing();
		}
	}
	
	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetListener() {
		mScrollView.setOnRefreshListener(this);
		rl_home_topic_more.setOnClickListener(this);
		lv_home_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes courses directly, so the list must hold exactly the
				// adapter's items.
				GoToOtherActivity.goToCourseDetail(getActivity(),courses.get(arg2).getHand_id());
			}
		});
		gd_home_topics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is bounds-checked; type "2" and "4" open different topic screens,
				// and any other or empty type does nothing.
				if(arg2 < topics.size()){
					TagInfo ti = topics.get(arg2);
					if(ti != null){
						if(ti != null && !TextUtils.isEmpty(ti.getType())){
							if("2".equals(ti.getType())){//话题
								GoToOtherActivity.goToCourseTopicDetail(getActivity(),ti.getTag_name(),ti.getId());
							}else if("4".equals(ti.getType())){//问题
								GoToOtherActivity.goToQaTopicDetail(getActivity(),ti.getTag_name(),ti.getId());
							}
						}
					}
				}
			}
		});

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pulling down reloads the same endpoint as the first load.
		getHomeData(RequestApi.API_GET_HOME_LIST);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}
	
	private void getHomeData(String url) {
		// The three data callbacks share one path: end the refresh indicator, then parse; on
		// failure the reason is shown as a toast.
		LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET,
				null, new LoadDataCallBack() {

					@Override
					protected void onDataFromDBNotRefresh(String str) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + str);
						mScrollView.onRefreshComplete();
						onHomeDataResult(str);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String str) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + str);
						mScrollView.onRefreshComplete();
						onHomeDataResult(str);
					}

					@Override
					protected void onDataFromNetSuccess(String str) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   " + str);
						mScrollView.onRefreshComplete();
						onHomeDataResult(str);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						mScrollView.onRefreshComplete();
						LogUtil.e(TAG, "onDataError --   " + reason);
						ToastUtil.show(context, reason);
					}

				});
		request.needSave2DB = true;
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, a one-day cache lifetime.
		request.cacheTime = 1000*60*60*24;
		request.loadFromNet = false;
		LoadDataLogic.getInstance(context).loadData(request);		
	}
	
	/**
	 * Empty strings and unparsable JSON are ignored; only status 1 reaches fillData, and any other
	 * status leaves the screen unchanged.
	 */
	private void onHomeDataResult(String str) {
		if (!TextUtils.isEmpty(str)) {
			homeBean = JsonParseUtil.getBean(str, HomeBean.class);
			if (homeBean != null) {
				switch (homeBean.getStatus()) {
				case 1:// 查询成功
					fillData(homeBean);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Each list is replaced only when the response carries it, so a missing section keeps its
	 * previous items; a null data block only resets the pull mode.
	 */
	private void fillData(HomeBean hb){
		HomeInfo hi = hb.getData();
		if(hi != null){
			if(hi.getCourse() !=null ){
				courses.clear();
				courses.addAll(hi.getCourse());
			}
			if(hi.getTopic() !=null){
				topics.clear();
				topics.addAll(hi.getTopic());
				vp_home_child.setBorderAnimation(false);
			}
			if(hi.getSlide() !=null ){
				slide.clear();
				slide.addAll(hi.getSlide());
			}
			// Scrolling is stopped before the dots are rebuilt and the pager restarted at page 0,
			// so it never runs against a stale page count.
			vp_home_child.stopAutoScroll();
			initViewPoints();
			// Grid and list are given heights that fit every item, computed from the new counts
			// before the adapters are notified.
			setTopicGridHeight(gd_home_topics,topics.size());
			setCourseListViewHeight(lv_home_course,courses.size());
			slideAdapter.notifyDataSetChanged();
			topicAdapter.notifyDataSetChanged();
			courseAdapter.notifyDataSetChanged();
			vp_home_child.setFocusable(true);
			vp_home_child.setFocusableInTouchMode(true);
			vp_home_child.requestFocus();
			vp_home_child.setCurrentItem(0);
			vp_home_child.startAutoScroll(2000,vp_sign);
		}else{
			mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	/**
	 * Each dot is 7dp square with 2dp side margins; dot 0 starts selected to match the pager's
	 * reset to page 0.
	 */
	private void initViewPoints() {
		nx_home_child_viewpoints.removeAllViews();
		imageViews = new ImageView[slide.size()];
		for (int i = 0; i < slide.size(); i++) {
			ImageView imageView = new ImageView(context);
			int wh = DensityUtil.dip2px(context, 7);
			int margin = DensityUtil.dip2px(context, 2);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(wh, wh);
			ll.setMargins(margin, 0, margin, 0);
			imageView.setLayoutParams(ll);

			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.nx_course_tab_cate_viewpoint_selected);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.nx_course_tab_cate_viewpoint_normal);
			}

			nx_home_child_viewpoints.addView(imageViews[i]);
		}
	}
	private void setTopicGridHeight(GridView gv,int itemCount){
		// Two topics per row: 5 topics gives ceil(2.5) = 3 rows.
		int collums = (int) Math.ceil(itemCount / 2.0);
		LinearLayout.LayoutParams ll_gv = (android.widget.LinearLayout.LayoutParams) gv
				.getLayoutParams();
		ll_gv.width = DeviceUtil.getScrrenWidth(context);
		// Each row is the item image height (screen width minus 30dp, divided by 3) plus 44dp,
		// with 10dp between rows; with 3 rows that is 3 row heights plus 20dp.
		ll_gv.height = ((DeviceUtil.getScrrenWidth(context) - DensityUtil
				.dip2px(context, 30))
				/ 3 + DensityUtil.dip2px(context, 44)) * collums
				+ DensityUtil.dip2px(context, 10) * (collums - 1);
	}
	
	private void setCourseListViewHeight(ListView lv,int itemCount){
		LinearLayout.LayoutParams ll_lv = (android.widget.LinearLayout.LayoutParams) lv
				.getLayoutParams();
		// 70dp per row plus 1dp between rows: 3 courses give dip2px(212).
		ll_lv.height = DensityUtil.dip2px(context,  itemCount * 70+ itemCount - 1);
	}
	
	/**
	 * Grid cells read straight from topics; getItem and getItemId are not used by the click
	 * handler, which indexes topics itself.
	 */
	class HomeTopicAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			TagInfo ti = topics.get(position); 
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.ydk_home_topic_gv_item,null);
			}
			ImageView topic_pic = (ImageView) convertView
					.findViewById(R.id.iv_home_topic_item_pic);
			// Images are half of (screen width minus 30dp) wide with a 3:2 aspect; if 30dp is 90
			// px on a 1080 px screen, that is 495 x 330 px, matching the row height in
			// setTopicGridHeight.
			int w = (DeviceUtil.getScrrenWidth(context) - DensityUtil
					.dip2px(context, 30)) / 2;
			RelativeLayout.LayoutParams rl_pic = new RelativeLayout.LayoutParams(w,
					w * 2 / 3);
			topic_pic.setLayoutParams(rl_pic);
			TextView topic_name = (TextView) convertView
					.findViewById(R.id.tv_home_topic_item_name);
			ImageLoadUtil.displayImage(context,
					ti.getPic(), topic_pic,
 					ImageLoadUtil.getDefaultOptions());
			topic_name.setText(ti.getIntro());
			return convertView;
		}

	}
	/**
	 * List rows read straight from courses by position; recycled rows are re-filled in full,
	 * including the badge visibility.
	 */
	class HomeCourseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			HomeCourseInfo hci = courses.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.ydk_home_course_lv_item,null);
			}
			ImageView topic_pic = (ImageView) convertView
					.findViewById(R.id.iv_home_course_pic);
			TextView topic_name = (TextView) convertView
					.findViewById(R.id.tv_home_course_name);
			TextView topic_uname = (TextView) convertView
					.findViewById(R.id.tv_home_course_uname);
			ImageView iv_home_course_vip = (ImageView) convertView
					.findViewById(R.id.iv_home_course_vip);
			// Both branches set visibility, so a recycled row never keeps the previous course's
			// badge.
			if(UserInfoUtil.isDaren(hci.getHand_daren())){
				iv_home_course_vip.setVisibility(View.VISIBLE);
			}else{
				iv_home_course_vip.setVisibility(View.GONE);
			}
			ImageLoadUtil.displayImage(context, hci.getHost_pic(), topic_pic,
 					ImageLoadUtil.getDefaultOptions());
			topic_name.setText(hci.getSubject());
			topic_uname.setText(hci.getUsername());
			return convertView;
		}

	}
	

	/**
	 * One inflated ImageView per slide; the view itself is the page key, which isViewFromObject
	 * checks by identity.
	 */
	class SlideAdapter extends PagerAdapter {

		public SlideAdapter() {
		}

		@Override
		public int getCount() {
			return slide.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		 
		@Override  
		public int getItemPosition(Object object) {  
			// Returning POSITION_NONE makes notifyDataSetChanged drop and re-create every page, so
			// refilled slides show new images.
			return POSITION_NONE;  
		}  
			  
		@Override  
		public void destroyItem(ViewGroup container, int position, Object object) {  
			container.removeView((ImageView)object);  
		}  
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The slide is captured here, so a tap opens the item that was current when this page
			// was built.
			final SlideAdInfo sai = slide.get(position);
			ImageView img = (ImageView) View.inflate(context, R.layout.nx_coures_tab_cate_header_item, null);
			if (slide != null) {
				ImageLoadUtil.displayImage(context,sai.getHost_pic(),img,ImageLoadUtil.getDefaultOptions());
			} else {
				img.setImageResource(R.drawable.ic_launcher);
			}
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					go2other(sai);
				}
			});
			container.addView(img);
			return img;
		}

	}
	/**
	 * Routes a slide tap by its numeric type; types outside 1 to 7 are ignored.
	 */
	private void go2other(SlideAdInfo sai){
		switch (sai.getType()) {
		case 1://课程
			GoToOtherActivity.goToCourseDetail(getActivity(),sai.getItem());
			break;
		case 2://话题
			GoToOtherActivity.goToCourseTopicDetail(getActivity(),sai.getTitle(),sai.getItem());
			break;
		case 3://问题
			GoToOtherActivity.goToQaDetail(getActivity(),sai.getItem(),null);
			break;
		case 4://问题话题
			GoToOtherActivity.goToQaTopicDetail(getActivity(), sai.getTitle(), sai.getItem());
			break;
		case 5://课程分类
			// Category slides need a non-empty gcate list; the item id is looked up in it to pick
			// the tab to open.
			if(sai.getGcate() != null && sai.getGcate().size() > 0){
				int pos = findCatePosInList(sai.getGcate(),sai.getItem());
				GoToOtherActivity.goToCoursesTab(getActivity(),sai.getGcate(),pos);
			}
			break;
		case 6://问答分类
			if(sai.getGcate() != null && sai.getGcate().size() > 0){
				int pos = findCatePosInList(sai.getGcate(), sai.getItem());
				// Unlike the other types, this sends a broadcast carrying the position instead of
				// starting a screen.
				BroadcastUtils.sendToQaTab(context, pos);
			}
			break;
		case 7://网页
			GoToOtherActivity.gotoWebView(getActivity(), sai.getItem(),sai.getTitle());
			break;

		default:
			break;
		}
	}
	// Falls back to the first category when the id is not found
	private int findCatePosInList(ArrayList<CateInfo> list,String cate_id){
		// A null list or empty id also yields 0; for ids ["a","b"] and cate_id "b" the result is
		// 1.
		if(list != null && !TextUtils.isEmpty(cate_id)){
			for(int i=0;i<list.size();i++){
				if(cate_id.equals(list.get(i).getCate_id())){
					return i;
				}
			}
		}
		return 0;
	}
	
	@Override
	public void onStop(){
		// Scrolling is stopped whenever the fragment leaves view; onStart restarts it.
		super.onStop();
		LogUtil.i("mineTest", "onStop");
		if(vp_home_child != null){
			LogUtil.i("mineTest", "stopAutoScroll");
			vp_home_child.stopAutoScroll();
		}
	}

    @Override
    public long getHandlerSign() {
        return vp_sign;
    }
}
