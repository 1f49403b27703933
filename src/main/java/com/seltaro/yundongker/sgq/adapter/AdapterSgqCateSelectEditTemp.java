/*
 * Draws the same category-grid cells as the dynamic-grid adapter, but on a plain BaseAdapter that
 * reads the item list directly and pairs with DraggableGridView. The constructor keeps the
 * caller's list by reference, so the grid reflects later changes to it once the adapter is
 * notified. With lastIsAdd, the first name is drawn in a fixed parsed colour and an add-category
 * cell follows the items, up to 24 cells.
 */
package com.seltaro.yundongker.sgq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.sgq.bean.SgqCateInfo;
import com.seltaro.yundongker.widgets.DraggableGridView;

import java.util.ArrayList;

public class AdapterSgqCateSelectEditTemp extends BaseAdapter {

	protected final String PREFIX_PATH = "file://";
	private Context context;
	private LayoutInflater layoutInflater;
	private boolean lastIsAdd;// 是否显示添加按钮
	private ArrayList<SgqCateInfo> items;

	private DraggableGridView mGrid;

	public AdapterSgqCateSelectEditTemp(Context context, ArrayList<SgqCateInfo> items, int columnCount, DraggableGridView mGrid, boolean lastIsAdd) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.mGrid = mGrid;
		this.lastIsAdd = lastIsAdd;
		this.items = items;
	}

	@Override
	public int getCount() {
		// Up to 23 items get one extra add slot (10 items give 11 cells); from 24 items on, the
		// count stays at 24, which hides every item past the 24th.
		return lastIsAdd ? (items.size() > 23 ? 24 : items.size() + 1)
				: items.size();
	}

	@Override
	public Object getItem(int position) {
		// getView only calls this for positions that hold a real item; the add slot at position
		// items.size() has no entry in the list.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items move.
		return position;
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

		if (lastIsAdd) {
			if (position == 0) {
				viewHolder.tv_index.setTextColor(Color.parseColor("#c3b8b8"));
			} else {
				viewHolder.tv_index.setTextColor(context.getResources().getColor(R.color.ydq_black_text_color));
			}
		} else {
			viewHolder.tv_index.setTextColor(context.getResources().getColor(R.color.ydq_black_text_color));
		}

		// When more than 23 items exist, the last cell (position 23) is the 24th item; otherwise
		// it is the add cell and only tv_add_cate is shown.
		if (lastIsAdd) {
			if (position == getCount() - 1) {
				if (items.size() > 23) {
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
