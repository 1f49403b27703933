/*
 * Shows one tab of a circle feed as a pull-to-refresh list and handles the actions users take on
 * its posts: like, comment, delete, mark as featured, change sort order and edit the circle.
 * onRefreshData fetches the first page into dataList and rebuilds it, and onPullUpToRefresh
 * appends further pages keyed by the last item's last_id. Each action sends a POST through
 * LoadDataLogic and patches the matching dataList entry when the reply arrives, so the adapter
 * redraws without a reload. The comment input bar lives in the parent activity's window, not in
 * this fragment's layout, and commentClick records which tab and item a draft belongs to. A
 * broadcast from the publish flow and the detail and edit activities' results also change the
 * list.
 */
package com.seltaro.yundongker.sgq.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.application.YunDongKer;
import com.seltaro.yundongker.beans.UserInfoBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.sgq.activity.ActivitySgqDetail;
import com.seltaro.yundongker.sgq.activity.ActivitySgqEdit;
import com.seltaro.yundongker.sgq.activity.ActivityTabSgq;
import com.seltaro.yundongker.sgq.adapter.AdapterFrgSgq;
import com.seltaro.yundongker.sgq.bean.BaseSerializableBean;
import com.seltaro.yundongker.sgq.bean.SgqCateInfo;
import com.seltaro.yundongker.sgq.bean.SgqCommentBean;
import com.seltaro.yundongker.sgq.bean.SgqCommentInfo;
import com.seltaro.yundongker.sgq.bean.SgqDeleteSgqBean;
import com.seltaro.yundongker.sgq.bean.SgqListBean;
import com.seltaro.yundongker.sgq.bean.SgqListCircleInfo;
import com.seltaro.yundongker.sgq.bean.SgqListEmptyItem;
import com.seltaro.yundongker.sgq.bean.SgqListItemInfo;
import com.seltaro.yundongker.sgq.bean.SgqOptionInfo;
import com.seltaro.yundongker.sgq.bean.SgqUserInfo;
import com.seltaro.yundongker.sgq.interfaces.SgqItemCallBack;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.widgets.RelativeLayoutKeyboardListener;
import com.seltaro.yundongker.widgets.RelativeLayoutKeyboardListener.OnSoftKeyboardChangedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * sgq 朋友圈界面Fragment
 *
 */
public class FragmentSgq extends BaseFragment implements OnRefreshListener2, SgqItemCallBack {

    private PullToRefreshListView mListView = null;
    public AdapterFrgSgq adapter = null;

    /**
     * Shared with the adapter through its constructor, so edits here only need
     * notifyDataSetChanged. After a full load, index 0 holds an SgqOptionInfo header, and post
     * items or one SgqListEmptyItem follow; callback positions from the adapter are indices into
     * this list.
     */
    private List<BaseSerializableBean> dataList = new ArrayList<BaseSerializableBean>();
    /**
     * Replaced by the list of the latest full load; pages added later go only into dataList.
     */
    private ArrayList<SgqListItemInfo> sgqListItemInfos = new ArrayList<SgqListItemInfo>();

    /**
     * Request URL for the first page: the category URL from getBaseUrl plus an order parameter.
     * onPullUpToRefresh also builds its page URLs from it, so changing the sort order here changes
     * paging too.
     */
    public String url;
    private int pos;// 根据pos确定Tab
    private String cate_id;// CircleId
    /**
     * 1 = newest, 2 = featured, 3 = hot, as mapped in clickOptionPopItem; it also picks the
     * empty-list hint text and the order sent with delete and load-more requests.
     */
    private int sgq_option_selete_type;// 当前选择的option

    private View layout_comment_input;
    private ImageView iv_sgq_comment_back;
    private ImageView iv_sgq_comment_send;
    private EditText et_sgq_comment_input;
    private TextView tv_test;
    private RelativeLayoutKeyboardListener mRlKeyboardListener;
    private YunDongKer yunDongKerApplication;
    private RelativeLayout rl_fragment_loading;

    /**
     * These comment fields keep the draft's target between taps: commentClick sets them, the
     * keyboard listener partly resets them, and doPublishCommentResult clears them all after a
     * successful send.
     */
    private String commentId;
    private String commentContent;
    private String commentItemId;// 被评论条目的id
    private String commentToUid;// 评论给某人的id
    private String commentToContent;// 评论给某人的评论
    private int commentItemPos;// 这条评论在listView中的position
    private String baseUrl;
    private String prix;

    /** sgq post list has been refresh */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only carries this one action. The reload runs only when both category ids
            // are non-empty and either match, or when this tab's cate_id is "2".
            String action = intent.getAction();
            if ("com.seltaro.yundongker.refresh_publish_sgq".equals(action)) {
                if (intent != null) {
                    String cateid = intent.getStringExtra("cate_id");
                    if (!TextUtils.isEmpty(cateid) && !TextUtils.isEmpty(cate_id)) {
                        if (cate_id.equals(cateid) || cate_id.equals("2")) {
                            // The half-second delay lets the list settle before the refreshing
                            // state is forced. onRefreshComplete first ends any refresh already
                            // showing, so setRefreshing can start a new one.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mListView.setMode(Mode.PULL_FROM_START);
                                    mListView.onRefreshComplete();
                                    mListView.setRefreshing();
                                }
                            }, 500);

                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onRegistReceiver() {
        super.onRegistReceiver();
        // Registered on the context, so onUnRegistReceiver must run for every registration or the
        // receiver leaks.
        IntentFilter filter = new IntentFilter("com.seltaro.yundongker.refresh_publish_sgq");
        context.registerReceiver(broadcastReceiver, filter);
    };

    @Override
    protected void onUnRegistReceiver() {
        super.onUnRegistReceiver();
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
    };

    @Override
    protected int getFragmentLayout() {
        return R.layout.sgk_sgq_fragment_list;
    }

    @Override
    protected void onInitView() {
        // Each new view starts sorted by newest, matching the "&order=new" URL built just below.
        sgq_option_selete_type = 1;
        Bundle b = getArguments();
        // getArguments must carry "pos" and "cate_id"; a missing bundle throws here. pos is the
        // tab index used to look up the category and to compare with the activity's current tab.
        pos = b.getInt("pos");
        cate_id = b.getString("cate_id");
        // getBaseUrl can overwrite cate_id from the activity's category list, so it must run after
        // cate_id is read from the arguments.
        url = getBaseUrl() + "&order=new";

        yunDongKerApplication = (YunDongKer) (YunDongKer) getActivity().getApplication();
        mRlKeyboardListener = (RelativeLayoutKeyboardListener) findViewById(R.id.rl_sgq_list);
        // The 49 dp passed here is converted to pixels for the keyboard listener's window
        // measurements.
        mRlKeyboardListener.initWinInfo(context, DensityUtil.dip2px(context, 49));
        rl_fragment_loading = (RelativeLayout) findViewById(R.id.rl_fragment_loading);
        // The input bar is looked up in the parent activity's decor view, so this fragment needs a
        // host activity that has a parent containing R.id.layout_comment_input, or the lookups
        // below fail.
        layout_comment_input = getActivity().getParent().getWindow().getDecorView()
                .findViewById(R.id.layout_comment_input);
        iv_sgq_comment_back = (ImageView) layout_comment_input.findViewById(R.id.iv_sgq_comment_back);
        iv_sgq_comment_send = (ImageView) layout_comment_input.findViewById(R.id.iv_sgq_comment_send);
        et_sgq_comment_input = (EditText) layout_comment_input.findViewById(R.id.et_sgq_comment_input);

        mListView = (PullToRefreshListView) findViewById(R.id.refresh_fragment_common_list);
        // The adapter reports likes, comments, deletes and option picks back through the
        // SgqItemCallBack methods of this fragment.
        adapter = new AdapterFrgSgq(context, dataList);
        adapter.setSgqItemCB(this);
        mListView.setAdapter(adapter);

    }

    @Override
    protected void onInitData() {
        LogUtil.i(TAG, "pos>>>>" + pos + "((ActivityTabSgq) getActivity()).currentPos()"
                + ((ActivityTabSgq) getActivity()).currentPos());
        // Only the tab now on screen gets the delayed, animated refreshing state; other tabs load
        // at once through onRefreshData with just the loading overlay.
        if (((ActivityTabSgq) getActivity()).currentPos() == pos) {// 此Tab对应于当前页，特殊处理
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setMode(Mode.PULL_FROM_START);
                    mListView.onRefreshComplete();
                    mListView.setRefreshing();
                }
            }, 500);
        } else {
            onRefreshData();
        }

    }

    /**
     * Prefers the category id from the activity's cateList at index pos and also stores it in
     * cate_id when non-empty. If the list is missing or too short, the id from the arguments is
     * used. Example: pos 1 with a two-entry list yields the second entry's id.
     */
    private String getBaseUrl() {
        String temp_cate_id;
        ArrayList<SgqCateInfo> cateList = ((ActivityTabSgq) getActivity()).cateList;
        if (cateList != null && pos < cateList.size()) {
            temp_cate_id = ((ActivityTabSgq) getActivity()).cateList.get(pos).getCate_id();
            if (!TextUtils.isEmpty(temp_cate_id))
                cate_id = temp_cate_id;
        } else {
            temp_cate_id = cate_id;
        }

        // The caller appends the order parameter; this method returns only the circle list URL
        // with the category id.
        String url = RequestApi.SGQ_CIRCLE_LIST + "&cate_id=" + temp_cate_id;
        return url;
    }

    @Override
    protected void onAdapterLayout() {

    }

    @Override
    protected void onSetListener() {

        // 防止背景穿透
        layout_comment_input.setOnClickListener(null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LogUtil.i("setOnItemClickListener", "setOnItemClickListener>>position>>" + position);
                // The code treats list positions as one ahead of dataList indices, so position 0
                // is ignored and position 3 opens dataList[2]. Only real posts open the detail
                // screen; the header and the empty placeholder do nothing.
                if (position > 0) {
                    BaseSerializableBean bsb = dataList.get(position - 1);
                    if (bsb instanceof SgqListItemInfo) {

                        Intent intent = new Intent(getActivity(), ActivitySgqDetail.class);
                        SgqListItemInfo slii = (SgqListItemInfo) dataList.get(position - 1);
                        intent.putExtra("SgqItem", slii);
                        // The detail screen returns this dataList index under "pos" with request
                        // code 1100, and onActivityResult removes that entry.
                        intent.putExtra("pos", position - 1);
                        intent.putExtra("item_id", slii.getItem_id());

                        // A cate_id of "2" adds the is_from_zhq flag; the admin flag comes from
                        // the circle info the adapter holds.
                        if(!TextUtils.isEmpty(cate_id) && "2".equals(cate_id)){
                            intent.putExtra("is_from_zhq", true);
                        }

                        intent.putExtra("isAdmin", adapter.isAdmin(adapter.getSgqCircleInfo()));// 是否是管理员操作

                        getActivity().overridePendingTransition(R.anim.nx_activity_open_enter,
                                R.anim.nx_activity_open_exit);
                        startActivityForResult(intent, 1100);
                    }
                }

            }
        });
        mListView.setOnRefreshListener(this);
        iv_sgq_comment_back.setOnClickListener(this);
        iv_sgq_comment_send.setOnClickListener(this);

        et_sgq_comment_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // commentContent mirrors the trimmed text after every edit, so setText and clear
                // calls elsewhere also overwrite it.
                commentContent = edit.toString().trim();
            }
        });

        mRlKeyboardListener.setOnSoftKeyboardChangedListener(new OnSoftKeyboardChangedListener() {

            @Override
            public void onmLayout(boolean changed, int l, int t, int r, int b) {
            }

            @Override
            public void onSoftKeyboardUp(int l, int t, int r, int b) {
            }

            @Override
            public void onSoftKeyboardDown(int l, int t, int r, int b) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_sgq_comment_input.getWindowToken(), 0);// 收起键盘
                layout_comment_input.setVisibility(View.GONE);
                // clear() fires afterTextChanged and would set commentContent to "", so the text
                // is saved first and put back. The reply target is dropped, and the saved draft
                // can come back when the same post is tapped again.
                if (!TextUtils.isEmpty(commentToUid)) {// 如果此时是评论给某人，自动回复第三人时保存上次内容
                    String textTemp = commentContent;
                    et_sgq_comment_input.getText().clear();// 清除当前内容
                    commentContent = textTemp;
                    et_sgq_comment_input.setHint(R.string.sgq_comment_hint);
                    commentToUid = "";
                    commentToContent = null;

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sgq_comment_back:
                // Only hides the keyboard and the bar; the draft and its target stay for the next
                // commentClick.
                InputManagerUtil.collapseSoftInputMethod(context, mListView);
                layout_comment_input.setVisibility(View.GONE);
                break;
            case R.id.iv_sgq_comment_send:// 发表评论
                // Sending goes through the hosting activity with the tab index that commentClick
                // saved on the application object, because the input bar is shared and this
                // listener is not tied to the tab that opened it.
                LogUtil.i("aaa", "onClick>>>" + pos);
                ((ActivityTabSgq) getActivity()).clickCommentPublish(yunDongKerApplication.fragmentPos);
                break;

            default:
                break;
        }
    }

    /** 请求数据 */
    protected void onRefreshData() {
        // The overlay is hidden in onGetSgqData on every parsed or unparsed reply and in the
        // failure callback.
        rl_fragment_loading.setVisibility(View.VISIBLE);
        LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET, null, new LoadDataCallBack() {

            @Override
            protected void onDataFromDBNotRefresh(String json) {
                onGetSgqData(json);
            }

            @Override
            protected void onDataFromDBNeedRefresh(String json) {
                onGetSgqData(json);
            }

            @Override
            protected void onDataFromNetSuccess(String json) {
                onGetSgqData(json);
            }

            @Override
            protected void onLoadDataFailed(String reason) {
                mListView.onRefreshComplete();
                rl_fragment_loading.setVisibility(View.GONE);
            }
        });
        // Each list request sets these three flags, so the load is not stored and is fetched again
        // from the network; all four callbacks lead to the same handler.
        request.needSave2DB = false;
        request.cacheTime = 0;
        request.loadFromNet = true;
        LoadDataLogic.getInstance(context).loadData(request);
    }

    private void onGetSgqData(String result) {
        // Ends the spinner and turns load-more back on before parsing; the branches below turn it
        // off again when there is nothing more to load.
        mListView.onRefreshComplete();
        mListView.setMode(Mode.BOTH);
        rl_fragment_loading.setVisibility(View.GONE);
        SgqListBean slib = JsonParseUtil.parseBean(result, SgqListBean.class);
        if (slib != null) {
            LogUtil.i(TAG, "onGetSgqData>>>>" + result);
            if (slib.getStatus() == 1) {
                // Status 1 rebuilds the list. The header is added only when data is present; with
                // no data the list stays empty and only pull-down stays enabled.
                dataList.clear();// 清除数据
                SgqOptionInfo sqi = new SgqOptionInfo();
                sqi.setSelectType(sgq_option_selete_type);
                sqi.setSelectNameRes(R.string.sgk_sgq_option_new);// 默认设置一个，防止数据为空时图片无法加载
                if (slib.getData() != null) {
                    if (slib.getData().getAbout() != null) {
                        // The category logo is copied into the header item so the header keeps it
                        // when the sort option changes.
                        sqi.setCate_logo(slib.getData().getAbout().getCate_logo());// 放在这里以便切换选项时下边不会错乱
                    }

                    dataList.add(sqi);

                    sgqListItemInfos = slib.getData().getList();
                    if (sgqListItemInfos != null) {
                        dataList.addAll(sgqListItemInfos);
                        mListView.setMode(Mode.BOTH);
                    } else {
                        // No items: load-more is turned off. Category "1" shows only the header;
                        // other categories get a placeholder whose hint depends on whether the
                        // featured order (2) is selected.
                        mListView.setMode(Mode.PULL_FROM_START);

                        if (slib.getData().getAbout() != null
                                && !TextUtils.isEmpty(slib.getData().getAbout().getCate_id())
                                && "1".equals(slib.getData().getAbout().getCate_id())) {
                            // 取消由客户端自己添加获取应答广场空内容
                        } else {
                            SgqListEmptyItem slei = new SgqListEmptyItem();
                            if (sgq_option_selete_type != 2) {
                                slei.setEmpty_text_resId(R.string.sgq_list_empty_hint_normal);
                            } else {
                                slei.setEmpty_text_resId(R.string.sgq_list_empty_hint_jingxuan);
                            }
                            slei.setShowBtn(true);
                            dataList.add(slei);
                        }

                        adapter.notifyDataSetChanged();
                    }

                    // The circle info is handed to the adapter each time, and the admin flag and
                    // clickSgqEdit read it from there.
                    adapter.setSgqCircelInfo(slib.getData().getAbout());
                    adapter.notifyDataSetChanged();
                } else {
                    mListView.setMode(Mode.PULL_FROM_START);
                    adapter.notifyDataSetChanged();
                }
            } else if (slib.getStatus() == -3) {
                dataList.clear();// 清除数据
                if (slib.getData() != null) {
                    if (slib.getData().getAbout() != null) {
                        SgqOptionInfo sqi = new SgqOptionInfo();
                        sqi.setCate_logo(slib.getData().getAbout().getCate_logo());// 放在这里以便切换选项时下边不会错乱
                        sqi.setSelectType(sgq_option_selete_type);
                        dataList.add(sqi);
                    }
                }
                SgqListEmptyItem slei = new SgqListEmptyItem();
                if (sgq_option_selete_type != 2) {
                    slei.setEmpty_text_resId(R.string.sgq_list_empty_hint_normal);
                } else {
                    slei.setEmpty_text_resId(R.string.sgq_list_empty_hint_jingxuan);
                }
                slei.setShowBtn(true);
                dataList.add(slei);

                adapter.setSgqCircelInfo(slib.getData() != null ? slib.getData().getAbout() : null);
                adapter.notifyDataSetChanged();
                mListView.setMode(Mode.PULL_FROM_START);
            }
        }

    }

    /** 加载更多 */
    private void getMoreData(String moreUrl) {
        LogUtil.i(TAG, moreUrl);
        // Same network-only setup as onRefreshData, but no loading overlay; a failure only ends
        // the pull-up spinner.
        LoadDataRequest request = getAsyncRequest(context, moreUrl, HttpType.GET, null, new LoadDataCallBack() {

            @Override
            protected void onDataFromDBNotRefresh(String json) {
                onGetMoreSgqData(json);
            }

            @Override
            protected void onDataFromDBNeedRefresh(String json) {
                onGetMoreSgqData(json);
            }

            @Override
            protected void onDataFromNetSuccess(String json) {
                onGetMoreSgqData(json);
            }

            @Override
            protected void onLoadDataFailed(String reason) {
                LogUtil.i(TAG, reason);
                mListView.onRefreshComplete();
            }
        });
        request.needSave2DB = false;
        request.cacheTime = 0;
        request.loadFromNet = true;
        LoadDataLogic.getInstance(context).loadData(request);
    }

    /** 处理加载更多的数据 */
    private void onGetMoreSgqData(String result) {
        mListView.onRefreshComplete();
        mListView.setMode(Mode.BOTH);
        SgqListBean slib = JsonParseUtil.parseBean(result, SgqListBean.class);
        if (slib != null) {
            LogUtil.i(TAG, "onGetMoreSgqData" + result);
            // Status 1 appends the new page after the current items; a null list still redraws the
            // unchanged list. Status -3 ends paging by leaving only pull-down enabled.
            if (slib.getStatus() == 1) {
                if (slib.getData() != null) {
                    // prix is kept from each page but is not sent with the next page request.
                    prix = slib.getData().getPrix();
                    ArrayList<SgqListItemInfo> moreList = slib.getData().getList();
                    if (moreList != null) {
                        dataList.addAll(slib.getData().getList());
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (slib.getStatus() == -3) {
                mListView.setMode(Mode.PULL_FROM_START);

            }
        }
    }

    @Override
    public void laud(int position) {
        laudOption(position);
    }

    @Override
    public void laudCancel(int position) {
        laudOption(position);
    }

    // 点赞与取消点赞
    private boolean isLauding = false;// 是否正在请求点赞

    private void laudOption(final int position) {
        // Only one like request may be in flight; every callback path resets the flag, in
        // doLaudResult or in the failure handler.
        if (isLauding) {
            ToastUtil.show(context, "客官，您手速太快了，小二我忙不过来了！");
            return;
        }
        isLauding = true;
        // position is a direct dataList index from the adapter; it must point at a post, or this
        // cast throws.
        final SgqListItemInfo sgqItemInfo = (SgqListItemInfo) dataList.get(position);
        RequestParams params = new RequestParams();
        params.add("itemid", sgqItemInfo.getItem_id());
        params.add("act", "laud");
        LoadDataRequest request = getAsyncRequest(context, RequestApi.SGQ_CIRCLE_ACTION, HttpType.POST, params,
                new LoadDataCallBack() {

                    @Override
                    protected void onDataFromDBNotRefresh(String responseBody) {
                        LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
                        doLaudResult(position, responseBody);
                    }

                    @Override
                    protected void onDataFromDBNeedRefresh(String responseBody) {
                        LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
                        doLaudResult(position, responseBody);
                    }

                    @Override
                    protected void onDataFromNetSuccess(String responseBody) {
                        LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
                        doLaudResult(position, responseBody);
                    }

                    @Override
                    protected void onLoadDataFailed(String reason) {
                        // 点赞失败与服务器错误
                        LogUtil.e(TAG, "onDataError --   " + reason);
                        ToastUtil.show(context, reason);
                        adapter.notifyDataSetChanged();
                        isLauding = false;
                    }
                });
        request.needSave2DB = false;
        request.cacheTime = 0;
        request.loadFromNet = true;
        LoadDataLogic.getInstance(context).loadData(request);

    }

    private void doLaudResult(int position, String responseBody) {
        // Cleared before parsing, so an empty or unparsable reply still frees the next like
        // request.
        isLauding = false;

        if (!TextUtils.isEmpty(responseBody)) {

            UserInfoBean bjb = JsonParseUtil.getBean(responseBody, UserInfoBean.class);
            if (bjb != null) {
                SgqListItemInfo sgqItemInfo = (SgqListItemInfo) dataList.get(position);

                // Status 1 counts one more like. Example: laud_num "5" becomes "6", an empty count
                // becomes "1". The liker, from the reply or from locally stored user data when the
                // reply has no data, goes to the front of the like list.
                if (bjb.getStatus() == 1) {// 成功点赞
                    String laud_num = sgqItemInfo.getLaud_num();
                    int current_laud_num;
                    if (!TextUtils.isEmpty(laud_num)) {
                        current_laud_num = Integer.parseInt(laud_num) + 1;
                    } else {
                        current_laud_num = 1;
                    }
                    if (current_laud_num < 0) {
                        current_laud_num = 0;
                    }
                    sgqItemInfo.setLaud_num(current_laud_num + "");

                    // 重新获取新点赞的用户Info
                    SgqUserInfo sui = new SgqUserInfo();
                    if (bjb.getData() == null) {// 服务器数据没有返回，此处就手动拼装
                        sui.setUid(SharedPreUtil.getUserId(context));
                        sui.setUname(SharedPreUtil.getUserNick(context));
                        sui.setAvatar(SharedPreUtil.getUserInfo(context).getAvatar());
                    } else {
                        sui.setUid(bjb.getData().getUid());
                        sui.setUname(bjb.getData().getUname());
                        sui.setAvatar(bjb.getData().getAvatar());
                    }
                    if (sgqItemInfo.getLaud_list() == null) {
                        sgqItemInfo.setLaud_list(new ArrayList<SgqUserInfo>());
                    }
                    sgqItemInfo.getLaud_list().add(0, sui);
                    sgqItemInfo.setIs_laud("1");
                    adapter.notifyDataSetChanged();

                } else if (bjb.getStatus() == 0) {

                    // Status 0 counts one fewer like: "5" becomes "4", and "0" or an empty count
                    // gives 0 after the clamp, never a negative number. Then the current user is
                    // removed from the visible like list.
                    String laud_num = sgqItemInfo.getLaud_num();
                    int current_laud_num = 0;
                    if (!TextUtils.isEmpty(laud_num)) {
                        current_laud_num = Integer.parseInt(laud_num) - 1;
                    }
                    if (current_laud_num < 0) {
                        current_laud_num = 0;
                    }
                    sgqItemInfo.setLaud_num(current_laud_num + "");
                    sgqItemInfo.setIs_laud("0");

                    removeSelfFromLaudList(position);
                    adapter.notifyDataSetChanged();

                } else if (bjb.getStatus() == -1) {
                    // Status -1 opens the login screen; the server's info text is shown as a toast
                    // for every parsed status.
                    GoToOtherActivity.goToLogin(getActivity());
                }
                ToastUtil.show(context, bjb.getInfo());
            }
        }
    }

    // 当取消点赞时，从本地点赞列表中移除本用户
    private void removeSelfFromLaudList(int pos) {
        // Removes at most one entry, the first whose uid equals the stored user id; it does
        // nothing if no user id is stored. The match is removed only after the loop has stopped
        // iterating.
        ArrayList<SgqUserInfo> laud_list = ((SgqListItemInfo) dataList.get(pos)).getLaud_list();
        if (laud_list != null && laud_list.size() != 0) {
            SgqUserInfo sgqUserInfoTemp = null;
            String uid = SharedPreUtil.getUserId(context);
            LogUtil.i(TAG, "myUid--" + uid);

            if (!TextUtils.isEmpty(uid)) {
                Iterator<SgqUserInfo> iterator = laud_list.iterator();
                while (iterator.hasNext()) {
                    SgqUserInfo sgqUserInfo = iterator.next();
                    if (uid.equals(sgqUserInfo.getUid())) {
                        sgqUserInfoTemp = sgqUserInfo;// 必须这么麻烦，否则java.util.ConcurrentModificationException
                        break;
                    }
                }
            }
            if (sgqUserInfoTemp != null) {
                laud_list.remove(sgqUserInfoTemp);
            }
        }
    }

    @Override
    public void commentClick(int position, String item_id, String comment_id, String to_uid, String to_name,
                             String to_content) {

        LogUtil.i("aaa", "commentClick>>>" + pos);
        // Stores this tab's index on the application object so the send button, which belongs to
        // the shared bar, can reach the right tab.
        yunDongKerApplication.fragmentPos = pos;
        layout_comment_input.setVisibility(View.VISIBLE);
        layout_comment_input.requestFocus();
        InputManagerUtil.showSoftInputMethod(context);
        commentItemPos = position;
        commentToContent = to_content;
        // An empty comment_id means a comment on the post itself. The draft is kept only when the
        // same post is tapped again and commentContent is non-empty; a new post or a first tap
        // starts with an empty field.
        if (TextUtils.isEmpty(comment_id)) {// 彻底评论楼主 subject 对应comment_id
            commentToUid = null;
            commentId = null;

            if (TextUtils.isEmpty(commentItemId)) {
                commentItemId = item_id;
                commentContent = null;
                et_sgq_comment_input.setHint(R.string.sgq_comment_hint);
                et_sgq_comment_input.setText("");
            } else if (commentItemId.equals(item_id)) {// 之前的点击是回复第三人或者显示评论
                commentItemId = item_id;
                if (TextUtils.isEmpty(commentContent)) {
                    et_sgq_comment_input.setHint(R.string.sgq_comment_hint);
                    et_sgq_comment_input.setText("");
                } else {
                    et_sgq_comment_input.setHint(R.string.sgq_comment_hint);
                    et_sgq_comment_input.setText(commentContent);
                }
            } else {// 从回复叨叨给第三人，切换到评论楼主，上次内容抛弃
                commentItemId = item_id;
                commentContent = null;
                et_sgq_comment_input.setHint(R.string.sgq_comment_hint);
                et_sgq_comment_input.setText("");
            }
        } else {// 回复楼主 subject 对应commentTo_id

            // A non-empty comment_id means a reply to an existing comment. The hint shows the name
            // being answered, and the draft is kept only when the same comment is tapped again and
            // commentContent is non-empty.
            if (TextUtils.isEmpty(commentItemId)) {// 并没有任何上条记录，包含上条记录正在评论楼主（被清除）
                commentItemId = item_id;
                commentId = comment_id;
                commentToUid = to_uid;
                commentContent = null;
                et_sgq_comment_input.setHint("回复：" + to_name);
                et_sgq_comment_input.setText("");
            } else {// 上次有记录

                // commentItemId takes the new item_id before the check below, so the check
                // compares item_id with itself.
                commentItemId = item_id;// 覆盖 顺便保存
                commentToUid = to_uid;

                if (commentItemId.equals(item_id)) {// 仍旧在这一条回复
                    if (TextUtils.isEmpty(comment_id) || TextUtils.isEmpty(commentId)
                            || !comment_id.equals(commentId)) {
                        commentItemId = item_id;
                        commentId = comment_id;
                        commentContent = null;
                        et_sgq_comment_input.setHint("回复：" + to_name);
                        et_sgq_comment_input.setText("");
                    } else {
                        if (TextUtils.isEmpty(commentContent)) {
                            et_sgq_comment_input.setHint("回复：" + to_name);
                            et_sgq_comment_input.setText("");
                        } else {
                            et_sgq_comment_input.setHint("回复：" + to_name);
                            et_sgq_comment_input.setText(commentContent);
                        }
                    }
                } else {// 回复叨叨给不同人之间的切换，恢复原状
                    commentId = comment_id;
                    commentContent = null;
                    et_sgq_comment_input.setHint("回复：" + to_name);
                    et_sgq_comment_input.setText("");
                }
            }
        }
    }

    // 发表评论判断
    private boolean isSending = false;// 是否正在请求发送

    public void sendComment() {
        // A send in progress or an empty trimmed draft stops the call with a toast, so no request
        // is built.
        if (isSending) {
            ToastUtil.show(context, "评论发布中,请勿重复发送");
            return;
        }
        if (TextUtils.isEmpty(commentContent)) {
            ToastUtil.show(context, "评论不能为空，请输入评论");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("content", commentContent);
        params.put("itemid", commentItemId);
        // A reply adds the quoted comment as "subject" and the target user as "touid"; a plain
        // comment sends only content and itemid.
        if (!TextUtils.isEmpty(commentToUid)) {
            params.put("subject", commentToContent);// 快速回复
            params.put("touid", commentToUid);
        }
        LogUtil.i(params.toString());
        // Set just before the request; doPublishCommentResult or the failure handler clears it.
        isSending = true;

        InputManagerUtil.collapseSoftInputMethod(context, mListView);
        LoadDataRequest request = getAsyncRequest(context, RequestApi.SGQ_CIRCLE_SEND_COMMENT, HttpType.POST, params,
                new LoadDataCallBack() {

                    @Override
                    protected void onDataFromDBNotRefresh(String json) {
                        LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + json);
                        doPublishCommentResult(json);
                    }

                    @Override
                    protected void onDataFromDBNeedRefresh(String json) {
                        LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + json);
                        doPublishCommentResult(json);
                    }

                    @Override
                    protected void onDataFromNetSuccess(String json) {
                        LogUtil.e(TAG, "onDataFromNetSuccess --   " + json);
                        doPublishCommentResult(json);
                    }

                    @Override
                    protected void onLoadDataFailed(String reason) {
                        isSending = false;
                        LogUtil.e(TAG, "onDataError --   " + reason);
                        ToastUtil.show(context, reason);
                    }
                });
        request.needSave2DB = false;
        request.cacheTime = 0;
        request.loadFromNet = true;
        LoadDataLogic.getInstance(context).loadData(request);

    }

    private void doPublishCommentResult(String responseBody) {
        isSending = false;

        if (!TextUtils.isEmpty(responseBody)) {
            SgqCommentBean sgqCb = JsonParseUtil.getBean(responseBody, SgqCommentBean.class);
            if (sgqCb != null) {
                if (sgqCb.getStatus() == 1) {
                    SgqCommentInfo sci = sgqCb.getData();
                    // The new comment goes to the front of the post's list only when
                    // commentItemPos points inside dataList and past index 0, where the header
                    // sits. Example: with 6 entries, positions 1 to 5 qualify. A non-post entry at
                    // that index fails the cast.
                    if (sci != null && commentItemPos > 0 && commentItemPos < dataList.size()) {// 跟新这条评论的展示第一位是最新的。
                        SgqListItemInfo slii = (SgqListItemInfo) dataList.get(commentItemPos);
                        if (slii != null) {
                            if (slii.getComment() == null) {
                                slii.setComment(new ArrayList<SgqCommentInfo>());
                            }
                            LogUtil.i(TAG, slii.toString());
                            slii.getComment().add(0, sci);
                        }
                    }

                    // 清除之前记录
                    commentItemPos = -1;
                    (yunDongKerApplication).fragmentPos = -1;
                    // After a successful send every draft field and the application's fragmentPos
                    // are reset to -1 or null, and the bar is hidden, so the next commentClick
                    // starts fresh. Other statuses keep the draft for another try.
                    commentId = null;
                    commentToUid = null;
                    commentItemId = null;

                    commentContent = null;
                    commentToContent = null;
                    et_sgq_comment_input.setHint(R.string.sgq_comment_hint);
                    et_sgq_comment_input.getText().clear();
                    layout_comment_input.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();

                } else if (sgqCb.getStatus() == -1) {
                    GoToOtherActivity.goToLogin(getActivity());
                }
                InputManagerUtil.collapseSoftInputMethod(context, mListView);
                ToastUtil.show(context, sgqCb.getInfo());
            }
        }
    }

    @Override
    public void delete(View view, int position) {
        // Needs a position inside dataList. The tail entry supplies last_id so the server can
        // return an item to fill the gap; both entries are cast to posts.
        if (dataList != null && dataList.size() > position) {
            SgqListItemInfo slii = (SgqListItemInfo) dataList.get(position);
            SgqListItemInfo sliiLast = (SgqListItemInfo) dataList.get(dataList.size() - 1);
            String item_id = null;
            String last_id = null;
            if (slii != null) {
                item_id = slii.getItem_id();
            }
            if (sliiLast != null) {
                last_id = sliiLast.getLast_id();
            }
            String order = null;
            // Same type-to-order mapping as onPullUpToRefresh: 1 new, 2 best, 3 hot; any other
            // value sends a null order.
            if (sgq_option_selete_type == 3) {
                order = "hot";
            } else if (sgq_option_selete_type == 1) {
                order = "new";
            } else if (sgq_option_selete_type == 2) {
                order = "best";
            }

            RequestParams params = new RequestParams();
            params.put("itemid", item_id);
            params.put("circle_id", cate_id);
            params.put("last_id", last_id);
            params.put("order", order);
            deleteSqgItem(view, RequestApi.SGQ_CIRCLE_DEL, params, position);
        }
    }

    private void deleteSqgItem(final View view, String url, RequestParams params, final int position) {
        // The delete control stays unclickable until a reply or failure arrives, which blocks
        // repeat deletes of the same row.
        view.setClickable(false);
        LoadDataRequest request = getAsyncRequest(context, url, HttpType.POST, params, new LoadDataCallBack() {

            @Override
            protected void onDataFromDBNotRefresh(String json) {
                onDeleteSqgItem(view, json, position);
            }

            @Override
            protected void onDataFromDBNeedRefresh(String json) {
                onDeleteSqgItem(view, json, position);
            }

            @Override
            protected void onDataFromNetSuccess(String json) {
                onDeleteSqgItem(view, json, position);
            }

            @Override
            protected void onLoadDataFailed(String reason) {
                view.setClickable(true);
                adapter.notifyDataSetChanged();
            }
        });
        request.needSave2DB = false;
        request.cacheTime = 0;
        request.loadFromNet = true;
        LoadDataLogic.getInstance(context).loadData(request);
    }

    private void onDeleteSqgItem(View view, String json, int position) {
        view.setClickable(true);
        SgqDeleteSgqBean sdsb = JsonParseUtil.parseBean(json, SgqDeleteSgqBean.class);
        if (sdsb == null) {
            adapter.notifyDataSetChanged();
        } else {
            // On success the row is removed and the first item of the reply, if any, is added at
            // the end, filling the place freed at the tail. Status -1 opens login instead.
            if (sdsb.getStatus() == 1) {
                if (dataList != null && dataList.size() > position) {
                    dataList.remove(position);
                }
                ArrayList<SgqListItemInfo> items = sdsb.getData();
                if (items != null && items.size() > 0) {
                    dataList.add(items.get(0));
                }

                adapter.notifyDataSetChanged();
            } else if (sdsb.getStatus() == -1) {
                GoToOtherActivity.goToLogin(getActivity());
            }
            // Redraws for every parsed reply so the row's state is restored even when the delete
            // was refused.
            adapter.notifyDataSetChanged();
            ToastUtil.show(context, sdsb.getInfo());
        }
    }

    @Override
    public void changeQualityStatus(int position) {
        // Positions past the end of dataList are ignored; the entry at position must be a post.
        if (dataList != null && dataList.size() > position) {
            SgqListItemInfo slii = (SgqListItemInfo) dataList.get(position);
            changeQualityStus(position, slii.getItem_id());
        }
    }

    private void changeQualityStus(final int position, String item_id) {
        RequestParams params = new RequestParams();
        params.add("itemid", item_id);
        // The "best" action toggles featured status on the server: reply status 1 marks the item
        // featured, 0 clears it, -1 opens login.
        params.add("act", "best");
        LoadDataRequest request = getAsyncRequest(context, RequestApi.SGQ_CIRCLE_ACTION, HttpType.POST, params,
                new LoadDataCallBack() {

                    @Override
                    protected void onDataFromDBNotRefresh(String json) {
                        onChangeQualityStus(json, position);
                    }

                    @Override
                    protected void onDataFromDBNeedRefresh(String json) {
                        onChangeQualityStus(json, position);
                    }

                    @Override
                    protected void onDataFromNetSuccess(String json) {
                        onChangeQualityStus(json, position);
                    }

                    @Override
                    protected void onLoadDataFailed(String reason) {
                    }
                });
        request.needSave2DB = false;
        request.cacheTime = 0;
        request.loadFromNet = true;
        LoadDataLogic.getInstance(context).loadData(request);
    }

    private void onChangeQualityStus(String json, int position) {
        BaseSerializableBean bjb = JsonParseUtil.parseBean(json, BaseSerializableBean.class);
        if (bjb != null) {
            if (bjb.getStatus() == 1)// 设置精选成功
            {
                if (dataList != null && dataList.size() > position) {
                    ((SgqListItemInfo) dataList.get(position)).setIs_jingxuan("1");
                    adapter.notifyDataSetChanged();
                }
            } else if (bjb.getStatus() == 0) {
                if (dataList != null && dataList.size() > position) {
                    ((SgqListItemInfo) dataList.get(position)).setIs_jingxuan("0");
                    adapter.notifyDataSetChanged();
                }
            } else if (bjb.getStatus() == -1) {
                GoToOtherActivity.goToLogin(getActivity());
            }
            ToastUtil.show(context, bjb.getInfo());
        }
    }

    /** 切换排序方式并刷新 */
    @Override
    public void clickOptionPopItem(int position) {
        // Picks the sort order and rebuilds url with a fresh getBaseUrl; an unknown position keeps
        // the current url and type but still reloads.
        switch (position) {
            case 1:// 最新
                sgq_option_selete_type = 1;
                url = getBaseUrl() + "&order=new";
                break;
            case 2:// 精选
                sgq_option_selete_type = 2;
                url = getBaseUrl() + "&order=best";
                break;
            case 3:// 热门
                sgq_option_selete_type = 3;
                url = getBaseUrl() + "&order=hot";
                break;
            default:
                break;
        }
        LogUtil.i(TAG, url);
        // Reloads from the first page; the old items stay until the reply replaces them.
        onRefreshData();

    }

    /** 修改界面 */
    @Override
    public void clickSgqEdit() {
        // Reads the circle info last given to the adapter; the edit screen returns the updated
        // info with request code 1200.
        SgqListCircleInfo sgqCircleInfo = adapter.getSgqCircleInfo();
        Intent intent = new Intent(context, ActivitySgqEdit.class);
        intent.putExtra("circle_id", sgqCircleInfo.getCate_id());
        intent.putExtra("circle_pic", sgqCircleInfo.getCate_logo());
        intent.putExtra("circle_name", sgqCircleInfo.getCate_name());
        intent.putExtra("circle_des", sgqCircleInfo.getCate_des());
        getActivity().overridePendingTransition(R.anim.nx_activity_open_enter, R.anim.nx_activity_open_exit);
        startActivityForResult(intent, 1200);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled; canceled results go straight to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1100) {
                // 1100 comes from the detail screen after a delete: the returned index, the one
                // sent under "pos", is removed. -1 means no index was returned and nothing
                // happens.
                int pos = data.getIntExtra("pos", -1);
                if (pos != -1) {
                    if (dataList != null && dataList.size() > pos) {
                        dataList.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                    ToastUtil.show(context, "删除成功");
                }
            } else if (requestCode == 1200) {
                // 1200 comes from the edit screen: the adapter gets the new circle info, and the
                // header item's logo is updated so the top of the list shows the new picture.
                SgqListCircleInfo slci = (SgqListCircleInfo) data.getSerializableExtra("SgqListCircleInfo");
                if (slci != null) {
                    adapter.setSgqCircelInfo(slci);
                    if (dataList != null && dataList.get(0) instanceof SgqOptionInfo) {
                        SgqOptionInfo soi = (SgqOptionInfo) dataList.get(0);
                        soi.setCate_logo(slci.getCate_logo());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void rePublish(View view, TextView tv, int position) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the tab leaves the foreground; the bar's visibility and the
        // draft are left as they are.
        InputManagerUtil.collapseSoftInputMethod(context, layout_comment_input);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always reloads the first page with the current url and sort order.
        onRefreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Load-more runs only when the last entry is a post, since its last_id marks where the
        // next page starts. With only the header or the empty placeholder, the spinner just stops.
        if (dataList.size() > 0) {
            BaseSerializableBean bjb = dataList.get(dataList.size() - 1);
            if (bjb instanceof SgqListItemInfo) {
                String moreUrl = null;
                SgqListItemInfo slii = (SgqListItemInfo) bjb;
                String order = null;
                if (sgq_option_selete_type == 3) {
                    order = "hot";
                } else if (sgq_option_selete_type == 1) {
                    order = "new";
                } else if (sgq_option_selete_type == 2) {
                    order = "best";
                }
                // Example: with hot order and a last post whose last_id is "120", the request is
                // url plus "&last_id=120&order=hot".
                moreUrl = url + "&last_id=" + slii.getLast_id() + "&order=" + order;
                getMoreData(moreUrl);
                return;
            }

        }
        mListView.onRefreshComplete();
    }


    /**
     * 滚动到列表顶部
     */
    public void scrollToTop() {
        try {
            if (mListView != null) {
                // Posted to the list's queue, so the scroll runs after pending layout; the
                // refreshable view is the inner ListView.
                mListView.post(new Runnable() {

                    @Override
                    public void run() {
                        ((ListView) mListView.getRefreshableView()).smoothScrollToPosition(0);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
