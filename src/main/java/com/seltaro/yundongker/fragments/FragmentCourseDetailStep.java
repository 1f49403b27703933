/*
 * Renders one course step from the CourseStepInfo in the fragment arguments, either as a text-only
 * page or as a picture with text below it. The text-only layout hides the image, gives the text a
 * tall minimum height and lets ShowBgUtil paint a background from the passed colour string, with
 * callbacks choosing white or dark text and the matching "more" icon. The picture layout sizes the
 * image to the screen width at the source aspect ratio, uses fixed light backgrounds and loads the
 * image. Tapping the picture opens a popup showing it.
 */
package com.seltaro.yundongker.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.CourseStepInfo;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;
import com.seltaro.yundongker.widgets.MyScrollView;

public class FragmentCourseDetailStep extends BaseFragment {

	private MyScrollView sv_course_step;
	private LinearLayout ll_course_step;
	private TextView stepContent;
	private ImageView stepPic;
	private String step_pic;
	private CourseStepInfo step;
	private PopupWindow mPopWindowStepPic;
	private ViewTreeObserver observer;
	private LinearLayout ll_course_step_content_more;
	private ImageView iv_course_step_content_more;
	private boolean isHidden = false;

	@Override
	protected int getFragmentLayout() {
		return R.layout.nx_fragment_course_detail;
	}

	@Override
	protected void onInitView() {
		sv_course_step = (MyScrollView) findViewById(R.id.sv_course_step);
		ll_course_step = (LinearLayout) findViewById(R.id.ll_course_step);
		stepPic = (ImageView) findViewById(R.id.iv_course_step_pic);
		stepContent = (TextView) findViewById(R.id.tv_course_step_content);
		ll_course_step_content_more = (LinearLayout) findViewById(R.id.ll_course_step_content_more);
		ll_course_step_content_more.setVisibility(View.GONE);
		iv_course_step_content_more = (ImageView) findViewById(R.id.iv_course_step_content_more);
	}

	@Override
	protected void onInitData() {
		String step_content = "";
		step_pic = "";
		Bundle bundle = getArguments();
		// The arguments Bundle is dereferenced without a null check, so this fragment must be
		// created with arguments.
		step = (CourseStepInfo) bundle.getSerializable("COURSE_DETAIL_STEP_INFO");
		if (step != null) {
			if (!TextUtils.isEmpty(step.getContent())) {
				step_content = step.getContent();
			}
			if (!TextUtils.isEmpty(step.getPic())) {
				step_pic = step.getPic();
			}
		} else {
			// A missing step shows a fixed placeholder message and leaves step_pic empty, which
			// forces the text-only branch below.
			step_content = "小编走光了，请勿窥探...";
		}
		String step_color = bundle.getString("COURSE_DETAIL_STEP_BG_COLOR");
		stepContent.setText(step_content);

		// The layout choice depends only on step_pic; the picture branch can read step freely
		// because step_pic is only non-empty when step was present.
		if (TextUtils.isEmpty(step_pic)) {
			stepPic.setVisibility(View.GONE);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			int margin_top = DensityUtil.dip2px(context, 55);
			int margin_side = DensityUtil.dip2px(context, 20);
			int margin_bottom = DensityUtil.dip2px(context, 20);
			lp.setMargins(margin_side, margin_top, margin_side, margin_bottom);
			stepContent.setLayoutParams(lp);
			stepContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Screen height minus 140 dp minus 50 px, e.g. a 1920 px screen where 140 dp is 420 px
			// gives 1450 px.
			int minH = DeviceUtil.getScrrenHeight(context) - DensityUtil.dip2px(context, 140) - 50;
			stepContent.setMinimumHeight(minH);
			// The background colour string is only applied in this branch; the callbacks set text
			// and icon colours to contrast with it.
			ShowBgUtil.setBgForCourseDetailStep(context, sv_course_step, ll_course_step_content_more,
					2, step_color, null, new ShowBgUtil.SetBg() {

						@Override
						public void textNeedColorWhite() {
							stepContent.setTextColor(Color.WHITE);
							iv_course_step_content_more.setImageResource(R.drawable.nx_course_detail_content_more_white);
						}

						@Override
						public void textNeedColorBlack() {
							stepContent.setTextColor(context.getResources().getColor(R.color.text_color));
							iv_course_step_content_more.setImageResource(R.drawable.nx_course_detail_content_more_normal);
						}
					});
			
			// Fewer than 48 characters uses 20 sp text, longer text uses 16 sp.
			if(step_content.length() < 48){
				stepContent.setTextSize(20);
			}else{
				stepContent.setTextSize(16);
			}
			

		} else {
			// 比例大小
			int w;
			int h;
			// Width and height must both be numeric strings. The image is scaled so its width
			// matches the screen, e.g. 600x400 on a 1080 px screen gives scale 1.8 and a 1080x720
			// view.
			if (!TextUtils.isEmpty(step.getW()) && !TextUtils.isEmpty(step.getH())) {
				int width = Integer.valueOf(step.getW());
				int height = Integer.valueOf(step.getH());
				double scale = DeviceUtil.getScrrenWidth(context) / Double.valueOf(width);
				w = (int) (width * scale);
				h = (int) (height * scale);
			} else {
				// Without dimensions the image fills the screen width and two thirds of the screen
				// height.
				w = DeviceUtil.getScrrenWidth(context);
				h = DeviceUtil.getScrrenHeight(context) * 2 / 3;
			}

			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);
			stepPic.setLayoutParams(ll);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			int margin_top = DensityUtil.dip2px(context, 10);
			int margin_side = DensityUtil.dip2px(context, 20);
			int margin_bottom = DensityUtil.dip2px(context, 20);
			lp.setMargins(margin_side, margin_top, margin_side, margin_bottom);
			stepContent.setGravity(Gravity.LEFT|Gravity.TOP);
			stepContent.setLayoutParams(lp);
			stepContent.setTextSize(16);
			
			// This branch ignores the step colour and uses the same light background for the
			// scroll view and the "more" strip, with dark text.
			sv_course_step.setBackgroundColor(context.getResources().getColor(R.color.gray_white));
			stepContent.setTextColor(context.getResources().getColor(R.color.text_color));
			ImageLoadUtil.displayImage(context, step_pic, stepPic, ImageLoadUtil.getDefaultOptions());
			
			iv_course_step_content_more.setImageResource(R.drawable.nx_course_detail_content_more_normal);
			ll_course_step_content_more.setBackgroundColor(context.getResources().getColor(R.color.gray_white));
		}
	}

	@Override
	protected void onAdapterLayout() {
		
	}



	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSetListener() {
		stepPic.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		if(observer != null){
			observer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_course_step_pic:
			// The popup opens only when a picture URL exists; the window returned by
			// AlertDialogUtil is kept and passed back in on the next tap.
			if (!TextUtils.isEmpty(step_pic)) {
				mPopWindowStepPic = AlertDialogUtil.showPopWindowStepPic(context, mPopWindowStepPic, step_pic);
				mPopWindowStepPic.showAtLocation(sv_course_step, Gravity.TOP, DeviceUtil.getStatusBarHeight(context),
						0);
			}
			break;
		default:
			break;
		}
	}

}
