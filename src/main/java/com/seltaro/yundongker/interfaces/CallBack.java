/*
 * Callback for actions on one list item, keyed by position, with a message, topic or user id where
 * the action needs one.
 */
package com.seltaro.yundongker.interfaces;

/**
 * 动态回调接口
 *
 */
public interface CallBack {
	void laud(int position, String msgId);
	void attention(int position, String topicId);
	void attentionUser(int position, String userId);
	void collect(int position, String msgId);
	void share(int position);
}
