/*
 * Shows one question-and-answer post, with the question drawn in a header row above a list of its
 * comments. onInitData reads the question id from the launching Intent, builds the adapter over
 * mDataList and fetches the detail. doQaDetailResult then fills the header and appends the
 * comments. Publishing, liking, deleting and collecting each send one request through
 * LoadDataLogic. Each applies the server's status code to mDataList or qaDetail locally, instead
 * of fetching the post again. Publish and collect build their requests from qa_id, and the
 * isSending and isDelete flags block a second publish or delete while one is still in flight.
 */
package com.seltaro.yundongker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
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
import com.seltaro.yundongker.adapters.ActivityQaDetailAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.CommentInfo;
import com.seltaro.yundongker.beans.PublishQaCommentBean;
import com.seltaro.yundongker.beans.QADetailBean;
import com.seltaro.yundongker.beans.QaInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one question and its comments. It listens for the editor's send action on the comment
 * box. Its pull-to-refresh callbacks are empty, and onInitData sets the list mode to DISABLED.
 */
public class ActivityQaDetail extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2, TextView.OnEditorActionListener {

	/**
	 * The header from getHeaderView is added to this list's inner ListView, so click positions
	 * include header rows; see the offset handled in onItemClick.
	 */
	private PullToRefreshListView mListView = null;
	/**
	 * Created in onInitData with callbacks for like and delete; it also receives qa_owner_id once
	 * the detail loads.
	 */
	private ActivityQaDetailAdapter mAdapter = null;

	// view
	private TextView header_userName;
	private TextView header_collect;
	private TextView header_comment;
	private TextView header_content;
	private TextView header_lastTime;
	private ImageView header_img_comment;
	private ImageView header_img_collect;
	private ImageView header_share;
	private ImageView iv_qa_detail_back;
	private ImageView iv_qa_detail_send;
	private EditText et_qa_detail_comment_input;
	private RelativeLayout header_parent;
	private LinearLayout ll_layout_qa_item_commment;
	private LinearLayout ll_layout_qa_item_collect;

	// data
	private List<CommentInfo> mDataList = new ArrayList<CommentInfo>();
	/**
	 * Set from the Intent in onInitData, or from the detail response when still empty. The detail,
	 * publish and collect requests all include it.
	 */
	private String qa_id;
	/**
	 * Stays null until a detail response arrives with status 1. The share click and
	 * doCollectResult check for null before using it.
	 */
	private QADetailBean.QADetailBeanItem qaDetail;// 头部数据
	/**
	 * Shown by getQaDetailData and dismissed by doQaDetailResult or by that request's failure
	 * callback.
	 */
	private Dialog mDialog;

	/**
	 * True from the moment a publish request is sent until doDataResult or onLoadDataFailed runs;
	 * while true, publishComment only shows a toast.
	 */
	private boolean isSending = false;
	/**
	 * True while a delete request is in flight; cleared by onDeleteCommentResult or by the failure
	 * callback.
	 */
	private boolean isDelete = false;

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_qa_detail;
	}

	/**
	 * Hides the shared top bar's left and right images, looks up the input row, and adds the
	 * header view; mListView.setAdapter happens later, in onInitData.
	 */
	@Override
	protected void onInitView() {
		findViewById(R.id.img_layout_common_top_left)
				.setVisibility(View.INVISIBLE);
		findViewById(R.id.img_layout_common_top_right).setVisibility(
				View.INVISIBLE);
		iv_qa_detail_back = (ImageView) findViewById(R.id.iv_qa_detail_back);
		iv_qa_detail_send = (ImageView) findViewById(R.id.iv_qa_detail_send);
		et_qa_detail_comment_input = (EditText) findViewById(R.id.et_qa_detail_comment_input);
		TextView titleTextView = (TextView) findViewById(R.id.text_layout_common_top_title);
		titleTextView.setText(getString(R.string.question_answer));
		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_qa_detail);
		mListView.getRefreshableView().addHeaderView(getHeaderView());
	}

	/**
	 * Inflates the question item layout and keeps its child views in the header_* and ll_layout_*
	 * fields. setHeadData, initHeadData and onSetLinstener all read those fields, so this must run
	 * first.
	 */
	private View getHeaderView() {
		View headView = LayoutInflater.from(mContext).inflate(
				R.layout.nx_layout_qa_item, null);
		header_parent = (RelativeLayout) headView
				.findViewById(R.id.rl_layout_qa_item);
		// The row height is the value DeviceUtil.getScrrenWidth returns; for example, 1080 gives a
		// header row 1080 pixels tall spanning the list's width.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				DeviceUtil.getScrrenWidth(mContext));
		header_parent.setLayoutParams(lp);
		header_userName = (TextView) headView
				.findViewById(R.id.text_layout_qa_item_username);
		header_collect = (TextView) headView
				.findViewById(R.id.text_layout_qa_item_collect);
		header_comment = (TextView) headView
				.findViewById(R.id.text_layout_qa_item_comment);
		header_content = (TextView) headView
				.findViewById(R.id.text_layout_qa_item_content);
		header_lastTime = (TextView) headView
				.findViewById(R.id.text_layout_qa_item_last_time);
		header_share = (ImageView) headView
				.findViewById(R.id.img_layout_qa_item_share);
		header_img_collect = (ImageView) headView
				.findViewById(R.id.img_layout_qa_item_collect);
		header_img_comment = (ImageView) headView
				.findViewById(R.id.img_layout_qa_item_comment);
		ll_layout_qa_item_commment = (LinearLayout) headView
				.findViewById(R.id.ll_layout_qa_item_commment);
		ll_layout_qa_item_collect = (LinearLayout) headView
				.findViewById(R.id.ll_layout_qa_item_collect);

		return headView;
	}

	/**
	 * Fills the header from the server's detail item. doCollectResult calls it again after
	 * changing the count and collect state, so the counts and collect icon are redrawn. ShowBgUtil
	 * applies the background and calls back textNeedColorWhite or textNeedColorBlack, which set
	 * contrasting icons and text colours.
	 */
	private void setHeadData(final QADetailBean.QADetailBeanItem qaDetailItem) {
		ShowBgUtil.setBg(mContext, header_content,
				header_parent, qaDetailItem.getBg_type(),
				qaDetailItem.getBg_color(), qaDetailItem.getBg_img(),
				new ShowBgUtil.SetBg() {

			@Override
			public void textNeedColorWhite() {
				int white = mContext.getResources().getColor(R.color.white);
				header_share
						.setBackgroundResource(R.drawable.nx_share_white);
				header_img_comment
						.setBackgroundResource(R.drawable.nx_comment_white);
				// TextUtil.isCollect on is_collect chooses the "click" icon variant; this is how a
				// toggled collect state shows up after setHeadData is called again.
				if (TextUtil.isCollect(qaDetailItem.getIs_collect())) {
					header_img_collect
							.setBackgroundResource(R.drawable.nx_attention_white_click);
				} else {
					header_img_collect
							.setBackgroundResource(R.drawable.nx_attention_white);
				}
				header_userName
						.setTextColor(white);
				header_collect
						.setTextColor(white);
				header_comment
						.setTextColor(white);
				header_lastTime
						.setTextColor(white);
				header_content.setTextColor(white);
			}
			
			@Override
			public void textNeedColorBlack() {
				int textColor = mContext.getResources().getColor(R.color.text_color);
				header_share
						.setBackgroundResource(R.drawable.nx_share_normal);
				header_img_comment
						.setBackgroundResource(R.drawable.nx_comment_normal);
				if (TextUtil.isCollect(qaDetailItem.getIs_collect())) {
					header_img_collect
							.setBackgroundResource(R.drawable.nx_attention_normal_click);
				} else {
					header_img_collect
							.setBackgroundResource(R.drawable.nx_attention_normal);
				}
				header_userName
						.setTextColor(textColor);
				header_collect
						.setTextColor(textColor);
				header_comment
						.setTextColor(textColor);
				header_lastTime
						.setTextColor(textColor);
				header_content.setTextColor(textColor);
			}
		});
		
		// The user name is underlined through Html.fromHtml and followed by the question label.
		// The name click listener is attached only when a name is present.
		if (!TextUtils.isEmpty(qaDetailItem.getUser_name())) {
			header_userName.setText(Html.fromHtml("<u>"
					+ qaDetailItem.getUser_name() + "</u> 问:"));
			header_userName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					GoToOtherActivity.goToUserHome(ActivityQaDetail.this,
							qaDetailItem.getUid());
				}
			});
		}

		// Counts, time and subject are copied straight from the bean's getters with no formatting.
		header_collect.setText(qaDetailItem.getCollect_num());
		header_comment.setText(qaDetailItem.getComment_num());
		header_lastTime.setText(qaDetailItem.getTimeline());
		header_content.setText(qaDetailItem.getSubject());
	}

	/**
	 * Draws the header from the QaInfo passed in the Intent, so the question shows before the
	 * network response arrives. Unlike setHeadData, it attaches no click listener to the user
	 * name.
	 */
	private void initHeadData(final QaInfo cqi) {
		ShowBgUtil.setBg(mContext, header_content,
				header_parent, cqi.getBg_type(),
				cqi.getBg_color(), cqi.getBg_img(),
				new ShowBgUtil.SetBg() {

			@Override
			public void textNeedColorWhite() {
				int white = mContext.getResources().getColor(R.color.white);
				header_share
						.setBackgroundResource(R.drawable.nx_share_white);
				header_img_comment
						.setBackgroundResource(R.drawable.nx_comment_white);
				header_img_comment
						.setBackgroundResource(R.drawable.nx_comment_white);
				if (TextUtil.isCollect(cqi.getIs_collect())) {
					header_img_collect
							.setBackgroundResource(R.drawable.nx_attention_white_click);
				} else {
					header_img_collect
							.setBackgroundResource(R.drawable.nx_attention_white);
				}
				header_userName
						.setTextColor(white);
				header_collect
						.setTextColor(white);
				header_comment
						.setTextColor(white);
				header_lastTime
						.setTextColor(white);
				header_content.setTextColor(white);
			}
			
			@Override
			public void textNeedColorBlack() {
				int textColor = mContext.getResources().getColor(R.color.text_color);
				header_share
						.setBackgroundResource(R.drawable.nx_share_normal);
				header_img_comment
						.setBackgroundResource(R.drawable.nx_comment_normal);
				if (TextUtil.isCollect(cqi.getIs_collect())) {
					header_img_collect
							.setBackgroundResource(R.drawable.nx_attention_normal_click);
				} else {
					header_img_collect
							.setBackgroundResource(R.drawable.nx_attention_normal);
				}
				header_userName
						.setTextColor(textColor);
				header_collect
						.setTextColor(textColor);
				header_comment
						.setTextColor(textColor);
				header_lastTime
						.setTextColor(textColor);
				header_content.setTextColor(textColor);
			}
		});
		// A missing name leaves the name view's text as inflated from the layout.
		if (!TextUtils.isEmpty(cqi.getUser_name())) {
			header_userName.setText(Html.fromHtml("<u>"
					+ cqi.getUser_name() + "</u> 问:"));
		}

		header_collect.setText(cqi.getCollect_num());
		header_comment.setText(cqi.getComment_num());
		header_lastTime.setText(cqi.getTimeline());
		header_content.setText(cqi.getSubject());
	}

	/**
	 * Each time the screen resumes, a guide popup anchored to the list is shown after 500 ms. new
	 * Handler() binds to the looper of the calling thread, which is the main thread here, so the
	 * popup runs there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				AlertDialogUtil.showPopWindowGuide(mContext, mListView,
						R.drawable.nx_floatlayout_qa_detail);
			}
		}, 500);
	}

	/**
	 * Takes the QaInfo extra first, which also draws the header early, and falls back to the QA_ID
	 * string. If neither is present, qa_id stays null and the string concatenation at the end of
	 * this method writes the text null into the URL.
	 */
	@Override
	protected void onInitData() {
		Intent intent = getIntent();
		if (intent != null) {
			QaInfo cqi = (QaInfo) intent
					.getSerializableExtra("COURSE_QA_INFO");
			String qaId = intent.getStringExtra("QA_ID");
			if (cqi != null) {
				qa_id = cqi.getId();
				initHeadData(cqi);
			} else if (!TextUtils.isEmpty(qaId)) {
				qa_id = qaId;
			}
		}
		mDialog = ProgressDialogUtil.createLoadingDialog(mContext, "");
		mAdapter = new ActivityQaDetailAdapter(this, mDataList,
				new ActivityQaDetailAdapter.QaDetailCallBack() {

					@Override
					public void laud(int position, String comment_id) {
						if (!UserInfoUtil.userHasLogin(mContext)) {
							GoToOtherActivity.goToLogin(ActivityQaDetail.this);
						} else {
							// 点赞
							commentLaud(position, comment_id);
						}
					}

					@Override
					public void deleteComment(int position) {
						if (!UserInfoUtil.userHasLogin(mContext)) {
							GoToOtherActivity.goToLogin(ActivityQaDetail.this);
						} else {
							// 删除
							onDeleteComment(position);
						}
					}
				});
		mListView.setAdapter(mAdapter);
		// Turns off pulling in both directions, so the list never starts a refresh itself.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// Both guards start cleared before the first request of this screen.
		isSending = false;
		isDelete = false;
		// Question detail is fetched by appending question_id as a query parameter to the API
		// constant.
		getQaDetailData(RequestApi.API_GET_QA_DETAIL + "&question_id=" + qa_id);
	}

	/**
	 * Shows the given message as a toast.
	 */
	private void onFailed(String msg) {
		ToastUtil.show(mContext, msg);
	}

	/**
	 * 获取话题详情数据
	 * 
	 * @param url
	 */
	private void getQaDetailData(String url) {
		// The loading dialog is shown only if it is not already showing, so repeated calls do not
		// stack dialogs.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		// The cached and network success callbacks all stop the refresh indicator and hand the
		// body to doQaDetailResult; only the failure path dismisses the dialog itself.
		LoadDataRequest request = getAsyncRequest(this, url, HttpType.GET,
				null, new LoadDataCallBack() {

					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
								+ responseBody);
						mListView.onRefreshComplete();
						doQaDetailResult(responseBody);

					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
								+ responseBody);
						mListView.onRefreshComplete();
						doQaDetailResult(responseBody);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   "
								+ responseBody);
						mListView.onRefreshComplete();
						doQaDetailResult(responseBody);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						LogUtil.e(TAG, "onDataError --   " + reason);
						ToastUtil.show(mContext, reason);
					}
				});
		// No saving to the database, zero cache time, and loading from the network are set here,
		// as on the publish, like and delete requests.
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(this).loadData(request);
	}

	/**
	 * Dismisses the dialog first, so every outcome, including a parse failure, clears it. Status 1
	 * fills the header, stores qaDetail, fills qa_id only when it is empty, and appends the
	 * comments. Status -2 shows the server message and closes the screen; other statuses only show
	 * the message. An unparseable body or an empty body each show their own error toast.
	 */
	private void doQaDetailResult(String responseBody) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (!TextUtils.isEmpty(responseBody)) {
			QADetailBean qaDetailBean = JsonParseUtil.getBean(responseBody,
					QADetailBean.class);
			if (qaDetailBean != null) {
				LogUtil.i(TAG, qaDetailBean.toString());
				if (qaDetailBean.getStatus() == 1) {
					setHeadData(qaDetailBean.getData());
					qaDetail = qaDetailBean.getData();
					if (TextUtils.isEmpty(qa_id))
						qa_id = qaDetailBean.getData().getId();
					// The adapter gets the question owner's uid before it is told to redraw.
					mAdapter.qa_owner_id = qaDetailBean.getData().getUid();
					// Appends to the end of mDataList; publish results also append, and successful
					// deletes remove entries.
					mDataList.addAll(qaDetailBean.getData().getComment());
					mAdapter.notifyDataSetChanged();
				} else if (qaDetailBean.getStatus() == -2) {
					ToastUtil.show(mContext, qaDetailBean.getInfo());
					finish();
				} else {
					ToastUtil.show(mContext, qaDetailBean.getInfo());
				}
			} else {
				onFailed(mContext.getString(R.string.http_rsp_parse_error));
			}

		} else {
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
		// Tapping a comment row makes the next message a reply to that comment's author. Setting
		// hint, clearing text, focusing and opening the keyboard together prepare the box for the
		// reply.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.i(TAG, "position--->>" + position);
				// List positions count the header rows, so 2 is subtracted. For example, the first
				// comment reports position 2 and maps to index 0; taps on header rows give
				// negative values and are ignored by the bounds check.
				position = position - 2;
				if (position >= 0 && position < mDataList.size()) { // 点击除评论和创建时间那一项之外的评论列表
					CommentInfo ci = mDataList.get(position);
					LogUtil.i(TAG, "realPos--->>" + position + ">>ci>>"
							+ ci.toString());
					// publishComment sends to_id and reply_id only when comment_to_id is
					// non-empty, so these two fields switch it into reply mode.
					comment_to_id = ci.getUser_id();
					reply_id = ci.getId();
					et_qa_detail_comment_input.setHint("回复" + ci.getUser_name()
							+ ":");
					et_qa_detail_comment_input.getText().clear();
					et_qa_detail_comment_input.requestFocus();
					et_qa_detail_comment_input.setEnabled(true);
					InputManagerUtil.showSoftInputMethod(mContext,
							et_qa_detail_comment_input);
				}
			}
		});
		iv_qa_detail_back.setOnClickListener(this);
		ll_layout_qa_item_commment.setOnClickListener(this);
		ll_layout_qa_item_collect.setOnClickListener(this);
		iv_qa_detail_send.setOnClickListener(this);
		header_share.setOnClickListener(this);
		et_qa_detail_comment_input.setOnEditorActionListener(this);
	}

	/**
	 * One handler for the top bar, the send button and the header's comment, collect and share
	 * controls. Comment, collect and send first check login and open the login screen when needed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_qa_detail_back:
			judgeFinish();
			break;
		case R.id.iv_qa_detail_send:
			if (!UserInfoUtil.userHasLogin(mContext)) {
				GoToOtherActivity.goToLogin(this);
			} else {
				publishComment();
			}
			// The keyboard is collapsed whether the send went ahead or the login screen opened.
			InputManagerUtil.collapseSoftInputMethod(mContext,
					et_qa_detail_comment_input);
			break;
		case R.id.img_layout_common_top_left:
			onClickLeftImg();
			break;
		case R.id.img_layout_common_top_right:
			onClickRightImg();
			break;
		case R.id.text_layout_qa_item_username:
			GoToOtherActivity.goToUserHome(this, qaDetail.getUid());
			break;
		case R.id.ll_layout_qa_item_collect:
			if (!UserInfoUtil.userHasLogin(mContext)) {
				GoToOtherActivity.goToLogin(this);
			} else {
				// 收藏/取消收藏
				onClickCollectIcon();
			}
			break;
		case R.id.ll_layout_qa_item_commment:
			if (!UserInfoUtil.userHasLogin(mContext)) {
				GoToOtherActivity.goToLogin(this);
			} else {
				// 评论
				onClickCommentIcon();
			}
			break;
		case R.id.img_layout_qa_item_share:
			// 分享
			if (qaDetail == null) {
				break;
			}
			GoToOtherActivity.goToShare(this, qaDetail.getBg_img(),
					qaDetail.getShare(), qaDetail.getUser_name(),
					qaDetail.getSubject(), 1);
			break;
		default:
			break;
		}
	}
	/**
	 * Empty or null means a top-level comment. A tapped row sets it, and the comment icon and a
	 * successful publish clear it; TextUtils.isEmpty treats null as empty.
	 */
	private String comment_to_id; // 就是谁的id--回复某人
	/**
	 * Sent with to_id when replying; it holds the id of the tapped comment.
	 */
	private String reply_id;// 评论的ID

	/**
	 * Switches the input back to a top-level comment by clearing both reply fields and restoring
	 * the default hint, then focuses the box and opens the keyboard.
	 */
	private void onClickCommentIcon() {
		comment_to_id = "";
		reply_id = "";
		et_qa_detail_comment_input
				.setHint(R.string.qa_detail_publish_comment_hint);
		et_qa_detail_comment_input.requestFocus();
		InputManagerUtil.showSoftInputMethod(mContext,
				et_qa_detail_comment_input);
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
	 * Only IME_ACTION_SEND publishes and collapses the keyboard. Returning true for every action
	 * marks the event as consumed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEND:
			publishComment();
			InputManagerUtil.collapseSoftInputMethod(mContext,
					et_qa_detail_comment_input);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 提交评论
	 */
	private void publishComment() {
		// Checks run in order: a send already in flight, then empty text after trimming, then
		// TextUtil.isStringLengthValid with bounds 0 and 140. isSending is set only after
		// validation passes, so rejected input never locks later sends. The POST carries the
		// comment and qa_id as id, plus to_id and reply_id in reply mode.
		if (isSending) {
			ToastUtil.show(mContext, R.string.toast_qa_publish_comment_sending);
		} else {
			String comment = et_qa_detail_comment_input.getText().toString()
					.trim();
			if (TextUtils.isEmpty(comment)) {
				ToastUtil.show(mContext, R.string.toast_qa_publish_comment_empty);
			} else if (!TextUtil.isStringLengthValid(comment, 0, 140)) {
				ToastUtil.show(mContext,
						R.string.toast_qa_publish_comment_over_max_length);
			} else {
				RequestParams params = new RequestParams();
				params.put("comment", comment);
				params.put("id", qa_id);
				if (!TextUtils.isEmpty(comment_to_id)) {
					params.put("to_id", comment_to_id);
					params.put("reply_id", reply_id);
				}
				String dataUrl = RequestApi.API_PUBLISH_QA_COMMENT;
				isSending = true;
				LoadDataRequest request = getAsyncRequest(this, dataUrl,
						HttpType.POST, params, new LoadDataCallBack() {
							@Override
							protected void onDataFromDBNotRefresh(String json) {
								LogUtil.e(TAG,
										"onDataFromDBNotRefresh --   " + json);
								mListView.onRefreshComplete();
								doDataResult(json);
							}

							@Override
							protected void onDataFromDBNeedRefresh(String json) {
								LogUtil.e(TAG,
										"onDataFromDBNeedRefresh --   " + json);
								mListView.onRefreshComplete();
								doDataResult(json);
							}

							@Override
							protected void onDataFromNetSuccess(String json) {
								LogUtil.e(TAG,
										"onDataFromNetSuccess --   " + json);
								mListView.onRefreshComplete();
								doDataResult(json);

							}

							@Override
							protected void onLoadDataFailed(String reason) {
								isSending = false;
								LogUtil.e(TAG, "onDataError --   " + reason);
								ToastUtil.show(mContext, reason);
							}
						});
				request.needSave2DB = false;
				request.cacheTime = 0;
				request.loadFromNet = true;
				LoadDataLogic.getInstance(this).loadData(request);
			}
		}
	}

	/**
	 * Clears isSending first, so any response unlocks the next send; an empty body shows nothing.
	 * On status 1 the returned comment is appended and the input returns to top-level mode. Status
	 * -1 opens the login screen.
	 */
	private void doDataResult(String responseBody) {
		isSending = false;
		if (!TextUtils.isEmpty(responseBody)) {
			PublishQaCommentBean pqcb = JsonParseUtil.getBean(responseBody,
					PublishQaCommentBean.class);
			if (pqcb != null) {
				if (pqcb.getStatus() == 1) {
					LogUtil.i(TAG, pqcb.getData().toString());
					mDataList.add(pqcb.getData());
					mAdapter.notifyDataSetChanged();
					ToastUtil.show(mContext, pqcb.getInfo());
					// Selection uses the same two-row header offset that onItemClick subtracts.
					// With 3 comments after the append, the new comment at index 2 sits at list
					// position 4, which is 3 + 1.
					mListView.getRefreshableView()
							.setSelection(mDataList.size() + 1);
					comment_to_id = "";
					reply_id = "";
					et_qa_detail_comment_input.getText().clear();
					et_qa_detail_comment_input
							.setHint(R.string.qa_detail_publish_comment_hint);

				} else if (pqcb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, pqcb.getInfo());
				} else {
					ToastUtil.show(mContext, pqcb.getInfo());
				}
			} else {
				ToastUtil.show(mContext,
						R.string.toast_qa_publish_comment_failed);
			}
		}
	}

	/**
	 * 点赞
	 * 
	 * @param position
	 * @param comment_id
	 */
	private void commentLaud(final int position, final String comment_id) {
		LogUtil.i(TAG, "comment_id" + comment_id);
		String dataUrl = RequestApi.API_QA_COMMENT_LAUD + "&comment_id="
				+ comment_id;
		LoadDataRequest request = getAsyncRequest(this, dataUrl, HttpType.GET,
				null, new LoadDataCallBack() {
					@Override
					protected void onDataFromDBNotRefresh(String json) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + json);
						mListView.onRefreshComplete();
						doLaudResult(json, position);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String json) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + json);
						mListView.onRefreshComplete();
						doLaudResult(json, position);
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   " + json);
						mListView.onRefreshComplete();
						doLaudResult(json, position);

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

	/**
	 * 点赞返回
	 * 
	 * @param responseBody
	 * @param position
	 */
	protected void doLaudResult(String responseBody, int position) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
					BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					if (position >= 0 && position < mDataList.size()) {
						String laud_num = mDataList.get(position).getLaud_num();
						if (!TextUtils.isEmpty(laud_num)) {
							int current_laud = Integer.parseInt(laud_num) + 1;
							mDataList.get(position).setLaud_num(
									current_laud + "");
							mDataList.get(position).setIs_laud(1);
							mAdapter.notifyDataSetChanged();
						}
					}
				} else if (bjb.getStatus() == 2) {
					if (position >= 0 && position < mDataList.size()) {
						String laud_num = mDataList.get(position).getLaud_num();
						if (!TextUtils.isEmpty(laud_num)) {
							int current_laud = Integer.parseInt(laud_num) - 1;
							mDataList.get(position).setLaud_num(
									current_laud + "");
							mDataList.get(position).setIs_laud(0);
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					ToastUtil.show(mContext, bjb.getInfo());
				}
			} else {
				ToastUtil.show(mContext,
						R.string.toast_qa_publish_comment_failed);
			}
		}
	}

	/**
	 * 收藏/取消收藏
	 */
	private void onClickCollectIcon() {
		String dataUrl = RequestApi.API_QA_COLLECT
				+ "&comment_id=&question_id=" + qa_id;
		LoadDataRequest request = getAsyncRequest(this, dataUrl, HttpType.GET,
				null, new LoadDataCallBack() {
					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
								+ responseBody);
						mListView.onRefreshComplete();
						doCollectResult(responseBody);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
								+ responseBody);
						mListView.onRefreshComplete();
						doCollectResult(responseBody);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   "
								+ responseBody);
						mListView.onRefreshComplete();
						doCollectResult(responseBody);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						LogUtil.e(TAG, "onDataError --   " + reason);
						ToastUtil.show(mContext, reason);
					}
				});
		request.needSave2DB = false;
		request.cacheTime = 0;
		LoadDataLogic.getInstance(this).loadData(request);
	}

	/**
	 * Status 1 adds one to qaDetail's count and marks it collected; status 2 subtracts one and
	 * unmarks it. Both then redraw the header through setHeadData. If qaDetail is still null or
	 * its count is empty, nothing changes; status -1 opens the login screen.
	 */
	private void doCollectResult(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
					BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					String collect_num = qaDetail != null ? qaDetail.getCollect_num() : null;
					if (!TextUtils.isEmpty(collect_num)) {
						int current_collect = Integer.parseInt(collect_num) + 1;
						qaDetail.setCollect_num(current_collect + "");
						qaDetail.setIs_collect(1);
						setHeadData(qaDetail);
					}
				} else if (bjb.getStatus() == 2) {
					String collect_num = qaDetail != null ? qaDetail.getCollect_num() : null;
					if (!TextUtils.isEmpty(collect_num)) {
						int current_collect = Integer.parseInt(collect_num) - 1;
						qaDetail.setCollect_num(current_collect + "");
						qaDetail.setIs_collect(0);
						setHeadData(qaDetail);
					}
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, bjb.getInfo());
				} else {
					ToastUtil.show(mContext, bjb.getInfo());
				}
			} else {
				ToastUtil.show(mContext,
						R.string.toast_qa_publish_comment_failed);
			}
		}
	}

	/**
	 * 删除评论
	 * 
	 * @param pos
	 */
	private void onDeleteComment(final int pos) {
		if (isDelete) {
			ToastUtil.show(mContext, R.string.toast_qa_comment_delete);
		} else {
			if (mDataList != null && pos > mDataList.size() - 1) {
				return;
			}
			String commentId = mDataList.get(pos).getId();
			String dataUrl = RequestApi.API_DELETE_QA_COMMENT + commentId;
			isDelete = true;
			LoadDataRequest request = getAsyncRequest(this, dataUrl,
					HttpType.GET, null, new LoadDataCallBack() {
						@Override
						protected void onDataFromDBNotRefresh(String json) {
							LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
									+ json);
							mListView.onRefreshComplete();
							onDeleteCommentResult(json, pos);
						}

						@Override
						protected void onDataFromDBNeedRefresh(String json) {
							LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
									+ json);
							mListView.onRefreshComplete();
							onDeleteCommentResult(json, pos);
						}

						@Override
						protected void onDataFromNetSuccess(String json) {
							LogUtil.e(TAG, "onDataFromNetSuccess --   " + json);
							mListView.onRefreshComplete();
							onDeleteCommentResult(json, pos);

						}

						@Override
						protected void onLoadDataFailed(String reason) {
							isDelete = false;
							LogUtil.e(TAG, "onDataError --   " + reason);
							ToastUtil.show(mContext, reason);
						}
					});
			request.needSave2DB = false;
			request.cacheTime = 0;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(this).loadData(request);
		}
	}

	/**
	 * Clears isDelete for any response. Status 1 removes the entry at pos, the index captured when
	 * the delete started; status 2 leaves the list as it is, and -1 opens the login screen. The
	 * server's message is shown as a toast for every parsed status, and an unparseable body shows
	 * the delete-failed toast instead.
	 */
	private void onDeleteCommentResult(String responseBody, final int pos) {
		isDelete = false;
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
					BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					mDataList.remove(pos);
					mAdapter.notifyDataSetChanged();
				} else if (bjb.getStatus() == 2) { // 已经被删除了
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(this);
				}
				ToastUtil.show(mContext, bjb.getInfo());
			} else {
				ToastUtil.show(mContext,
						R.string.toast_qa_delete_comment_failed);
			}
		}
	}

}
