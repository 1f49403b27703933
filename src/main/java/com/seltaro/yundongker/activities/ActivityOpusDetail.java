/*
 * Shows one opus, with its picture, text, author, counts and comment list, and lets the user
 * comment, reply, delete comments, like, collect, share and follow the author. onInitView builds a
 * pull-to-refresh list whose header is sized from the intent's image dimensions. onInitData reads
 * the opus id, creates the adapter over mDataList and fetches the detail, and doOpusDetailResult
 * then fills the header and appends the comments. Each user action posts one request through
 * LoadDataLogic, and its result handler branches on a JSON status code to update opusDetail,
 * mDataList and the header views. The reply target in comment_to_id and reply_id, and the
 * isSending and isDelete guards, are shared between click handlers and network callbacks.
 */
package com.seltaro.yundongker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.ActivityOpusDetailCommentAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.OpusCommentInfo;
import com.seltaro.yundongker.beans.OpusDetailBean;
import com.seltaro.yundongker.beans.OpusDetailInfo;
import com.seltaro.yundongker.beans.OpusPublishCommentBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.util.ArrayList;

/**
 * Pull-to-refresh is turned off in onInitData, so the two refresh callbacks stay empty. Sending
 * from the keyboard arrives through onEditorAction, and taps reach onClick because the activity
 * registers itself as the click listener.
 */
public class ActivityOpusDetail extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,TextView.OnEditorActionListener{
	/** image container, sized to the opus image **/
	private RelativeLayout rl_opus_detail_image;
	
	/**
	 * The inner ListView from getRefreshableView carries the header row. Every success callback in
	 * this class still calls onRefreshComplete, even though pulling is disabled.
	 */
	private PullToRefreshListView mListView = null ;
	
	// ListView Header View
		private TextView tv_opus_detail_uname;
		private TextView tv_opus_detail_location;
		private TextView tv_opus_detail_content;
		private TextView tv_opus_detail_popularity;
		private ImageView iv_opus_detail_attention;
		private ImageView iv_opus_detail_avatar;
		private ImageView iv_opus_detail_image;
		private LinearLayout ll_opus_detail_laud;
		private TextView tv_opus_detail_laud;
	    private	ImageView img_opus_detail_laud;
		private LinearLayout ll_opus_detail_comment;
		private TextView tv_opus_detail_comment;
	    private	ImageView img_opus_detail_comment;
		private LinearLayout ll_opus_detail_collect;
		private TextView tv_opus_detail_collect;
	    private ImageView img_opus_detail_collect;
		private LinearLayout ll_opus_detail_share;
	    private ImageView img_opus_detail_share;
	    
	/**
	 * Created in onInitData over mDataList. Its opus_owner_id is set only after the detail
	 * response arrives.
	 */
	private ActivityOpusDetailCommentAdapter mAdapter = null ;

	/**
	 * This same list object is given to the adapter, so an add or remove followed by
	 * notifyDataSetChanged updates the rows. Indexes here are comment indexes, not ListView row
	 * positions.
	 */
	private ArrayList<OpusCommentInfo> mDataList = new ArrayList<OpusCommentInfo>();
	
	/**
	 * Taken from the OPUS_ID extra, or from the detail response when the extra is empty. It is
	 * sent with every comment, like, collect and delete request.
	 */
	private String opus_id ;
	/**
	 * comment_to_id and reply_id are set when a comment row is tapped. They are reset to empty by
	 * the comment icon and after a successful post, and an empty comment_to_id makes
	 * publishComment send a top-level comment.
	 */
	private String comment_to_id ;
	private String reply_id ;
	/**
	 * Assigned at the start of onInitView, because getHeaderView, which runs later in the same
	 * method, already reads the size extras from it.
	 */
	private Intent intent ;
	/**
	 * Loading dialog used only for the detail fetch. It is dismissed in doOpusDetailResult or in
	 * the failure callback.
	 */
	private Dialog mDialog ;
	
	private RelativeLayout header_parent;
	
	private ImageView iv_opus_detail_back,iv_opus_detail_send ;
	private EditText et_opus_detail_comment_input ;
	
	/**
	 * isSending stays true from the moment a comment request is dispatched until doDataResult or
	 * onLoadDataFailed runs, so a second post is refused. isDelete does the same for deletes.
	 */
	private boolean isSending = false;
	private boolean isDelete = false ;
	
	
	/**
	 * Stays null until a detail response with status 1 arrives. Share does nothing while it is
	 * null, and like and collect results only change counts once it is set.
	 */
	private OpusDetailInfo opusDetail ;
	
	@Override
	protected int getActivityLayout() {
		return R.layout.ydk_activity_opus_detail ;
	}

	@Override
	protected void onInitView() {
		intent = getIntent() ;
		
		// The screen uses its own back button, iv_opus_detail_back, so the shared top bar's side
		// images are hidden.
		findViewById(R.id.img_layout_common_top_left).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_layout_common_top_right).setVisibility(View.INVISIBLE);
		
		iv_opus_detail_back = (ImageView) findViewById(R.id.iv_opus_detail_back);
		iv_opus_detail_send = (ImageView) findViewById(R.id.iv_opus_detail_send);
		et_opus_detail_comment_input = (EditText) findViewById(R.id.et_opus_detail_comment_input);
		
		
		((TextView)findViewById(R.id.text_layout_common_top_title)).setText(getString(R.string.opus));
		
		// The header is added here, before onInitData sets the adapter, which is the order older
		// ListView versions require for addHeaderView.
		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_opus_detail);
		
		// add header to listview to show user info.
		mListView.getRefreshableView().addHeaderView(getHeaderView());
	}
	
	/** set header view
	 * @return
	 */
	private View getHeaderView(){
		// The view is inflated without a root, and the image container's layout params are
		// replaced just below.
		View view = LayoutInflater.from(mContext).inflate(R.layout.ydk_opus_detail_header,null);
		rl_opus_detail_image = (RelativeLayout) view.findViewById(R.id.rl_opus_detail_image);
		// Both sizes arrive as strings, and Integer.valueOf throws NumberFormatException on
		// anything that is not numeric.
		String mWidth = intent.getStringExtra("OPUS_WIDTH");
		String mHeight = intent.getStringExtra("OPUS_HEIGHT");
		int w,h;
		if (!TextUtils.isEmpty(mWidth) && !TextUtils.isEmpty(mHeight)) {
			int width = Integer.valueOf(mWidth);
			int height = Integer.valueOf(mHeight);
			// The scale makes the image fill the screen width while keeping its aspect ratio. For
			// example, a 1080 px wide screen with a 540x720 image gives scale 2.0, so w = 1080 and
			// h = 1440.
			double scale = DeviceUtil.getScrrenWidth(mContext)/Double.valueOf(width) ;
			w = (int)(width*scale);
			h = (int)(height*scale);
		}else{
			// Used when either extra is missing: full width and two thirds of the height. For
			// example, a 1080x1920 screen gives 1080x1280.
			w = DeviceUtil.getScrrenWidth(mContext);
			h = DeviceUtil.getScrrenHeight(mContext)*2/3;
		}
		// A width of "0" makes the scale Infinity and w = (int)NaN = 0. This guard then leaves the
		// container at its XML size.
		if (!(w == 0 || h== 0)) {
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);
			rl_opus_detail_image.setLayoutParams(ll);
		}
		
		tv_opus_detail_uname = (TextView) view.findViewById(R.id.tv_opus_detail_uname);
		tv_opus_detail_location = (TextView) view.findViewById(R.id.tv_opus_detail_location);
		tv_opus_detail_content = (TextView) view.findViewById(R.id.tv_opus_detail_content);
		tv_opus_detail_popularity = (TextView) view.findViewById(R.id.tv_opus_detail_popularity);
		iv_opus_detail_attention = (ImageView) view.findViewById(R.id.iv_opus_detail_attention);
		iv_opus_detail_avatar = (ImageView) view.findViewById(R.id.iv_opus_detail_avatar);
		iv_opus_detail_image= (ImageView) view.findViewById(R.id.iv_opus_detail_image);
		
		ll_opus_detail_laud = (LinearLayout) view.findViewById(R.id.ll_opus_detail_laud);
		tv_opus_detail_laud = (TextView) view.findViewById(R.id.tv_opus_detail_laud);
		img_opus_detail_laud = (ImageView) view.findViewById(R.id.img_opus_detail_laud);
		
		ll_opus_detail_comment = (LinearLayout) view.findViewById(R.id.ll_opus_detail_comment);
		tv_opus_detail_comment = (TextView) view.findViewById(R.id.tv_opus_detail_comment);
		img_opus_detail_comment = (ImageView) view.findViewById(R.id.img_opus_detail_comment);
		
		ll_opus_detail_collect = (LinearLayout) view.findViewById(R.id.ll_opus_detail_collect);
		tv_opus_detail_collect = (TextView) view.findViewById(R.id.tv_opus_detail_collect);
		img_opus_detail_collect = (ImageView) view.findViewById(R.id.img_opus_detail_collect);
		
		ll_opus_detail_share = (LinearLayout) view.findViewById(R.id.ll_opus_detail_share);
		img_opus_detail_share = (ImageView) view.findViewById(R.id.img_opus_detail_share);
		
		return view ;
	}
	
	
	/**
	 * Redraws every header view from the given detail. It runs after the first load and again
	 * after each like or collect change, so it re-attaches the click listeners each time. A null
	 * argument does nothing, and unlike getHeaderView it applies the size without a zero check.
	 */
	private void setHeadData(final OpusDetailInfo opusDetail){
		if (opusDetail != null ) {
			int w,h;
			// Same width-fitting calculation as getHeaderView, but using the dimensions returned
			// by the server.
			if (!TextUtils.isEmpty(opusDetail.getWidth()) && !TextUtils.isEmpty(opusDetail.getHeight())) {
				int width = Integer.valueOf(opusDetail.getWidth());
				int height = Integer.valueOf(opusDetail.getHeight());
				double scale = DeviceUtil.getScrrenWidth(mContext)/Double.valueOf(width) ;
				w = (int)(width*scale);
				h = (int)(height*scale);
			}else{
				w = DeviceUtil.getScrrenWidth(mContext);
				h = DeviceUtil.getScrrenHeight(mContext)*2/3;
			}
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);
			rl_opus_detail_image.setLayoutParams(ll);
			
			tv_opus_detail_location.setText(opusDetail.getRegion());
			tv_opus_detail_uname.setText(opusDetail.getUname());
			tv_opus_detail_content.setText(opusDetail.getContent());
			tv_opus_detail_popularity.setText("人气"+opusDetail.getView());
			
			// The integer isguan is turned into a string so that setAttention can compare it with
			// "1" and "2".
			setAttention(opusDetail.getUid(), opusDetail.getIsguan()+"", iv_opus_detail_attention);
			iv_opus_detail_attention.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// A user who is not logged in is sent to login. Otherwise a follow request is
					// posted with fuid set to the author's uid; doAttrntionUserResult changes only
					// the icon, not opusDetail.
					if (!UserInfoUtil.userHasLogin(mContext)) {
						GoToOtherActivity.goToLogin(ActivityOpusDetail.this);
					}else{
						RequestParams rp = new RequestParams("fuid", opusDetail.getUid());
						onClickAttentionUserIcon(rp);
					}
				}
			});
			
			ImageLoadUtil.displayImage(mContext,opusDetail.getAvatar(), iv_opus_detail_avatar,ImageLoadUtil.getAvatarOptions());
			iv_opus_detail_avatar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					GoToOtherActivity.goToUserHome(ActivityOpusDetail.this, opusDetail.getUid());
				}
			});
			
			ImageLoadUtil.displayImage(mContext,opusDetail.getHost_pic(),iv_opus_detail_image,ImageLoadUtil.getDefaultOptions());
			
			tv_opus_detail_laud.setText(opusDetail.getLaud());
			// Only islaud == 1 shows the liked icon, and any other value shows the normal one.
			// Collect uses the same rule below.
			if (opusDetail.getIslaud() == 1) {
				img_opus_detail_laud.setImageResource(R.drawable.nx_laud_normal_lauded);
			}else {
				img_opus_detail_laud.setImageResource(R.drawable.nx_laud_normal);
			}
			
			tv_opus_detail_collect.setText(opusDetail.getCollect());

			if (opusDetail.getIscollect() == 1) {
				img_opus_detail_collect.setImageResource(R.drawable.nx_collect_normal_collected);
			}else {
				img_opus_detail_collect.setImageResource(R.drawable.nx_collect_normal);
			}
			
			tv_opus_detail_comment.setText(opusDetail.getComment());
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The Handler is created on the UI thread in onResume. The guide anchored to mListView is
		// requested 500 ms after every resume.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// show pop windows guide
				AlertDialogUtil.showPopWindowGuide(mContext, mListView, R.drawable.nx_floatlayout_qa_detail);
			}
		}, 500);
	}
	

	@Override
	protected void onInitData() {
		if (intent!=null) {
			// If the extra is missing, opus_id stays unset until doOpusDetailResult fills it from
			// the response.
			String opusId = intent.getStringExtra("OPUS_ID");
			if (!TextUtils.isEmpty(opusId)) {
				opus_id = opusId;
			}
		}
		
		mDialog = ProgressDialogUtil.createLoadingDialog(mContext, "");
		// The adapter calls back with a comment index, and the login check runs before any delete
		// request is made.
		mAdapter = new ActivityOpusDetailCommentAdapter(mContext,mDataList,new ActivityOpusDetailCommentAdapter.OpusDetailCallBack(){

			@Override
			public void deleteComment(int position) {
				if (!UserInfoUtil.userHasLogin(mContext)) {
					GoToOtherActivity.goToLogin(ActivityOpusDetail.this);
				}else{
					onDeleteComment(position);
				}
			}
		});
		mListView.setAdapter(mAdapter);
		// With pulling disabled, the detail is loaded only once, from onInitData.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// Reset so that no send or delete is treated as still in flight.
		isSending = false;
		isDelete = false;
		
		
		// The detail URL is API_OPUS_LIST with an opus_id query parameter appended.
		getOpusDetailData(RequestApi.API_OPUS_LIST+"&opus_id="+opus_id);
	}
	
	
	/** 
	 * 获取失败  
	 */
	private void onFailed(String msg){
		ToastUtil.show(mContext,msg);
	}
	
	private void getOpusDetailData(String url){
		// The dialog is shown only if it is not already visible, so repeated calls do not stack
		// it.
		if (mDialog!=null && !mDialog.isShowing()) {
			mDialog.show();
		}
		// Cached and network results are handled the same way, all going to doOpusDetailResult.
		// Only onLoadDataFailed dismisses the dialog itself.
		LoadDataRequest request = getAsyncRequest(ActivityOpusDetail.this, url, HttpType.GET, null, new LoadDataCallBack(){

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doOpusDetailResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doOpusDetailResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				doOpusDetailResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				if (mDialog!=null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext,reason);
			}
		});
		// Every request in this class sets these same three flags before it is handed to
		// LoadDataLogic.
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(this).loadData(request);
	}
	
	/**
	 * 处理请求结果
	 * @param responseBody
	 */
	private void doOpusDetailResult(String responseBody) {
		// The dialog is dismissed first, so it closes whatever the outcome of parsing.
		if (mDialog!=null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (!TextUtils.isEmpty(responseBody)) {
			OpusDetailBean opusDetailBean = JsonParseUtil.getBean(responseBody,OpusDetailBean.class);
			if (opusDetailBean != null) {
				LogUtil.i(TAG,opusDetailBean.toString());
				// Status 1 fills the header and the list. Status -2 shows the message and closes
				// the screen, and any other status only shows the message.
				if (opusDetailBean.getStatus() ==1) {
					setHeadData(opusDetailBean.getData());
					opusDetail = opusDetailBean.getData();
					// The id is taken from the response only when the intent gave none, so the
					// later like, collect, comment and delete requests carry it.
					if (TextUtils.isEmpty(opus_id)) {
						opus_id = opusDetailBean.getData().getOpus_id();
					}
					mAdapter.opus_owner_id = opusDetailBean.getData().getUid();
					// The comments are appended to whatever mDataList already holds; onInitData is
					// the only place that triggers this load.
					mDataList.addAll(opusDetailBean.getData().getCommentData());
					mAdapter.notifyDataSetChanged();
				}else if (opusDetailBean.getStatus() == -2) {
					ToastUtil.show(mContext, opusDetailBean.getInfo());
					finish();
				}else{
					ToastUtil.show(mContext, opusDetailBean.getInfo());
				}
			}else{
				onFailed(mContext.getString(R.string.http_rsp_parse_error));
			}
		}else{
			onFailed(mContext.getString(R.string.http_rsp_is_null));
		}
	}
	
	
	

	@Override
	protected void onAdapterLayout() {
		
	}

	@Override
	protected void onSetLinstener() {
		findViewById(R.id.img_layout_common_top_left).setOnClickListener(this);
		findViewById(R.id.img_layout_common_top_right).setOnClickListener(this);
		// Tapping a comment row makes the next post a reply to that comment's author.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.i(TAG,"position--->>"+position);

				// the real item number = position -2, because positions 0 and 1 
				// are list view header views
				int realPos = position -2 ;
				// Tapping a header row gives realPos -2 or -1, and the range check then ignores
				// it. Position 2 maps to comment index 0.
				if (realPos >=0 && realPos < mDataList.size()) {
					OpusCommentInfo oci = mDataList.get(realPos);
					LogUtil.i(TAG,"realPos--->>"+realPos+">>ci>>"+oci.toString());
					// These values are kept until publishComment reads them, or until the comment
					// icon or a successful post clears them.
					comment_to_id = oci.getUid();// 回复评论作者id
					reply_id = oci.getComment_id();// 评论ID
					et_opus_detail_comment_input.setHint("回复"+oci.getUname()+":");
					et_opus_detail_comment_input.getText().clear();
					et_opus_detail_comment_input.requestFocus();
					et_opus_detail_comment_input.setEnabled(true);
					
					// show input method 
					InputManagerUtil.showSoftInputMethod(mContext, et_opus_detail_comment_input);
				}
			}
		});
		
		iv_opus_detail_back.setOnClickListener(this);
		ll_opus_detail_comment.setOnClickListener(this);
		ll_opus_detail_collect.setOnClickListener(this);
		iv_opus_detail_send.setOnClickListener(this);
		ll_opus_detail_share.setOnClickListener(this);
		ll_opus_detail_laud.setOnClickListener(this);
		et_opus_detail_comment_input.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		// Send, like, comment and collect each check login first and redirect to the login screen
		// instead of acting. Share needs only a loaded opusDetail.
		switch (v.getId()) {
		case R.id.img_layout_common_top_left:
			onClickLeftImg();
			break;
		case R.id.img_layout_common_top_right:
			onClickRightImg();
			break;
		case R.id.iv_opus_detail_back: // back
			judgeFinish();
			break;
		case R.id.iv_opus_detail_send: // send comment
			if (!UserInfoUtil.userHasLogin(mContext)) {
				GoToOtherActivity.goToLogin(ActivityOpusDetail.this);
			}else {
				publishComment();
			}
			// The keyboard is collapsed on every tap of the send button, including when the user
			// is redirected to login.
			InputManagerUtil.collapseSoftInputMethod(mContext, et_opus_detail_comment_input);
			break;
		case R.id.ll_opus_detail_laud:
			if (!UserInfoUtil.userHasLogin(mContext)) {
				GoToOtherActivity.goToLogin(ActivityOpusDetail.this);
			}else {
				onClickLaudIcon();
			}
			break;
		case R.id.ll_opus_detail_comment:
			if (!UserInfoUtil.userHasLogin(mContext)) {
				GoToOtherActivity.goToLogin(ActivityOpusDetail.this);
			}else {
				onClickCommentIcon();
			}
			break;
		case R.id.ll_opus_detail_collect:
			if (!UserInfoUtil.userHasLogin(mContext)) {
				GoToOtherActivity.goToLogin(ActivityOpusDetail.this);
			}else {
				onClickCollectIcon();
			}
			break;
		case R.id.ll_opus_detail_share:
			if (opusDetail != null)
			GoToOtherActivity.goToShare(ActivityOpusDetail.this, opusDetail.getHost_pic(), opusDetail.getUrl(), opusDetail.getUname(), opusDetail.getContent(),3);
			break;
		}
	}
	

	
	
	/**
	 * Starts a top-level comment by clearing the reply target, so publishComment leaves out touid
	 * and comment_id. Unlike a reply, the typed text is kept.
	 */
	private void onClickCommentIcon() {
		comment_to_id = "";
		reply_id = "";
		et_opus_detail_comment_input.setHint(R.string.qa_detail_publish_comment_hint);
		et_opus_detail_comment_input.requestFocus();
		InputManagerUtil.showSoftInputMethod(mContext, et_opus_detail_comment_input);
	}

	private void onClickLeftImg() {
		
	}

	private void onClickRightImg() {
		
	}

	@Override
	protected void onRegistReceiver() {
		
	}

	@Override
	protected void onUnRegistReceiver() {
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		
	}

	/**
	 * Only IME_ACTION_SEND publishes, and true is returned for every action, so the editor
	 * consumes them all. This path has no login check; a -1 status from the server leads to login
	 * in doDataResult.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEND: // 发送评论
			publishComment();
			InputManagerUtil.collapseSoftInputMethod(mContext, et_opus_detail_comment_input);
			break;
		}
		return true;
	}

	
	/** <br/>------------------ 发布评论 start ------------------- **/
	/** 
	 * 发表评论 
	 */
	private void publishComment(){
		// While a post is in flight, a second send only shows a toast.
		if (isSending) {
			ToastUtil.show(mContext,R.string.toast_qa_publish_comment_sending);
		}else{
			// 获取输入评论的内容
			String comment = et_opus_detail_comment_input.getText().toString().trim();
			
			if (TextUtils.isEmpty(comment)) {
				ToastUtil.show(mContext,R.string.toast_qa_publish_comment_empty);
			}else if (!TextUtil.isStringLengthValid(comment, 0, 140)) {
				ToastUtil.show(mContext,R.string.toast_qa_publish_comment_over_max_length);
			}else{
				RequestParams params = new RequestParams();
				params.put("comment", comment);
				params.put("opus_id", opus_id);
				// Reply parameters are added only when a reply target is set, and reply_id is sent
				// together with touid.
				if (!TextUtils.isEmpty(comment_to_id)) {
					params.put("touid", comment_to_id);
					params.put("comment_id", reply_id);
				}
				
				// Set just before dispatch and cleared in doDataResult or onLoadDataFailed, which
				// together cover every callback.
				isSending = true;
				LoadDataRequest request = getAsyncRequest(this, RequestApi.API_OPUS_COMMENT, HttpType.POST,params, new LoadDataCallBack(){
					@Override
					protected void onDataFromDBNotRefresh(String json) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + json);
						mListView.onRefreshComplete();
						doDataResult(json);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String json) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + json);
						mListView.onRefreshComplete();
						doDataResult(json);
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   " + json);
						mListView.onRefreshComplete();
						doDataResult(json);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						isSending = false;
						LogUtil.e(TAG, "onDataError --   " + reason);
						ToastUtil.show(mContext,reason);
					}
				});
				request.needSave2DB = false;
				request.cacheTime = 0;
				request.loadFromNet = true;
				LoadDataLogic.getInstance(this).loadData(request);
			}
		}
	}
	
	private void doDataResult(String responseBody){
		// Cleared before parsing, so even an empty or unparsable response lets the user send
		// again. An empty body shows no toast.
		isSending = false ;
		if (!TextUtils.isEmpty(responseBody)) {
			OpusPublishCommentBean pqcb = JsonParseUtil.getBean(responseBody,OpusPublishCommentBean.class);
			if (pqcb != null) {
				if (pqcb.getStatus() == 1) {
					LogUtil.i(TAG,pqcb.getData().toString());
					// The new comment object returned by the server is appended at the end of the
					// list.
					mDataList.add(pqcb.getData());
					mAdapter.notifyDataSetChanged();
					ToastUtil.show(mContext,pqcb.getInfo());
					
					// the list contains header views, so offset the position
					mListView.getRefreshableView().setSelection(mDataList.size()+1);
					
					// After a successful post, the reply target and text are cleared so the next
					// send is a top-level comment.
					comment_to_id = "";
					reply_id = "";
					et_opus_detail_comment_input.getText().clear();
					et_opus_detail_comment_input.setHint(R.string.qa_detail_publish_comment_hint);

				}else if (pqcb.getStatus() == -1){
					// Status -1 sends the user to login; the typed text and reply target are kept.
					GoToOtherActivity.goToLogin(ActivityOpusDetail.this);
					ToastUtil.show(mContext,pqcb.getInfo());
				}else{
					ToastUtil.show(mContext,pqcb.getInfo());
				}
			}else{
				ToastUtil.show(mContext,R.string.toast_qa_publish_comment_failed);
			}
		}
	}
	
	/** <br/>------------------ 发布评论 end ------------------- **/
	
	
	private void onClickLaudIcon(){
		// There is no in-flight guard here, so each tap sends a request. The server's status
		// decides whether it counts as a like or an unlike.
		RequestParams rp = new RequestParams();
		rp.put("opus_id", opus_id);
		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_OPUS_LAUD, HttpType.POST, rp, new LoadDataCallBack(){

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doLaudResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doLaudResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				doLaudResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext,reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		
		LoadDataLogic.getInstance(mContext).loadData(request);
	
	}
	
	private void doLaudResult(String responseBody){
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,BaseJsonBean.class);
			if (bjb != null) {
				// Status 1 counts as liked: "5" becomes "6", and an empty count becomes 1.
				// Integer.parseInt throws on a non-numeric count.
				if (bjb.getStatus() == 1 && opusDetail != null) {
					// set laud number +1
					String laud_num = opusDetail.getLaud();
					int current_laud_num=1;
					if (!TextUtils.isEmpty(laud_num)) {
						current_laud_num = Integer.parseInt(laud_num)+1;
					}
					opusDetail.setLaud(""+current_laud_num);
					opusDetail.setIslaud(1);
					// The header is redrawn from the changed opusDetail, which updates both the
					// number and the icon.
					setHeadData(opusDetail);
				}else if (bjb.getStatus() == 0 && opusDetail != null){
					// cancel laud
					String laud_num = opusDetail.getLaud();
					// Status 0 counts as unliked: "5" becomes "4", and an empty count or "0" is
					// clamped to 0.
					int current_laud_num=0;
					if (!TextUtils.isEmpty(laud_num)) {
						current_laud_num = Integer.parseInt(laud_num)-1;
					}
					if (current_laud_num <0){
						current_laud_num =0;
					}
					opusDetail.setLaud(""+current_laud_num);
					opusDetail.setIslaud(0);
					setHeadData(opusDetail);
				}else if (bjb.getStatus() == -1){
					GoToOtherActivity.goToLogin(ActivityOpusDetail.this);
					ToastUtil.show(mContext,bjb.getInfo());
				}else {
					ToastUtil.show(mContext,bjb.getInfo());
				}
			}else{
				ToastUtil.show(mContext,R.string.toast_opus_laud_failed);
			}
		}
	}
	
	
	/**
	 * Follows the same pattern as onClickLaudIcon, with the server's status choosing between
	 * collect and uncollect.
	 */
	private void onClickCollectIcon(){
		RequestParams rp = new RequestParams();
		rp.put("opus_id", opus_id);
		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_OPUS_COLLECT, HttpType.POST, rp, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doCollectResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doCollectResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				doCollectResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext,reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		
		LoadDataLogic.getInstance(mContext).loadData(request);
	}
	
	private void doCollectResult(String responseBody){
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1 && opusDetail != null) {
					String collect_num = opusDetail.getCollect();
					// The count and icon change only when the stored count string is non-empty. An
					// empty count leaves the header untouched for both status 1 and status 0.
					if (!TextUtils.isEmpty(collect_num)) {
						int current_collect = Integer.parseInt(collect_num)+1;
						opusDetail.setCollect(""+current_collect);
						opusDetail.setIscollect(1);
						setHeadData(opusDetail);
					}
				}else if (bjb.getStatus() == 0 && opusDetail != null){
					String collect_num = opusDetail.getCollect();
					if (!TextUtils.isEmpty(collect_num)) {
						int current_collect = Integer.parseInt(collect_num)-1;
						opusDetail.setCollect(""+current_collect);
						opusDetail.setIscollect(0);
						setHeadData(opusDetail);
					}
				}else if (bjb.getStatus() == -1){
					GoToOtherActivity.goToLogin(ActivityOpusDetail.this);
					ToastUtil.show(mContext,bjb.getInfo());
				}else {
					ToastUtil.show(mContext,bjb.getInfo());
				}
			}else{
				ToastUtil.show(mContext,R.string.toast_opus_collect_failed);
			}
		}
	}

	
	
	/**<br/>-------------------------- 删除评论 -------------------------  **/
	/**
	 * 删除评论
	 */
	private  void onDeleteComment(final int pos){
		// While a delete is in flight, a second request only shows a toast.
		if (isDelete) {
			ToastUtil.show(mContext,R.string.toast_qa_comment_delete);
		}else if(mDataList != null && !(pos>mDataList.size()-1) ) {
			// 删除评论
			String commentId = mDataList.get(pos).getComment_id();
			RequestParams rp = new RequestParams();
			rp.put("comment_id", commentId);
			rp.put("opus_id", opus_id);
			// Set before dispatch, and cleared in onDeleteCommentResult or in onLoadDataFailed.
			isDelete = true;
			LoadDataRequest request = getAsyncRequest(this, RequestApi.API_OPUS_COMMENT_DELETE, HttpType.POST,rp, new LoadDataCallBack() {

				@Override
				protected void onDataFromDBNotRefresh(String json) {
					LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + json);
					mListView.onRefreshComplete();
					onDeleteCommentResult(json,pos);
				}

				@Override
				protected void onDataFromDBNeedRefresh(String json) {
					LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + json);
					mListView.onRefreshComplete();
					onDeleteCommentResult(json,pos);
				}

				@Override
				protected void onDataFromNetSuccess(String json) {
					LogUtil.e(TAG, "onDataFromNetSuccess --   " + json);
					mListView.onRefreshComplete();
					onDeleteCommentResult(json,pos);
				}

				@Override
				protected void onLoadDataFailed(String reason) {
					isDelete = false;
					LogUtil.e(TAG, "onDataError --   " + reason);
					ToastUtil.show(mContext,reason);
				}
			});
			request.needSave2DB = false;
			request.cacheTime = 0;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(this).loadData(request);
		}
	}
	
	/**
	 * 删除评论结果处理
	 * @param responseBody
	 * @param pos
	 */
	private void onDeleteCommentResult(String responseBody,int pos){
		// Cleared before parsing, so an empty or unparsable response still allows another delete.
		isDelete = false ;
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					// success
					mDataList.remove(pos);
					mAdapter.notifyDataSetChanged();
				}else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(ActivityOpusDetail.this);
				}
				// The server message is shown for every parsed status, including success and -1.
				ToastUtil.show(mContext,bjb.getInfo());
			}else{
				ToastUtil.show(mContext,R.string.toast_qa_delete_comment_failed);
			}
		}
	}
	
	
	/**
	 * On the user's own opus the icon is made INVISIBLE, which keeps its space in the layout.
	 * Otherwise "1" shows following, "2" shows mutual, and an empty or any other value shows not
	 * followed.
	 */
	private void setAttention(String uid,String atten_status,ImageView img){
		if (UserInfoUtil.isMySelf(mContext, uid)) {
			img.setVisibility(View.INVISIBLE);
		}else{
			img.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(atten_status)) {
				img.setImageResource(R.drawable.nx_unattention);
			}else if ("1".equals(atten_status)) {
				img.setImageResource(R.drawable.nx_attention);
			}else if ("2".equals(atten_status)) {
				img.setImageResource(R.drawable.nx_attention_eachother);
			}else {
				img.setImageResource(R.drawable.nx_unattention);
			}
		}
	}
	
	/**
	 * <br/>-------------------------- 关注用户 --------------------------  start
	 */
	private void onClickAttentionUserIcon(RequestParams rp){
		// The follow request is a toggle decided by the server. Unlike the other requests here,
		// its callbacks do not call onRefreshComplete.
		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_POST_ATTENTION_USER, HttpType.POST, rp, new LoadDataCallBack() {
			
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				doAttrntionUserResult(responseBody);
			}
			
			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				doAttrntionUserResult(responseBody);
			}
			
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				doAttrntionUserResult(responseBody);
			}
			
			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext,reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}
	
	private void doAttrntionUserResult(String responseBody){
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,BaseJsonBean.class);
			if (bjb != null) {
				// Status 1 shows following, 2 shows mutual and 3 shows not followed. Any other
				// status leaves the icon as it was, while the server message is shown for every
				// parsed response.
				if (bjb.getStatus() == 1) {
					iv_opus_detail_attention.setImageResource(R.drawable.nx_attention);
				}else if (bjb.getStatus() == 2) {
					iv_opus_detail_attention.setImageResource(R.drawable.nx_attention_eachother);
				}else if (bjb.getStatus() == 3) {
					iv_opus_detail_attention.setImageResource(R.drawable.nx_unattention);
				}
				ToastUtil.show(mContext,bjb.getInfo());
			}else{
				ToastUtil.show(mContext,R.string.tab_personal_attention_failed);
			}
		}
	}
	/**
	 * <br/>-------------------------- 关注用户 -------------------------- end 
	 */
}
