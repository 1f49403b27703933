/*
 * Feeds a ViewPager with fragments, a page count and tab titles, and takes each of them from the
 * FragmentAdapterProvider passed in. Page ids are unique per adapter instance.
 */
package com.seltaro.yundongker.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seltaro.yundongker.interfaces.FragmentAdapterProvider;

/**
 * ViewPager 的通用 Fragment 适配器：页面、页数和标题（PagerSlidingTabStrip 显示）都取自 provider。
 */
public class CommonFragmentAdapter extends FragmentPagerAdapter {

	private FragmentAdapterProvider provider;
	/** 每个适配器的页面 id 各不相同：重建的适配器（标签页变了）重新生成页面，而不是从 FragmentManager 找回旧标签页的 Fragment */
	private static long adapters = 0;
	/**
	 * Each instance takes the next counter value and shifts it into the upper 32 bits. For
	 * example, the second adapter gets 2<<32 = 8589934592, so its pages are 8589934592+n and never
	 * match the first adapter's 4294967296+n.
	 */
	private final long firstId = ++adapters << 32;

	public CommonFragmentAdapter(FragmentManager fm, FragmentAdapterProvider provider) {
		super(fm);
		this.provider = provider;
	}

	@Override
	public Fragment getItem(int position) {
		return provider.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter names its fragments from this id, so a new adapter instance finds
		// none of the old fragments and calls getItem again.
		return firstId + position;
	}

	@Override
	public int getCount() {
		return provider.getCount();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return provider.getTitle(position);
	}
}
