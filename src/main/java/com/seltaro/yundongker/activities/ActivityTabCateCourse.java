/*
 * Pages through the course categories passed in the intent, one FragmentTabFlip per category that
 * loads that category's courses. Two bottom buttons switch the current page between newest and
 * hottest lists with a flip animation. fragmentStatus records the mode of each page index. It sets
 * the bottom icons when the page changes and stops a button from re-running the mode already
 * shown. onInitData must fill cateList and the titles before calling super.onInitData, which
 * builds the pager.
 */
package com.seltaro.yundongker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseTabActivity;
import com.seltaro.yundongker.beans.CateInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.FragmentTabFlip;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityTabCateCourse extends BaseTabActivity {
	// 分类对应的集合
	private ArrayList<CateInfo> cateList = new ArrayList<CateInfo>();
	/**
	 * Page index to hot flag, where false means newest; each index starts false, matching the URL
	 * built in getAdapterContent.
	 */
	private HashMap<Integer, Boolean> fragmentStatus = new HashMap<Integer, Boolean>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pager_activity_base_bottom_back:
			judgeFinish();
			break;
		case R.id.iv_pager_activity_base_bottom_right_two:
			// The right_two button selects hot and acts only while the page shows newest;
			// right_one does the reverse.
			if (!fragmentStatus.get(mViewPager.getCurrentItem())) {
				hotOrNew(true);
			}
			break;
		case R.id.iv_pager_activity_base_bottom_right_one:
			if (fragmentStatus.get(mViewPager.getCurrentItem())) {
				hotOrNew(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean getTabShouldExpand() {
		return false;
	}

	@Override
	protected String getTopTitle() {
		return getResources().getString(R.string.course);
	}

	@Override
	protected String[] getPageTitles() {
		return getResources().getStringArray(R.array.activity_tab_course);
	}

	@Override
	protected void onInitData() {
		// 设置底部分类显示
		rl_pager_activity_base_bottom.setVisibility(View.VISIBLE);
		// 显示按钮
		iv_pager_activity_base_bottom_right_one.setVisibility(View.VISIBLE);
		iv_pager_activity_base_bottom_right_two.setVisibility(View.VISIBLE);
		// 默认显示最新按钮
		changeBottomIcon(false);
		// 显示分类描述
		tv_cate_discribtion.setVisibility(View.VISIBLE);
		// 获取传递的数据
		Intent intent = getIntent();
		// Needs the CATE_LIST extra; without it the size call below fails. The selected index must
		// be smaller than the list size.
		cateList = (ArrayList<CateInfo>) intent
				.getSerializableExtra("CATE_LIST");
		currentItem = intent.getIntExtra("CATE_LIST_SELECTION", 0);
		String[] titles = new String[cateList.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = cateList.get(i).getShort_name();
		}
		// Category short names replace the page titles from the string array.
		mPageTitles = titles;
		for (int i = 0; i < cateList.size(); i++) {
			// 运用到每一个分类的最新按钮状态显示，默认加载最新数据
			fragmentStatus.put(i, false);
		}
		mTopTitle.setText(cateList.get(currentItem).getCate_name());
		// 设置分类描述
		tv_cate_discribtion.setText(cateList.get(currentItem).getIntro());
		// 布局初始化
		super.onInitData();
	}

	@Override
	protected Fragment getAdapterContent(int position) {
		// The first URL has no hot parameter, so every page opens on newest courses.
		BaseFragment bf = new FragmentTabFlip();
		Bundle b = new Bundle();
		b.putString("COMMON_URL", RequestApi.API_GET_COURSE_BY_CATE
				+ "&cate_id=" + cateList.get(position).getCate_id());
		bf.setArguments(b);
		return bf;
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		iv_pager_activity_base_bottom_back.setOnClickListener(this);
		iv_pager_activity_base_bottom_right_one.setOnClickListener(this);
		iv_pager_activity_base_bottom_right_two.setOnClickListener(this);
		mTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Updates the title, the description and the icons from the selected page's own
				// category and stored mode.
				mTopTitle.setText(cateList.get(arg0).getCate_name());
				// 设置分类描述
				tv_cate_discribtion.setText(cateList.get(arg0).getIntro());
				// 按当前分类的最新/热门状态切换底部按钮
				changeBottomIcon(fragmentStatus.get(arg0));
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
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	/**
	 * 改变底部按钮状态
	 */
	private void changeBottomIcon(boolean isHot) {
		if (isHot) {
			iv_pager_activity_base_bottom_right_two
					.setImageResource(R.drawable.nx_cate_course_hot_blue);
			iv_pager_activity_base_bottom_right_one
					.setImageResource(R.drawable.nx_cate_course_new_normal);
		} else {
			iv_pager_activity_base_bottom_right_two
					.setImageResource(R.drawable.nx_cate_course_hot_normal);
			iv_pager_activity_base_bottom_right_one
					.setImageResource(R.drawable.nx_cate_course_new_blue);
		}
	}

	/**
	 * 显示最新课程或者最热课程，true 热门 false 最新
	 */
	public void hotOrNew(final boolean isHot) {
		// Nothing happens until the fragment manager holds at least one fragment.
		final List<Fragment> fragments = getSupportFragmentManager()
				.getFragments();
		if (fragments != null && fragments.size() > 0) {
			int curItem = mViewPager.getCurrentItem();
			LogUtil.i("test", cateList.get(curItem).toString());
			// instantiateItem returns the fragment already attached for the current page, so its
			// lists and url can be changed in place.
			final FragmentTabFlip fragment = (FragmentTabFlip) mAdapter
					.instantiateItem(mViewPager, curItem);
			LogUtil.i("test", "url---" + fragment.url);
			if (isHot) {
				// Hot mode adds "&hot=3" to the same category URL; newest mode drops it.
				fragment.url = RequestApi.API_GET_COURSE_BY_CATE + "&cate_id="
						+ cateList.get(curItem).getCate_id() + "&hot=3";

			} else {
				fragment.url = RequestApi.API_GET_COURSE_BY_CATE + "&cate_id="
						+ cateList.get(curItem).getCate_id();
			}
			LogUtil.i("test", fragment.url);
			changeBottomIcon(isHot);
			// Stored before the animation so the button guard and page switches see the new mode
			// straight away.
			fragmentStatus.put(curItem, isHot);
			// The start list is the one now on screen. For hot, the new list turns away and the
			// hot list turns in.
			final PullToRefreshListView listViewStart = isHot ? fragment.mListViewNew
					: fragment.mListViewHot;
			final PullToRefreshListView listViewEnd = isHot ? fragment.mListViewHot
					: fragment.mListViewNew;
			ViewPropertyAnimator animator = ViewPropertyAnimator
					.animate(listViewStart);
			// The first half turns the visible list 90 degrees (-90 for hot) over 500 ms. At its
			// end the adapter is switched, the lists swap visibility and the other list turns back
			// to 0.
			animator.rotationY(isHot ? -90 : 90).setDuration(500)
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {

						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							fragment.hotOrNewAdapter(isHot);
							listViewEnd.setVisibility(View.VISIBLE);
							listViewStart.setVisibility(View.INVISIBLE);
							ViewPropertyAnimator.animate(listViewEnd)
									.rotationY(0).setDuration(500)
									.setListener(new Animator.AnimatorListener() {

										@Override
										public void onAnimationStart(
												Animator arg0) {
											// The data is reloaded from the updated url as soon as
											// the second half begins.
											fragment.refreshData();
										}

										@Override
										public void onAnimationRepeat(
												Animator arg0) {

										}

										@Override
										public void onAnimationEnd(Animator arg0) {

										}

										@Override
										public void onAnimationCancel(
												Animator arg0) {

										}
									});
						}

						@Override
						public void onAnimationCancel(Animator arg0) {

						}
					});
		}
	}
}
