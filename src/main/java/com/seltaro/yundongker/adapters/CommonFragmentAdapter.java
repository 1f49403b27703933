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

	public CommonFragmentAdapter(FragmentManager fm, FragmentAdapterProvider provider) {
		super(fm);
		this.provider = provider;
	}

	@Override
	public Fragment getItem(int position) {
		return provider.getItem(position);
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
