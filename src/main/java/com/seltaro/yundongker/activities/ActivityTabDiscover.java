/*
 * Builds the discover screen on BaseTabActivity, supplying the top title, page titles and the
 * fragment for each page position. Page 1 is a dynamic feed whose URL depends on isDynamicAll: the
 * base dynamic API for the whole site, or the same URL with "&friend=1" appended for friends.
 * isDynamicAll starts from the login state and is changed later by the type popup choices and by
 * login or logout broadcasts. All of these changes go through dynamicAllOrMine, which rewrites the
 * fragment's url and the selector label and then refreshes the feed. A page-change listener
 * updates the title and shows the type selector only on page 1.
 */
package com.seltaro.yundongker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseTabActivity;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.FragmentTabDynamic;
import com.seltaro.yundongker.fragments.FragmentTabHome;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.interfaces.OnDynamicTypeDialogClickListener;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.util.List;

/**
 * 发现界面
 */
public class ActivityTabDiscover extends BaseTabActivity implements OnDynamicTypeDialogClickListener{

	/**
	 * True means the site-wide feed and false means the friends feed. It selects the URL each time
	 * the page 1 fragment is built or selected.
	 */
	private boolean isDynamicAll = true;
	PopupWindow dynamicTypePop;
	PopupWindow guidePop;
	
	/** views */
	private TextView text_layout_common_top_dynamic_type;
	private ImageView img_layout_common_top_dynamic_type;
	private LinearLayout ll_layout_common_top_dynamic_type;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_layout_common_top_dynamic_type:
			if(dynamicTypePop == null){
				dynamicTypePop=AlertDialogUtil.showPopWindowDynamicType(mContext, dynamicTypePop,this);
			}
			// Shifts the popup left by half the gap between a third of the screen width and the
			// selector's width. For example, a 1080 px screen and a 200 px selector give (360 -
			// 200) / 2 = 80, so the popup is shown 80 px left of the selector and 2 px below it.
			int dp7 = (DeviceUtil.getScrrenWidth(mContext)/3-ll_layout_common_top_dynamic_type.getWidth())/2; 
			
			dynamicTypePop.showAsDropDown(ll_layout_common_top_dynamic_type,-dp7,2);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected boolean getTabShouldExpand() {
		return true;
	}
	@Override
	protected String getTopTitle() {
			return getResources().getString(R.string.app_name);
	}

	@Override
	protected String[] getPageTitles() {
		return getResources().getStringArray(R.array.activity_discover);
	}

	@Override
	protected Fragment getAdapterContent(int position) {
		// Only positions 0 and 1 create a fragment, and any other position returns null.
		BaseFragment bf=null;
		Bundle b;
		switch (position) {
		case 0:
			bf=new FragmentTabHome();
			

			break;
		case 1:
			bf = new FragmentTabDynamic();
				
			b= new Bundle();
			// Page 1 reads isDynamicAll when the fragment is built, passes the chosen URL as the
			// COMMON_URL argument, and writes to the selector label, so that view must already be
			// found.
			if(isDynamicAll){
				b.putString("COMMON_URL", RequestApi.API_GET_DYNAMIC);
				text_layout_common_top_dynamic_type.setText("全站");
			}else{
				
				b.putString("COMMON_URL", RequestApi.API_GET_DYNAMIC+"&friend=1");
				text_layout_common_top_dynamic_type.setText("好友");
			}
			bf.setArguments(b);
			
			break;
		}
		return bf;
	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}
	
	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		
		ll_layout_common_top_dynamic_type.setOnClickListener(this);
		
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A login switches the feed to friends and a logout switches it back to the whole
			// site. Both are matched against the full action strings that onRegistReceiver
			// registers.
			if("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS".equals(intent.getAction())){
				dynamicAllOrMine(false);
			}
			if("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGOUT".equals(intent.getAction())){
				dynamicAllOrMine(true);
			}
		}
	};
	
	@Override
	protected void onRegistReceiver() {
		IntentFilter filter = new IntentFilter("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS");
		filter.addAction("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGOUT");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onUnRegistReceiver() {
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}
	
	@Override
	protected void onInitData() {
		
		
		super.onInitData();
	
		// Logged-in users start on the friends feed and everyone else starts on the site-wide
		// feed.
		if(UserInfoUtil	.userHasLogin(mContext)){
			isDynamicAll = false;
		}else{
			isDynamicAll = true;
		}
		
		text_layout_common_top_dynamic_type = (TextView)findViewById(R.id.text_layout_common_top_dynamic_type);
		img_layout_common_top_dynamic_type = (ImageView)findViewById(R.id.img_layout_common_top_dynamic_type);
		ll_layout_common_top_dynamic_type = (LinearLayout)findViewById(R.id.ll_layout_common_top_dynamic_type);
		mTopTitle.setText("运动客");
		//右上角按钮的容器，通过可见性进行控制
		mTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				switch (pos) {
				case 0:
					mTopTitle.setText("运动客");
					ll_layout_common_top_dynamic_type.setVisibility(View.GONE);
					break;
				case 1:
					mTopTitle.setText("动态");
					ll_layout_common_top_dynamic_type.setVisibility(View.VISIBLE);
					// The cast holds because getAdapterContent builds a FragmentTabDynamic for
					// position 1. The URL is re-applied each time that page is selected, so it
					// follows the current isDynamicAll.
					FragmentTabDynamic fragment = (FragmentTabDynamic)mAdapter.instantiateItem(mViewPager, 1);
					if(isDynamicAll){
						fragment.url = RequestApi.API_GET_DYNAMIC;
						text_layout_common_top_dynamic_type.setText("全站");

					}else{
						fragment.url = RequestApi.API_GET_DYNAMIC+"&friend=1";
						text_layout_common_top_dynamic_type.setText("好友");
					}
					
					break;
				case 2:
					mTopTitle.setText("达人");
					break;
				case 3:
					mTopTitle.setText("最新");
					break;
				case 4:
					mTopTitle.setText("最热");
					break;
				}
				// Sets the selector's visibility for every page after the switch, so pages 2 to 4
				// also hide it.
				if(pos==1){
					ll_layout_common_top_dynamic_type.setVisibility(View.VISIBLE);
				}else{
					ll_layout_common_top_dynamic_type.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	/**
	 * 切换动态列表为全站或好友，并刷新
	 * @param isAll
	 */
	public void dynamicAllOrMine(boolean isAll) {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Does nothing while the fragment manager has no fragments. In that case isDynamicAll is
		// left unchanged as well, so an early broadcast does not switch the feed.
		if(fragments!=null&&fragments.size()>0){
			FragmentTabDynamic fragment = (FragmentTabDynamic)mAdapter.instantiateItem(mViewPager, 1);
			LogUtil.i("test", "url---"+fragment.url);
			// The selector is shown only when page 1 is the current page, whichever feed is
			// chosen.
			if(mViewPager.getCurrentItem()!=1){
				ll_layout_common_top_dynamic_type.setVisibility(View.GONE);
			}else{
				ll_layout_common_top_dynamic_type.setVisibility(View.VISIBLE);
			}
			isDynamicAll = isAll;
			if(isAll){
				fragment.url = RequestApi.API_GET_DYNAMIC;
				text_layout_common_top_dynamic_type.setText("全站");
				
			}else{
				fragment.url = RequestApi.API_GET_DYNAMIC+"&friend=1";
				text_layout_common_top_dynamic_type.setText("好友");
			}
			LogUtil.i("test", fragment.url);
			// Reloads the feed with the URL just set, so the list matches the new label.
			fragment.refreshData();
		}
		
	}

	@Override
	public void onClickTypeAll() {
		dynamicAllOrMine(true);
		
		// Switches the feed before closing the popup, and closes it only if it exists and is
		// showing.
		if(dynamicTypePop!=null && dynamicTypePop.isShowing()){
			dynamicTypePop.dismiss();
		}
	}

	@Override
	public void onClickTypeFriend() {
		dynamicAllOrMine(false);
		if(dynamicTypePop!=null && dynamicTypePop.isShowing()){
				dynamicTypePop.dismiss();
		}
	}

		
	
}
