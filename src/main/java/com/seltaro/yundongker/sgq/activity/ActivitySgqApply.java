/*
 * Screen for applying to create a circle. The user fills in a name, description and reason, picks
 * an icon image and ticks the rules checkbox, then commits the form as a multipart upload. The
 * overridden hooks return the layout, look up views, set the initial checkbox state and register
 * listeners; onClick dispatches every tap. inputFile, showGetPicPop and uploadProfile come from
 * BasePhotoActivity. This class supplies the picture size, previews the picked file in getPicBack
 * and closes the screen in afterUploadPic.
 */
package com.seltaro.yundongker.sgq.activity;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BasePhotoActivity;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.io.FileNotFoundException;

public class ActivitySgqApply extends BasePhotoActivity {

	private TextView text_layout_common_top_title;
	private FrameLayout fl_sgq_cate_icon;
	private ImageView iv_sgq_cate_icon;
	private ImageView iv_sgq_cate_icon_frame;
	private TextView tv_sgq_cate_name;
	private ImageView img_sgq_apply_back;
	private TextView tv_sgq_apply_commit;
	private TextView tv_sgq_apply_regulation;
	private ImageView img_sgq_apply_regulation_select;
	private TextView tv_sgq_apply_name_length;
	private TextView tv_sgq_apply_discription_length;
	private TextView tv_sgq_apply_reason_length;
	private EditText et_sgq_apply_name;
	private EditText et_sgq_apply_discription;
	private EditText et_sgq_apply_reason;
	private LinearLayout ll_sgq_apply_regulation;

	/**
	 * Tracks whether the rules checkbox is ticked. clickCommit refuses to submit while it is
	 * false, and initRegulationSelect mirrors it in the icon.
	 */
	private boolean is_regulation_select;

	@Override
	protected int getActivityLayout() {
		return R.layout.sgk_sgq_apply_circle;
	}

	@Override
	protected void onInitView() {
		// Every view field is assigned here; onInitData and onSetLinstener dereference these
		// fields, so they depend on this lookup having run.
		text_layout_common_top_title = (TextView) findViewById(R.id.text_layout_common_top_title);
		fl_sgq_cate_icon = (FrameLayout) findViewById(R.id.fl_sgq_cate_icon);
		iv_sgq_cate_icon = (ImageView) findViewById(R.id.iv_sgq_cate_icon);
		iv_sgq_cate_icon_frame = (ImageView) findViewById(R.id.iv_sgq_cate_icon_frame);
		tv_sgq_cate_name = (TextView) findViewById(R.id.tv_sgq_cate_name);
		img_sgq_apply_back = (ImageView) findViewById(R.id.img_sgq_apply_back);
		tv_sgq_apply_commit = (TextView) findViewById(R.id.tv_sgq_apply_commit);
		tv_sgq_apply_regulation = (TextView) findViewById(R.id.tv_sgq_apply_regulation);
		img_sgq_apply_regulation_select = (ImageView) findViewById(R.id.img_sgq_apply_regulation_select);
		tv_sgq_apply_name_length = (TextView) findViewById(R.id.tv_sgq_apply_name_length);
		tv_sgq_apply_discription_length = (TextView) findViewById(R.id.tv_sgq_apply_discription_length);
		tv_sgq_apply_reason_length = (TextView) findViewById(R.id.tv_sgq_apply_reason_length);
		et_sgq_apply_name = (EditText) findViewById(R.id.et_sgq_apply_name);
		et_sgq_apply_discription = (EditText) findViewById(R.id.et_sgq_apply_discription);
		et_sgq_apply_reason = (EditText) findViewById(R.id.et_sgq_apply_reason);
		ll_sgq_apply_regulation = (LinearLayout) findViewById(R.id.ll_sgq_apply_regulation);
	}

	@Override
	protected void onInitData() {
		text_layout_common_top_title.setText("申请圈子");

		// The checkbox starts unticked, and the icon is drawn to match before any click.
		is_regulation_select = false;
		initRegulationSelect();
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		// Taps on these views, and on the two rules views below, go to this activity's onClick.
		fl_sgq_cate_icon.setOnClickListener(this);
		tv_sgq_apply_commit.setOnClickListener(this);
		img_sgq_apply_back.setOnClickListener(this);
		et_sgq_apply_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Shows the current length against 5; for example, three typed characters display
				// "3/5". The watcher only reports the count and does not limit input.
				tv_sgq_apply_name_length.setText(edit.length() + "/5");
			}
		});
		et_sgq_apply_discription.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Same counter for the description, against 40.
				tv_sgq_apply_discription_length.setText(edit.length() + "/40");
			}
		});
		et_sgq_apply_reason.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Same counter for the reason, against 500.
				tv_sgq_apply_reason_length.setText(edit.length() + "/500");
			}
		});
		tv_sgq_apply_regulation.setOnClickListener(this);
		img_sgq_apply_regulation_select.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_sgq_cate_icon:
			// Closes the soft keyboard for this view before the picture chooser appears.
			InputManagerUtil.collapseSoftInputMethod(mContext, v);
			showGetPicPop();
			break;
		case R.id.img_sgq_apply_regulation_select:
			// Toggles the flag, then redraws the checkbox icon so the icon and the flag stay in
			// step.
			is_regulation_select = !is_regulation_select;
			initRegulationSelect();
			break;
		case R.id.tv_sgq_apply_regulation:
			// Opens the rules page in the in-app web view, with the given title.
			GoToOtherActivity.gotoWebView(this, RequestApi.SGQ_APPLYAPPLICATION, "申请圈子条例");
			break;
		case R.id.img_sgq_apply_back:
			finish();
			break;
		case R.id.tv_sgq_apply_commit:
			InputManagerUtil.collapseSoftInputMethod(mContext, v);
			clickCommit();
			break;
		}

	}

	/**
	 * Chooses the selected or unselected drawable from is_regulation_select. Call it after every
	 * change to the flag.
	 */
	private void initRegulationSelect() {
		if (is_regulation_select) {
			img_sgq_apply_regulation_select.setImageResource(R.drawable.sgk_sgq_apply_regulation_selected);
		} else {
			img_sgq_apply_regulation_select.setImageResource(R.drawable.sgk_sgq_apply_regulation_unselect);
		}
	}

	private void clickCommit() {
		// Each field is trimmed, so input made only of spaces counts as empty in the checks below.
		String sqg_name = et_sgq_apply_name.getText().toString().trim();
		String sqg_discription = et_sgq_apply_discription.getText().toString().trim();
		String sqg_reason = et_sgq_apply_reason.getText().toString().trim();

		// Checks run in a fixed order, and only the first failure shows a toast. For example, an
		// empty name together with no picture shows only the name message.
		if (TextUtils.isEmpty(sqg_name)) {
			ToastUtil.show(mContext, R.string.toast_sgq_apply_name_empty);
		} else if (TextUtils.isEmpty(sqg_discription)) {
			ToastUtil.show(mContext, R.string.toast_sgq_apply_discription_empty);
		} else if (TextUtils.isEmpty(sqg_reason)) {
			ToastUtil.show(mContext, R.string.toast_sgq_apply_reason_empty);
		} else if (inputFile == null) {
			ToastUtil.show(mContext, R.string.toast_sgq_apply_pic_empty);
		} else if (!is_regulation_select) {
			ToastUtil.show(mContext, R.string.toast_sgq_apply_regulation_select);
		} else {
			// The request carries the form fields circle_name, description and reason, plus the
			// picked image under "file".
			RequestParams params = new RequestParams();
			params.put("circle_name", sqg_name);
			params.put("description", sqg_discription);
			params.put("reason", sqg_reason);

			try {
				// If the picked file cannot be opened, the stack trace is printed and the method
				// returns without uploading or showing a toast.
				params.put("file", inputFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}

			uploadProfile(RequestApi.SGQ_APPLY_CIRCLE, params);

		}
	}

	@Override
	protected void onRegistReceiver() {
	}

	@Override
	protected void onUnRegistReceiver() {
	}

	@Override
	protected int getPicWidth() {
		// Width and height for the picked image come from integer resources shared with other
		// small images.
		return getResources().getInteger(R.integer.sgk_small_img_width);
	}

	@Override
	protected int getPicHeight() {
		return getResources().getInteger(R.integer.sgk_small_img_height);
	}

	@Override
	protected int getPicScale() {
		// A scale of 1 is passed back with the width and height above.
		return 1;
	}

	@Override
	protected void getPicBack() {
		// Runs only when a picture has been picked. The file is shown through the image loader as
		// a file URI, using the circle-icon display options.
		if (inputFile != null) {
			ImageLoadUtil.displayImage(mContext, "file:///" + inputFile.getAbsolutePath(), iv_sgq_cate_icon,
					ImageLoadUtil.getSgqCateOptions(), new SimpleImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							super.onLoadingCancelled(imageUri, view);

							// On cancel, both the frame and the icon revert to the upload
							// placeholder, so the screen again shows that no icon is loaded.
							iv_sgq_cate_icon_frame.setImageResource(R.drawable.sgk_sgq_apply_upload);
							iv_sgq_cate_icon.setImageResource(R.drawable.sgk_sgq_apply_upload);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);

							// Only the frame changes on success; the icon view keeps the image the
							// loader just displayed.
							iv_sgq_cate_icon_frame.setImageResource(R.drawable.sgk_sgq_cate_frame);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);

							// On failure, both views revert to the upload placeholder, as on
							// cancel.
							iv_sgq_cate_icon_frame.setImageResource(R.drawable.sgk_sgq_apply_upload);
							iv_sgq_cate_icon.setImageResource(R.drawable.sgk_sgq_apply_upload);
						}
					});
		}
	}

	@Override
	protected void afterUploadPic(String json) {
		// Closes the screen whatever the reply contains; the json string is not read.
		this.finish();
	}

}
