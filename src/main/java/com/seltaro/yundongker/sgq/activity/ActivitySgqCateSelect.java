/*
 * Lets the user edit which circles they follow, using two grids: selected circles and circles that
 * are not selected. onInitData fills the shared selectedList and unselectList on a worker thread
 * from the local database. It then signals mHandler, which either redraws the grids or, when
 * nothing is selected, fetches the lists from the server. Taps move items between the two lists, a
 * drag in the selected grid reorders it, and the selected grid is capped at 24 entries. The finish
 * button posts the selected ids. On success, it hands both lists to SgqCateSynSaveService and
 * returns the selected list as the activity result.
 */
package com.seltaro.yundongker.sgq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.sgq.adapter.AdapterSgqCateSelectEdit;
import com.seltaro.yundongker.sgq.bean.SgqCateBean;
import com.seltaro.yundongker.sgq.bean.SgqCateInfo;
import com.seltaro.yundongker.sgq.bean.SgqUserCateBean;
import com.seltaro.yundongker.sgq.bean.SgqUserCateInfo;
import com.seltaro.yundongker.sgq.db.SqgDBOperations;
import com.seltaro.yundongker.sgq.services.SgqCateSynSaveService;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.widgets.LoadingView;
import com.seltaro.yundongker.widgets.draggridview.DynamicGridView;

import java.util.ArrayList;

/**
 * @ClassName: ActivitySgqCateSelect
 * @Description: 圈子编辑页面
 */
public class ActivitySgqCateSelect extends BaseActivity {
	private static final String TAG = "ActivitySgqCateSelect";
	private TextView top_title;
	private LoadingView view_loading;
	/**
	 * 已选中圈子列表显示
	 */
	private DynamicGridView grid_selected;
	/**
	 * 未选中圈子列表显示
	 */
	private DynamicGridView grid_unselect;
	/**
	 * 完成，提交选中的圈子，并退出页面
	 */
	private TextView tv_sgq_select_cate_commit;
	/**
	 * Shared by both grids, the worker thread, the handler and the server callbacks; item clicks
	 * index these lists by grid position, so their order must match what the adapters show.
	 */
	private ArrayList<SgqCateInfo> selectedList = new ArrayList<SgqCateInfo>();
	private ArrayList<SgqCateInfo> unselectList = new ArrayList<SgqCateInfo>();
	private SqgDBOperations sgqDb;
	private AdapterSgqCateSelectEdit selectedAdapter;
	private AdapterSgqCateSelectEdit unselectAdapter;
	/**
	 * Last pixel heights computed by resetGridHeight for the two grids.
	 */
	private int selectedGridHeight;
	private int unselectGridHeight;

	@Override
	protected int getActivityLayout() {
		return R.layout.sgk_sgq_cate_select_edit_pop;
	}

	@Override
	protected void onInitView() {
		top_title = (TextView) findViewById(R.id.text_layout_common_top_title);
		top_title.setText("编辑圈子");
		view_loading = (LoadingView) findViewById(R.id.view_loading);
		// A retry runs the whole load again, database first, then server if nothing is selected.
		view_loading.setOnInitLoadRetry(new LoadingView.OnInitLoadRetry() {
			@Override
			public void onInitLoadRetry() {
				onInitData();
			}
		});
		// An empty listener still makes the loading view clickable, so taps on it are consumed
		// instead of reaching the grids behind it.
		view_loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tv_sgq_select_cate_commit = (TextView) findViewById(R.id.tv_sgq_select_cate_commit);

		// 初始化已选中和未选中两个网格显示
		grid_selected = (DynamicGridView) findViewById(R.id.grid_sgq_selected);
		grid_unselect = (DynamicGridView) findViewById(R.id.grid_sgq_unselect);

		// Both adapters show four columns and are built over the shared lists; the boolean tells
		// the selected grid's adapter apart from the unselected one.
		selectedAdapter = new AdapterSgqCateSelectEdit(mContext, selectedList,
				4, grid_selected, true);
		unselectAdapter = new AdapterSgqCateSelectEdit(mContext, unselectList,
				4, grid_unselect, false);

		grid_selected.setAdapter(selectedAdapter);
		grid_unselect.setAdapter(unselectAdapter);

		// Sizes the grids from the still-empty lists: one row for the add cell in the selected
		// grid.
		resetGridHeight(mContext);
	}

	@Override
	protected void onInitData() {
		view_loading.setVisibility(View.VISIBLE);
		view_loading.onInitLoading();

		// 初始化数据库操作类
		sgqDb = new SqgDBOperations(mContext);

		// This runs on the main thread before the worker starts, so the worker alone touches the
		// lists until its message. It mainly hides the loading view early, and the handler redraws
		// once data arrives.
		updateGrid(selectedList, unselectList);

		// 开启后台线程，加载本地数据库，无数据时从服务端获取
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<SgqCateInfo> sgqCates = new ArrayList<SgqCateInfo>();
				// The lists are filled on this worker thread; a retry from the loading view adds to
				// them again without clearing, so entries can be duplicated.
				selectedList.addAll(sgqDb.querySelectedCates());
				unselectList.addAll(sgqDb.queryUnselectedCates());

				// A non-empty selection means the user already has local data; otherwise the
				// server is asked for both lists.
				if (selectedList != null && selectedList.size() > 0) {
					mHandler.sendEmptyMessage(GET_CATE_FROM_DB);
				} else {
					mHandler.sendEmptyMessage(GET_CATE_FROM_NET);
				}
			}
		}).start();
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		// 对完成按钮添加点击事件
		tv_sgq_select_cate_commit.setOnClickListener(this);

		// 对已选中的圈子列表添加点击、长按事件
		grid_selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap while dragging only ends edit mode. Otherwise, while fewer than 24 items
				// are shown, the last cell is the extra add cell counted in resetGridHeight and
				// opens ActivitySgqApply. Any other position except 0 moves that item out of the
				// selection, so the first selected circle can't be removed by tapping.
				if (grid_selected.isEditMode()) {
					grid_selected.stopEditMode();
				} else if (selectedAdapter.getItems().size() < 24
						&& position == selectedAdapter.getCount() - 1) {
					Intent intent = new Intent(
							ActivitySgqCateSelect.this,
							com.seltaro.yundongker.sgq.activity.ActivitySgqApply.class);
					ActivityHandover.startActivity(
							ActivitySgqCateSelect.this, intent);
				} else if (position != 0) {
					clickItem(mContext, true, position, selectedList,
							unselectList);
				}
			}
		});

		grid_selected.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returns false, so the long press is not reported as consumed.
				grid_selected.startEditMode();
				return false;
			}

		});

		grid_selected.setOnDropListener(new DynamicGridView.OnDropListener() {

			@Override
			public void onActionDrop() {
				grid_selected.stopEditMode();
				// Copies the adapter's order after a drag back into selectedList, so later taps,
				// which index selectedList by position, remove the item the user sees at that
				// spot.
				selectedList.clear();
				selectedList.addAll(selectedAdapter.getItems());
				updateGrid(selectedList, unselectList);
			}

		});

		// 对未选中的圈子列表添加点击事件
		grid_unselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (grid_unselect.isEditMode()) {
					grid_unselect.stopEditMode();
				} else if (selectedList == null
						|| selectedList.size() >= 24) {
					ToastUtil.show(mContext,
							"最多只能添加24个圈子");
				} else {
					clickItem(mContext, false, position, unselectList,
							selectedList);
				}
			}
		});
	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	@Override
	public void onClick(View v) {
		// Only the finish button is handled; other ids are ignored.
		switch (v.getId()) {

		case R.id.tv_sgq_select_cate_commit:
			onClickCateFinish();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a GET with no parameters for the user's selected and unselected circles. All three
	 * success callbacks share one result handler, and a failure shows the retry state of the
	 * loading view.
	 */
	private void getSgqCateData(String url) {
		final LoadDataRequest request = getAsyncRequest(
				ActivitySgqCateSelect.this, url, HttpType.GET, null,
				new LoadDataCallBack() {
					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG,
								"onDataFromDBNotRefresh --   " + responseBody);
						onSgqCateDataResult(responseBody);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG,
								"onDataFromDBNeedRefresh --   " + responseBody);
						onSgqCateDataResult(responseBody);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG,
								"onDataFromNetSuccess --   " + responseBody);
						onSgqCateDataResult(responseBody);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						LogUtil.e(TAG, "onDataError --   " + reason);
						ToastUtil.show(mContext, reason);
						view_loading.setVisibility(View.VISIBLE);
						view_loading.onInitLoadFail();
					}
				});

		// These request flags are set before loadData so the call is made with them applied.
		request.needSave2DB = false;
		request.loadFromNet = true;
		request.cacheTime = 0;
		LoadDataLogic.getInstance(ActivitySgqCateSelect.this).loadData(request);
	}

	/**
	 * Status 1 replaces both lists with the server's inCircle and unCircle, saves them through the
	 * service with save type 2, and redraws. Status -1 opens login, and any other status shows the
	 * failure view with the server's message. An empty body or unparsable JSON also shows the
	 * failure view. If status is 1 but data is null, the loading view is hidden and the lists stay
	 * as they were.
	 */
	private void onSgqCateDataResult(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			// 将返回值转换为对象
			SgqUserCateBean bean = JsonParseUtil.parseBean(responseBody,
					SgqUserCateBean.class);
			if (bean != null) {
				if (bean.getStatus() == 1) {
					view_loading.setVisibility(View.GONE);
					SgqUserCateInfo suci = bean.getData();
					if (suci != null) {
						// Clearing first keeps entries loaded earlier from the database from being
						// merged with the server's lists.
						selectedList.clear();
						unselectList.clear();
						if (suci.getInCircle() != null) {
							selectedList.addAll(suci.getInCircle());
						}
						if (suci.getUnCircle() != null) {
							unselectList.addAll(suci.getUnCircle());
						}
						Intent intentCateSgq = new Intent(mContext,
								SgqCateSynSaveService.class);
						intentCateSgq.putExtra(
								"cate_save_type",
								2);
						intentCateSgq.putExtra("select_cates",
								(ArrayList<SgqCateInfo>) selectedList);
						intentCateSgq.putExtra("unselect_cates",
								(ArrayList<SgqCateInfo>) unselectList);
						mContext.startService(intentCateSgq);

						updateGrid(selectedList, unselectList);
					}
				} else if (bean.getStatus() == -1) {
					// 打开登录页面
					GoToOtherActivity.goToLogin(this);
				} else {
					// 显示错误信息
					view_loading.setVisibility(View.VISIBLE);
					view_loading.onInitLoadFail();
					ToastUtil.show(mContext, bean.getInfo());
				}
			} else {
				// 显示解析出错信息
				view_loading.setVisibility(View.VISIBLE);
				view_loading.onInitLoadFail();
				ToastUtil.show(mContext,
						mContext.getString(R.string.http_rsp_parse_error));
			}
		} else {
			// 显示返回值为空信息
			view_loading.setVisibility(View.VISIBLE);
			view_loading.onInitLoadFail();
			ToastUtil.show(mContext,
					mContext.getString(R.string.http_rsp_is_null));
		}
	}

	/**
	 * 
	 * @Title: clickItem
	 * @Description: 点击操作
	 * @param isClickSelected
	 *            点击的一方是否为已选中的列表
	 * @param clickPosition
	 *            点击的位置
	 */
	private void clickItem(Context context, boolean isClickSelected,
			int clickPosition, ArrayList<SgqCateInfo> clickList,
			ArrayList<SgqCateInfo> otherList) {
		// Moves one item between the lists. Example: tapping position 2 in selected [A,B,C,D]
		// leaves [A,B,D] and puts C at the front of the unselected list. Moving the other way
		// appends the item to the end of the selection. The argument order of updateGrid is
		// swapped so the selected list always goes to the selected adapter.
		SgqCateInfo sci = clickList.get(clickPosition);
		if (isClickSelected) {
			otherList.add(0, sci);
		} else {
			otherList.add(sci);
		}
		clickList.remove(clickPosition);
		if (isClickSelected) {
			updateGrid(clickList, otherList);
		} else {
			updateGrid(otherList, clickList);
		}
		// Runs again after updateGrid, which has already recomputed the heights with the same
		// lists.
		resetGridHeight(context);
	}

	/**
	 * 更新列表显示
	 */
	private void updateGrid(ArrayList<SgqCateInfo> selectList,
			ArrayList<SgqCateInfo> unselectList) {
		// Hides the loading view and resizes the grids before handing the lists to the adapters.
		view_loading.setVisibility(View.GONE);
		resetGridHeight(mContext);
		selectedAdapter.set(selectList);
		unselectAdapter.set(unselectList);
	}

	private void onClickCateFinish() {
		ArrayList<String> selectedCateList = getSelectedCateIdList();
		// An empty selection is refused locally with a toast and nothing is sent.
		if (selectedCateList == null || selectedCateList.size() == 0) {
			ToastUtil.show(mContext,
					"请选择要关注的圈子");
		} else {
			RequestParams param = new RequestParams();
			// The ids go under the single key "circle" as a list.
			param.put("circle", selectedCateList);
			LogUtil.i(TAG, selectedCateList.toString());
			choiceCircleData(RequestApi.SGQ_CHOICE_CIRCLE, param);
		}

	}

	/**
	 * 
	 * @Title: choiceCircleData
	 * @Description: 提交选中的圈子至服务器
	 * @param url
	 * @param param 传入圈子id
	 */
	private void choiceCircleData(String url, RequestParams param) {
		LogUtil.i(TAG, url);
		final LoadDataRequest request = getAsyncRequest(
				ActivitySgqCateSelect.this, url, HttpType.POST, param,
				new LoadDataCallBack() {
					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG,
								"onDataFromDBNotRefresh --   " + responseBody);
						onChoiceCircleDataResult(responseBody);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG,
								"onDataFromDBNeedRefresh --   " + responseBody);
						onChoiceCircleDataResult(responseBody);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG,
								"onDataFromNetSuccess --   " + responseBody);
						onChoiceCircleDataResult(responseBody);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						LogUtil.e(TAG, "onDataError --   " + reason);
						ToastUtil.show(mContext, reason);
					}
				});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(ActivitySgqCateSelect.this).loadData(request);
	}

	/**
	 * Only status 1 saves and closes the page. For any parsed response, status 1 included, the
	 * server's info is shown as a toast, and an empty body shows nothing.
	 */
	private void onChoiceCircleDataResult(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			// 将返回值转换为对象
			SgqCateBean bean = JsonParseUtil.getBean(responseBody,
					SgqCateBean.class);
			if (bean != null) {
				if (bean.getStatus() == 1) {
					// 成功提交数据，存放选中圈子至本地数据库
					if (selectedList.size() > 0) {
						// When the last selected entry has is_select "3", it is dropped before the
						// lists are saved and returned.
						int count = selectedList.size();
						if ("3".equals(selectedList.get(count - 1).getIs_select())) {
							selectedList.remove(count - 1);
						}
					}
					Intent intentCateSgq = new Intent(mContext,
							SgqCateSynSaveService.class);
					intentCateSgq.putExtra(
							"cate_save_type",
							2);
					intentCateSgq.putExtra("select_cates",
							(ArrayList<SgqCateInfo>) selectedList);
					intentCateSgq.putExtra("unselect_cates",
							(ArrayList<SgqCateInfo>) unselectList);
					mContext.startService(intentCateSgq);

					// 返回选中的列表
					Intent intent3 = new Intent();
					// Hands the selected circles back to the caller through the result intent
					// before finish.
					intent3.putParcelableArrayListExtra("select_cates",
							selectedList);
					setResult(Activity.RESULT_OK, intent3);
					finish();
				}
				ToastUtil.show(mContext, bean.getInfo());
			}

		}

	}

	private ArrayList<String> getSelectedCateIdList() {
		ArrayList<String> selectesList = new ArrayList<String>();
		// selectedList takes the grid's current order as a copy, so it stays apart from the adapter's
		// own list.
		selectedList = new ArrayList<SgqCateInfo>(selectedAdapter.getItems());
		for (int i = 0; i < selectedList.size(); i++) {
			SgqCateInfo sci = selectedList.get(i);
			selectesList.add(sci.getCate_id());
		}
		return selectesList;
	}

	/**
	 * 设置初始高度 ps:在数据动态变化过后也允许调用此重新设置高度
	 * 
	 * @param context
	 *            上下文
	 */
	public void resetGridHeight(Context context) {
		int cateItemHeight = DensityUtil.dip2px(context,
				38.0F);// 每个GridView的item高度
		int cateItemVerticalSpacing = DensityUtil.dip2px(context,
				7.0F);// 每个item的垂直方向间隔
		int cateGridBottomPadding = DensityUtil.dip2px(context,
				10.0F);// 每个GridView的改变高度包含相应padding，其底部的padding
		int selectedCount = selectedList.size();
		if (selectedCount < 24) {
			selectedCount = selectedList.size() + 1;// 还能多添加1个
		} else {
			// 已选圈子个数达到上限，不再显示添加项
			selectedCount = 24;
		}
		int unselectCount = unselectList.size();
		int selectedLines = (int) Math.ceil(selectedCount
				/ (4 + 0.0));
		int unselectLines = (int) Math.ceil(unselectCount
				/ (4 + 0.0));
		selectedGridHeight = selectedLines * cateItemHeight
				+ (selectedLines - 1) * cateItemVerticalSpacing
				+ cateGridBottomPadding;
		unselectGridHeight = unselectLines * cateItemHeight
				+ (unselectLines - 1) * cateItemVerticalSpacing
				+ cateGridBottomPadding;
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) grid_selected
				.getLayoutParams();
		// Only writes the height into the existing layout params object; the new value shows at
		// the next layout pass.
		lp.height = selectedGridHeight;
		RelativeLayout.LayoutParams lp1 = (android.widget.RelativeLayout.LayoutParams) grid_unselect
				.getLayoutParams();
		lp1.height = unselectGridHeight;
	}

	private static final int GET_CATE_FROM_DB = 10;
	private static final int GET_CATE_FROM_NET = 11;
	/**
	 * Created with the activity, so messages from the loading thread run on the main thread, where
	 * grids and network calls can be started.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CATE_FROM_DB:
				// The lists were already filled by the worker before this message was sent.
				updateGrid(selectedList, unselectList);
				break;
			case GET_CATE_FROM_NET:
				getSgqCateData(RequestApi.SGQ_GET_USER_CIRCLE);
				break;
			default:
				break;
			}
		};
	};

}
