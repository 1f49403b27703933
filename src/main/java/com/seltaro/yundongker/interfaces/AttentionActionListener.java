/*
 * Callback that receives the list position whose attention control was clicked.
 */
package com.seltaro.yundongker.interfaces;

public interface AttentionActionListener {
	void onClickAttention(int position);
}
