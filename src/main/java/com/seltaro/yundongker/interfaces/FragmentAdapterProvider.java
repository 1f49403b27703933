/*
 * Supplies, by position, a fragment and its title, plus the total count.
 */
package com.seltaro.yundongker.interfaces;

import android.support.v4.app.Fragment;

public interface FragmentAdapterProvider {
	Fragment getItem(int position);
	int getCount();
	String getTitle(int position);
}
