/*
 * Shows a web page whose title and address both come from intent extras. JavaScript is on and link
 * navigation stays inside the view; back closes the screen.
 */
package com.seltaro.yundongker.activities;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;

/**
 * 网页：顶部通用标题栏（标题取 COMMON_TITLE），下面的 WebView 打开 COMMON_URL。
 */
public class ActivityWebView extends BaseActivity {

	private WebView mWebView = null;

	@Override
	protected int getActivityLayout() {
		return R.layout.ydk_web_view;
	}

	@Override
	protected void onInitView() {
		((TextView) findViewById(R.id.text_layout_common_top_title)).setText(getIntent().getStringExtra("COMMON_TITLE"));
		mWebView = (WebView) findViewById(R.id.webview_content);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page instead of handing the url to a browser.
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void onInitData() {
		mWebView.loadUrl(getIntent().getStringExtra("COMMON_URL"));
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		findViewById(R.id.img_common_nav_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_nav_back:
			// Back leaves the screen even when the page itself has history.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRegistReceiver() {
	}

	@Override
	protected void onUnRegistReceiver() {
	}
}
