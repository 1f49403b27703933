/*
 * Feeds a draggable category grid with SgqCateInfo names, and can append an add-category cell
 * after the items. The constructor hands the list and column count to BaseDynamicGridAdapter,
 * which supplies getItems and getItem. This class only decides the cell count, the text colours
 * and which of the two child views each cell shows. When lastIsAdd is set, the first cell's name
 * is drawn in the highlight blue and the grid holds at most 24 cells.
 */
package com.seltaro.yundongker.sgq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.sgq.bean.SgqCateInfo;
import com.seltaro.yundongker.widgets.draggridview.BaseDynamicGridAdapter;
import com.seltaro.yundongker.widgets.draggridview.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类选择带可编辑
 */
public class AdapterSgqCateSelectEdit extends BaseDynamicGridAdapter {

	protected final String PREFIX_PATH = "file://";
	private Context context;
	private LayoutInflater layoutInflater;
	private boolean lastIsAdd;// 是否显示添加按钮
	private ArrayList<SgqCateInfo> items;

	private DynamicGridView mGrid;

	public AdapterSgqCateSelectEdit(Context context, ArrayList<SgqCateInfo> items, int columnCount, DynamicGridView mGrid, boolean lastIsAdd) {
		super(context, items, columnCount);
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.mGrid = mGrid;
		this.lastIsAdd = lastIsAdd;
		this.items = items;
	}

	@Override
	public int getCount() {
		// With lastIsAdd, one slot is added for the add cell and the total is capped at 24: 5
		// items give 6 cells, 23 give 24, and 24 or more give 24 with no add cell. Without it the
		// count is the item count.
		return lastIsAdd ? (super.getCount() > 23 ? 24 : super.getCount() + 1)
				: super.getCount();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.sgk_sgq_cate_select_edit_grid_item, null);
			viewHolder.tv_add_cate = (LinearLayout) convertView.findViewById(R.id.tv_add_cate);
			viewHolder.tv_index = (TextView) convertView.findViewById(R.id.tv_cate_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Colour and visibility are set on every bind because cells are recycled; skipping a
		// branch would leave a reused cell with another position's blue text or hidden name.
		if (lastIsAdd) {
			if (position == 0) {
				viewHolder.tv_index.setTextColor(context.getResources().getColor(R.color.ydk_ydq_select_circle_blue));
			} else {
				viewHolder.tv_index.setTextColor(context.getResources().getColor(R.color.ydq_black_text_color));
			}
		} else {
			viewHolder.tv_index.setTextColor(context.getResources().getColor(R.color.ydq_black_text_color));
		}

		if (lastIsAdd) {
			if (position == getCount() - 1) {
				// With more than 23 items there is no add slot, so the last cell shows a real
				// item.
				if (getItems().size() > 23) {
					viewHolder.tv_add_cate.setVisibility(View.GONE);
					viewHolder.tv_index.setVisibility(View.VISIBLE);
					SgqCateInfo sci = (SgqCateInfo) getItem(position);
					viewHolder.tv_index.setText(sci.getCate_name());
				} else {
					viewHolder.tv_index.setVisibility(View.GONE);
					viewHolder.tv_add_cate.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.tv_add_cate.setVisibility(View.GONE);
				viewHolder.tv_index.setVisibility(View.VISIBLE);
				SgqCateInfo sci = (SgqCateInfo) getItem(position);
				viewHolder.tv_index.setText(sci.getCate_name());
			}
		} else {
			viewHolder.tv_add_cate.setVisibility(View.GONE);
			viewHolder.tv_index.setVisibility(View.VISIBLE);
			SgqCateInfo sci = (SgqCateInfo) getItem(position);
			viewHolder.tv_index.setText(sci.getCate_name());
		}
		return convertView;
	}

	public void notifyDataSetChanged(List<?> items) {
		this.set(items);
	}

	class ViewHolder {
		LinearLayout tv_add_cate;
		TextView  tv_index;
	}

	private OnStepEditListener onStepEditListener;

	public void setOnStepEditListener(OnStepEditListener onStepEditListener) {
		this.onStepEditListener = onStepEditListener;
	}

	public interface OnStepEditListener {
		public void onStepDelete(int step);
	}
}
