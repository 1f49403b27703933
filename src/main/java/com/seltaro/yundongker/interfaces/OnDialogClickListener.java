/*
 * Reports which dialog button was clicked, OK or cancel.
 */
package com.seltaro.yundongker.interfaces;

public interface OnDialogClickListener {
	void onClickOk();
	void onClickCancel();
}
