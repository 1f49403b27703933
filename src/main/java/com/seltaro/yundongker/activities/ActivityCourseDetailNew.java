/*
 * Shows one course as a scrolling list of mixed rows and lets the user like, collect, share,
 * follow the author, post or reply to comments, and delete comments. onInitData requests the
 * detail. doCourseDetailResult stores it in mCourseDetail, and fillData flattens it into dataList
 * for CourseDetailAdapter; later actions patch mCourseDetail or dataList and refresh the adapter.
 * Comments are typed in a PopupWindow whose EditText is created in
 * showPopWindowForCourseDetailPublishComment, so that method must run before the text watcher is
 * attached. Reply state is shared by the item click handler, the text watcher, the dismiss
 * listener and doPublishCommentResult, and isSending and isDelete allow one post and one delete at
 * a time.
 */
package com.seltaro.yundongker.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.CourseDetailAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.CourseComment;
import com.seltaro.yundongker.beans.CourseCommentMore;
import com.seltaro.yundongker.beans.CourseCommentTitle;
import com.seltaro.yundongker.beans.CourseDetailBean;
import com.seltaro.yundongker.beans.CourseDetailCommentBean;
import com.seltaro.yundongker.beans.CourseDetailTitle;
import com.seltaro.yundongker.beans.CourseStepInfo;
import com.seltaro.yundongker.beans.CourseTags;
import com.seltaro.yundongker.beans.CourseTopUserInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's callback so that row buttons inside the list call back into
 * deleteComment and attentionUser here, and it is also registered as the click listener for the
 * toolbar and bottom icons.
 */
public class ActivityCourseDetailNew extends BaseActivity implements CourseDetailAdapter.CourseDetailCallBack {

	private ImageView						iv_course_detail_back;
	private ImageView						iv_course_detail_share;
	private ImageView						iv_course_detail_laud;
	private ImageView						iv_course_detail_comment;
	private ImageView						iv_course_detail_collect;

	private RelativeLayout					rl_course_detail_bottom_btns;
	private RelativeLayout					rl_course_detail_bottom_edit;
	private ImageView						iv_course_publish_comment_back;
	public ImageView						iv_course_publish_comment_send;
	public EditText							et_course_publish_comment_input;

	private ListView						lv_course_detail;
	private CourseDetailAdapter				mAdapter;
	/**
	 * Row model shared with mAdapter, in order: a title row, the steps, an optional tags row, the
	 * author row, a comment header, the comments, and an optional "see all" row. ListView
	 * positions index straight into this list.
	 */
	private List<BaseJsonBean>				dataList	= new ArrayList<BaseJsonBean>();
	private int								stepFragmentCount	= 0 ;

	/**
	 * Stays null until a response with status 1 arrives; the share, like, collect, comment and
	 * follow handlers read from it.
	 */
	public CourseDetailBean.CourseDetail	mCourseDetail;
	private boolean scrollToEnd = false;															// 是否滚动到最底部
	/**
	 * comment_to_id is the reply target's user id (empty for a plain comment), comment_to_id_copy
	 * remembers the last tapped user across dismissals, reply_id is the replied comment's id, and
	 * reply_text caches the reply draft.
	 */
	private String							comment_to_id, comment_to_id_copy, reply_id, reply_text;

	private Dialog							mDialog;

	/* 发表评论 */
	private PopupWindow						mPopWindow;										// 发送评论框
	private EditText						et_publish_comment;								// 评论编辑框
	/**
	 * Set when a comment request is sent and cleared by its result or failure callback, so a
	 * second tap on send only shows a toast.
	 */
	private boolean							isSending	= false;							// 发送开关
	/**
	 * Set just before a delete request is sent and cleared in onDeleteCommentResult or on failure.
	 */
	private boolean							isDelete	= false;							// 删除评论开关

	private TextView						text_layout_common_top_title;						// 页面标题

	@Override
	protected int getActivityLayout() {
		return R.layout.ydk_activity_course_detail;
	}

	@Override
	protected void onInitView() {
		lv_course_detail = (ListView) findViewById(R.id.lv_course_detail);
		text_layout_common_top_title = (TextView) findViewById(R.id.text_layout_common_top_title);
		text_layout_common_top_title.setText("攻略详情");

		rl_course_detail_bottom_btns = (RelativeLayout) findViewById(R.id.rl_course_detail_bottom_btns);
		iv_course_detail_back = (ImageView) findViewById(R.id.iv_course_detail_back);
		iv_course_detail_share = (ImageView) findViewById(R.id.iv_course_detail_share);
		iv_course_detail_laud = (ImageView) findViewById(R.id.iv_course_detail_laud);
		iv_course_detail_comment = (ImageView) findViewById(R.id.iv_course_detail_comment);
		iv_course_detail_collect = (ImageView) findViewById(R.id.iv_course_detail_collect);

		rl_course_detail_bottom_edit = (RelativeLayout) findViewById(R.id.rl_course_detail_bottom_edit);
		iv_course_publish_comment_back = (ImageView) findViewById(R.id.iv_course_publish_comment_back);
		iv_course_publish_comment_send = (ImageView) findViewById(R.id.iv_course_publish_comment_send);
		et_course_publish_comment_input = (EditText) findViewById(R.id.et_course_publish_comment_input);

		// 4 is View.INVISIBLE; the action icons stay hidden until fillData has a course to act on,
		// since their handlers dereference mCourseDetail.
		iv_course_detail_share.setVisibility(4);
		iv_course_detail_laud.setVisibility(4);
		iv_course_detail_comment.setVisibility(4);
		iv_course_detail_collect.setVisibility(4);
	}

	@Override
	protected void onInitData() {
		Intent intent = getIntent();
		String cid = intent.getStringExtra("COURSE_ID");
		scrollToEnd = intent.getBooleanExtra("COURSE_SCROLL_TO_END",false);
		// A missing or empty extra falls back to a fixed default course id.
		if (TextUtils.isEmpty(cid)) { // 默认攻略 id
			cid = "24";
		}
		// Passing this as the callback routes the adapter's delete and follow buttons to
		// deleteComment and attentionUser.
		mAdapter = new CourseDetailAdapter(mContext, dataList, this);
		lv_course_detail.setAdapter(mAdapter);
		mDialog = ProgressDialogUtil.createLoadingDialog(mContext, "");
		getCourseDetailData(RequestApi.API_GET_COURSE_DETAIL + "&id=" + cid);

		// Built once here; this call also assigns et_publish_comment, which onSetLinstener and the
		// item click handler use.
		mPopWindow = showPopWindowForCourseDetailPublishComment(mContext,
				mPopWindow);
		// Closing the popup turns a reply draft back into a plain comment. reply_text is saved and
		// restored around clear() because clearing fires the text watcher, which would otherwise
		// overwrite the cache with an empty string. comment_to_id_copy is left alone so that
		// reopening on the same user can bring the draft back.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				InputManagerUtil.ShowSoftInput(mContext);
				if (!TextUtils.isEmpty(comment_to_id)) {
					String textTemp = reply_text;
					et_publish_comment.getText().clear();
					reply_text = textTemp;
					et_publish_comment.setHint(R.string.course_detail_publish_comment_hint);
					comment_to_id = "";
					reply_id = "";
				}
			}
		});
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSetLinstener() {
		iv_course_detail_back.setOnClickListener(this);
		iv_course_detail_share.setOnClickListener(this);
		iv_course_detail_collect.setOnClickListener(this);
		iv_course_detail_comment.setOnClickListener(this);
		iv_course_detail_laud.setOnClickListener(this);
		iv_course_publish_comment_back.setOnClickListener(this);
		findViewById(R.id.ll_course_detail_page_num).setOnClickListener(this);

		lv_course_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.i(TAG, "position--->>" + position);
				// The ListView position is used directly as the dataList index, and only comment
				// rows and the "see all" row react.
				if (position >= 0 && position < dataList.size()) {
					if (dataList.get(position) instanceof CourseComment) {
						CourseComment ci = (CourseComment) dataList.get(position);
						LogUtil.i(TAG, "realPos--->>" + position + ">>ci>>" + ci.toString());

						// Tapping the same user again restores the cached draft. For example, tap
						// A's comment, type "hi" and close: reply_text stays "hi", and tapping A
						// again refills "hi". Tapping B instead switches the target and starts
						// empty.
						if (!TextUtils.isEmpty(comment_to_id_copy) && comment_to_id_copy.equals(ci.getUser_id())) {
							comment_to_id = comment_to_id_copy;
							LogUtil.i("test", reply_text);
							if (!TextUtils.isEmpty(reply_text)) {
								et_publish_comment.setText(reply_text);
							} else {
								et_publish_comment.setHint("回复" + ci.getUser_name() + ":");
								et_publish_comment.getText().clear();
							}
						} else {
							// comment_to_id is set before clear(), so the watcher caches an empty
							// draft for the new target rather than the old text.
							comment_to_id = comment_to_id_copy = ci.getUser_id();
							et_publish_comment.setHint("回复" + ci.getUser_name() + ":");
							et_publish_comment.getText().clear();
						}
						// reply_id always follows the tapped comment, even when the user is the
						// same as last time.
						reply_id = ci.getComment_id();
						et_publish_comment.requestFocus();

						// Tapping a comment while the popup is open closes it instead, and the
						// dismiss listener then drops the reply target just chosen.
						if (mPopWindow != null && !mPopWindow.isShowing()) {
							mPopWindow.showAtLocation(lv_course_detail, Gravity.BOTTOM, 0, 0);
							
							// The keyboard request is posted 100 ms later, so it runs after
							// showAtLocation has returned.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									
								InputManagerUtil.ShowSoftInput(mContext);
								}
							}, 100l);
							
							mPopWindow.setFocusable(true);
							mPopWindow.update();
						} else {
							mPopWindow.dismiss();
						}
					} else if (dataList.get(position) instanceof CourseCommentMore) {
						// Opens the full comment list for this course, passing the course id and
						// the author's user id.
						GoToOtherActivity.goToCourseAllComment(ActivityCourseDetailNew.this , mCourseDetail.getHand_id(), mCourseDetail.getUser_id());
					}
				}

			}
		});
		
		// Text is cached only in reply mode; plain comment drafts are not kept in reply_text.
		et_publish_comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(comment_to_id)){
				       reply_text = et_publish_comment.getText().toString(); //关闭时缓存回复@某人的评论内容
				       LogUtil.i("test",reply_text);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable eidt) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the all-steps screen with the step list and the step background colour. The list
		// is cast to Serializable for the extra, and onActivityResult accepts request code 1001
		// without any further action.
		case R.id.ll_course_detail_page_num:
			if (mCourseDetail == null || mCourseDetail.getStep() == null) {
				break;
			}
			Intent intent = new Intent(this, ActivityCourseAllSteps.class);
			intent.putExtra("COURSE_DETAIL_STEPS_LIST" ,(Serializable)mCourseDetail.getStep());
			intent.putExtra("COURSE_DETAIL_STEP_BG_COLOR" ,mCourseDetail.getStep_color());
			ActivityHandover.startActivityForResult(ActivityCourseDetailNew.this ,
					intent, 1001);
			break;

		case R.id.iv_course_detail_back:
		// Both back icons share judgeFinish from the base class.
		case R.id.iv_course_publish_comment_back:
			judgeFinish();
			break;

		// Passes the background image, the page url, the author name and the subject, plus a fixed
		// type value of 2.
		case R.id.iv_course_detail_share:
			GoToOtherActivity.goToShare(this, mCourseDetail.getBg_image(), mCourseDetail.getUrl(),
					mCourseDetail.getUser_name(), mCourseDetail.getSubject(), 2);
			break;

		// Requires login. The icon is then set from the server's answer in doLaudResult rather
		// than being flipped locally.
		case R.id.iv_course_detail_laud:
			if (!UserInfoUtil.userHasLogin(mContext)) {
				GoToOtherActivity.goToLogin(this);
			} else {
				onClickLaudIcon(mCourseDetail.getHand_id());
			}
			break;

		case R.id.iv_course_detail_comment:
			// Toggles the comment popup. setFocusable and update run after it is shown, and the
			// keyboard is requested 100 ms later.
			if (mPopWindow != null && !mPopWindow.isShowing()) {
				mPopWindow.showAtLocation(lv_course_detail, Gravity.BOTTOM, 0, 0);
				mPopWindow.setFocusable(true);
				mPopWindow.update();
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
					InputManagerUtil.ShowSoftInput(mContext);
					}
				}, 100l);
			} else {
				mPopWindow.dismiss();
			}
			break;

		case R.id.iv_course_detail_collect:
			// Requires login; the icon is set from the server's answer in doCollectResult.
			if (!UserInfoUtil.userHasLogin(mContext)) {
				GoToOtherActivity.goToLogin(this);
			} else {
				onClickCollectIcon(mCourseDetail.getHand_id());
			}
			break;
		}
	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	/**
	 * Shows the loading dialog first. Every success callback passes the body to
	 * doCourseDetailResult, which dismisses the dialog, and the failure callback dismisses it
	 * itself and shows the reason.
	 */
	private void getCourseDetailData(String url) {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		LoadDataRequest request = getAsyncRequest(mContext, url, HttpType.GET, null, new LoadDataCallBack() {
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				// Exceptions from parsing or filling are swallowed here, so a bad body leaves the
				// page unchanged with its icons still hidden.
				try {
					doCourseDetailResult(responseBody);
				} catch (Exception e) {
				}
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				try {
					doCourseDetailResult(responseBody);
				} catch (Exception e) {
				}
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				try {
					doCourseDetailResult(responseBody);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				try {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					ToastUtil.show(mContext, reason);
				} catch (Exception e) {
				}
			}
		});
		// Unlike the action requests in this class, this load sets loadFromNet to false.
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = false;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Status 0 shows the server message and closes the screen, and status 1 stores the data and
	 * builds the rows. Other statuses, an empty body or an unparsable body only dismiss the
	 * dialog.
	 */
	private void doCourseDetailResult(String responseBody) {
		LogUtil.e(TAG, "doCourseDetailResult---回来了");
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (!TextUtils.isEmpty(responseBody)) {
			CourseDetailBean cdb = JsonParseUtil.getBean(responseBody, CourseDetailBean.class);
			if (cdb != null) {
				switch (cdb.getStatus()) {
				case 0:
					ToastUtil.show(mContext, cdb.getInfo());
					finish();
					break;
				case 1:
					mCourseDetail = cdb.getData();
					
					fillData();
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds every row from mCourseDetail, so it is used both for the first display and after a
	 * new comment. It also resets the like and collect icons from the stored flags, which the like
	 * and collect handlers never update.
	 */
	private void fillData() {
		if (mCourseDetail != null) {
			
			iv_course_detail_share.setVisibility(View.VISIBLE);
			iv_course_detail_laud.setVisibility(View.VISIBLE);
			iv_course_detail_comment.setVisibility(View.VISIBLE);
			iv_course_detail_collect.setVisibility(View.VISIBLE);
			
			
			if (mCourseDetail.isIs_collect()) {
				iv_course_detail_collect.setImageResource(R.drawable.nx_collect_normal_collected);
			} else {
				iv_course_detail_collect.setImageResource(R.drawable.nx_collect_normal);
			}
			if (mCourseDetail.isIs_laud()) {
				iv_course_detail_laud.setImageResource(R.drawable.nx_laud_normal_lauded);
			} else {
				iv_course_detail_laud.setImageResource(R.drawable.nx_laud_normal);
			}

			// Clearing first means repeated calls never duplicate rows.
			dataList.clear();
			CourseDetailTitle cdt = new CourseDetailTitle();
			cdt.setTitle(mCourseDetail.getSubject());
			dataList.add(cdt);
			if (mCourseDetail.getStep() != null) {
				List<CourseStepInfo> steps = mCourseDetail.getStep();
				if(steps.size() > 0){
					// Flags the final step bean itself, so the adapter can tell it apart.
					// Repeating the call just sets the same flag again.
					steps.get(steps.size() - 1).setLastStep(true);
				}
				dataList.addAll(mCourseDetail.getStep());
			}
			if (mCourseDetail.getCrowd() != null) {
				CourseTags ct = new CourseTags();
				ct.setTags(mCourseDetail.getCrowd());
				dataList.add(ct);
			}
			// The author row is always added, even when step, tag or comment data is missing.
			CourseTopUserInfo ctui = new CourseTopUserInfo();
			ctui.setAvatar(mCourseDetail.getFace_pic());
			ctui.setCourse_num(mCourseDetail.getCourse_num());
			ctui.setHand_daren(mCourseDetail.getHand_daren());
			ctui.setStatus_guan(mCourseDetail.getStatus_guan());
			ctui.setUser_id(mCourseDetail.getUser_id());
			ctui.setUser_name(mCourseDetail.getUser_name());
			ctui.setYdq_num(mCourseDetail.getCircle_num());
			dataList.add(ctui);
			CourseCommentTitle cct = new CourseCommentTitle();
			// A non-null but empty comment list still gets the "最新评论" header with no comment rows
			// under it.
			if (mCourseDetail.getComments() != null) {
				cct.setHeader("最新评论");
				dataList.add(cct);
				dataList.addAll(mCourseDetail.getComments());
			} else {
				cct.setHeader("暂时没有评论");
				dataList.add(cct);
			}
			// Only a count above 10 adds the "see all" row. For example, "12" gives "查看全部评论(12)",
			// while "10" or an empty count gives no row.
			if (!TextUtils.isEmpty(mCourseDetail.getComment_count()) && Integer.valueOf(mCourseDetail.getComment_count()) > 10) {
				CourseCommentMore ccm = new CourseCommentMore();
				ccm.setComment_more("查看全部评论(" + mCourseDetail.getComment_count() + ")");
				dataList.add(ccm);
			}
			LogUtil.i(TAG, dataList.toString());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * All three success callbacks go to doLaudResult, and a failure only shows the reason.
	 */
	private void onClickLaudIcon(String hand_id) {
		String dataUrl = RequestApi.API_GET_COURSE_LAUD + "&hand_id=" + hand_id;

		LoadDataRequest request = getAsyncRequest(mContext, dataUrl, HttpType.GET, null, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				doLaudResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				doLaudResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				doLaudResult(responseBody);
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
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Status 3 shows the liked icon, 2 shows the normal icon, -1 opens login and shows the
	 * message, and any other status just shows the message. An unparsable body shows a failure
	 * toast, and an empty body does nothing.
	 */
	private void doLaudResult(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 3) {
					iv_course_detail_laud.setImageResource(R.drawable.nx_laud_normal_lauded);
				} else if (bjb.getStatus() == 2) {
					iv_course_detail_laud.setImageResource(R.drawable.nx_laud_normal);
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, bjb.getInfo());
				} else {
					ToastUtil.show(mContext, bjb.getInfo());
				}
			} else {
				ToastUtil.show(mContext, R.string.toast_course_laud_failed);
			}
		}
	}

	/**
	 * Same request pattern as the like action, except that a failure is only logged, with no
	 * toast.
	 */
	private void onClickCollectIcon(String hand_id) {
		String dataUrl = RequestApi.API_GET_COURSE_COLLECT + "&hand_id=" + hand_id;
		LoadDataRequest request = getAsyncRequest(mContext, dataUrl, HttpType.GET, null, new LoadDataCallBack() {
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				doCollectResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				doCollectResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				doCollectResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Status 1 shows the collected icon and 4 the normal one; -1 opens login with the message, and
	 * other statuses only show the message.
	 */
	private void doCollectResult(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					iv_course_detail_collect.setImageResource(R.drawable.nx_collect_normal_collected);
				} else if (bjb.getStatus() == 4) {
					iv_course_detail_collect.setImageResource(R.drawable.nx_collect_normal);
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, bjb.getInfo());
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, bjb.getInfo());
				} else {
					ToastUtil.show(mContext, bjb.getInfo());
				}
			} else {
				ToastUtil.show(mContext, R.string.toast_course_collect_failed);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with code 1001 or 1002 is handled here, and neither changes the
		// page. Everything else goes to the superclass.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1001:
				break;
			case 1002:
				if(data != null){
				data.getIntExtra("guideStep" ,-1);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}else{
		super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hiding the dialog on stop keeps it from outliving the visible screen; a pending detail
		// request can still arrive later and fill the rows.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Called by the adapter with the row's position in dataList; the login screen is opened when
	 * no user is logged in.
	 */
	@Override
	public void deleteComment(int position) {
		if (!UserInfoUtil.userHasLogin(mContext)) {
			GoToOtherActivity.goToLogin(ActivityCourseDetailNew.this);
		} else {
			onDeleteComment(position);
		}
	}

	/**
	 * Only one delete runs at a time, and the row at pos is cast to CourseComment.
	 */
	private void onDeleteComment(final int pos) {
		if (isDelete) {
			ToastUtil.show(mContext, R.string.toast_qa_comment_delete);
		} else if (dataList == null || pos <= dataList.size() - 1) {
			String type = "1";
			String loginUid = SharedPreUtil.getUserId(mContext);
			final CourseComment cc = (CourseComment) dataList.get(pos);
			if (cc != null) {
				// Type "2" is sent when the logged-in user is the course author, and "1"
				// otherwise. The author check comes first, so an author deleting their own comment
				// still sends "2".
				if (!TextUtils.isEmpty(loginUid) && mCourseDetail.getUser_id().equals(loginUid)) {
					type = "2";
				} else if (!TextUtils.isEmpty(loginUid) && cc.getUser_id().equals(loginUid)) {
					type = "1";
				}
				RequestParams params = new RequestParams();
				params.put("comment_id", cc.getComment_id());
				params.put("hand_id", mCourseDetail.getHand_id());
				params.put("type", type);

				String dataUrl = RequestApi.API_DELETE_COURSE_COMMENT;

				isDelete = true;
				LoadDataRequest request = getAsyncRequest(mContext, dataUrl, HttpType.POST, params,
						new LoadDataCallBack() {
							@Override
							protected void onDataFromDBNotRefresh(String json) {
								LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + json);
								// The bean captured at tap time is looked up again when the answer
								// arrives, because rows may have moved in the meantime, for
								// example after fillData runs for a new comment.
								onDeleteCommentResult(json, dataList.indexOf(cc));
							}

							@Override
							protected void onDataFromDBNeedRefresh(String json) {
								LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + json);
								onDeleteCommentResult(json, dataList.indexOf(cc));
							}

							@Override
							protected void onDataFromNetSuccess(String json) {
								LogUtil.e(TAG, "onDataFromNetSuccess --   " + json);
								onDeleteCommentResult(json, dataList.indexOf(cc));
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
				LoadDataLogic.getInstance(mContext).loadData(request);
			}
		}
	}

	/**
	 * pos is the comment's row index when the answer arrives, -1 once a reload has replaced it.
	 * On status 1 that row is removed directly rather than reloading the list.
	 */
	private void onDeleteCommentResult(String responseBody, int pos) {
		isDelete = false;
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1 && pos >= 0) {
					// Removing the bean from mCourseDetail's comments as well keeps a later
					// fillData from bringing the row back.
					BaseJsonBean removed = dataList.remove(pos);
					if (mCourseDetail.getComments() != null) {
						mCourseDetail.getComments().remove(removed);
					}
					if (!TextUtils.isEmpty(mCourseDetail.getComment_count())) {
						// The count never goes below zero: "5" becomes "4" and "0" stays "0". The
						// "see all" row text is only rebuilt by fillData, so it keeps the old
						// number until then.
						int comment_num = Integer.valueOf(mCourseDetail.getComment_count());
						if ((comment_num - 1) < 0) {
							comment_num = 0;
						} else {
							comment_num--;
						}
						mCourseDetail.setComment_count(comment_num + "");
					}
					mAdapter.notifyDataSetChanged();
				} else if (bjb.getStatus() == 2) {

				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(this);
				}
				// The server message is shown for every parsed status, including 2 and -1.
				ToastUtil.show(mContext, bjb.getInfo());
			} else {
				ToastUtil.show(mContext, R.string.toast_qa_delete_comment_failed);
			}
		}
	}

	@Override
	public void attentionUser(int position, final ImageView img) {
		if (!UserInfoUtil.userHasLogin(mContext)) {
			GoToOtherActivity.goToLogin(ActivityCourseDetailNew.this);
		} else {
			RequestParams rp = new RequestParams("fuid", mCourseDetail.getUser_id());
			onClickAttentionUserIcon(rp, img);
		}
	}

	private void onClickAttentionUserIcon(RequestParams rp, final ImageView img) {
		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_POST_ATTENTION_USER, HttpType.POST, rp,
				new LoadDataCallBack() {

					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
						doAttrntionUserResult(responseBody, img);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
						doAttrntionUserResult(responseBody, img);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
						doAttrntionUserResult(responseBody, img);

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
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Status 1, 2 and 3 pick the followed, mutual and unfollowed icons; any other status keeps the
	 * icon and only shows the message.
	 */
	private void doAttrntionUserResult(String responseBody, ImageView img) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					img.setImageResource(R.drawable.nx_attention);
				} else if (bjb.getStatus() == 2) {
					img.setImageResource(R.drawable.nx_attention_eachother);
				} else if (bjb.getStatus() == 3) {
					img.setImageResource(R.drawable.nx_unattention);
				}
				ToastUtil.show(mContext, bjb.getInfo());
			} else {
				ToastUtil.show(mContext, R.string.tab_personal_attention_failed);
			}
		}
	}

	/**
	 * Rejects a second send while one is in flight, an empty trimmed text, and text that fails
	 * TextUtil's 0 to 140 length check. touid and comment_id are added only in reply mode.
	 */
	private void publishComment() {
		if (isSending) {
			ToastUtil.show(mContext, R.string.toast_qa_publish_comment_sending);
		} else {
			String comment = et_publish_comment.getText().toString().trim();
			if (TextUtils.isEmpty(comment)) {
				ToastUtil.show(mContext, R.string.toast_course_publish_comment_empty);
			} else if (!TextUtil.isStringLengthValid(comment, 0, 140)) {
				ToastUtil.show(mContext, R.string.toast_course_publish_comment_over_max_length);
			} else {
				RequestParams params = new RequestParams();
				params.put("comment", comment);
				params.put("hand_id", mCourseDetail.getHand_id());
				if (!TextUtils.isEmpty(comment_to_id)) {
					params.put("touid", comment_to_id);
					params.put("comment_id", reply_id);
				}

				isSending = true;
				LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_POST_PUBLISH_COURSE_COMMENT,
						HttpType.POST, params, new LoadDataCallBack() {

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
								ToastUtil.show(mContext, reason);
							}
						});
				request.needSave2DB = false;
				request.cacheTime = 0;
				request.loadFromNet = true;
				LoadDataLogic.getInstance(mContext).loadData(request);
			}
		}
	}

	/**
	 * isSending is cleared for any answer. On status 1 the new comment is put at the head of the
	 * list, the count goes up by one and fillData rebuilds the rows. Any other status leaves the
	 * popup and the text in place without a toast.
	 */
	private void doPublishCommentResult(String responseBody) {
		isSending = false;
		if (!TextUtils.isEmpty(responseBody)) {
			CourseDetailCommentBean courseCommentBean = JsonParseUtil.getBean(responseBody, CourseDetailCommentBean.class);
			if (courseCommentBean != null && courseCommentBean.getStatus() == 1) {
				LogUtil.i(TAG, courseCommentBean.toString());
				// When the answer carries no comment, the rows are not rebuilt, but the draft and
				// reply state are still reset below.
				if (courseCommentBean.getData().getList() != null && courseCommentBean.getData().getList().size() > 0) {
					if(mCourseDetail.getComments() == null){
						mCourseDetail.setComments(new ArrayList<CourseComment>());
					}
					mCourseDetail.getComments().add(0, courseCommentBean.getData().getList().get(0));
					if (!TextUtils.isEmpty(mCourseDetail.getComment_count())) {
						int comment_num = Integer.valueOf(mCourseDetail.getComment_count());
						mCourseDetail.setComment_count((comment_num+1)+"");
					}
					
					fillData();
					
				}
				mAdapter.notifyDataSetChanged();
				// Clearing while comment_to_id is still set fires the watcher and empties
				// reply_text, so no stale reply draft comes back. Emptying comment_to_id_copy
				// means the next tap on any user starts fresh.
				et_publish_comment.getText().clear();
				et_publish_comment.setHint(R.string.course_detail_publish_comment_hint);
				comment_to_id_copy = "";
				comment_to_id = "";
				reply_id = "";
				
				// By now comment_to_id is empty, so the dismiss listener skips its reset.
				if (mPopWindow != null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		}
	}

	/**
	 * Builds the popup only when given null and otherwise returns the instance it was given. It
	 * also assigns et_publish_comment as a side effect. If building throws, the trace is printed
	 * and the given value, null, is returned.
	 */
	public PopupWindow showPopWindowForCourseDetailPublishComment(Context mContext, PopupWindow mPopupWindow) {
		if (mPopupWindow == null) {
			try {
				View popupView = LayoutInflater.from(mContext).inflate(R.layout.ydk_course_comment_input, null);
				ImageView iv_ydk_detail_comment_back = (ImageView) popupView
						.findViewById(R.id.iv_ydk_detail_comment_back);
				ImageView iv_ydk_detail_comment_send = (ImageView) popupView
						.findViewById(R.id.iv_ydk_detail_comment_send);
				et_publish_comment = (EditText) popupView.findViewById(R.id.et_ydk_detail_comment_input);

				EditText et_ydk_detail_comment_input = et_publish_comment;
				et_ydk_detail_comment_input.requestFocus();
				iv_ydk_detail_comment_send.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						publishComment();
					}
				});

				// Screen-wide and 160 dp tall. The last argument makes the popup focusable, so its
				// EditText can take keyboard input.
				mPopupWindow = new PopupWindow(popupView, DeviceUtil.getScrrenWidth(mContext),
						DensityUtil.dip2px(mContext, 160), true);

				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setFocusable(true);
				// Fills the popup with a mostly opaque black.
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xdd000000));
				mPopupWindow.setAnimationStyle(R.style.ydk_detail_comment_pop);
				mPopupWindow.update();

				// A final copy is needed because the parameter mPopupWindow is reassigned above,
				// so the anonymous listener cannot capture it.
				final PopupWindow pop = mPopupWindow;
				iv_ydk_detail_comment_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return mPopupWindow;
	}
}
