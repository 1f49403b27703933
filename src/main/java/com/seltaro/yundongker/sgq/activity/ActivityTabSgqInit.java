/*
 * Lets the user pick circle categories from a grid, either returning one tapped category to the
 * caller or sending a multi-selection to the server. Loading reads the local database on a
 * background thread and posts the outcome to mHandler on the main thread. If rows were found they
 * are shown and a network fetch in update mode refreshes the stored copy quietly; otherwise the
 * network result is what gets shown. Each successful fetch starts SgqCateSynSaveService with the
 * full list. FormatList filters categories by the user's manager flag and pads the grid with
 * placeholder items that clicks ignore.
 */
package com.seltaro.yundongker.sgq.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.sgq.adapter.AdapterActSgqInitCate;
import com.seltaro.yundongker.sgq.bean.SgqCateBean;
import com.seltaro.yundongker.sgq.bean.SgqCateInfo;
import com.seltaro.yundongker.sgq.db.SqgDBOperations;
import com.seltaro.yundongker.sgq.services.SgqCateSynSaveService;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.widgets.LoadingView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 首次 选择 关注和订阅  圈子页面
 */
public class ActivityTabSgqInit extends BaseActivity {

	/**
	 * Message code posted when the database returned rows: show them, then refresh from the
	 * network in update mode.
	 */
	private static final int GET_CATE_FROM_DB = 10;

	/**
	 * Message code posted when the database had nothing, so the network becomes the first source
	 * and its failures show the retry view.
	 */
	private static final int GET_CATE_FROM_NET = 11;
	
	private GridView gv_init_cate = null;
	private AdapterActSgqInitCate mAdapter = null;
	/**
	 * Shared by the adapter, the database thread, FormatList (which edits it in place) and the
	 * selection helpers, so it is changed in place rather than replaced.
	 */
	private ArrayList<SgqCateInfo> mDataList = new ArrayList<SgqCateInfo>();
	private SqgDBOperations sgqDb;
	/**
	 * Defaults to true when the extra is missing; single mode hides the publish icon and the
	 * finish button.
	 */
	private boolean isSelectSingle = true;

	private ImageView img_init_cate_publish;
	private TextView tv_init_cate_finish;

	private LoadingView view_loading;

	@Override
	protected int getActivityLayout() {
		return R.layout.sgk_sgq_init_cate_grid;
	}

	@Override
	protected void onInitView() {
		gv_init_cate = (GridView) findViewById(R.id.gv_init_cate);
		img_init_cate_publish = (ImageView) findViewById(R.id.img_init_cate_publish);
		tv_init_cate_finish = (TextView) findViewById(R.id.tv_init_cate_finish);
		view_loading = (LoadingView) findViewById(R.id.view_loading);
		view_loading.setOnInitLoadRetry(new LoadingView.OnInitLoadRetry() {
			@Override
			public void onInitLoadRetry() {
				// Retry reruns the whole database-then-network sequence.
				initLoadData();
			}
		});
	}

	@Override
	protected void onInitData() {
		isSelectSingle = getIntent().getBooleanExtra("isSelectSingle", true);
		if (isSelectSingle) {
			img_init_cate_publish.setVisibility(View.INVISIBLE);
			tv_init_cate_finish.setVisibility(View.INVISIBLE);
		} else {
			img_init_cate_publish.setVisibility(View.VISIBLE);
			tv_init_cate_finish.setVisibility(View.VISIBLE);
		}
		// The adapter wraps mDataList itself, so later changes to that list show after
		// notifyDataSetChanged.
		mAdapter = new AdapterActSgqInitCate(mContext, mDataList, true);
		gv_init_cate.setAdapter(mAdapter);
		sgqDb = new SqgDBOperations(mContext);
		initLoadData();
	}

	private void initLoadData() {
		view_loading.setVisibility(View.VISIBLE);
		view_loading.onInitLoading();
		// 先从数据库获取
		new Thread(new Runnable() {
			public void run() {
				mDataList.addAll(sgqDb.queryCatesPublishable(SharedPreUtil.getUserInfo(mContext).getIs_guanfang_manager()));
				// The thread only posts a code; every view update waits for mHandler on the main
				// thread.
				if (mDataList != null && mDataList.size() > 0) {
					mHandler.sendEmptyMessage(GET_CATE_FROM_DB);
				} else {
					mHandler.sendEmptyMessage(GET_CATE_FROM_NET);
				}
			}
		}).start();

	}
	
	private void onFailed(String msg,boolean isUpdate){
		// In update mode the database rows are already on screen, so a failure only hides the
		// loading view; otherwise it shows the message and the retry view.
		if(isUpdate){
			view_loading.setVisibility(View.GONE);
		}else{
			ToastUtil.show(mContext,msg);
			view_loading.setVisibility(View.VISIBLE);
			view_loading.onInitLoadFail();
		}
	}

	// 更新处理
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CATE_FROM_DB:
				// The database is closed once its rows are on screen; the network refresh that
				// follows does not read it.
				sgqDb.close();
				FormatList(mDataList);
				mAdapter.notifyDataSetChanged();
				// 再从网络获取，只用于更新数据库
				getSgqCateData(RequestApi.SGQ_GET_CIRCEL_CATE, true);
				break;
			case GET_CATE_FROM_NET:
				getSgqCateData(RequestApi.SGQ_GET_CIRCEL_CATE, false);
				break;
			default:
				break;
			}
		}
	};

	private void getSgqCateData(String url, final boolean isUpdate) {
		LoadDataRequest request = getAsyncRequest(this, url, HttpType.GET,
				null, new LoadDataCallBack() {
					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
								+ responseBody);
						onSgqCateDataResult(responseBody, isUpdate);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
								+ responseBody);
						onSgqCateDataResult(responseBody, isUpdate);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   "
								+ responseBody);
						onSgqCateDataResult(responseBody, isUpdate);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						LogUtil.e(TAG, "onDataError --   " + reason);
						if(isUpdate){
							view_loading.setVisibility(View.GONE);
						}else{
							ToastUtil.show(mContext,reason);
							view_loading.setVisibility(View.VISIBLE);
							view_loading.onInitLoadFail();
						}
					}
				});
		request.needSave2DB = false;
		request.loadFromNet = true;
		request.cacheTime = 0;
		LoadDataLogic.getInstance(this).loadData(request);
	}

	private void onSgqCateDataResult(String responseBody, boolean isUpdate) {
		// An empty body or unparsable JSON is routed to onFailed with a resource message; status
		// -1 goes to login only outside update mode, and any other status reports the server's
		// info.
		if(!TextUtils.isEmpty(responseBody)){
			SgqCateBean bean=JsonParseUtil.parseBean(responseBody, SgqCateBean.class);
			if(bean!=null){
				if(bean.getStatus()==1){
					// Update mode leaves the screen untouched and only passes the fresh data on
					// for saving.
					if(!isUpdate){
						showLisView(bean.getData());
					}
					// Save type 1 hands the full category list to the service in both modes.
					Intent intentCateSgq = new Intent(mContext,SgqCateSynSaveService.class);
					intentCateSgq.putExtra("cate_save_type", 1);
					intentCateSgq.putExtra("all_cates", bean.getData());
					mContext.startService(intentCateSgq);
				}else if(bean.getStatus()==-1){
					if(!isUpdate){
						GoToOtherActivity.goToLogin(this);
					}
				}else {
					onFailed(bean.getInfo(),isUpdate);
				}
			}else{
				onFailed(mContext.getString(R.string.http_rsp_parse_error),isUpdate);
			}
		}else{
			onFailed(mContext.getString(R.string.http_rsp_is_null),isUpdate);
		}
		
	}

	private void showLisView(ArrayList<SgqCateInfo> sgqCateInfo) {
		if (mDataList == null) {
			mDataList = new ArrayList<SgqCateInfo>();
		}
		// Contents are replaced, not the list object, so the adapter keeps seeing the same list.
		mDataList.clear();
		mDataList.addAll(sgqCateInfo);
		FormatList(mDataList);
		mAdapter.notifyDataSetChanged();
	}
	private void showEmptyView() {
		
	}
	

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		// 单选模式下直接返回所点击的圈子
		gv_init_cate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SgqCateInfo sci = mDataList.get(position);
				// Placeholder items added by FormatList carry "4" and ignore clicks.
				if ("4".equals(sci.getIs_select())) {
					return;
				}
				// Outside single mode this listener does nothing with the tap.
				if (isSelectSingle) {
					Intent intent = new Intent();
					intent.putExtra("sgq_cate_id", sci.getCate_id());
					intent.putExtra("cate_name", sci.getCate_name());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		tv_init_cate_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_init_cate_finish:
			onClickCateFinish();
			break;
		case R.id.img_init_cate_publish:
			onClickLeftImg();
			break;
		default:
			break;
		}
	}
	

	PopupWindow mPopWindowPublish;
	private void onClickLeftImg() {
		// The popup is built once and reused, then shown below the top title.
		if(mPopWindowPublish==null){
			  mPopWindowPublish=AlertDialogUtil.showPopWindowPublish(mContext,mPopWindowPublish);
		}
		mPopWindowPublish.showAsDropDown(findViewById(R.id.top_title));
	}
	

	private void onClickCateFinish() {
		ArrayList<String> selectedCateList = getSelectedCateIdList();
		// With nothing selected a prompt is shown and no request is sent.
		if (selectedCateList == null || selectedCateList.size() == 0) {
			ToastUtil.show(mContext, "请选择要关注的圈子");
			return;
		}
		RequestParams param = new RequestParams();
		// The selected category ids go as a list under "circleList".
		param.put("circleList", selectedCateList);
		choiceCircleData(RequestApi.SGQ_CHOICE_CIRCLE, param);
	}

	private void choiceCircleData(String url, RequestParams param) {
		LoadDataRequest request = getAsyncRequest(this, url, HttpType.POST,
				param, new LoadDataCallBack() {
					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
								+ responseBody);
						onChoiceCircleDataResult(responseBody);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
								+ responseBody);
						onChoiceCircleDataResult(responseBody);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   "
								+ responseBody);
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
		LoadDataLogic.getInstance(this).loadData(request);
	}

	private void onChoiceCircleDataResult(String responseBody) {
		if(!TextUtils.isEmpty(responseBody)){
			SgqCateBean bean=JsonParseUtil.getBean(responseBody, SgqCateBean.class);
			// On status 1 the first-selection flag is saved and the selected categories are added
			// to the database; the server's info text is shown whatever the status.
			if(bean.getStatus()==1){
				SharedPreUtil.saveFirstCateSelectStatus(mContext, true);
				ArrayList<SgqCateInfo> selectedCateList = getSelectedCateList();
				if(selectedCateList!=null&&selectedCateList.size()>0){
					sgqDb.addSelectedCates(selectedCateList);
				}
			}
			ToastUtil.show(mContext, bean.getInfo());
		}
	}
	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}
	
	// 去掉不可用的圈子，并用空数据的item补齐为4的倍数
	private void FormatList(ArrayList<SgqCateInfo> mList) {
		// On an empty list this returns early, and the loading view offers to load again.
		if(mList==null||mList.size()==0){view_loading.onInitLoadFail();return;}
		// Data is on hand, so the loading view is hidden before filtering.
		view_loading.setVisibility(View.GONE);
		String is_guanfang_manager = SharedPreUtil.getUserInfo(mContext).getIs_guanfang_manager();
		if(mList!=null&&mList.size()!=0){
			for (Iterator<SgqCateInfo> iterator = mList.iterator(); iterator.hasNext();) {
				SgqCateInfo sci = iterator.next();
				// A user without manager flag "1" loses categories "1" and "2"; a manager loses
				// only "2".
				if (TextUtils.isEmpty(is_guanfang_manager)||!"1".equals(is_guanfang_manager)){
					if("1".equals(sci.getCate_id())||"2".equals(sci.getCate_id())){
						iterator.remove();
					}
				}else {
					if("2".equals(sci.getCate_id())){
						iterator.remove();
					}
				}
			}
			// Pads to a multiple of four: 10 items give needCount 2 and end at 12, while 8 give 4,
			// which skips padding.
			int needCount=4-(mList.size()%4);
			if(needCount!=4){
				for(int i=0;i<needCount;i++){
					SgqCateInfo empty_sci=new SgqCateInfo();
					// Marks the padding item as a placeholder so clicks and both selection helpers
					// skip it.
					empty_sci.setIs_select("4");
					mList.add(empty_sci);
				}
			}
		}
	}
	
	/**
	 * 获取已选择的id列表
	 */
	private ArrayList<String> getSelectedCateIdList() {
		// Keeps grid order and includes only items marked "1", so placeholders never appear.
		ArrayList<String> selectesList=new ArrayList<String>();
		for(int i=0;i<mDataList.size();i++){
			SgqCateInfo sci=mDataList.get(i);
			// This compares the string value, so any instance equal to "1" matches.
			if("1".equals(sci.getIs_select())){
				selectesList.add(sci.getCate_id());
			}
		}
		return selectesList;
	}
	
    /**
     * 获取已选择的cate_list列表
     */
    private ArrayList<SgqCateInfo> getSelectedCateList() {
    	// Returns the same items as getSelectedCateIdList but as whole objects, for saving to the
    	// database.
    	ArrayList<SgqCateInfo> selectesList=new ArrayList<SgqCateInfo>();
    	for(int i=0;i<mDataList.size();i++){
    		SgqCateInfo sci=mDataList.get(i);
    		// This uses the same value comparison as getSelectedCateIdList, so both lists pick
    		// out the same items.
    		if("1".equals(sci.getIs_select())){
    			selectesList.add(sci);
    		}
    	}
    	return selectesList;
    }
}
