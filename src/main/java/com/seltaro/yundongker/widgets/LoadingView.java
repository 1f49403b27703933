/*
 * Inflates sgq_loading_view into itself and switches between its loading panel and its retry
 * panel. onInitLoading and onInitLoadFail each show one panel and hide the other. A click on the
 * retry panel calls the listener if one is set.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.seltaro.yundongker.R;

/**
 * 整页的加载状态视图：{@link #onInitLoading()} 显示加载中，{@link #onInitLoadFail()} 显示加载失败，
 * 失败时点击“重试”回调 {@link OnInitLoadRetry#onInitLoadRetry()}。显示与隐藏由页面自己控制。
 */
public class LoadingView extends FrameLayout {

	/** 加载失败后点击重试的回调 */
	public interface OnInitLoadRetry {
		void onInitLoadRetry();
	}

	private View ll_loading;
	private View ll_retry;
	private OnInitLoadRetry mOnInitLoadRetry;

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Passing attachToRoot as true places the inflated views under this FrameLayout, so the
		// two panels can be found with findViewById on this view.
		LayoutInflater.from(context).inflate(R.layout.sgq_loading_view, this, true);
		ll_loading = findViewById(R.id.ll_loading);
		ll_retry = findViewById(R.id.ll_retry);
		ll_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is checked at click time, so it may be set after construction or
				// set back to null.
				if (mOnInitLoadRetry != null) {
					mOnInitLoadRetry.onInitLoadRetry();
				}
			}
		});
	}

	public void setOnInitLoadRetry(OnInitLoadRetry onInitLoadRetry) {
		mOnInitLoadRetry = onInitLoadRetry;
	}

	/** 显示加载中 */
	public void onInitLoading() {
		ll_loading.setVisibility(View.VISIBLE);
		ll_retry.setVisibility(View.GONE);
	}

	/** 显示加载失败，可点击重试 */
	public void onInitLoadFail() {
		ll_loading.setVisibility(View.GONE);
		ll_retry.setVisibility(View.VISIBLE);
	}
}
