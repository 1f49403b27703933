/*
 * Hosts five tab activities in a TabHost and switches them from a row of radio buttons. When a
 * button becomes checked, its tab is selected and changeOtherRadio unchecks the other four. The
 * opus tab needs a logged-in user; otherwise the login screen opens. A receiver, registered in
 * onCreate and unregistered in onDestroy, handles logout, red-dot show/hide and jump-to-QA
 * broadcasts. The back key opens an exit confirmation dialog. Activity results are passed on to
 * the current tab activity when it implements OnTabActivityResultListener.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.umeng.update.UmengUpdateAgent;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.interfaces.OnDialogClickListener;
import com.seltaro.yundongker.sgq.activity.ActivityTabSgq;
import com.seltaro.yundongker.sgq.interfaces.OnTabActivityResultListener;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.AnimCommon;
import com.seltaro.yundongker.utils.BroadcastUtils;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

/**
 * 主activity
 */
public class ActivityMain extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	private final String TAG = getClass().getCanonicalName();
	
	//tab中各个activity的下标值
	private static final int TAB_DISCOVER = 0;
	/**
	 * Each index is both the tab spec tag (through String.valueOf) and the position given to
	 * setCurrentTab, so the values must match the order in which onCreate adds the tabs.
	 */
	private static final int TAB_COLUMN = 1;
	private static final int TAB_QA = 2;
	private static final int TAB_OPUS = 3;
	private static final int TAB_PERSONAL = 4;
	
	//tab
	private TabHost mHost = null;
	
	//tab中各项
	private RadioButton mDiscover;
	private RadioButton mColumn;
	private RadioButton mQA;
	private RadioButton mOpus;
	private RadioButton mPersonal;
	
	// group
	private RadioGroup mRadioGroup = null;
	
	//消息提示点
	private View mMsgTip = null;
	
	// 首次登录蒙版显示页面
	private ImageView iv_main_guide_img_1;
	private ImageView iv_main_guide_img_2;
	private LinearLayout ll_ydk_main_guide;
	// 当前页面上下文
	private Context context;
	/**
	 * 显示或隐藏小红点
	 * @param show
	 */
	private void showRedDot(boolean show){
		// Does nothing while the tip view has not been looked up yet; INVISIBLE rather than GONE
		// keeps the dot's space in the layout.
		if (mMsgTip != null){
			if (show){
				mMsgTip.setVisibility(View.VISIBLE);
			}else{
				mMsgTip.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nx_activity_main);

		// Tabs are added in index order 0 to 4, so setCurrentTab with a TAB_ constant shows the
		// matching activity.
		mHost = getTabHost();
		
		// 创建发现tab
		mHost.addTab(mHost.newTabSpec(String.valueOf(TAB_DISCOVER))
				.setIndicator(getString(R.string.discover))
				.setContent(new Intent(this, ActivityTabDiscover.class)));

	
		//创建课程表tab
		mHost.addTab(mHost.newTabSpec(String.valueOf(TAB_COLUMN))
				.setIndicator(getString(R.string.course))
				.setContent(new Intent(this, ActivityTabCourseList.class)));
		
		// 创建问答列表tab
		mHost.addTab(mHost.newTabSpec(String.valueOf(TAB_QA))
				.setIndicator(getString(R.string.question_answer))
				.setContent(new Intent(this, ActivityTabQAWithTag.class)));
		
		// 创建学员专区tab
		mHost.addTab(mHost.newTabSpec(String.valueOf(TAB_OPUS))
				.setIndicator(getString(R.string.ydk_tab_zone))
				.setContent(new Intent(this, ActivityTabSgq.class)));

		//创建我的tab
		mHost.addTab(mHost.newTabSpec(String.valueOf(TAB_PERSONAL))
				.setIndicator(getString(R.string.personal))
				.setContent(new Intent(this, ActivityTabPerson.class)));
		
		mMsgTip = findViewById(R.id.view_msg_tip);
		// The dot starts hidden and only a SHOW_DOT broadcast makes it visible.
		mMsgTip.setVisibility(View.INVISIBLE);
		// Listeners are attached only after all five tabs exist, because a checked button
		// immediately calls setCurrentTab.
		initRadio();

		initGuideView();
	
		// The receiver registered here is released in onDestroy.
		onRegistReceiver();
		// 友盟检查更新
		UmengUpdateAgent.setUpdateCheckConfig(false);
		// Updates are checked on any network type, not only on wifi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}
	
	// 初始化radio
	private void initRadio() {
		mRadioGroup = (RadioGroup) findViewById(R.id.rgroup_activity_main);
		mDiscover = (RadioButton) findViewById(R.id.rbtn_activity_main_discover);
		mDiscover.setOnCheckedChangeListener(this);

		mColumn = (RadioButton) findViewById(R.id.rbtn_activity_main_column);
		mColumn.setOnCheckedChangeListener(this);

		mQA = (RadioButton) findViewById(R.id.rbtn_activity_main_qa);
		mQA.setOnCheckedChangeListener(this);

		mOpus = (RadioButton) findViewById(R.id.rbtn_activity_main_opus);
		mOpus.setOnCheckedChangeListener(this);

		mPersonal = (RadioButton) findViewById(R.id.rbtn_activity_main_personal);
		mPersonal.setOnCheckedChangeListener(this);
		
		// 再次点击当前专区tab时让列表回到顶部
		mOpus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking an already-checked radio button does not change its state, so
				// onCheckedChanged is not called. This click listener covers that case and
				// broadcasts a scroll-to-top request to the zone list.
				if (mOpus.isChecked() && mHost.getCurrentTab() == TAB_OPUS) {
					BroadcastUtils.sendScrollViewScrollToTop(ActivityMain.this,"com.seltaro.crafter4Android.action_scrollableview_recover_tab_ydq");
				}
			}
		});
	}

	// 初始化引导蒙板
	private void initGuideView() {
		// The guide click listener below reads this field.
		context = this;
		ll_ydk_main_guide = (LinearLayout) findViewById(R.id.ll_ydk_main_guide);
		iv_main_guide_img_1 = (ImageView) findViewById(R.id.iv_main_guide_img_1);
		iv_main_guide_img_2 = (ImageView) findViewById(R.id.iv_main_guide_img_2);
		// 指定云动客图片位置
		int screenW = DeviceUtil.getScrrenWidth(context);
		int img1_per = screenW / 3;
		LinearLayout.LayoutParams lp_img1 = new LinearLayout.LayoutParams(img1_per*2, img1_per*2);
		lp_img1.rightMargin = img1_per/2;
		lp_img1.leftMargin = img1_per/2;
		lp_img1.bottomMargin = DensityUtil.dip2px(context, 15);
		
		int img2_w = screenW / 3;
		int img2_margin_right = screenW*3 / 8;
		LinearLayout.LayoutParams lp_img2 = new LinearLayout.LayoutParams(img2_w, img2_w);
		lp_img2.rightMargin = img2_margin_right + DensityUtil.dip2px(context, 10);
		lp_img2.gravity = Gravity.RIGHT;
		iv_main_guide_img_1.setLayoutParams(lp_img1);
		iv_main_guide_img_2.setLayoutParams(lp_img2);
		
		// The guide overlay starts hidden here.
		ll_ydk_main_guide.setVisibility(View.GONE);
		
		ll_ydk_main_guide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click stores the shown status under the layout id as the key. It then hides
				// or shows the overlay according to the value read back.
				SharedPreUtil.saveGuideShowStatus(context, R.id.ll_ydk_main_guide, true);
				if (SharedPreUtil.guideIsShow(context, R.id.ll_ydk_main_guide)) {
					ll_ydk_main_guide.setVisibility(View.GONE);
				} else {
					ll_ydk_main_guide.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button becoming checked acts. The unchecked callbacks caused by
		// changeOtherRadio fall through here, so the two methods do not call each other endlessly.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rbtn_activity_main_column:// 课程表
				mHost.setCurrentTab(TAB_COLUMN);
				changeOtherRadio(TAB_COLUMN);
				break;

			case R.id.rbtn_activity_main_discover:// 发现
				mHost.setCurrentTab(TAB_DISCOVER);
				changeOtherRadio(TAB_DISCOVER);
				break;

			case R.id.rbtn_activity_main_qa:// 问答
				mHost.setCurrentTab(TAB_QA);
				changeOtherRadio(2);
				break;

			case R.id.rbtn_activity_main_opus:// 作品
				// Without a login, the opus button is unchecked again and the login screen opens;
				// the current tab is left unchanged.
				if (!UserInfoUtil.userHasLogin(this)) {				
					mOpus.setChecked(false);
					GoToOtherActivity.goToLogin(this);
					break;//未登录不让进入展区页面
				} 
					mHost.setCurrentTab(TAB_OPUS);
					changeOtherRadio(3);
				break;
			case R.id.rbtn_activity_main_personal:// 我的
				mHost.setCurrentTab(TAB_PERSONAL);
				changeOtherRadio(4);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Unchecks every button except the one at position. Positions outside 0 to 4 change nothing.
	 * Each setChecked(false) calls onCheckedChanged with isChecked false, which does nothing.
	 */
	private void changeOtherRadio(int position) {
		switch (position) {
		case 0:// 发现
			mColumn.setChecked(false);
			mPersonal.setChecked(false);
			mQA.setChecked(false);
			mOpus.setChecked(false);
			break;

		case 1:// 课程表
			mDiscover.setChecked(false);
			mPersonal.setChecked(false);
			mQA.setChecked(false);
			mOpus.setChecked(false);
			break;

		case 2:// 问答
			mColumn.setChecked(false);
			mPersonal.setChecked(false);
			mDiscover.setChecked(false);
			mOpus.setChecked(false);
			break;

		case 3:// 作品
			mColumn.setChecked(false);
			mPersonal.setChecked(false);
			mDiscover.setChecked(false);
			mQA.setChecked(false);
			break;

		case 4:// 我的
			mColumn.setChecked(false);
			mDiscover.setChecked(false);
			mQA.setChecked(false);
			mOpus.setChecked(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * 发送退出应用广播
	 */
	private void sendExitAppBroadCast(){
		// Sent only from the exit dialog's confirm handler, before this activity finishes.
		sendBroadcast(new Intent("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_EXIT_APP"));	
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean is_dispath_afer;
		// A back key-down opens the exit dialog, returns false and is not passed to the default
		// dispatch. Every other event, including the back key-up, goes to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			is_dispath_afer = false;
				//显示退出应用提示框
				AlertDialogUtil.showDefaultDialog(this,
						getString(R.string.exit_app_tip),
						new OnDialogClickListener() {
					
							@Override
							public void onClickOk() {
								sendExitAppBroadCast();
								// On confirm the order is: broadcast, finish this activity, then
								// open the home screen.
								finish();
								
								//退回到手机Home界面
								GoToOtherActivity.goHomeDesk(ActivityMain.this);
							}

							@Override
							public void onClickCancel() {
							}
				});
		}else{
			is_dispath_afer = super.dispatchKeyEvent(event);
		}
		return is_dispath_afer;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the tab activity now shown when it implements the listener, then
		// runs the default handling.
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		if (subActivity instanceof OnTabActivityResultListener){
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//接收广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// Checking the discover button switches to that tab through onCheckedChanged, which
			// also unchecks the others.
			if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGOUT".equals(action)){// 注销登录广播
				//退出登录，回到发现界面
				mDiscover.setChecked(true);
			}else if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.BORADCAST_ACTION_USER_HIDE_DOT".equals(action)){
				//隐藏小红点
				showRedDot(false);
			}else if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.BORADCAST_ACTION_USER_SHOW_DOT".equals(action)){
				//显示小红点
				showRedDot(true);
			}else if ("com.seltaro.yundongker.to_qa_tab".equals(action)){
				// The index defaults to 0 when CATE_LIST_SELECTION is absent. The tab switches
				// first, then the index is broadcast again for the QA tab to apply.
				int selected = 0;
				if (intent != null){
					selected = intent.getIntExtra("CATE_LIST_SELECTION",selected);
				}
				
				mHost.setCurrentTab(TAB_QA);
				mQA.setChecked(true);
				changeOtherRadio(TAB_QA);
				BroadcastUtils.sendQaTabSelectIndex(context, selected);
			}
		}
	};
	
	/**
	 * 注册接收器
	 */
	private void onRegistReceiver(){
		// These four actions are the only ones onReceive handles.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGOUT");
		filter.addAction("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.BORADCAST_ACTION_USER_HIDE_DOT");
		filter.addAction("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.BORADCAST_ACTION_USER_SHOW_DOT");
		filter.addAction("com.seltaro.yundongker.to_qa_tab");
		registerReceiver(receiver, filter);	
	}
	
	/**
	 * 销毁接收器
	 */
	private void onUnRegistReceiver(){
		if (receiver != null){
			unregisterReceiver(receiver);
		}
	}
	
	@Override
	protected void onPause() {
		
		// A custom transition is applied only when both animation ids are nonzero.
		if (AnimCommon.in != 0 && AnimCommon.out != 0) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		if (AnimCommon.in != 0 && AnimCommon.out != 0) {
			// When the stored ids are nonzero, they are replaced by the close-enter and close-exit
			// pair before that pair is applied.
			AnimCommon.set(R.anim.nx_activity_close_enter,
					R.anim.nx_activity_close_exit);
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
		}
		// 更新用户消息数
		SharedPreUtil.updateUserMsgNotify(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered after the base teardown.
		onUnRegistReceiver();
	}
}
