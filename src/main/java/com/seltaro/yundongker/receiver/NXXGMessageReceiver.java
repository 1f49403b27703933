/*
 * Handles callbacks from the push SDK. Unregistration and tag results are only logged. A
 * successful registration also tags the device with channel and version, and a registration of
 * either outcome is posted to the server through upPushInfo. A text message is parsed into a
 * NotificationBean held in the field nb, which sendNotification and getNotificationIntent then
 * read, so they depend on onTextMessage having just set it. A click on a shown notification parses
 * its content again and uploads the push id.
 */
package com.seltaro.yundongker.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityCourseByTag;
import com.seltaro.yundongker.activities.ActivityCourseDetailNew;
import com.seltaro.yundongker.activities.ActivityMsgListCircle;
import com.seltaro.yundongker.activities.ActivityMsgListComment;
import com.seltaro.yundongker.activities.ActivityMsgListLetter;
import com.seltaro.yundongker.activities.ActivityMsgListReply;
import com.seltaro.yundongker.activities.ActivityMsgListTome;
import com.seltaro.yundongker.activities.ActivityTabCourse;
import com.seltaro.yundongker.activities.ActivityTabDiscover;
import com.seltaro.yundongker.activities.ActivityUserIndex;
import com.seltaro.yundongker.activities.ActivityUserIndexOther;
import com.seltaro.yundongker.application.YunDongKer;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.NotificationBean;
import com.seltaro.yundongker.beans.NotificationInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBackNet;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.PackageUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;

/**
 * 腾讯关键通信
 */
public class NXXGMessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";
	/**
	 * Last parsed push payload, overwritten by each text message or click; the notification
	 * helpers read it instead of taking it as a parameter.
	 */
	private NotificationBean nb;
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	private void show(Context context, String text) {
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
	}

	// 反注册的回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}

		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "";
		} else {
			text = "" + errorCode;
		}

		LogUtil.i(LogTag, text);

	}

	// 设置标签的回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}

		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "";
		} else {
			text = "\"" + tagName + "" + errorCode;
		}

		LogUtil.i(LogTag, text);

	}

	// 删除标签的回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}

		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "";
		} else {
			text = "\"" + tagName + "" + errorCode;
		}

		LogUtil.i(LogTag, text);

	}

	// 通知被点击事件监听
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		// Only clicks are acted on; a deleted-notification event is ignored.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			String content = message.getContent();
			if (content == null || content.length() == 0) {
				return;
			}
			nb = JsonParseUtil.getBean(content, NotificationBean.class);
			if(nb!=null){
				RequestParams rp=new RequestParams();
				rp.put("system", "android");
				// The upload happens only when the payload has an item, because the push id comes
				// from it.
				if(nb.getItem()!=null){
					rp.put("", nb.getItem().getMsgtoid());
					rp.put("pushid", nb.getItem().getPushid());
					rp.put("versions", PackageUtil.getVersionCode(context)+"_"+PackageUtil.getVersion(context));
					upPushInfo(context, RequestApi.API_PUSH_INFO, rp);
				}
			}
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除事件
		}
	}

	// 注册的回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		String token = null;
		// Tags are set only on success; on failure the request below is still sent, with a null
		// token.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "";
			token = message.getToken();
			// appToken是该帐号在该应用上注册的唯一标识，应用的后台可以存储该token，然后向这些token推送消息
			XGPushManager.setTag(context, "Channel:"+PackageUtil.getNXChannel(context));
			XGPushManager.setTag(context, "Version:"+PackageUtil.getVersion(context));
		} else {
			text = message + "" + errorCode;
		}
		RequestParams rp=new RequestParams();
		rp.put("token", token);
		rp.put("system", "android");
		rp.put("versions", PackageUtil.getVersionCode(context)+"_"+PackageUtil.getVersion(context));
		upPushInfo(context, RequestApi.API_PUSH_INFO, rp);
		LogUtil.i(LogTag, text);
	}

	// 推送信息上传服务器
	private void upPushInfo(Context context, String url, RequestParams rp) {
		// The callback only logs: the server's info field when the body parses as a BaseJsonBean,
		// otherwise the raw body; failures are logged as errors.
		LoadDataRequest request = new LoadDataRequest(context, url, HttpType.POST, rp,
			new LoadDataCallBackNet() {
				@Override
				protected void onDataFromNetSuccess(String responseBody) {
					BaseJsonBean bjb=JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
					if(bjb!=null){
						LogUtil.i(LogTag, bjb.getInfo());
					}else{
						LogUtil.i(LogTag, responseBody);
					}
				}

				@Override
				protected void onLoadDataFailed(String reason) {
					LogUtil.e(LogTag, "onDataError --   " + reason);
				}
			});
		// These flags make each report a one-off post that skips the cache and always goes to the
		// network.
		request.needSave2DB = false; // 设置为false，将不缓存
		request.cacheTime = 0L; // 设置缓存时间，不过needSave2DB为false时，缓存时间将无意义
		request.loadFromNet = true; // 设置是否从网络获取数据的标志，有需要强行刷新的可以设置为true
		LoadDataLogic.getInstance(context).loadData(request);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		
		// Content that is empty, doesn't parse or has no item is only logged, and no notification
		// is shown.
		String content = message.getContent();
		if (content != null && content.length() != 0) {
			nb = JsonParseUtil.getBean(content, NotificationBean.class);
			if (nb != null && nb.getItem() != null) {
				sendNotification(context);
			}
		}
		LogUtil.i(LogTag, message.toString());
	}
	
	/**
	 * Notification id 0 is reused, so each new push replaces the previous one in the tray;
	 * auto-cancel removes it once tapped.
	 */
	private void sendNotification(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context
		        .getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		    .setSmallIcon(R.drawable.nx_icon)//消息图标
		    .setContentTitle(nb.getItem().getNotification())//标题
		    .setContentText(nb.getItem().getNotificationdes())//消息内容
		    .setDefaults(Notification.DEFAULT_ALL)//提示音/震动
		    .setAutoCancel(true);//自动取消
		
		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		Intent intent = getNotificationIntent(context);
		// When there is a target screen, the notification opens it through a task stack. With no
		// target, only type "5" is still shown, so for any other type nothing is posted, as with a
		// letter from the chat that is already open.
		if(intent!=null){
			stackBuilder.addNextIntent(getNotificationIntent(context));
			PendingIntent resultPendingIntent =
					stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					mNotificationManager.notify(0, mBuilder.build());
		}else if("5".equals(nb.getPushtype())){
			// 普通推送：只显示通知，不跳转
			mNotificationManager.notify(0, mBuilder.build());
		}
				
	}
	
	/**
	 * Returns null when nb is missing, for type "5", for unknown types and when no subtype
	 * matches; type "1" also saves message counts and may send a broadcast.
	 */
	private Intent getNotificationIntent(Context context){
		Intent intent=null;
		if(nb==null) return intent;
		String type = nb.getPushtype();
		NotificationInfo ni = nb.getItem();
		// 标签推送
		if ("3".equals(type)) {
			intent=new Intent(context, ActivityTabCourse.class);
		// 课程推送
		} else if ("2".equals(type)) {
			intent=new Intent(context,ActivityCourseDetailNew.class);
			intent.putExtra("COURSE_ID", ni.getId());
			intent.putExtra("PUSH_ID", ni.getPushid());
		// 标签推送
		}else if ("4".equals(type)){
			intent=new Intent(context,ActivityCourseByTag.class);
			// The tag name is URL-encoded before it is appended as the tag query parameter.
			intent.putExtra("COMMON_URL", RequestApi.API_GET_COURSE_BY_TAG+"&tag="+Uri.encode(ni.getName()));
			intent.putExtra("COMMON_TITLE", ni.getName());
			intent.putExtra("PUSH_ID", ni.getPushid());
		//专题推送
		}else if("7".equals(type)){
			intent=new Intent(context, ActivityTabDiscover.class);
		}else if("6".equals(type)){
			String id=SharedPreUtil.getUserInfo(context).getUid();
			// A push about another user opens that user's page, while an empty id or the current
			// user's own id opens the own page.
			if(!TextUtils.isEmpty(ni.getId())&&!id.equals(ni.getId())){
				intent= new Intent(context, ActivityUserIndexOther.class);
				intent.putExtra("USER_INDEX_UID", ni.getId());
			}else{
				intent= new Intent(context, ActivityUserIndex.class);
				intent.putExtra("USER_INDEX_UID", ni.getId());
			}
		//普通推送，不跳转
		}else if("5".equals(type)){
		//信息推送
		}else if("1".equals(type)){//更新消息数目，跳入相应的页面
			String no_per_type = ni.getType();//推送的消息类型
			if (!TextUtils.isEmpty(no_per_type)) {
				// Counts are read in the order comment, reply, atme, letter, circle, and missing
				// trailing entries stay 0. For example, data ["3","1"] gives comment 3, reply 1
				// and 0 for the rest. A non-numeric entry throws NumberFormatException.
				String[] data = ni.getData();
				int comment = 0;
				int reply = 0;
				int atme = 0;
				int letter = 0;
				int circle = 0;
				if(data.length>4){
					comment = Integer.valueOf(data[0]);
					reply = Integer.valueOf(data[1]);
					atme = Integer.valueOf(data[2]);
					letter = Integer.valueOf(data[3]);
					circle = Integer.valueOf(data[4]);
				}else if(data.length>3){
					comment = Integer.valueOf(data[0]);
					reply = Integer.valueOf(data[1]);
					atme = Integer.valueOf(data[2]);
					letter = Integer.valueOf(data[3]);
				}else if(data.length>2){
					comment = Integer.valueOf(data[0]);
					reply = Integer.valueOf(data[1]);
					atme = Integer.valueOf(data[2]);
				}else if(data.length>1){
					comment = Integer.valueOf(data[0]);
					reply = Integer.valueOf(data[1]);
				}else if(data.length>0){
					comment = Integer.valueOf(data[0]);
				}
				// Counts are saved before the subtype is checked, so they are stored even when no
				// screen is chosen.
				SharedPreUtil.updateUserMsgCount(context, comment, reply, atme, letter, circle);
				if ("0".equals(no_per_type)) {
					intent = new Intent(context, ActivityMsgListComment.class);
					intent.putExtra("USER_MSG_DATA_URL",RequestApi.API_GET_USER_NOTIFY_COMMENT);
				} else if ("1".equals(no_per_type)) {
					intent = new Intent(context, ActivityMsgListReply.class);
					intent.putExtra("USER_MSG_DATA_URL",RequestApi.API_GET_USER_NOTIFY_REPLY);
				} else if ("2".equals(no_per_type)) {
					intent = new Intent(context, ActivityMsgListTome.class);
					intent.putExtra("USER_MSG_DATA_URL",RequestApi.API_GET_USER_NOTIFY_TOME);
				} else if ("3".equals(no_per_type)) {
					// If the letter comes from the user whose chat is open, only a broadcast is
					// sent so that screen can refresh, and the intent stays null.
					if (!TextUtils.isEmpty(YunDongKer.cunrrentContactUserId)
							&& YunDongKer.cunrrentContactUserId.equals(ni.getMsgfromid())) {//处于私信界面，则通知聊天界面刷新
						Intent intentBroad = new Intent("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.BROADCASE_ACTION_PER_MSG");
						context.sendBroadcast(intentBroad);
					} else {
						intent = new Intent(context, ActivityMsgListLetter.class);
						intent.putExtra("USER_MSG_DATA_URL",RequestApi.API_GET_USER_NOTIFY_LETTER);
					}
				} else if ("4".equals(no_per_type)) {
					intent = new Intent(context, ActivityMsgListCircle.class);
					intent.putExtra("USER_MSG_DATA_URL",RequestApi.API_GET_USER_NOTIFY_CIRCLE);
				}
			}
		}
		return intent;
	}
}
