// Stand-in for the Tencent XG push SDK: the text message handed to XGPushBaseReceiver.onTextMessage.
package com.tencent.android.tpush;

/**
 * 透传消息（替身）：只带 content。
 */
public class XGPushTextMessage {
	private final String content;

	XGPushTextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [content=" + content + "]";
	}
}
