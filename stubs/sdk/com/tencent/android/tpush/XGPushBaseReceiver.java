// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), compiled with the app in
// place of the closed SDK jar. It pushes nothing: it only turns two local broadcasts into the
// receiver callbacks the app implements.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 信鸽消息接收基类（替身）。
 * <p>
 * onReceive hands what it receives to the callbacks:
 * <ul>
 * <li>action {@code com.tencent.android.tpush.action.PUSH_MESSAGE}, String extra {@code "content"}
 * → {@link #onTextMessage};</li>
 * <li>action {@code com.tencent.android.tpush.action.FEEDBACK}, String extra {@code "feedback"}:
 * {@code "register"} (extra {@code "token"}) → {@link #onRegisterResult},
 * {@code "settag"} (extra {@code "tagName"}) → {@link #onSetTagResult},
 * {@code "clicked"} (extras {@code "content"}, int {@code "actionType"}, default clicked)
 * → {@link #onNotifactionClickedResult},
 * {@code "showed"} → {@link #onNotifactionShowedResult}.
 * An int extra {@code "errorCode"} (default {@link #SUCCESS}) goes to the register and tag
 * callbacks.</li>
 * </ul>
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;

	static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	static final String EXTRA_CONTENT = "content";
	static final String EXTRA_FEEDBACK = "feedback";
	static final String EXTRA_ERROR_CODE = "errorCode";
	static final String EXTRA_TOKEN = "token";
	static final String EXTRA_TAG_NAME = "tagName";
	static final String EXTRA_ACTION_TYPE = "actionType";
	static final String FEEDBACK_REGISTER = "register";
	static final String FEEDBACK_SET_TAG = "settag";
	static final String FEEDBACK_CLICKED = "clicked";
	static final String FEEDBACK_SHOWED = "showed";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT)));
		} else if (ACTION_FEEDBACK.equals(action)) {
			String feedback = intent.getStringExtra(EXTRA_FEEDBACK);
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS);
			if (FEEDBACK_REGISTER.equals(feedback)) {
				onRegisterResult(context, errorCode,
						new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
			} else if (FEEDBACK_SET_TAG.equals(feedback)) {
				onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
			} else if (FEEDBACK_CLICKED.equals(feedback)) {
				onNotifactionClickedResult(context, new XGPushClickedResult(
						intent.getIntExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE),
						intent.getStringExtra(EXTRA_CONTENT)));
			} else if (FEEDBACK_SHOWED.equals(feedback)) {
				onNotifactionShowedResult(context, new XGPushShowedResult());
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	/**
	 * Never called by this stub; the XG SDK calls it after unregisterPush.
	 */
	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	/**
	 * Never called by this stub; the XG SDK calls it after deleteTag.
	 */
	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
