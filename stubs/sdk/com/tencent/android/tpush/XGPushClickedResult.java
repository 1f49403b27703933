// Stand-in for the Tencent XG push SDK: the result handed to
// XGPushBaseReceiver.onNotifactionClickedResult.
package com.tencent.android.tpush;

/**
 * 通知点击/清除结果（替身）。
 */
public class XGPushClickedResult {
	public static final int NOTIFACTION_CLICKED_TYPE = 0;
	public static final int NOTIFACTION_DELETED_TYPE = 2;

	private final int actionType;
	private final String content;

	XGPushClickedResult(int actionType, String content) {
		this.actionType = actionType;
		this.content = content;
	}

	public int getActionType() {
		return actionType;
	}

	public String getContent() {
		return content;
	}
}
