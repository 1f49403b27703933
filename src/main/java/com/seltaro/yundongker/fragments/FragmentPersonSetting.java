/*
 * Shows the personal settings screen with the stored profile, bound-account badges, cache size and
 * app version, and sends each row tap to another screen or action. resetView reads the saved user
 * info and shows or hides the rows that depend on login; it runs from onInitView, after logout and
 * after a login-success broadcast. The version check fetches app info and compares version codes.
 * If the user confirms, it queues an APK download with the system DownloadManager. A receiver
 * registered in onAttach and unregistered in onDetach handles avatar updates, login success and
 * finished downloads, installing a file only when its package name and signing certificates match
 * the running app. Logout signs out of the third-party provider, clears local state, tells the
 * server and broadcasts the logout.
 */
package com.seltaro.yundongker.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.tencent.android.tpush.XGPushConfig;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityAboutUs;
import com.seltaro.yundongker.activities.ActivityAttentionWX;
import com.seltaro.yundongker.activities.ActivityBindAccount;
import com.seltaro.yundongker.activities.ActivityEditUserInfo;
import com.seltaro.yundongker.activities.ActivityFeedBack;
import com.seltaro.yundongker.activities.ActivityModifyPassword;
import com.seltaro.yundongker.beans.UserInfoBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.interfaces.OnDialogClickListener;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.third.tencent.TencentNxUtil;
import com.seltaro.yundongker.third.tencent.TencentTokenKeeper;
import com.seltaro.yundongker.third.weibo.WeiboTokenKeeper;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.ApkUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.PackageUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;

import org.apache.http.Header;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 界面名称：个人设置界面
 */
public class FragmentPersonSetting extends BaseFragment {

	/**
	 * These views are assigned in onInitView, and resetView and resetUserPic write to them, so
	 * those methods can only run safely after that lookup.
	 */
	private RoundedImageView mUserPic = null;
	private TextView mUserName;
	private TextView mCacheSize;
	private TextView mVersion;
	private ImageView icon_wb;
	private ImageView icon_qq;
	private ImageView icon_phone;
	private RelativeLayout rl_fragment_personal_to_edit;
	private RelativeLayout rl_fragment_personal_to_bind;
	private RelativeLayout rl_fragment_personal_reset_password;
	private TextView text_fragment_personal_logout;
	private TextView text_fragment_personal_login;

	@Override
	protected int getFragmentLayout() {
		return R.layout.nx_fragment_person_setting;
	}

	@Override
	protected void onInitView() {
		mUserPic = (RoundedImageView) findViewById(R.id.img_fragment_personl_user_pic);
		mUserName = (TextView) findViewById(R.id.text_fragment_psersonal_user_name);
		mCacheSize = (TextView) findViewById(R.id.text_fragment_personal_cache_size);
		mVersion = (TextView) findViewById(R.id.text_fragment_personal_version);
		icon_wb = (ImageView) findViewById(R.id.img_bind_weibo);
		icon_qq = (ImageView) findViewById(R.id.img_bind_qq);
		icon_phone = (ImageView) findViewById(R.id.img_bind_phone);
		rl_fragment_personal_to_edit = (RelativeLayout) findViewById(R.id.rl_fragment_personal_to_edit);
		rl_fragment_personal_to_bind = (RelativeLayout) findViewById(R.id.rl_fragment_personal_to_bind);
		rl_fragment_personal_reset_password = (RelativeLayout) findViewById(R.id.rl_fragment_personal_reset_password);
		text_fragment_personal_logout = (TextView) findViewById(R.id.text_fragment_personal_logout);
		text_fragment_personal_login = (TextView) findViewById(R.id.text_fragment_personal_login);
		// Called last so that every view field it touches is already bound.
		resetView();
	}

	/**
	 * Reads the user info from SharedPreUtil on every call, so the screen shows whatever is stored
	 * at that moment; after logout it reflects the state left by onLogout.
	 */
	public void resetView() {
		UserInfoBean.Info bean = SharedPreUtil.getUserInfo(getActivity());
		ImageLoadUtil.displayAvatar(getActivity(),bean.getAvatar(), mUserPic);
		mUserName.setText(bean.getUname());
		mVersion.setText(PackageUtil.getVersion(getActivity()));
		mCacheSize.setText(ImageLoadUtil.getCacheSize(context));
		// Each badge is shown only when the stored info reports that binding, and is hidden
		// otherwise.
		if( bean.isBindMobile()){
			icon_phone.setVisibility(View.VISIBLE);
		}else{
			icon_phone.setVisibility(View.GONE);
		}
		if( bean.isBindWeibo()){
			icon_wb.setVisibility(View.VISIBLE);
		}else{
			icon_wb.setVisibility(View.GONE);
		}
		if( bean.isBindQQ()){
			icon_qq.setVisibility(View.VISIBLE);
		}else{
			icon_qq.setVisibility(View.GONE);
		}
		
		// The edit, bind, reset-password and logout rows appear only when logged in; the login
		// text appears only when logged out, so exactly one of logout and login is visible.
		if(UserInfoUtil.userHasLogin(context)){
			rl_fragment_personal_to_edit.setVisibility(View.VISIBLE);
			rl_fragment_personal_to_bind.setVisibility(View.VISIBLE);
			rl_fragment_personal_reset_password.setVisibility(View.VISIBLE);
			text_fragment_personal_logout.setVisibility(View.VISIBLE);
			text_fragment_personal_login.setVisibility(View.GONE);
		}else{
			rl_fragment_personal_to_edit.setVisibility(View.GONE);
			rl_fragment_personal_to_bind.setVisibility(View.GONE);
			rl_fragment_personal_reset_password.setVisibility(View.GONE);
			text_fragment_personal_logout.setVisibility(View.GONE);
			text_fragment_personal_login.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onInitData() {
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetListener() {
		// Every row uses this fragment as its listener, so each tap ends up in the onClick switch
		// by view id.
		findViewById(R.id.rl_fragment_personl_pic).setOnClickListener(this);
		findViewById(R.id.rl_fragment_personal_to_edit).setOnClickListener(this);
		findViewById(R.id.rl_fragment_personal_to_bind).setOnClickListener(this);
		findViewById(R.id.rl_fragment_personal_about_us).setOnClickListener(this);
		findViewById(R.id.rl_fragment_personal_support_us).setOnClickListener(this);
		findViewById(R.id.rl_fragment_personal_feed_back).setOnClickListener(this);
		findViewById(R.id.rl_fragment_personal_attention_us_weixin).setOnClickListener(this);
		findViewById(R.id.rl_fragment_personal_attention_us_weibo).setOnClickListener(this);
		findViewById(R.id.rl_fragment_personal_clear_cache).setOnClickListener(this);
		
		findViewById(R.id.rl_fragment_personal_check_vsersion).setOnClickListener(this);
		findViewById(R.id.text_fragment_personal_logout).setOnClickListener(this);
		findViewById(R.id.text_fragment_personal_login).setOnClickListener(this);
		
		// Only a stored utype of 0, which is also the default when no value is saved, gets a click
		// listener on the reset-password row; any other value hides the row instead.
		if(SharedPreUtil.getValue("utype",context,0)!=0){
			findViewById(R.id.rl_fragment_personal_reset_password).setVisibility(View.GONE);
		}else{
			findViewById(R.id.rl_fragment_personal_reset_password).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; ids without a case fall through to default and do
		// nothing.
		switch (v.getId()) {
		// 进入用户首页
		case R.id.rl_fragment_personl_pic:
			toUserIndex();
			break;
		// 进入编辑用户信息界面
		case R.id.rl_fragment_personal_to_edit:
			toUserInfoEdit();
			break;
		// 关于我们按钮
		case R.id.rl_fragment_personal_about_us:
			toAboutUs();
			break;
		// 帐号绑定
		case R.id.rl_fragment_personal_to_bind:
			toBind();
			break;
		// 支持我们
		case R.id.rl_fragment_personal_support_us:
			toSupportUs();
			break;
		// 意见反馈
		case R.id.rl_fragment_personal_feed_back:
			toFeedBack();
			break;
		// 关注我们微信
		case R.id.rl_fragment_personal_attention_us_weixin:
			toAttentionUsWX();
			break;
		// 关注我们微博
		case R.id.rl_fragment_personal_attention_us_weibo:
			toAttentionUsWeiBo();
			break;
		// 清除缓存
		case R.id.rl_fragment_personal_clear_cache:
			clearCache();
			break;
		// 修改密码
		case R.id.rl_fragment_personal_reset_password:
			toModifyPass();
			break;
		// 检测版本
		case R.id.rl_fragment_personal_check_vsersion:
			checkViersion();
			break;
		// 退出登陆
		case R.id.text_fragment_personal_logout:
			logout();
			break;
		// 登陆
		case R.id.text_fragment_personal_login:
			GoToOtherActivity.goToLogin(getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * @description : 去个人首页
	 */
	private void toUserIndex() {
		// Opens the home screen for the uid in the stored user info.
		GoToOtherActivity.goToUserHome(getActivity(), SharedPreUtil.getUserInfo(context).getUid());
	}

	/**
	 * @description : 跳转到编辑用户信息界面
	 */
	private void toUserInfoEdit() {
		Intent intent = new Intent(getActivity(), ActivityEditUserInfo.class);
		ActivityHandover.startActivity(getActivity(), intent);
	}
	private void toAboutUs() {
		Intent intent = new Intent(getActivity(), ActivityAboutUs.class);
		ActivityHandover.startActivity(getActivity(), intent);
	}
	/**
	 * @description :  跳到帐号绑定界面
	 */
	private void toBind() {
		 Intent toBind = new Intent(context, ActivityBindAccount.class);
			ActivityHandover.startActivity(getActivity(), toBind);
	}

	/**
	 * 支持我们
	 */
	private void toSupportUs() {
		try {
			// Builds a store details link from the app's own package name, so the store opens on
			// this app's listing.
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets the store activity start in its own task; any exception, such as no
			// app handling the link, is swallowed and the tap does nothing.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ActivityHandover.startActivity(getActivity(), intent);
		} catch (Exception e) {
		}
	}

	private void toFeedBack() {
		Intent toFeedBack = new Intent(getActivity(), ActivityFeedBack.class);
		ActivityHandover.startActivity(getActivity(), toFeedBack);
	}

	/**
	 * @description :跳转关注我们界面
	 */
	private void toAttentionUsWX() {
		Intent toAttention = new Intent(getActivity(), ActivityAttentionWX.class);
		ActivityHandover.startActivity(getActivity(), toAttention);
	}

	/**
	 * @description :关注我们微博界面
	 */
	private void toAttentionUsWeiBo() {
		// The Weibo page address comes from a string resource and is opened in whatever app
		// handles the view intent; with no such app the tap does nothing.
		Uri uri = Uri.parse(context.getString(R.string.tab_personal_attention_weibo_addr));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			ActivityHandover.startActivity(getActivity(), intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @description :清除缓存
	 */
	private void clearCache() {
		showTipsDialog();
	}

	private void showTipsDialog() {
		// The dialog only asks for confirmation; the work happens in onClickOk.
		Dialog dialog = AlertDialogUtil.showDefaultDialog(context, context.getString(R.string.setting_clear_cache_tip), new OnDialogClickListener() {
			@Override
			public void onClickOk() {
				// The size label is blanked before the cache is cleared and stays empty until
				// resetView runs again; cancel leaves everything untouched.
				mCacheSize.setText("");
				ImageLoadUtil.clearAllCache(context);
			}

			@Override
			public void onClickCancel() {

			}
		});
		dialog.show();
	}

	/**
	 * @description : 	跳转到 修改密码界面
	 */
	private void toModifyPass() {
		Intent toModify = new Intent(getActivity(), ActivityModifyPassword.class);
		ActivityHandover.startActivity(getActivity(), toModify);
	}

	/**
	 * @description :检查版本
	 */
	private void checkViersion() {
		// The progress dialog shown here is dismissed in both onSuccess and onFailure, so it
		// closes whatever the outcome.
		ProgressDialogUtil.showLoginProgress(context, getString(R.string.setting_check_version_tip));
		AsyncHttpUtil.getInstance(context).doGet(context, RequestApi.API_GET_APPINFO, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				LogUtil.e(TAG, json);
				ProgressDialogUtil.dismiss();
				// A missing status reads as 0, so only an explicit status of 1 goes on to the
				// version comparison; any other value just closes the progress dialog.
				int status = JsonParseUtil.getInt(json, "status", 0);
				if (1 == status) {
					int currentCode = PackageUtil.getVersionCode(context);
					// The download address sits inside the "data" object, but the version code is
					// read from the top level of the response.
					final String data = JsonParseUtil.getString(json, "data");
					// A missing a-code defaults to 1. Example: installed code 5 with a-code 7
					// prompts for the update, while a-code 5 or a missing field shows the
					// up-to-date toast.
					int netCode = JsonParseUtil.getInt(json, "a-code", 1);
					if (currentCode < netCode) {
						//新版本
						AlertDialogUtil.showDefaultDialog(context, context.getString(R.string.setting_version_is_old_tip), new OnDialogClickListener() {
							@Override
							public void onClickOk() {
								String apkPath = JsonParseUtil.getString(data,"a-download");
								// Only runs when the user confirms; an empty download address
								// never reaches the DownloadManager.
								downLoadWithProvider(apkPath);
							}

							@Override
							public void onClickCancel() {

							}
						});
					} else {
						ToastUtil.show(context, R.string.setting_version_is_new);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ProgressDialogUtil.dismiss();
			}

		});
	}

	/**
	 * @description :退出登陆
	 */
	private void logout() {
		// Nothing changes until the user confirms. Then onLogout clears local state first, the
		// server call follows, and resetView redraws the screen in its logged-out layout.
		AlertDialogUtil.showDefaultDialog(context, context.getString(R.string.setting_logout_tip), new OnDialogClickListener() {
			@Override
			public void onClickOk() {
				onLogout();
				// 调用接口通知 服务器 
				sendLogoutHttp();
				resetView();
			}

			@Override
			public void onClickCancel() {
			}
		});
	}

	/**
	 * @description :退出第三方登录
	 */
	private void onLogout() {
		UserInfoBean.Info info = SharedPreUtil.getUserInfo(context);
		// A utype of 1 signs out of QQ and 2 out of Weibo; any other value skips the third-party
		// sign-out but still clears local state below.
		switch (info.getUtype()) {
		case 1:
			logoutQQ();
			break;
		case 2:
			logoutWeibo();
			break;

		default:
			break;
		}

		// Runs after the utype switch because the switch needs the stored info that this call
		// clears.
		SharedPreUtil.clear(context);
		//清除cookie
		AsyncHttpUtil.getInstance(context).clearCookie();
		
		//发个广播 通知退出成功
		sendBroadCast();

	}

	/**
	 * @description :退出qq
	 */
	private void logoutQQ() {
		TencentNxUtil.getTencent(context).logout(context);
		TencentTokenKeeper.clear(context);
	}

	/**
	 * @description :退出微博
	 */
	private void logoutWeibo() {
		Oauth2AccessToken accessToken = WeiboTokenKeeper.readAccessToken(context);
		// The remote logout is attempted only for a valid session. The stored token is cleared
		// only in onComplete, so a WeiboException leaves it in place.
		if (accessToken.isSessionValid()) {
			new LogoutAPI(accessToken).logout(new RequestListener() {

				@Override
				public void onWeiboException(WeiboException arg0) {
				}

				@Override
				public void onComplete(String arg0) {
					WeiboTokenKeeper.clear(context);
				}
			});
		}

	}
	private void sendLogoutHttp() {
		//拼接参数
		String url = RequestApi.API_LOGOUT + "&token=" +XGPushConfig.getToken(context);
		// Every callback is empty: the server's reply, success or failure, has no effect on the
		// screen.
		LoadDataRequest asyncRequest = getAsyncRequest(context, url, HttpType.GET, null,new LoadDataCallBack() {

			@Override
			protected void onLoadDataFailed(String loadFailureCause) {
			}

			@Override
			protected void onDataFromNetSuccess(String data) {
				
			}

			@Override
			protected void onDataFromDBNotRefresh(String data) {
				
			}

			@Override
			protected void onDataFromDBNeedRefresh(String data) {
			}
		});
		//不需要存到数据库
		asyncRequest.needSave2DB = false;
		//需要网络请求
		asyncRequest.loadFromNet = true;
		// Runs asynchronously through LoadDataLogic; logout continues without waiting for it.
		LoadDataLogic.getInstance(context).loadData(asyncRequest );
	}
	
	private void sendBroadCast(){
		// Receivers elsewhere must register this exact action string to learn about the logout.
		Intent intent = new Intent("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGOUT");
		context.sendBroadcast(intent);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes the registration made in onAttach so the receiver stops getting broadcasts once
		// the fragment is detached.
		if (broadcastReceiver != null) {
			context.unregisterReceiver(broadcastReceiver);
		}
	}
	
	/**
	 * Handles the three actions registered in onAttach: an avatar update refreshes the picture and
	 * name, login success also redraws the whole screen, and a finished download may trigger an
	 * install.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_UPDATE_USER_PIC".equals(action)) {
				//更新头像
				resetUserPic();
			}else if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS".equals(action)) {
				//登录成功
				resetUserPic();
				resetView();
			}else if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
				LogUtil.e(TAG, "downLoad nixi  success ");
				//下载完成
				long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				String temp = getUriForDownloadedFile(downloadApkId);
				// The file is installed only when isSignedLikeThisApp accepts it; a failed,
				// missing or foreign download is ignored.
				if (isSignedLikeThisApp(temp)) {
					ApkUtil.install(temp, context);
				}
			}
		}

	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//注册广播
		IntentFilter filter = new IntentFilter("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_UPDATE_USER_PIC");
		filter.addAction("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS");
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		activity.registerReceiver(broadcastReceiver, filter);
	}
	
	/**
	 * Reads the signatures of the APK on disk and of the installed app, then compares them as
	 * sets, so order and duplicates do not matter. It returns false for an empty path, an archive
	 * the PackageManager cannot parse, missing signature arrays, a different package name, or a
	 * NameNotFoundException.
	 */
	private boolean isSignedLikeThisApp(String apkFile) {
		if (TextUtils.isEmpty(apkFile)) {
			return false;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || installed.signatures == null
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Reads the avatar and uname keys straight from preferences, each defaulting to an empty
	 * string, and updates only the picture and name.
	 */
	private void resetUserPic(){
		String pic = SharedPreUtil.getValue("avatar", context, "");
		ImageLoadUtil.displayAvatar(context,pic, mUserPic);
		mUserName.setText(SharedPreUtil.getValue("uname", context, ""));
	}
	
	/**
	 * Created lazily by getDownloadManager and reused for every later enqueue and query.
	 */
	private DownloadManager downloadManager = null;//系统下载管理类
	
	/**
	 * Queues a download that runs only on Wi-Fi and not while roaming, saved as nixi.apk under the
	 * app's external files directory in "downLoad". Completion arrives later as a
	 * DOWNLOAD_COMPLETE broadcast to the receiver above.
	 */
	private void downLoadWithProvider(String apkPath){
		if (TextUtils.isEmpty(apkPath)) {
			ToastUtil.show(context, apkPath);
			return ;
		}
		//初始化
		if (null == downloadManager) {
			// The return value is not needed because the call stores the manager in the field.
			getDownloadManager();
		}
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(apkPath));
		down.setShowRunningNotification(true);//设置下载提示
		down.setVisibleInDownloadsUi(true);//设置可见
		down.setTitle(context.getString(R.string.setting_download_apk) );//设置下载界面的标题
		down.setDescription(context.getString(R.string.app_name));//设置提示文本
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI );//只在WIFI 下下载
		down.setAllowedOverRoaming(false);//禁止漫游的时候下载这个文件
		down.setDestinationInExternalFilesDir(context, "downLoad", "nixi.apk");
		downloadManager.enqueue(down);
	}
	/**
	 * Fetches the system download service on first use and caches it in the field.
	 */
	private DownloadManager getDownloadManager(){
		if (null == downloadManager) {
			downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		return downloadManager;
	}
	/**
	 * Looks up the download row by id and returns its local filename, a filesystem path that
	 * isSignedLikeThisApp and ApkUtil.install take. It returns null when no row matches or the
	 * status is anything other than successful.
	 */
	public String getUriForDownloadedFile(long id) {


	    DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
	    Cursor cursor = null;
	    //cursor needs to be closed
	    try {
	        cursor = getDownloadManager().query(query);
	        if (cursor == null || !cursor.moveToFirst()) {
	            return null;
	        }
	        int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
	        if (DownloadManager.STATUS_SUCCESSFUL != status) {
	            return null;
	        }
	        return cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME));
	    } finally {
	        // The finally block closes the cursor on every exit, including the early null returns.
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	}  

}
