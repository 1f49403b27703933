/*
 * Reports whether the all or friends option was chosen in the dialog.
 */
package com.seltaro.yundongker.interfaces;

public interface OnDynamicTypeDialogClickListener {
	void onClickTypeAll();
	void onClickTypeFriend();
}
