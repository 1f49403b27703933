/*
 * Binds a grid of circle categories for choosing where a post belongs, either while publishing or
 * while editing an existing post. Each cell shows the category icon inside a frame, its name, and
 * a selection mark drawn by SgqCateInfo.initSelectImg from the bean's is_select value and the
 * publish mode. An is_select of "3" marks a special cell that shows the apply icon instead of a
 * category picture. In edit mode, binding also changes the data: it forces category "1" to
 * selected.
 */
package com.seltaro.yundongker.sgq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.sgq.bean.SgqCateInfo;
import com.seltaro.yundongker.utils.ImageLoadUtil;

import java.util.ArrayList;

/**
 * 滚球圈发贴所属圈子列表适配器
 * 
 */
public class AdapterActSgqInitCate extends BaseAdapter {
	private Context context = null;
	private ArrayList<SgqCateInfo> mDataList = null;
	/**
	 * False means edit mode, in which category "1" is locked as selected and shown with greyed
	 * text.
	 */
	private boolean isPublish;

	public AdapterActSgqInitCate(Context c) {
		this(c, null, false);
	}

	public AdapterActSgqInitCate(Context c, ArrayList<SgqCateInfo> list,
			boolean isPublish) {
		this.context = c;
		this.mDataList = list;
		this.isPublish = isPublish;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sgk_sgq_init_cate_grid_item, null);
			mHolder.fl_sgq_cate_icon = (FrameLayout) convertView
					.findViewById(R.id.fl_sgq_cate_icon);
			mHolder.iv_sgq_cate_icon = (ImageView) convertView
					.findViewById(R.id.iv_sgq_cate_icon);
			mHolder.iv_sgq_cate_icon_frame = (ImageView) convertView
					.findViewById(R.id.iv_sgq_cate_icon_frame);
			mHolder.iv_sgq_cate_select = (ImageView) convertView
					.findViewById(R.id.iv_sgq_cate_select);
			mHolder.tv_sgq_cate_name = (TextView) convertView
					.findViewById(R.id.tv_sgq_cate_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Setting is_select on the bean writes back into the caller's list, so category "1" stays
		// selected after every bind, whatever was tapped.
		SgqCateInfo cate = mDataList.get(position);
		if (!isPublish) {
			// 编辑所属滚球圈状态
			if ("1".equals(cate.getCate_id())) {
				// 对于全部滚球圈选项一直处于选中状态
				cate.setIs_select("1");
				mHolder.tv_sgq_cate_name.setTextColor(Color
						.parseColor("#c3b8b8"));
			} else {
				mHolder.tv_sgq_cate_name.setTextColor(Color
						.parseColor("#505050"));
			}
		}
		// The selection mark is drawn after the edit-mode override, so category "1" always shows
		// as selected.
		SgqCateInfo.initSelectImg(mHolder.iv_sgq_cate_select,
				cate.getIs_select(), isPublish);

		if (TextUtils.isEmpty(cate.getCate_name())) {
			// 滚球圈名称为空
			mHolder.tv_sgq_cate_name.setVisibility(View.INVISIBLE);
		} else {
			// 不为空则显示
			mHolder.tv_sgq_cate_name.setVisibility(View.VISIBLE);
			mHolder.tv_sgq_cate_name.setText(cate.getCate_name());
		}
		// A "3" cell skips the picture load and frame and always shows the apply drawable.
		if ("3".equals(cate.getIs_select())) {
			// 点击添加滚球圈VIEW
			mHolder.fl_sgq_cate_icon.setVisibility(View.VISIBLE);
			mHolder.iv_sgq_cate_icon.setImageResource(R.drawable.sgk_sgq_apply);
			// 隐藏滚球圈图标框
			mHolder.iv_sgq_cate_icon_frame.setVisibility(View.GONE);
		} else {
			mHolder.iv_sgq_cate_icon.setVisibility(View.VISIBLE);
			mHolder.iv_sgq_cate_icon_frame.setVisibility(View.VISIBLE);
			// 显示滚球圈图标框
			mHolder.iv_sgq_cate_icon_frame
					.setImageResource(R.drawable.sgk_sgq_cate_frame);
			// A category with no picture hides the whole icon area but keeps its space, so grid
			// cells stay aligned.
			if (TextUtils.isEmpty(cate.getCate_pic())) {
				// 滚球圈图标为空
				mHolder.fl_sgq_cate_icon.setVisibility(View.INVISIBLE);
			} else {
				// 不为空则显示
				mHolder.fl_sgq_cate_icon.setVisibility(View.VISIBLE);
				ImageLoadUtil.displayImage(context, cate.getCate_pic(),
						mHolder.iv_sgq_cate_icon,
						ImageLoadUtil.getSgqCateOptions());
			}
		}
		return convertView;
	}

	class ViewHolder {
		private FrameLayout fl_sgq_cate_icon;
		private ImageView iv_sgq_cate_icon;
		private ImageView iv_sgq_cate_icon_frame;
		private ImageView iv_sgq_cate_select;
		private TextView tv_sgq_cate_name;
	}
}
