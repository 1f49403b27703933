/*
 * Runs a four-page guide in a ViewPager that cannot be left with the back key. The pages are
 * inflated once into a list shared with the pager adapter, and only the last page's end button
 * continues: it opens ActivityMain and finishes this screen.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.utils.ActivityHandover;

import java.util.ArrayList;
import java.util.List;

/**
 * APP 引导页
 * 
 * 
 */
public class ActivityAppBreif extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager vp_appBreif;
	private List<View> breifPages;

	/**
	 * 主页
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the fourth page's iv_end view registers this listener, so this branch is reached
		// only from the last page.
		case R.id.iv_end:

			Intent nInt = new Intent(mContext, ActivityMain.class);
			ActivityHandover.startActivity((Activity) mContext, nInt);

			// Finishing removes the guide from the back stack, so returning from the main screen
			// does not show it again.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_appbreif;
	}

	@Override
	protected void onInitView() {
		vp_appBreif = (ViewPager) findViewById(R.id.vp_appbreif);
	}

	@Override
	protected void onInitData() {
		breifPages = new ArrayList<View>();

		View vContent;

		LayoutInflater inflater = LayoutInflater.from(mContext);

		// Index i picks page layouts 1 to 4 in order, and the pager shows them in list order.
		for (int i = 0; i < 4; i++) {

			vContent = null;

			if (i == 0) {
				vContent = inflater.inflate(R.layout.nx_layout_appbreif1, null);
			} else if (1 == i) {
				vContent = inflater.inflate(R.layout.nx_layout_appbreif2, null);
			} else if (2 == i) {
				vContent = inflater.inflate(R.layout.nx_layout_appbreif3, null);
			} else if (3 == i) {
				vContent = inflater.inflate(R.layout.nx_layout_appbreif4, null);
				// The listener is attached here because iv_end exists only in the last page's
				// layout.
				vContent.findViewById(R.id.iv_end).setOnClickListener(ActivityAppBreif.this);
			}

			breifPages.add(vContent);
		}

		vp_appBreif.setAdapter(new GuidanceAdapter(breifPages));
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		vp_appBreif.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * Serves prebuilt views instead of inflating: each page view is its own key object, which is
	 * why isViewFromObject compares by identity.
	 */
	private class GuidanceAdapter extends PagerAdapter {

		private List<View> breifPages;

		public GuidanceAdapter(List<View> breifPages) {
			super();
			this.breifPages = breifPages;
		}

		@Override
		public int getCount() {
			return breifPages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(breifPages.get(position));
			return breifPages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the container but keeps it in the list, so it can be added
			// again when the user pages back.
			container.removeView(breifPages.get(position));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing the back key means the end button is the only way out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (null != breifPages) {
			breifPages.clear();
		}

		super.onDestroy();

	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}
}
