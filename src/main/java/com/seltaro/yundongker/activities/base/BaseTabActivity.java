/*
 * Base for tabbed screens built on one fixed layout. onInitView finds the top bar, category and
 * loading views, wires the left icon to a publish popup and the right icon to search, and styles
 * the tab strip. onInitData then creates a CommonFragmentAdapter with this activity as its
 * FragmentAdapterProvider, so page count, titles and fragments come from getPageTitles and
 * getAdapterContent. The titles are read in onInitView, which BaseFragmentActivity runs before
 * onInitData, so they are in place when the adapter is attached.
 */
package com.seltaro.yundongker.activities.base;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.CommonFragmentAdapter;
import com.seltaro.yundongker.interfaces.FragmentAdapterProvider;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.widgets.LoadingView;
import com.seltaro.yundongker.widgets.PagerSlidingTabStrip;

/**
 * 所有带有TAB的Activity都要继承该类
 * <p>
 * <li>{@link #getPageTitles()}获取标题头的文字</li>
 * <li>{@link #getTopTitle()}获取TAB最顶部的文字</li> <li>
 * {@link #getTabShouldExpand()} TAB页面是否充满屏幕宽度</li> <li>
 * {@link #getAdapterContent(int)}为每一个TAB页面设置内容</li>
 * <p>
 * 
 */
public abstract class BaseTabActivity extends BaseFragmentActivity implements
		FragmentAdapterProvider {

	/** 顶部的TextView上显示的内容 */
	protected TextView mTopTitle = null;
	protected ImageView topLeft;
	protected ImageView topRight;
	/** 页面控件 */
	protected ViewPager mViewPager = null;
	/** 预加载页面的数量 */
	protected final int PAGE_LIMIT = 1;
	/** 标签的控件 */
	protected PagerSlidingTabStrip mTab = null;
	/** 当前Activity的适配器 */
	protected CommonFragmentAdapter mAdapter = null;
	/** 各页的标题文字 */
	protected String[] mPageTitles = null;
	/** 当前显示的页面标识值 */
	protected int currentItem = 0;

	/**
	 * 获取每一个TAB页的内容
	 * 
	 * @param position
	 *            当前页的标识Id
	 * @return Fragment
	 */
	protected abstract Fragment getAdapterContent(int position);

	/**
	 * 获取各个Page停靠的title
	 * 
	 * @return
	 */
	protected abstract String[] getPageTitles();

	/**
	 * 当前页面的标题内容
	 * 
	 * @return
	 */
	protected abstract String getTopTitle();

	/**
	 * 设置PagerSlidingTabStrip是否充满整个屏幕宽度
	 * 
	 * @return 不充满屏幕的时候返回false，否则true
	 */
	protected abstract boolean getTabShouldExpand();

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_tab_base;
	}

	protected ImageView iv_pager_activity_base_bottom_back;
	protected ImageView iv_pager_activity_base_bottom_right_one;
	protected ImageView iv_pager_activity_base_bottom_right_two;
	protected RelativeLayout rl_pager_activity_base_bottom;

	public RelativeLayout rl_top;
	public RelativeLayout rl_sgq_add;
	public View view_sgq_add_shadow;
	public GridView gv_init_cate;
	public TextView tv_init_cate_finish;
	protected TextView tv_cate_discribtion;
	public LoadingView view_loading;

	@Override
	protected void onInitView() {
		// 初始化顶部及分类选择相关的view
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		rl_sgq_add = (RelativeLayout) findViewById(R.id.rl_sgq_add);
		view_sgq_add_shadow = findViewById(R.id.view_sgq_add_shadow);
		gv_init_cate = (GridView) findViewById(R.id.gv_init_cate);
		tv_init_cate_finish = (TextView) findViewById(R.id.tv_init_cate_finish);

		view_loading = (LoadingView) findViewById(R.id.view_loading);
		// Read here rather than in onInitData because getCount and getTitle depend on it as soon
		// as the adapter is attached.
		mPageTitles = getPageTitles();
		mTopTitle = (TextView) findViewById(R.id.text_layout_common_top_title);
		topLeft = (ImageView) findViewById(R.id.img_layout_common_top_left);
		topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickLeftImg();
			}
		});
		topRight = (ImageView) findViewById(R.id.img_layout_common_top_right);
		topRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoToOtherActivity.goToSearch(BaseTabActivity.this);
			}
		});
		mTopTitle.setText(getTopTitle());

		rl_pager_activity_base_bottom = (RelativeLayout) findViewById(R.id.rl_pager_activity_base_bottom);
		iv_pager_activity_base_bottom_back = (ImageView) findViewById(R.id.iv_pager_activity_base_bottom_back);
		iv_pager_activity_base_bottom_right_one = (ImageView) findViewById(R.id.iv_pager_activity_base_bottom_right_one);
		iv_pager_activity_base_bottom_right_two = (ImageView) findViewById(R.id.iv_pager_activity_base_bottom_right_two);
		tv_cate_discribtion = (TextView) findViewById(R.id.tv_cate_discribtion);

		mTab = (PagerSlidingTabStrip) findViewById(R.id.tab_activity_base);
		mTab.setShouldExpand(getTabShouldExpand());
		mTab.setTextColor(getResources().getColor(R.color.blue));
		mTab.setUnderlineColor(getResources().getColor(R.color.gray));
		mTab.setIndicatorColor(getResources().getColor(R.color.blue));
		mTab.setDividerColor(Color.TRANSPARENT);
		mViewPager = (ViewPager) findViewById(R.id.pager_activity_base);
		// A limit of 1 keeps one page on each side of the current page alive in the ViewPager.
		mViewPager.setOffscreenPageLimit(PAGE_LIMIT);
	}

	@Override
	protected void onInitData() {
		mAdapter = new CommonFragmentAdapter(getSupportFragmentManager(), this);
		mViewPager.setAdapter(mAdapter);
		mTab.setViewPager(mViewPager);
		// currentItem picks the first page shown; a subclass must set it before onInitData runs to
		// start on another page.
		mViewPager.setCurrentItem(currentItem);
	}

	/**
	 * Same steps as onInitData plus notifyDataSetChanged, for rebuilding the pages after the
	 * titles or fragments change; it replaces the adapter instead of updating the old one.
	 */
	protected void onSgqInitData() {
		mAdapter = new CommonFragmentAdapter(getSupportFragmentManager(), this);
		mViewPager.setAdapter(mAdapter);
		mTab.setViewPager(mViewPager);
		mViewPager.setCurrentItem(currentItem);
		mAdapter.notifyDataSetChanged();
	}

	public View layout_comment_input;

	protected void onSgqInitView() {
		// getParent() is non-null only when this activity is embedded in a parent activity, so
		// this must be called in that setting; the view is looked up in the parent's window.
		layout_comment_input = getParent().getWindow().getDecorView()
				.findViewById(R.id.layout_comment_input);
	}

	@Override
	public String getTitle(int position) {
		// position must be below mPageTitles.length; with no titles it returns null, matching the
		// count of 0 below.
		return mPageTitles == null ? null : mPageTitles[position];
	}

	@Override
	public Fragment getItem(int position) {
		return getAdapterContent(position);
	}

	@Override
	public int getCount() {
		return mPageTitles == null ? 0 : mPageTitles.length;
	}

	PopupWindow mPopWindowPublish;

	/**
	 * The popup is created on the first click and reused afterwards, shown below the view with id
	 * top_title.
	 */
	private void onClickLeftImg() {
		if (mPopWindowPublish == null)
			mPopWindowPublish = AlertDialogUtil.showPopWindowPublish(mContext,
					mPopWindowPublish);
		mPopWindowPublish.showAsDropDown(findViewById(R.id.top_title));
	}


	public void setPagerListener(final PageSelect lis) {
		// A null listener is ignored; the given listener receives only selected-page positions,
		// and the scroll callbacks are dropped.
		if (lis != null)
			mTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					lis.onSelect(arg0);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
	}

	/**
	 * Callback for setPagerListener, called with the index of the newly selected page.
	 */
	public interface PageSelect {
		public void onSelect(int position);

	}



}
