/*
 * Shows a pull-to-refresh list of categories under a header carousel of slide ads, both filled
 * from one cached GET request. onInitData builds the header and adapters, then triggers a refresh
 * that reaches onPullDownToRefresh, getCourseChooseTagData and LoadDataLogic. Every success
 * callback passes the JSON body to onChooseTagDataResult, which refills the shared lists
 * mDataList, cateList and slide and shows the header and dots when slides exist. SlideAdapter,
 * initViewPoints and the page listener all read slide and imageViews. Tapping a category row opens
 * ActivityTabCateCourse with the whole cateList and the chosen index.
 */
package com.seltaro.yundongker.fragments;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityTabCateCourse;
import com.seltaro.yundongker.adapters.FragmentCateAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.CateBean;
import com.seltaro.yundongker.beans.CateInfo;
import com.seltaro.yundongker.beans.SlideAdInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.ListViewEmptyUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.widgets.ChildViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 全部分类列表页面（带轮播图头部）
 */
public class FragmentTabAllCate extends BaseFragment implements OnRefreshListener2 {
	private PullToRefreshListView mListView = null;
	private FragmentCateAdapter mAdapter = null;
	/**
	 * Handed to FragmentCateAdapter as its data, so it is cleared and refilled in place rather
	 * than replaced, and the adapter is then notified.
	 */
	private List<BaseJsonBean> mDataList = new ArrayList<BaseJsonBean>();
	private TextView tv_empty;

	/**
	 * One dot per slide, rebuilt by initViewPoints; the page listener indexes it by page position,
	 * so its length tracks slide after each rebuild.
	 */
	private ImageView[] imageViews;
	private ChildViewPager vp_course_tab_cate_viewpager;
	private LinearLayout nx_course_tab_cate_viewpoints;
	private View headerView;
	/**
	 * Kept apart from mDataList so it can be sent to the next screen as a Serializable category
	 * list.
	 */
	private List<CateInfo> cateList = new ArrayList<CateInfo>();

	private SlideAdapter mSlideAdapter;

	private String lastId = "";
	private String url = RequestApi.API_GET_ALL_CATE;

	/**
	 * Backs both the carousel page count and the number of dots.
	 */
	private ArrayList<SlideAdInfo> slide = new ArrayList<SlideAdInfo>();

	@Override
	protected int getFragmentLayout() {
		return R.layout.nx_fragment_common_list;
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onInitView() {
		mListView = (PullToRefreshListView) findViewById(R.id.refresh_fragment_common_list);
		mListView.setOnRefreshListener(this);
	}

	@Override
	protected void onInitData() {
		mAdapter = new FragmentCateAdapter(context, mDataList);
		// The header is added before setAdapter, because older ListView versions do not accept a
		// header after the adapter is set; it also shifts every row position in click callbacks.
		mListView.getRefreshableView().addHeaderView(getHeaderView());
		mListView.setAdapter(mAdapter);
		mListView.setMode(Mode.PULL_FROM_START);
		// The empty view starts with the loading text; later loads switch it to the no-data text.
		tv_empty = ListViewEmptyUtil.setListEmptyView(context, mListView.getRefreshableView(), R.string.text_common_loading, true);
		// After 500 ms, any refresh still in progress is ended and a new one starts; entering the
		// refreshing state is what leads the pull-to-refresh library to call onPullDownToRefresh
		// and load data.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.setMode(Mode.PULL_FROM_START);
				mListView.onRefreshComplete();
				mListView.setRefreshing();
			}
		}, 500);

		// Created here rather than earlier because the pager field is only assigned inside
		// getHeaderView.
		mSlideAdapter = new SlideAdapter();
		vp_course_tab_cate_viewpager.setAdapter(mSlideAdapter);

	}

	public void onResume() {
		super.onResume();
		// Reloads on resume only while no category rows are shown, so a filled list is not fetched
		// again.
		if (mDataList == null || mDataList.size() == 0) {
			mListView.setMode(Mode.PULL_FROM_START);
			mListView.onRefreshComplete();
			mListView.setRefreshing();
		}
	}

	private View getHeaderView() {
		headerView = LayoutInflater.from(context).inflate(R.layout.nx_coures_tab_cate_header, null);
		vp_course_tab_cate_viewpager = (ChildViewPager) headerView.findViewById(R.id.vp_course_tab_cate_viewpager);
		nx_course_tab_cate_viewpoints = (LinearLayout) headerView.findViewById(R.id.nx_course_tab_cate_viewpoints);

		vp_course_tab_cate_viewpager.getLayoutParams().width = DeviceUtil.getScrrenWidth(context);
		// Keeps a 64:37 aspect ratio from the screen width, e.g. 1080 px wide gives 1080 * 37 / 64
		// = 624 px high after integer division.
		vp_course_tab_cate_viewpager.getLayoutParams().height = DeviceUtil.getScrrenWidth(context) * 37 / 64;

		vp_course_tab_cate_viewpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each pass marks the selected dot and resets every other index to normal, leaving
				// exactly one dot selected.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setBackgroundResource(R.drawable.nx_course_tab_cate_viewpoint_selected);
					if (position != i) {
						imageViews[i].setBackgroundResource(R.drawable.nx_course_tab_cate_viewpoint_normal);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Stays hidden until a response with at least one slide arrives.
		headerView.setVisibility(View.GONE);

		return headerView;
	}

	private void initViewPoints() {
		// Clears old dots so repeated loads do not stack a second row.
		nx_course_tab_cate_viewpoints.removeAllViews();

		// 将点点加入到ViewGroup中
		imageViews = new ImageView[slide.size()];

		for (int i = 0; i < slide.size(); i++) {
			ImageView imageView = new ImageView(context);
			// Each dot is 8 dp square with 2 dp on the left and right, giving 12 dp per dot.
			int wh = DensityUtil.dip2px(context, 8);
			int margin = DensityUtil.dip2px(context, 2);

			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(wh, wh);
			ll.setMargins(margin, 0, margin, 0);

			imageView.setLayoutParams(ll);
			imageViews[i] = imageView;

			if (i == 0) {
				// 默认选中第一个点
				imageViews[i].setBackgroundResource(R.drawable.nx_course_tab_cate_viewpoint_selected);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.nx_course_tab_cate_viewpoint_normal);
			}

			nx_course_tab_cate_viewpoints.addView(imageViews[i]);
		}
	}

	private void showEmptyView() {

	}

	@Override
	protected void onSetListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 进入分类
				if (position > 1) {
					Intent intent = new Intent(getActivity(), ActivityTabCateCourse.class);
					// The entire category list goes along so the next screen can offer all
					// categories, not only the tapped one.
					intent.putExtra("CATE_LIST", (Serializable) cateList);
					// The first two list positions are not category rows and are skipped.
					// Position 2 maps to index 0 of cateList, so the next screen opens with that
					// category selected.
					intent.putExtra("CATE_LIST_SELECTION", position - 2);
					ActivityHandover.startActivity(getActivity(), intent);
				}
			}
		});

		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onRegistReceiver() {
	}

	@Override
	protected void onUnRegistReceiver() {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Always reloads the same all-categories address held in the url field.
		getCourseChooseTagData(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	class SlideAdapter extends PagerAdapter {

		public SlideAdapter() {

		}

		@Override
		public int getCount() {
			return slide == null ? 0 : slide.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager discard and rebuild every page on
			// notifyDataSetChanged, so new slide images replace old ones.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			final SlideAdInfo sai = slide.get(position);
			ImageView img = (ImageView) View.inflate(context, R.layout.nx_coures_tab_cate_header_item, null);
			if (slide != null) {
				// Loads the slide's host_pic into the inflated view with the shared default
				// display options.
				ImageLoadUtil.displayImage(context, sai.getHost_pic(), img, ImageLoadUtil.getDefaultOptions());
			} else {
				img.setImageResource(R.drawable.ic_launcher);
			}
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击跳转
					int type = sai.getType();
					// Type 1 opens a course and type 2 opens a tag, both with the slide's item;
					// any other type does nothing on tap.
					if (type == 1) {
						// 课程
						GoToOtherActivity.goToCourseDetail(getActivity(), sai.getItem());
					} else if (type == 2) {
						// 标签
						GoToOtherActivity.onClickTag(getActivity(), sai.getItem());
					}
				}
			});

			// The returned view is the key that isViewFromObject compares by identity and
			// destroyItem removes.
			container.addView(img);

			return img;
		}

	}

	/**
	 * 获取分类数据(有缓存有刷新)
	 */
	private void getCourseChooseTagData(String url) {
		// Resets the empty text to loading on each request.
		tv_empty.setText(R.string.text_common_loading);
		// Both cache callbacks and the network success end the refresh animation and parse the
		// body the same way; a failure shows the reason and the no-data text while leaving the
		// current lists as they are.
		LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET, null, new LoadDataCallBack() {
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				onChooseTagDataResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				onChooseTagDataResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				onChooseTagDataResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				mListView.onRefreshComplete();
				ToastUtil.show(context, reason);
				tv_empty.setText(R.string.text_common_null);
			}
		});
		request.needSave2DB = true;
		// 30 * 60 * 1000 = 1,800,000 ms.
		request.cacheTime = 30 * 60 * 1000;// 半个小时的缓存
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	/**
	 * 处理分类数据结果，数据填充界面UI
	 */
	private void onChooseTagDataResult(String responseBody) {
		// Set before parsing, so if no rows are filled the empty view reads as no data instead of
		// loading.
		tv_empty.setText(R.string.text_common_null);
		if (!TextUtils.isEmpty(responseBody)) {
			CateBean tb = JsonParseUtil.getBean(responseBody, CateBean.class);
			if (tb != null) {
				if (tb.getStatus() == 1 && tb.getData() != null) {
					// Rows are replaced only when gcate has entries; an empty or missing gcate
					// keeps the previous rows on screen.
					if (tb.getData().getGcate() != null && tb.getData().getGcate().size() > 0) {
						mDataList.clear();
						cateList.clear();// 保存一下本地，方便下一级的分类
						slide.clear();
						mDataList.addAll(tb.getData().getGcate());
						cateList.addAll(tb.getData().getGcate());
						mAdapter.notifyDataSetChanged();
						mListView.setMode(Mode.PULL_FROM_START);
					}

					// The header is shown and the dots are rebuilt only when slides are present;
					// otherwise the header is hidden.
					if (tb.getData().getSlide() != null && tb.getData().getSlide().size() > 0) {
						slide.clear();
						slide.addAll(tb.getData().getSlide());
						headerView.setVisibility(View.VISIBLE);

						mSlideAdapter.notifyDataSetChanged();
						// Dots are rebuilt after the pager is notified, and the first dot is
						// marked selected.
						initViewPoints();
					} else {
						headerView.setVisibility(View.GONE);
					}

				} else {
					// A status other than 1, or missing data, shows the server's info message and
					// keeps the current rows.
					mListView.setMode(Mode.PULL_FROM_START);
					ToastUtil.show(context, tb.getInfo());
				}
			}
		}
	}

}
