/*
 * Shows recent search keywords in one list mixed with title rows; each row's kind comes from the
 * element's class, so title entries must be SearchHistoryListTitle and all others
 * SearchHistoryData. A title row's clear link deletes the stored history through SearchHistory,
 * empties the list held here and redraws, which leaves the list with zero rows.
 */
package com.seltaro.yundongker.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.SearchHistoryListTitle;
import com.seltaro.yundongker.db.dao.SearchHistory;
import com.seltaro.yundongker.db.dao.SearchHistoryData;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {

	private static final int TYPE_HISTORY_TEXT = 0;
	private static final int TYPE_HISTORY_TEXT_TITLE = 1;
	private Context mContext;
	/**
	 * The caller's list object is kept, not copied, so clearing it from the title row also empties
	 * the caller's list.
	 */
	private ArrayList<BaseJsonBean> mSearchHistory;
	
	public SearchHistoryAdapter(Context mContext, ArrayList<BaseJsonBean> mSearchHistory) {
		this.mContext = mContext;
		this.mSearchHistory = mSearchHistory;
	}

	@Override
	public int getCount() {
		return mSearchHistory == null ? 0 : mSearchHistory.size();
	}

	@Override
	public int getItemViewType(int position) {
		BaseJsonBean bjb = mSearchHistory.get(position);
		// The literals match TYPE_HISTORY_TEXT_TITLE (1) and TYPE_HISTORY_TEXT (0).
		return bjb instanceof SearchHistoryListTitle?1:0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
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
		if(getItemViewType(position) == TYPE_HISTORY_TEXT_TITLE){
			if (null == convertView) {
				// Title rows keep no holder, so their two text views are looked up on every bind.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.nx_search_list_item_title, null);
			}
			final TextView tv_recent_search = (TextView) convertView.findViewById(R.id.tv_recent_search);
			TextView tv_clear_search_history = (TextView) convertView.findViewById(R.id.tv_clear_search_history);
			
			SearchHistoryListTitle shlt = (SearchHistoryListTitle) mSearchHistory.get(position);
			// Wrapping the text in u tags and passing it through Html.fromHtml shows it
			// underlined.
			tv_clear_search_history.setText(Html.fromHtml("<u>" + shlt.getText_right() + "</u>"));
			tv_clear_search_history.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stored history is deleted first, then the in-memory list is cleared, then
					// notifyDataSetChanged makes getCount return 0 so the rows disappear.
					SearchHistory sh = new SearchHistory(mContext);
					sh.delete();
					SearchHistoryAdapter.this.mSearchHistory.clear();
					SearchHistoryAdapter.this.notifyDataSetChanged();
				}
			});
				
		}else{
			ViewHolder holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.nx_search_list_item, null);
				holder = new ViewHolder();
				holder.history_text = (TextView) convertView.findViewById(R.id.tv_search_history);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Any element that is not a title is cast here, so another bean type in the list would
			// throw ClassCastException.
			SearchHistoryData shd = (SearchHistoryData) mSearchHistory.get(position);
			holder.history_text.setText(shd.keyword);
		}
		
		return convertView;
	}
	/**
	 * Caches the keyword text view on a recycled keyword row so findViewById runs only when the
	 * row is first inflated.
	 */
	class ViewHolder {
		TextView history_text;
	}

}
