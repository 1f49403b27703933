/*
 * Shows a tab page of circle categories in one of two modes, chosen by a shared-preference flag: a
 * first-time grid for picking categories, or a ViewPager with one FragmentSgq page per selected
 * category. In grid mode the full category list is fetched from the network through LoadDataLogic,
 * padded by FormatList and shown in gv_init_cate. The user toggles is_select flags on the grid,
 * and the finish button posts the chosen ids. A successful post sets the flag, stores the lists
 * and calls initSgqView again, which switches to tab mode. In tab mode, selected categories are
 * read from SqgDBOperations on a worker thread, and mHandler either builds titles from them or
 * asks the server for the user's categories before onSgqInitData builds the pages. Login
 * broadcasts and the result of the add-circle screen replace cateList and mPageTitles together,
 * because getAdapterContent indexes cateList by page position.
 */
package com.seltaro.yundongker.sgq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseTabActivity;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.sgq.adapter.AdapterActSgqInitCate;
import com.seltaro.yundongker.sgq.bean.SgqCateBean;
import com.seltaro.yundongker.sgq.bean.SgqCateInfo;
import com.seltaro.yundongker.sgq.bean.SgqUserCateBean;
import com.seltaro.yundongker.sgq.bean.SgqUserCateInfo;
import com.seltaro.yundongker.sgq.db.SqgDBOperations;
import com.seltaro.yundongker.sgq.fragment.FragmentSgq;
import com.seltaro.yundongker.sgq.interfaces.OnTabActivityResultListener;
import com.seltaro.yundongker.sgq.services.SgqCateSynSaveService;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.LoadingView;

import java.util.ArrayList;

/**
 * Also receives the result of the add-circle screen, started with request code 1001, through
 * onTabActivityResult.
 */
public class ActivityTabSgq extends BaseTabActivity implements

OnTabActivityResultListener
{

	/**
	 * Selected categories, one per ViewPager page: entry i supplies the cate_id of page i and the
	 * text of mPageTitles[i].
	 */
	public ArrayList<SgqCateInfo> cateList = new ArrayList<SgqCateInfo>();
	/**
	 * Every category plus the apply and padding entries appended by FormatList; grid click
	 * positions index straight into this list, so the extra entries are clickable too.
	 */
	private ArrayList<SgqCateInfo> allCateList = new ArrayList<SgqCateInfo>();
	/**
	 * 第一次选择圈子adapter
	 *
	 */
	private AdapterActSgqInitCate mSgqInitCateAdapter = null;
	
	//关注数据表
	private SqgDBOperations sgqDb;
	/**
	 * Filled by getSelectedAndUnSelectListCateList from allCateList once a selection post
	 * succeeds, then written to the database and user info.
	 */
	private ArrayList<SgqCateInfo> selectesList = new ArrayList();
	private ArrayList<SgqCateInfo> unSelectesList = new ArrayList();
	/**
	 * 选中按钮个数
	 */
	private int sellectCateCount;
	
	@Override
	protected void onInitData()
	{
	}

	@Override
	protected boolean getTabShouldExpand()
	{
		return false;
	}

	@Override
	protected String getTopTitle()
	{
		return getString(R.string.ydk_tab_zone);
	}
	
	/*set viewpager and tab titlies*/
	@Override
    protected String[] getPageTitles()
    {
    	// No titles are supplied here; the handler, network-result, receiver and activity-result
    	// paths fill mPageTitles before they call onSgqInitData.
    	return getTitlies();
    }
	
	private String[] getTitlies(){
		return null;
	}
	
	@Override
	protected void onInitView()
	{
		super.onInitView();
		onSgqInitView();
		
		// sgqDb is created before initSgqView because both loading paths use it: the tab path
		// queries it, and showLisView writes the fetched categories to it.
		sgqDb = new SqgDBOperations(mContext);
		
		initSgqView();
	}
	
	private void initSgqView()
	{
		// The flag is saved as true in onChoiceCircleDataResult after a successful selection, so
		// true means tab mode; each branch binds the retry callback to the loader of its own mode.
		if(SharedPreUtil.isFirstCateSelectShowed(this))
		{
			rl_top.setVisibility(View.VISIBLE);
			gv_init_cate.setVisibility(View.GONE);
			view_loading.setVisibility(View.VISIBLE);
			tv_init_cate_finish.setVisibility(View.GONE);
			mTab.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.VISIBLE);
			topRight.setVisibility(View.VISIBLE);
			rl_sgq_add.setVisibility(View.VISIBLE);
			view_sgq_add_shadow.setVisibility(View.VISIBLE);
			
			view_loading.setOnInitLoadRetry(new LoadingView.OnInitLoadRetry()
			{
				@Override
				public void onInitLoadRetry()
				{
					initSgqList();
				}
			});
			initSgqList();
		}else {
			rl_top.setVisibility(View.GONE);
			gv_init_cate.setVisibility(View.VISIBLE);
			view_loading.setVisibility(View.VISIBLE);
			tv_init_cate_finish.setVisibility(View.VISIBLE);
			mTab.setVisibility(View.GONE);
			mViewPager.setVisibility(View.GONE);
			topRight.setVisibility(View.GONE);
			rl_sgq_add.setVisibility(View.GONE);
			view_sgq_add_shadow.setVisibility(View.GONE);
			
			view_loading.setOnInitLoadRetry(new LoadingView.OnInitLoadRetry()
			{
				@Override
				public void onInitLoadRetry()
				{
					initSgqAllCate();
				}
			});
			
			initSgqAllCate();
		}
	}
	
	private void initSgqList()
	{
		//查询数据库，如果不为空，
		sgqDb = new SqgDBOperations(mContext);
		
		new Thread(new Runnable()
		{
			public void run() 
			{
				// Cleared before refilling because this can run again on retry or after login;
				// when the database is empty, onUserSgqCateDataResult appends the server's list
				// onto this emptied list.
				cateList.clear();
				cateList.addAll(sgqDb.querySelectedCates());
				if (cateList != null && cateList.size() > 0) 
				{
					// Results are posted to mHandler, which is created during activity
					// construction and so handles messages on the main thread, where the views can
					// be updated.
					mHandler.sendEmptyMessage(GET_CATE_FROM_DB);
				} else 
				{
					//数据库为空，从网络获取
					mHandler.sendEmptyMessage(GET_CATE_FROM_NET);
				}
			}
		}).start();
		
	}

	/**
	 * Codes 10 and 11 report whether the database held selected categories; 12 and 13 drive the
	 * full-category grid.
	 */
	private static final int GET_CATE_FROM_DB = 10;
	private static final int GET_CATE_FROM_NET = 11;
	private static final int GET_ALL_CATE_FROM_DB = 12;
	private static final int GET_ALL_CATE_FROM_NET = 13;
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case GET_CATE_FROM_DB:
					// Builds one title per cateList entry, using an empty string for a missing
					// name so no array slot is null; three categories give a three-element array.
					mPageTitles = new String[cateList.size()];
					for (int i = 0; i < cateList.size(); i++)
					{
						String cate_name = "";
						if (!TextUtils.isEmpty(cateList.get(i).getCate_name()))
						{
							cate_name= cateList.get(i).getCate_name(); 
						}
						mPageTitles[i] =cate_name;
					}
					view_loading.setVisibility(View.GONE);
					onSgqInitData();
					break;
					
				case GET_CATE_FROM_NET:
					//服务器请求
					getUserSgqCateData(RequestApi.SGQ_GET_USER_CIRCLE);
					break;
					
				case GET_ALL_CATE_FROM_DB:
					FormatList(allCateList);
					mSgqInitCateAdapter.notifyDataSetChanged();
					break;
					
				case GET_ALL_CATE_FROM_NET :
					getSgqAllCateData(RequestApi.SGQ_GET_CIRCEL_CATE);
					break;
					
				default:
					break;
			}
		}
	};
	
	private void initSgqAllCate()
	{
		//服务器请求
		view_loading.setVisibility(View.VISIBLE);
		view_loading.onInitLoading();
		// The adapter wraps the allCateList instance itself, so the in-place clear and refill in
		// showLisView appear after notifyDataSetChanged.
		mSgqInitCateAdapter = new AdapterActSgqInitCate(mContext,allCateList,false);
		gv_init_cate.setAdapter(mSgqInitCateAdapter);
		// The thread only posts GET_ALL_CATE_FROM_NET; the request itself is then started from the
		// handler.
		new Thread(new Runnable()
		{
			
			public void run()
			{
				
				mHandler.sendEmptyMessage(GET_ALL_CATE_FROM_NET);
			}
		}).start();
		
	}
	
	/**
	 * 对list中加入默认按钮
	 * @param mList
	 */
	private void FormatList(ArrayList<SgqCateInfo> mList)
	{
		// Counts entries that already count as chosen: is_select "1" or "2", or cate_id "1", which
		// the click listener never toggles.
		if (mList != null && mList.size() !=0) {
			//对list 进行数据操作
			sellectCateCount = 0; 
			for (SgqCateInfo mSgqCateInfo :mList) 
			{
				if ("1".equals(mSgqCateInfo.getIs_select()) || "2".equals(mSgqCateInfo.getIs_select()) || "1".equals(mSgqCateInfo.getCate_id())) 
				{
					sellectCateCount++;
				}
			}
			view_loading.setVisibility(View.GONE);
			// Appends the apply entry; is_select "3" makes a tap open ActivitySgqApply.
			SgqCateInfo sci_apply = new SgqCateInfo(); 
			sci_apply.setIs_select("3");
			sci_apply.setCate_name("申请圈子");
			mList.add(sci_apply);
			// Pads to a multiple of four with is_select "4" entries: 9 categories plus the apply
			// entry give 10, 10 % 4 = 2, needCount = 2, total 12; with 11 categories the total is
			// already 12, needCount is 4 and nothing is added.
			int needCount = 4- (mList.size() % 4);
			if (needCount != 4) 
			{
				for (int i = 0; i < needCount; i++)
				{
					SgqCateInfo empty_sci = new SgqCateInfo();
					empty_sci.setIs_select("4");
					mList.add(empty_sci);
				}
			}
			
		}else {
			// A null or empty list shows the failure view, whose retry runs initSgqAllCate again.
			view_loading.setVisibility(View.VISIBLE);
			view_loading.onInitLoadFail();
		}
		
	}

	@Override
	protected Fragment getAdapterContent(int position)
	{
		// Each page gets its position, its cate_id and a list URL with cate_id appended as a query
		// parameter, all read from cateList at that position.
		FragmentSgq sgq = new FragmentSgq(); 
		
		Bundle b = new Bundle();
		b.putInt("pos", position);
		b.putString("cate_id", cateList.get(position).getCate_id());
		b.putString("url", RequestApi.SGQ_CIRCLE_LIST
		                            + "&cate_id="
		                            + cateList.get(position).getCate_id());
		sgq.setArguments(b);
		BaseFragment bf = sgq;
		return bf;
	}

	private void scrollCurrentPage()
	{
		try
		{
			// Fetches the fragment of the current page and scrolls it to the top; any exception is
			// printed and ignored.
			BaseFragment fragment = (BaseFragment) mAdapter.instantiateItem(
				mViewPager, mViewPager.getCurrentItem());
			if (fragment != null && fragment instanceof FragmentSgq)
			{
				((FragmentSgq) fragment).scrollToTop();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	
	@Override
	protected void onAdapterLayout()
	{
	}
	
	
	@Override
	protected void onSetLinstener()
	{
		
		// Both this and tv_init_cate_finish dispatch to onClick, which switches on the view id.
		rl_sgq_add.setOnClickListener(this);
		
		gv_init_cate.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//获取点击对象cate bean
				SgqCateInfo sci = allCateList.get(position);
				//对点击对象做判断
				if (!"1".equals(sci.getCate_id())) //剔除必选项
				{
					// Entries with cate_id "1" are skipped entirely. Otherwise "0" becomes "1"
					// unless the cap is reached, "1" becomes "0", "3" opens the apply screen, and
					// "2" or "4" do nothing; the non-toggling cases return before the icon update.
					String select_type = sci.getIs_select();
					if ("0".equals(select_type)) 
					{
						// The count includes fixed "2" and cate_id "1" entries, so 3 fixed plus 21
						// picked reaches 24 and blocks a further pick.
						if (sellectCateCount >=24) 
						{
							ToastUtil.show(mContext, "最多只能添加24个圈子");
						}else {
							sci.setIs_select("1");
							sellectCateCount++;
						}
					}else if ("1".equals(select_type))
					{
						sci.setIs_select("0");
						sellectCateCount--;
					}else
					{
						if ("3".equals(select_type))
						{
							//申请圈子
							Intent intent = new Intent(ActivityTabSgq.this,
								ActivitySgqApply.class);
							startActivity(intent);
						}
						return;
					}
					// Only the tapped cell's icon is redrawn; the adapter is not notified.
					ImageView itemSelect = (ImageView) view.findViewById(R.id.iv_sgq_cate_select);
					SgqCateInfo.initSelectImg(itemSelect, sci.getIs_select(), false);
				}
			}
		});
		
		setPagerListener(null);
		
		tv_init_cate_finish.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.rl_sgq_add: //加圈子
				Intent intent = new Intent(this,
					ActivitySgqCateSelect.class);
				// Started through the parent activity; the matching result arrives in
				// onTabActivityResult under code 1001.
				ActivityHandover.startActivityForResult(getParent(),
					intent, 1001);
				break;
				
			case R.id.tv_init_cate_finish:
				onClickCateFinish();
				break;

			default:
				break;
		}
		
	}
	
	// 获取所有圈子列表
	private void getSgqAllCateData(String url)
	{
		LoadDataRequest request = getAsyncRequest(
			ActivityTabSgq.this, url, HttpType.GET,
			null, new LoadDataCallBack()
			{
				@Override
				protected void onDataFromDBNotRefresh(String responseBody)
				{
					LogUtil.e(TAG,
						"onDataFromDBNotRefresh --   "
						        + responseBody);
					
					// All three success callbacks hand the body to onSgqAllCateDataResult, whether
					// it came from the database or the network.
					onSgqAllCateDataResult(responseBody);
				}
				
				@Override
				protected void onDataFromDBNeedRefresh(String responseBody)
				{
					LogUtil.e(TAG,
						"onDataFromDBNeedRefresh --   "
						        + responseBody);
					
					onSgqAllCateDataResult(responseBody);
				}
				
				@Override
				protected void onDataFromNetSuccess(String responseBody)
				{
					LogUtil.e(TAG,
						"onDataFromNetSuccess --   "
						        + responseBody);
					onSgqAllCateDataResult(responseBody);
				}
				
				@Override
				protected void onLoadDataFailed(
				                                String reason)
				{
					LogUtil.e(TAG,
						"onDataError --   " + reason);
					ToastUtil.show(mContext, reason);
					
					// On failure the loading view shows its failure state, and its retry reruns
					// initSgqAllCate.
					view_loading.setVisibility(View.VISIBLE);
					view_loading.onInitLoadFail();
				}
			});
		
		// The flags are set after construction and before loadData is called; the same settings
		// are used for all three requests in this class.
		request.loadFromNet = true;
		request.needSave2DB = false;
		request.cacheTime = 0;
		LoadDataLogic.getInstance(ActivityTabSgq.this).loadData(
			request);
		
	}
	
	private void onSgqAllCateDataResult(String responseBody)
	{
		if (!TextUtils.isEmpty(responseBody))
		{
			SgqCateBean bean = JsonParseUtil.parseBean(
				responseBody, SgqCateBean.class);
			
			if (bean != null)
			{
				// Status 1 fills the grid, -1 sends the user to login, and any other status shows
				// the failure view with the server's info text; an unparseable or empty body also
				// shows the failure view.
				if (bean.getStatus() == 1)
				{
					showLisView(bean.getData());
				}
				else if (bean.getStatus() == -1)
				{
					GoToOtherActivity.goToLogin(ActivityTabSgq.this);
				}
				else
				{
					view_loading.setVisibility(View.VISIBLE);
					view_loading.onInitLoadFail();
					ToastUtil.show(mContext, bean.getInfo());
				}
			}
			else
			{
				view_loading.setVisibility(View.VISIBLE);
				view_loading.onInitLoadFail();
				ToastUtil.show(mContext,
					mContext.getString(R.string.http_rsp_parse_error));
			}
		}
		else
		{
			view_loading.setVisibility(View.VISIBLE);
			view_loading.onInitLoadFail();
			ToastUtil.show(mContext,
				mContext.getString(R.string.http_rsp_is_null));
		}
		
	}
	
	private void showLisView(
	                         ArrayList<SgqCateInfo> sgqCateInfo)
	{
		if (allCateList == null) {
			allCateList = new ArrayList<SgqCateInfo>();
		}
		// Clears and refills the same instance so the adapter bound in initSgqAllCate sees the new
		// data.
		allCateList.clear();
		allCateList.addAll(sgqCateInfo);
		// Padding goes into allCateList only; the list passed to addCates below is the server's
		// list without the apply and padding entries.
		FormatList(allCateList);
		mSgqInitCateAdapter.notifyDataSetChanged();
		//数据库缓存
		sgqDb.addCates(sgqCateInfo);
	}

	// 获取用户选择的圈子列表
	private void getUserSgqCateData(String url)
	{
		LoadDataRequest request = getAsyncRequest(
			ActivityTabSgq.this, url, HttpType.GET,
			null, new LoadDataCallBack()
			{
				@Override
				protected void onDataFromDBNotRefresh(String responseBody)
				{
					LogUtil.e(TAG,
						"onDataFromDBNotRefresh --   "
						        + responseBody);
					
					onUserSgqCateDataResult(responseBody);
				}
				
				@Override
				protected void onDataFromDBNeedRefresh(String responseBody)
				{
					LogUtil.e(TAG,
						"onDataFromDBNeedRefresh --   "
						        + responseBody);
					
					onUserSgqCateDataResult(responseBody);
				}
				
				@Override
				protected void onDataFromNetSuccess(String responseBody)
				{
					LogUtil.e(TAG,
						"onDataFromNetSuccess --   "
						        + responseBody);
					onUserSgqCateDataResult(responseBody);
				}
				
				@Override
				protected void onLoadDataFailed(String reason)
				{
					LogUtil.e(TAG,
						"onDataError --   " + reason);
					ToastUtil.show(mContext, reason);
					
					view_loading.setVisibility(View.VISIBLE);
					view_loading.onInitLoadFail();
				}
			});
		
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(ActivityTabSgq.this).loadData(
			request);
	}
	
	private void onUserSgqCateDataResult(String responseBody)
	{
		if (!TextUtils.isEmpty(responseBody))
		{
			SgqUserCateBean bean = JsonParseUtil.parseBean(
				responseBody, SgqUserCateBean.class);
			
			if (bean != null)
			{
				// The loading view is hidden for any parsed status, so statuses other than 1 and
				// -1 leave only a toast.
				view_loading.setVisibility(View.GONE);
				if (bean.getStatus() == 1)
				{
					SgqUserCateInfo suci = bean.getData();
					
					if (suci.getInCircle() != null)
					{
						// cateList was emptied in initSgqList, so with inCircle null it stays
						// empty and zero pages are built.
						cateList.addAll(suci.getInCircle());
					}
					
					// 将圈子服务到本地
					Intent intentCateSgq = new Intent(
						mContext,
						SgqCateSynSaveService.class);
					// Save type 2, with the selected and unselected lists, is passed to
					// SgqCateSynSaveService so it can store both.
					intentCateSgq.putExtra(
						"cate_save_type",
						2);
					intentCateSgq.putExtra("select_cates",
						suci.getInCircle());
					intentCateSgq.putExtra("unselect_cates",
						suci.getUnCircle());
					mContext.startService(intentCateSgq);
					
					mPageTitles = new String[cateList.size()];
					for (int i = 0; i < cateList.size(); i++)
					{
						String cate_name = "";
						if (!TextUtils.isEmpty(cateList.get(i).getCate_name()))
						{
							cate_name= cateList.get(i).getCate_name(); 
						}
						mPageTitles[i] =cate_name;
					}
					onSgqInitData();
				}
				else if (bean.getStatus() == -1)
				{
					GoToOtherActivity.goToLogin(ActivityTabSgq.this);
				}
				else
				{
					ToastUtil.show(mContext, bean.getInfo());
				}
			}
			else
			{
				view_loading.setVisibility(View.VISIBLE);
				view_loading.onInitLoadFail();
				ToastUtil.show(mContext,
					mContext.getString(R.string.http_rsp_parse_error));
			}
		}
		else
		{
			view_loading.setVisibility(View.VISIBLE);
			view_loading.onInitLoadFail();
			ToastUtil.show(mContext,
				mContext.getString(R.string.http_rsp_is_null));
		}
	}

	// ///////////register broadcast//////////////////////////
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// A non-empty select_cates extra switches straight to tab mode with those categories;
			// otherwise initSgqView picks the mode from the flag.
			if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS".equals(action))
			{
				//登录成功后更新cate
				ArrayList<SgqCateInfo> cateListTemp = intent.getParcelableArrayListExtra("select_cates");
				if (cateListTemp != null && cateListTemp.size()!=0 ) 
				{
					cateList.clear();
					cateList.addAll(cateListTemp);
					mPageTitles = new String[cateList.size()];
					for (int i = 0; i < cateList.size(); i++) 
					{
						mPageTitles[i] =cateList.get(i).getCate_name();
					}
					gv_init_cate.setVisibility(View.GONE); 
					view_loading.setVisibility(View.GONE);
					tv_init_cate_finish.setVisibility(View.GONE);
					mTab.setVisibility(View.VISIBLE);
					mViewPager.setVisibility(View.VISIBLE);
					topRight.setVisibility(View.VISIBLE);
					rl_sgq_add.setVisibility(View.VISIBLE);
					view_sgq_add_shadow.setVisibility(View.VISIBLE);
					onSgqInitData();
					return;
				}
				initSgqView();
			}
			else if ("com.seltaro.crafter4Android.action_scrollableview_recover_tab_ydq"
				.equals(action))
			{
				// 回滚到顶上
				if (SharedPreUtil.isFirstCateSelectShowed(context))
				{
					scrollCurrentPage();
				}
			}
		}
	};
	
	@Override
	protected void onRegistReceiver()
	{
		// These action strings must match the ones compared in onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS");
		filter.addAction("com.seltaro.crafter4Android.action_scrollableview_recover_tab_ydq");
		mContext.registerReceiver(broadcastReceiver, filter);
	}
	
	@Override
	protected void onUnRegistReceiver()
	{
		if (broadcastReceiver != null)
		{
			// Registered and unregistered on the same mContext, so the two calls pair up.
			mContext.unregisterReceiver(broadcastReceiver);
		}
	}
	
	/**
	 * 获取选中的圈子cate_id列表
	 */
	private ArrayList<String> getSelectedCateIdList()
	{
		// This local list hides the field of the same name and collects only ids with is_select
		// "1"; "2" entries are left out.
		ArrayList<String> selectesList = new ArrayList<String>();
		for (int i = 0;i < allCateList.size();i ++)
		{
			SgqCateInfo sci = allCateList.get(i);
			if ("1".equals((sci.getIs_select())))
			{
				selectesList.add(sci.getCate_id());
			}
		}
		return selectesList;
	}
	
	/**
	 * 获取关注和非关注的列表
	 * @return void
	 */
	private void getSelectedAndUnSelectListCateList()
	{
		// "1" and "2" go to the selected list and "0" to the unselected list; the apply "3" and
		// padding "4" entries go to neither.
		selectesList.clear();
		unSelectesList.clear();
		for (int i = 0;i < allCateList.size();i ++)
		{
			SgqCateInfo sci = allCateList.get(i);
			if ("1".equals((sci.getIs_select())) || "2".equals(sci.getIs_select()))
			{
				selectesList.add(sci);
			}else if ("0".equals(sci.getIs_select())) {
				unSelectesList.add(sci);
			}
		}
	}
	
	private void onClickCateFinish()
	{
		ArrayList<String> selectedCateList = getSelectedCateIdList();
		// getSelectedCateIdList never returns null, so only the empty case reaches the prompt.
		if (selectedCateList == null || selectedCateList.size() ==0) 
		{
			ToastUtil.show(mContext, "请选择要关注的圈子");
			return;
		}
		//上传关注列表
		RequestParams param = new RequestParams();
		// The whole id list is sent under the single key "circle".
		param.put("circle", selectedCateList);
		choiceCircleData(RequestApi.SGQ_CHOICE_CIRCLE, param);
	}
	
	/**
	 * 选择圈子请求
	 * @return void
	 * @param param 
	 * @param url 
	 */
	private void choiceCircleData(String url,RequestParams param)
	{
		LoadDataRequest request = getAsyncRequest(ActivityTabSgq.this, url, HttpType.POST, 
			param, new LoadDataCallBack()
		{
			
			@Override
			protected void onDataFromDBNotRefresh(String responseBody)
			{
				LogUtil.e(TAG,
					"onDataFromDBNotRefresh --   "
						+ responseBody);
				onChoiceCircleDataResult(responseBody);
			}
			
			@Override
			protected void onDataFromDBNeedRefresh(String responseBody)
			{
				LogUtil.e(TAG,
					"onDataFromDBNeedRefresh --   "
						+ responseBody);
				onChoiceCircleDataResult(responseBody);
			}
			
			@Override
			protected void onDataFromNetSuccess(String responseBody)
			{
				LogUtil.e(TAG,
					"onDataFromNetSuccess --   "
						+ responseBody);
				onChoiceCircleDataResult(responseBody);
			}
			
			@Override
			protected void onLoadDataFailed(String reason)
			{
				LogUtil.e(TAG,
					"onDataError --   " + reason);
				// Failure only shows a toast; the grid stays up, so the user can press finish
				// again.
				ToastUtil.show(mContext, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(ActivityTabSgq.this).loadData(request);
	}
	
	//圈子选择成功之后，初始化圈子页面
	private void onChoiceCircleDataResult(String responseBody)
	{
		if (TextUtils.isEmpty(responseBody)) 
		{
			ToastUtil.show(mContext, "圈子选择失败，请重试。");
		}else {
			SgqCateBean bean = JsonParseUtil.getBean(
				responseBody, SgqCateBean.class);
			
			if (bean != null)
			{
				if (bean.getStatus() == 1) 
				{
					// The flag is saved before initSgqView so that call switches to tab mode. The
					// database write comes before it too, so initSgqList's query can find the new
					// selection.
					SharedPreUtil.saveFirstCateSelectStatus(mContext, true);
					getSelectedAndUnSelectListCateList();
					if(selectesList != null && selectesList.size()>0){
						//保存本地
						sgqDb.addSelectedCates(selectesList);
					}
					//用户选择关注和非关注的圈子信息
					UserInfoUtil.saveCircleCate(mContext, null, unSelectesList);
					initSgqView();
				}
				// The server's info text is shown for every parsed response, including a
				// successful one.
				ToastUtil.show(mContext, bean.getInfo());
			}else {
				ToastUtil.show(mContext, "圈子选择失败，请重试。");
			}
		}
	}
	
	@Override
	public void onTabActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pages are replaced only for RESULT_OK with code 1001 and a non-null list; otherwise the
		// current pages stay.
		if(resultCode == RESULT_OK){
			if(requestCode == 1001){//查询新选的数据集合并显示
				ArrayList<SgqCateInfo> list = data.getParcelableArrayListExtra("select_cates");
				if(list!=null){
					cateList.clear();
					cateList.addAll(list);
					mPageTitles = new String[cateList.size()];
					for (int i = 0; i < cateList.size(); i++) 
					{
						mPageTitles[i] =cateList.get(i).getCate_name();
					}
					onSgqInitData();
				}
			}
		}
		
		
	}
	
	public void clickCommentPublish(int pos)
	{
		// The cast holds because getAdapterContent creates a FragmentSgq for every position.
		FragmentSgq fragment = (FragmentSgq) mAdapter.instantiateItem(mViewPager, pos);
		if (fragment != null) {
			fragment.sendComment();
		}
	}
	
	public int currentPos() {
		return mViewPager.getCurrentItem();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Hides the soft keyboard opened for layout_comment_input when the activity pauses.
		InputManagerUtil.collapseSoftInputMethod(
			mContext, layout_comment_input);
	}
	
}
