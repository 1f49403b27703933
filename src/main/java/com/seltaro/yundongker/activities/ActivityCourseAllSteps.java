/*
 * Shows every step of a course in a grid and returns the tapped step's position to the caller. The
 * step list and an optional hex background color come in as intent extras. CourseAllStepAdapter
 * draws each step as either a picture with a caption or, if it has no picture, a text tile on that
 * background color. Tapping a step sets RESULT_OK with the position and finishes; the back button
 * finishes without a result.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.CourseStepInfo;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;
import com.seltaro.yundongker.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityCourseAllSteps extends BaseActivity {
	private GridView mGridView;
	private ImageView mImageBack;
	private List<CourseStepInfo> mSteps = new ArrayList<CourseStepInfo>();
	private CourseAllStepAdapter mAdapter;
	/**
	 * Hex color string without a leading '#'; it falls back to FFFFFF when the extra is missing or
	 * empty.
	 */
	private String step_color;

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_course_all_steps;
	}

	@Override
	protected void onInitView() {
		mGridView = (GridView) findViewById(R.id.gv_course_all_steps);
		mImageBack = (ImageView) findViewById(R.id.iv_course_all_steps_back);
	}

	@Override
	protected void onInitData() {
		Intent intent = getIntent();
		// The list extra must be present, because addAll throws a NullPointerException when given
		// null.
		mSteps.addAll((List<CourseStepInfo>) intent.getSerializableExtra("COURSE_DETAIL_STEPS_LIST"));
		step_color = intent.getStringExtra("COURSE_DETAIL_STEP_BG_COLOR");
		if (TextUtils.isEmpty(step_color)) {
			step_color = "FFFFFF";//白色
		}
		// The adapter reads mSteps directly, so the list is filled before the adapter is attached.
		mAdapter = new CourseAllStepAdapter();
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		mImageBack.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent intent = new Intent();
				// pos is the zero-based grid position, which is the same as the step's index in
				// mSteps.
				intent.putExtra("pos", pos);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_course_all_steps_back:
			// Finishing without setResult leaves the result at RESULT_CANCELED, so the caller can
			// tell a back press from a chosen step.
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

	public class CourseAllStepAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSteps.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mSteps.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CourseStepInfo courseStep = (CourseStepInfo) getItem(position);
			ViewHolder viewHolder;
			// A new row inflates its views once and stores them in a ViewHolder tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.nx_layout_coursemake_stepsort_item_mix, null);
				viewHolder.iv_step = (ImageView) convertView.findViewById(R.id.iv_step);
				viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				viewHolder.rl_mix = (RelativeLayout) convertView.findViewById(R.id.rl_mix);
				viewHolder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
				viewHolder.tv_stepDes = (TextView) convertView.findViewById(R.id.tv_step_des);
				viewHolder.tv_step = (TextView) convertView.findViewById(R.id.tv_step);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shown one-based; for example, position 0 is labelled 1.
			viewHolder.tv_index.setText("" + (position + 1));

			// The row layout has a delete button, which this read-only list always hides.
			viewHolder.iv_delete.setVisibility(View.GONE);

			// Both branches set the visibility of both views, because a recycled row may still
			// show the other kind of step.
			if (!TextUtils.isEmpty(courseStep.getPic())) {
				viewHolder.rl_mix.setVisibility(View.VISIBLE);
				viewHolder.tv_step.setVisibility(View.INVISIBLE);
				ImageLoadUtil.displayImage(mContext, courseStep.getPic(), viewHolder.iv_step, ImageLoadUtil
						.getEconomyViewOption(R.drawable.nx_bg_coursemake_step_pic_default_net));
				viewHolder.tv_stepDes.setText(courseStep.getContent() == null ? "" : courseStep.getContent());
			} else {
				viewHolder.rl_mix.setVisibility(View.INVISIBLE);
				viewHolder.tv_step.setVisibility(View.VISIBLE);
				// step_color is converted by hex2Int, with -1 passed as the fallback, and the
				// result becomes the text tile's background.
				ShowBgUtil.setTextBg(mContext, viewHolder.tv_step, TextUtil.hex2Int(step_color, -1));
				viewHolder.tv_step.setText(courseStep.getContent() == null ? "" : courseStep.getContent());
			}
			return convertView;
		}

		class ViewHolder {
			// 序号
			TextView tv_index;
			// 步骤文字图
			TextView tv_step;
			RelativeLayout rl_mix;
			// 步骤图
			ImageView iv_step;
			// 步骤描述
			TextView tv_stepDes;
			// 删除按钮
			ImageView iv_delete;
		}
	}
}
