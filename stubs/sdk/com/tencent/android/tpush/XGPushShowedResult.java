// Stand-in for the Tencent XG push SDK: the (empty) result handed to
// XGPushBaseReceiver.onNotifactionShowedResult; the app only takes it as a parameter.
package com.tencent.android.tpush;

/**
 * 通知展示结果（替身），无成员。
 */
public class XGPushShowedResult {
	XGPushShowedResult() {
	}
}
