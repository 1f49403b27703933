/*
 * Search screen with a keyword box, up to eight hot-tag labels filled from a cached server
 * request, and a list of past searches read from the local SearchHistory store. Every search path,
 * whether the search icon, a tag label or a history row, first records the keyword in
 * SearchHistory. It then opens ActivityTabSearchResult with the keyword in the "SEARSH_KEYWORD"
 * extra. The history list is rebuilt in onResume, so keywords saved before leaving show when the
 * user returns. mSearchHistory is shared by the adapter and the row click handler and holds a
 * title row at index 0.
 */
package com.seltaro.yundongker.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.SearchHistoryAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.SearchHistoryListTitle;
import com.seltaro.yundongker.beans.TagBean;
import com.seltaro.yundongker.beans.TagInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.db.dao.SearchHistory;
import com.seltaro.yundongker.db.dao.SearchHistoryData;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.ListViewEmptyUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.widgets.ClearEditText;

import java.util.ArrayList;

public class ActivitySearch extends BaseActivity {
	private TextView tv_search_tag_a;
	private TextView tv_search_tag_b;
	private TextView tv_search_tag_c;
	private TextView tv_search_tag_d;
	private TextView tv_search_tag_e;
	private TextView tv_search_tag_f;
	private TextView tv_search_tag_g;
	private TextView tv_search_tag_h;
	private ImageView iv_search;
	private PullToRefreshListView mListView;
	private ClearEditText et_recent_search;
	/**
	 * Created over mSearchHistory in onInitData; onResume refreshes it with notifyDataSetChanged.
	 */
	private SearchHistoryAdapter historyAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			onSearchClik();
			break;

		default:
			break;
		}
	}

	/**
	 * Icon path: trims the keyword and rejects an empty result with a toast. Unlike toSearch, it
	 * also hides the soft keyboard. Example: "  run " is searched and saved as "run", while "   "
	 * stops at the toast.
	 */
	private void onSearchClik() {
		String searchKeyword = et_recent_search.getText().toString().trim();
		
		if (TextUtils.isEmpty(searchKeyword)) {
			ToastUtil.show(mContext, R.string.text_serach_keyword_null);
			return;
		}
		saveSearchHistory(searchKeyword);
		InputManagerUtil.collapseSoftInputMethod(mContext, et_recent_search);
		Intent searchIntent = new Intent(this, ActivityTabSearchResult.class);
		searchIntent.putExtra("SEARSH_KEYWORD", searchKeyword);
		ActivityHandover.startActivity(this, searchIntent);
	}

	@Override
	protected int getActivityLayout() {

		return R.layout.nx_search;
	}

	@Override
	protected void onInitView() {

		tv_search_tag_a = (TextView) findViewById(R.id.tv_search_tag_a);
		tv_search_tag_b = (TextView) findViewById(R.id.tv_search_tag_b);
		tv_search_tag_c = (TextView) findViewById(R.id.tv_search_tag_c);
		tv_search_tag_d = (TextView) findViewById(R.id.tv_search_tag_d);
		tv_search_tag_e = (TextView) findViewById(R.id.tv_search_tag_e);
		tv_search_tag_f = (TextView) findViewById(R.id.tv_search_tag_f);
		tv_search_tag_g = (TextView) findViewById(R.id.tv_search_tag_g);
		tv_search_tag_h = (TextView) findViewById(R.id.tv_search_tag_h);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_search);
		et_recent_search = (ClearEditText) findViewById(R.id.et_recent_search);
		// Gives the inner ListView an empty view carrying the no-history text, shown while the
		// list has no rows.
		ListViewEmptyUtil.setListEmptyView(mContext, mListView.getRefreshableView(), R.string.text_serach_history_null, true);
	}

	/**
	 * Fills labels a to h from the first eight entries in order, and any further entries are
	 * ignored. Labels without an entry keep their layout text and get no click listener. Example:
	 * a list of 3 tags fills a, b and c only. Each listener reads from the list it captured, so a
	 * later call installs listeners over the new data.
	 */
	private void setHeaderView(final ArrayList<TagInfo> data) {
		int size = data.size();
		if (size > 0) {
			tv_search_tag_a.setText(data.get(0).getTag_name());
			tv_search_tag_a.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearch(data.get(0).getTag_name());
				}
			});
		}
		if (size > 1) {
			tv_search_tag_b.setText(data.get(1).getTag_name());
			tv_search_tag_b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearch(data.get(1).getTag_name());
				}
			});
		}
		if (size > 2) {
			tv_search_tag_c.setText(data.get(2).getTag_name());
			tv_search_tag_c.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearch(data.get(2).getTag_name());
				}
			});
		}
		if (size > 3) {
			tv_search_tag_d.setText(data.get(3).getTag_name());
			tv_search_tag_d.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearch(data.get(3).getTag_name());
				}
			});
		}
		if (size > 4) {
			tv_search_tag_e.setText(data.get(4).getTag_name());
			tv_search_tag_e.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearch(data.get(4).getTag_name());
				}
			});
		}
		if (size > 5) {
			tv_search_tag_f.setText(data.get(5).getTag_name());
			tv_search_tag_f.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearch(data.get(5).getTag_name());
				}
			});
		}
		if (size > 6) {
			tv_search_tag_g.setText(data.get(6).getTag_name());
			tv_search_tag_g.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearch(data.get(6).getTag_name());
				}
			});
		}
		if (size > 7) {
			tv_search_tag_h.setText(data.get(7).getTag_name());
			tv_search_tag_h.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearch(data.get(7).getTag_name());
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads history on every resume, newest first by update_time. The list is rebuilt only
		// when the store returns rows; otherwise its previous contents stay as they are.
		SearchHistory sh = new SearchHistory(this);
		ArrayList<SearchHistoryData> history = sh.query(null, null, null, null, "update_time desc");
		if (history != null && history.size() > 0) {
			mSearchHistory.clear();
			// The title row with two captions goes at index 0, ahead of the entries; the item
			// click handler depends on this order.
			mSearchHistory.add(new SearchHistoryListTitle("\u6700\u8fd1\u641c\u7d22", "\u6e05\u9664\u641c\u7d22\u5386\u53f2"));
			mSearchHistory.addAll(history);
			historyAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onInitData() {
		// The adapter is given mSearchHistory, which onResume refills in place rather than
		// replacing, so notifyDataSetChanged is enough to refresh it.
		historyAdapter = new SearchHistoryAdapter(mContext, mSearchHistory);
		mListView.getRefreshableView().setAdapter(historyAdapter);
		// Pull-to-refresh is turned off, so the widget acts as a plain list here.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		getSearchTagData(RequestApi.API_GET_SEARCH_HOT_TAG);
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		iv_search.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				// pos - 1 turns a click position into an index in mSearchHistory. Position 1 maps
				// to the title row at index 0 and is skipped by pos > 1, and position 2 maps to
				// index 1, the newest keyword. The instanceof test keeps any non-history row from
				// starting a search.
				if (pos > 1) {
					BaseJsonBean sh = mSearchHistory.get(pos - 1);
					if (sh != null && sh instanceof SearchHistoryData) {
						String key = ((SearchHistoryData) sh).keyword;
						toSearch(key);
					}
				}
			}
		});
	}

	/**
	 * Tag and history path: no trimming, no empty check and no keyboard collapse, since the
	 * keyword comes from data rather than typing.
	 */
	private void toSearch(String key) {
		saveSearchHistory(key);
		Intent searchIntent = new Intent(this, ActivityTabSearchResult.class);
		searchIntent.putExtra("SEARSH_KEYWORD", key);
		ActivityHandover.startActivity(this, searchIntent);
	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	/**
	 * Rows for the history list: one SearchHistoryListTitle followed by SearchHistoryData entries.
	 * It is initialised at construction, so it exists before onInitData hands it to the adapter.
	 */
	ArrayList<BaseJsonBean> mSearchHistory = new ArrayList<BaseJsonBean>();

	/**
	 * Reads every stored entry. It then calls update when an equal SearchHistoryData is already
	 * stored, judged by that class's equals, and add otherwise. The local list shadows the field,
	 * so the on-screen list is not changed here; the new keyword appears after the next onResume.
	 */
	private void saveSearchHistory(String mSearchKeyword) {
		SearchHistory sh = new SearchHistory(this);
		ArrayList<SearchHistoryData> mSearchHistory = sh.query(null, null, null, null, null);
		SearchHistoryData data = new SearchHistoryData(mSearchKeyword);
		if (mSearchHistory.contains(data)) {
			sh.update(data);
		} else {
			sh.add(data);
			mSearchHistory.add(data);
		}

	}

	/**
	 * Loads hot tags through LoadDataLogic. Cached, stale-cached and network responses all go to
	 * onSearchTagDataResult, so each delivered body is handled the same way. A failure shows its
	 * reason as a toast.
	 */
	private void getSearchTagData(String url) {
		LoadDataRequest request = getAsyncRequest(mContext, url, HttpType.GET, null, new LoadDataCallBack() {
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				onSearchTagDataResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				onSearchTagDataResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				onSearchTagDataResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext, reason);
			}
		});
		request.needSave2DB = true;
		// cache for half an hour
		request.cacheTime = 1800000L;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Only a non-empty body that parses to a TagBean with status 1 updates the labels; every other
	 * body is dropped without a message.
	 */
	private void onSearchTagDataResult(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			TagBean tb = JsonParseUtil.getBean(responseBody, TagBean.class);
			if (tb != null) {
				switch (tb.getStatus()) {
				case 1:
					setHeaderView(tb.getData());
					break;
				default:
					break;
				}
			}
		}
	}

}
