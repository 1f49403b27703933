/*
 * Forwards share data to other apps. onCreate reads the SnsShareInfo extra, builds a text/plain
 * ACTION_SEND intent, launches the chooser titled with the app name and finishes.
 */
package com.seltaro.yundongker.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 分享：把标题和链接以文本（ACTION_SEND）交给系统的分享选择器，随即关闭
 */
public class SnsShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put an SnsShareInfo under this key; getExtras() is null when the intent
		// carries no extras.
		SnsShareInfo info = (SnsShareInfo) getIntent().getExtras().getSerializable("INTENT_KEY_SNS_INFO");
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, info.getCourseQaName());
		// Name and link are joined by one space; for example, "Squat" and "U" give "Squat U".
		send.putExtra(Intent.EXTRA_TEXT, info.getCourseQaName() + " " + info.getShareWebUrl());
		startActivity(Intent.createChooser(send, info.getAppName()));
		// Finishing at once means that leaving the chooser returns to the screen that started the
		// share.
		finish();
	}
}
