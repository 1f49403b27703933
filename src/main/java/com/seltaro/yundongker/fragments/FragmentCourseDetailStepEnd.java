/*
 * Shows the closing part of a course's details: a list header with the author's profile, up to
 * four crowd tags and a follow button, then a paged list of comments that the user can extend,
 * reply to and delete. onInitData reads the course from the fragment arguments, fills the header,
 * binds an adapter over mDataList and loads the first page, and each pull-up fetches the next page
 * keyed by last_id. Posting uses the input box and send button owned by ActivityCourseDetail.
 * Reply state (comment_to_id, comment_to_id_copy, reply_id, reply_text) is shared by the row-click
 * handler, the text watcher, the keyboard listener and publishComment. The flags isSending and
 * isDelete allow one post and one delete in flight at a time. onInitData and onSetListener rely on
 * the views assigned in onInitView and getHeaderView.
 */
package com.seltaro.yundongker.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityCourseDetail;
import com.seltaro.yundongker.adapters.FragmentCourseDetailEndCommentAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.CourseComment;
import com.seltaro.yundongker.beans.CourseDetailBean;
import com.seltaro.yundongker.beans.CourseDetailCommentBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.RelativeLayoutKeyboardListener;

import java.util.ArrayList;

/**
 * Serves as the list's pull-to-refresh listener and as the adapter's callback for delete requests;
 * onClick is wired to the header views and the activity's send button in onSetListener.
 */
public class FragmentCourseDetailStepEnd extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,
		FragmentCourseDetailEndCommentAdapter.CourseDetailCallBack {

	private EditText et_publish_comment;
	private ImageView iv_comment_publish;
	private PullToRefreshListView mListView = null;
	private FragmentCourseDetailEndCommentAdapter mAdapter;
	private ArrayList<CourseComment> mDataList = new ArrayList<CourseComment>();
	private CourseDetailBean.CourseDetail mCourseDetail;
	/**
	 * Paging cursor taken from the last comment response and sent as "p". While it is null or
	 * empty, a loaded page replaces mDataList instead of being appended.
	 */
	private String last_id;//请求评论回去的位置
	/**
	 * User id of the commenter being replied to. When empty, a post is a top-level comment with no
	 * touid or comment_id.
	 */
	private String comment_to_id;//评论者的id
	/**
	 * Keeps the last reply target after the keyboard listener clears comment_to_id, so tapping the
	 * same commenter's row again can bring back the unsent draft.
	 */
	private String comment_to_id_copy;//副本
	private String hand_id;
	private String reply_id;//回复评论的id
	/**
	 * Draft text of the current reply, recorded by the text watcher only while comment_to_id is
	 * set.
	 */
	private String reply_text;//回复评论的文本
	private View view_course_tag_two_interval,view_course_tag_three_interval,view_course_tag_four_interval;
	/**
	 * True from the moment a comment post starts until its response or failure arrives. A second
	 * send tap in that window only shows a toast.
	 */
	private boolean isSending = false;
	/**
	 * Same guard as isSending, but for comment deletion.
	 */
	private boolean isDelete = false;
	private RelativeLayoutKeyboardListener mRlKeyboardListener;
	private ImageView iv_courese_step_end_attention;
	private LinearLayout ll_courese_step_end_user_info;
	private TextView tv_course_tag_one;
	private TextView tv_course_tag_two;
	private TextView tv_course_tag_three;
	private TextView tv_course_tag_four;
	private ImageView iv_courese_step_end_avatar;
	private TextView tv_courese_step_end_uname;
	private TextView tv_courese_step_end_course_count;
	private TextView tv_courese_step_end_qa_count;
	@Override
	protected int getFragmentLayout() {
		return R.layout.nx_fragment_course_detail_steps_end;
	}

	@Override
	protected void onInitView() {
		mRlKeyboardListener = (RelativeLayoutKeyboardListener) findViewById(R.id.rl_course_detail_end);
		// The input box and send button belong to the host activity, so this cast fails with
		// ClassCastException if the fragment is placed in any other activity.
		et_publish_comment = ((ActivityCourseDetail) getActivity()).et_course_publish_comment_input;
		iv_comment_publish = ((ActivityCourseDetail) getActivity()).iv_course_publish_comment_send;
		mListView = (PullToRefreshListView) findViewById(R.id.list_course_end_comment);
		// The header goes in before onInitData calls setAdapter, which older ListView versions
		// require.
		mListView.getRefreshableView().addHeaderView(getHeaderView());
		// Only pulling up at the end of the list loads more, so onPullDownToRefresh is left empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private View getHeaderView() {
		View view = LayoutInflater.from(context).inflate(R.layout.nx_fragment_course_detail_steps_end_header, null);
		ll_courese_step_end_user_info = (LinearLayout) view.findViewById(R.id.ll_courese_step_end_user_info);
		tv_course_tag_one = (TextView) view.findViewById(R.id.tv_course_tag_one);
		tv_course_tag_two = (TextView) view.findViewById(R.id.tv_course_tag_two);
		tv_course_tag_three = (TextView) view.findViewById(R.id.tv_course_tag_three);
		tv_course_tag_four = (TextView) view.findViewById(R.id.tv_course_tag_four);
		view_course_tag_two_interval = view.findViewById(R.id.view_course_tag_two_interval); 
		view_course_tag_three_interval = view.findViewById(R.id.view_course_tag_three_interval);
		view_course_tag_four_interval = view.findViewById(R.id.view_course_tag_four_interval);
		
		tv_courese_step_end_uname = (TextView) view.findViewById(R.id.tv_courese_step_end_uname);
		tv_courese_step_end_course_count = (TextView) view.findViewById(R.id.tv_courese_step_end_course_count);
		tv_courese_step_end_qa_count = (TextView) view.findViewById(R.id.tv_courese_step_end_qa_count);
		iv_courese_step_end_avatar = (ImageView) view.findViewById(R.id.iv_courese_step_end_avatar);
		iv_courese_step_end_attention = (ImageView) view.findViewById(R.id.iv_courese_step_end_attention);
		return view;
	}

	@Override
	protected void onInitData() {
		// If the argument is missing, the adapter is never created and nothing is loaded.
		mCourseDetail = (CourseDetailBean.CourseDetail) getArguments().getSerializable("COURSE_DETAIL_COURSE_INFO");
		if (mCourseDetail != null) {
			hand_id = mCourseDetail.getHand_id();
			if (mCourseDetail != null) {
				initHeadData(mCourseDetail);
			}
			mAdapter = new FragmentCourseDetailEndCommentAdapter(context, mDataList, this);
			mListView.setAdapter(mAdapter);
			// The adapter receives the course author's id once it is attached to the list.
			mAdapter.course_owner_id = mCourseDetail.getUser_id();
			// The first request has no "p" parameter. last_id is still null at this point, so the
			// result replaces the list.
			getCourseCommentData(RequestApi.API_GET_COURSE_DETAIL_COMMENT + "&hand_id=" + hand_id);
		}
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetListener() {
		iv_courese_step_end_attention.setOnClickListener(this);
		ll_courese_step_end_user_info.setOnClickListener(this);
		tv_course_tag_one.setOnClickListener(this);
		tv_course_tag_two.setOnClickListener(this);
		tv_course_tag_three.setOnClickListener(this);
		tv_course_tag_four.setOnClickListener(this);
		iv_comment_publish.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击后弹出输入框
				LogUtil.i(TAG, "position--->>" + position);
				// Two rows come before the data in the list: the header from getHeaderView and one
				// added by the pull-to-refresh list itself. Tapping the row at position 2
				// therefore selects mDataList index 0, and taps on either header give a negative
				// index that is ignored.
				int realPos = position - 2;
				if (realPos >= 0 && realPos < mDataList.size()) {
					CourseComment ci = mDataList.get(realPos);
					LogUtil.i(TAG, "realPos--->>" + realPos + ">>ci>>" + ci.toString());
					// Tapping the same commenter as the previous reply target keeps the target and
					// puts the saved draft back into the box. With no draft saved, the box is
					// cleared and shows the reply hint again.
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
						// A different commenter becomes the new target, and its copy is
						// remembered. Any draft meant for the previous target is dropped from the
						// box.
						comment_to_id = comment_to_id_copy = ci.getUser_id();
						et_publish_comment.setHint("回复" + ci.getUser_name() + ":");
						et_publish_comment.getText().clear();
					}
					// The replied-to comment id is updated on every tap, even when the commenter
					// stays the same.
					reply_id = ci.getComment_id();
					et_publish_comment.requestFocus();
					InputManagerUtil.showSoftInputMethod(context, et_publish_comment);
				}

			}
		});
		et_publish_comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Typing a top-level comment is not recorded, so reply_text always belongs to a
				// reply target.
				if (!TextUtils.isEmpty(comment_to_id)) {
					reply_text = et_publish_comment.getText().toString();
					LogUtil.i("test", reply_text);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
		mRlKeyboardListener.setOnSoftKeyboardChangedListener(new RelativeLayoutKeyboardListener.OnSoftKeyboardChangedListener() {

			@Override
			public void onSoftKeyboardUp(int left, int top, int right, int bottom) {
			}

			@Override
			public void onSoftKeyboardDown(int left, int top, int right, int bottom) {
				// Clearing the box fires onTextChanged while comment_to_id is still set, which
				// would overwrite reply_text with "". The draft is therefore saved and restored
				// around clear(), and only then is the target dropped. comment_to_id_copy is left
				// untouched, so the row click can restore the draft later.
				if (!TextUtils.isEmpty(comment_to_id)) {
					String textTemp = reply_text;
					et_publish_comment.getText().clear();
					reply_text = textTemp;
					et_publish_comment.setHint(R.string.course_detail_publish_comment_hint);
					comment_to_id = "";
					reply_id = "";
				}
			}

			@Override
			public void onmLayout(boolean changed, int l, int t, int r, int b) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The soft keyboard is hidden after the login check whether or not a post was started.
			case R.id.iv_course_publish_comment_send: {
				if (!UserInfoUtil.userHasLogin(context)) {
					GoToOtherActivity.goToLogin(getActivity());
				} else {
					publishComment();
				}
				// publishComment runs first, so it reads comment_to_id and reply_id before the
				// keyboard-down listener can reset them.
				InputManagerUtil.collapseSoftInputMethod(context, et_publish_comment);
				break;
			}
			case R.id.tv_course_tag_one:{
				// Each tag view is visible only when initHeadData found a tag at its index.
				// Invisible views receive no clicks, so a tap here always has a matching element
				// in getCrowd().
				GoToOtherActivity.onClickTag(getActivity(), mCourseDetail.getCrowd().get(0));
				break;
			}
			case R.id.tv_course_tag_two:{
				GoToOtherActivity.onClickTag(getActivity(), mCourseDetail.getCrowd().get(1));
				break;
			}
			case R.id.tv_course_tag_three:{
				GoToOtherActivity.onClickTag(getActivity(), mCourseDetail.getCrowd().get(2));
				break;
			}
			case R.id.tv_course_tag_four:{
				GoToOtherActivity.onClickTag(getActivity(), mCourseDetail.getCrowd().get(3));
				break;
			}
			case R.id.ll_courese_step_end_user_info:{
				GoToOtherActivity.goToUserHome(getActivity(), mCourseDetail.getUser_id());
				break;
			}
			// Sends a follow-toggle request for the course author. The server's reply decides
			// which icon is shown afterwards.
			case R.id.iv_courese_step_end_attention:{
				if (!UserInfoUtil.userHasLogin(context)) {
					GoToOtherActivity.goToLogin(getActivity());
					return;
				} else {
					RequestParams rp = new RequestParams("fuid", mCourseDetail.getUser_id());
					onClickAttentionUserIcon(rp);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Requests the page after the one already loaded by passing the cursor from the previous
		// response.
		String url = RequestApi.API_GET_COURSE_DETAIL_COMMENT + "&hand_id=" + hand_id + "&p=" + last_id;
		getCourseCommentData(url);
	}

	private void initHeadData(CourseDetailBean.CourseDetail courseDetail) {
		// All four tags and their three separators are first hidden. Then the first min(size, 4)
		// of them are shown, so any tags beyond the fourth are never displayed.
		ArrayList<String> tags = courseDetail.getCrowd();
		//0-3
		tv_course_tag_one.setVisibility(View.INVISIBLE);
		tv_course_tag_two.setVisibility(View.INVISIBLE);
		tv_course_tag_three.setVisibility(View.INVISIBLE);
		tv_course_tag_four.setVisibility(View.INVISIBLE);
		
		view_course_tag_two_interval.setVisibility(View.INVISIBLE);
		view_course_tag_three_interval.setVisibility(View.INVISIBLE);
		view_course_tag_four_interval.setVisibility(View.INVISIBLE);
		
		// Example: with crowd ["a","b"], tag one shows "#a#", and tag two shows "#b#" along with
		// its separator. Tags three and four stay invisible but still take up layout space.
		if (tags != null && tags.size() > 0) {
			int tagSize = tags.size();
			tv_course_tag_one.setVisibility(View.VISIBLE);
			tv_course_tag_one.setText(getTagText(tags.get(0)));
			if (tagSize > 1) {
				tv_course_tag_two.setText(getTagText(tags.get(1)));
				tv_course_tag_two.setVisibility(View.VISIBLE);
				view_course_tag_two_interval.setVisibility(View.VISIBLE);
			}
			if (tagSize > 2) {
				tv_course_tag_three.setText(getTagText(tags.get(2)));
				tv_course_tag_three.setVisibility(View.VISIBLE);
				view_course_tag_three_interval.setVisibility(View.VISIBLE);
			}
			if (tagSize > 3) {
				tv_course_tag_four.setText(getTagText(tags.get(3)));
				tv_course_tag_four.setVisibility(View.VISIBLE);
				view_course_tag_four_interval.setVisibility(View.VISIBLE);
			}

		}
		tv_courese_step_end_uname.setText(courseDetail.getUser_name());
		// The two counts are shown as plain numbers with a text suffix appended.
		tv_courese_step_end_course_count.setText(courseDetail.getCourse_num() + "个攻略");
		tv_courese_step_end_qa_count.setText(courseDetail.getQuestion_num() + "个圈子");
		ImageLoadUtil.displayAvatar(context, courseDetail.getFace_pic(), iv_courese_step_end_avatar);
		// The initial follow icon comes from the course's own status; doAttrntionUserResult
		// replaces it after a toggle.
		setAttention(courseDetail.getStatus_guan(), iv_courese_step_end_attention);
	}

	private String getTagText(String tag) {
		return "#" + tag + "#";
	}

	/**
	 * On the viewer's own course, the follow button is hidden. Otherwise "1" shows the followed
	 * icon and "2" the mutual icon, while empty or any other value shows the unfollowed icon.
	 */
	private void setAttention(String atten_status, ImageView img) {
		if (UserInfoUtil.isMySelf(context, mCourseDetail.getUser_id())) {
			img.setVisibility(View.INVISIBLE);
		} else {
			img.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(atten_status)) {// 值为空或为给出值时默认是未关注状态
				img.setImageResource(R.drawable.nx_unattention);
			} else {
				if ("1".equals(atten_status)) {// 已关注
					img.setImageResource(R.drawable.nx_attention);
				} else if ("2".equals(atten_status)) {// 互相关注
					img.setImageResource(R.drawable.nx_attention_eachother);
				} else {
					img.setImageResource(R.drawable.nx_unattention);
				}
			}

		}
	}

	/**
	 * 获取课程评论
	 * @param url
	 */
	private void getCourseCommentData(String url) {
		// Both cached paths and the network path handle the body the same way. Each one, including
		// failure, ends the pull indicator so the list can be pulled again.
		LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET, null, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doCourseCommentResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doCourseCommentResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				doCourseCommentResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				mListView.onRefreshComplete();
				ToastUtil.show(context, reason);
			}
		});
		// The comment list is neither saved to the local DB nor served from cache; every load goes
		// to the network.
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	/**
	 * Parses a page of comments. A non-empty page either replaces the list (first load, empty
	 * cursor) or is appended to it, and then moves the cursor forward. An empty page switches
	 * pull-to-load off, and nothing shown here switches it back on. An empty body or an
	 * unparseable one changes nothing.
	 */
	private void doCourseCommentResult(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			CourseDetailCommentBean courseCommentBean = JsonParseUtil.getBean(responseBody, CourseDetailCommentBean.class);
			if (courseCommentBean != null) {
				if (courseCommentBean.getData().getList() != null && courseCommentBean.getData().getList().size() > 0) {
					if (TextUtils.isEmpty(last_id)) {
						mDataList.clear();
						mDataList.addAll(courseCommentBean.getData().getList());
					} else {
						mDataList.addAll(courseCommentBean.getData().getList());
					}
					last_id = courseCommentBean.getData().getLast_id();
				} else {
					mListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				mAdapter.notifyDataSetChanged();
			}

		}
	}
	
	private void onClickAttentionUserIcon(RequestParams rp) {
		LoadDataRequest request = getAsyncRequest(context, RequestApi.API_POST_ATTENTION_USER, HttpType.POST, rp, new LoadDataCallBack() {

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
				ToastUtil.show(context, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	/**
	 * Server status 1, 2 and 3 map to the followed, mutual and unfollowed icons; any other status
	 * keeps the current icon. The server's info message is shown for every parsed response.
	 */
	private void doAttrntionUserResult(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					iv_courese_step_end_attention.setImageResource(R.drawable.nx_attention);
				} else if (bjb.getStatus() == 2) {
					iv_courese_step_end_attention.setImageResource(R.drawable.nx_attention_eachother);
				} else if (bjb.getStatus() == 3) {
					iv_courese_step_end_attention.setImageResource(R.drawable.nx_unattention);
				}
				ToastUtil.show(context, bjb.getInfo());
			} else {
				ToastUtil.show(context, R.string.tab_personal_attention_failed);
			}
		}
	}
	
	/**
	 * 发布评论
	 */
	private void publishComment() {
		// Blocks double posting while a previous request is pending.
		if(isSending){
			ToastUtil.show(context, R.string.toast_qa_publish_comment_sending);
			return;
		}
		String comment = ((ActivityCourseDetail) getActivity()).et_course_publish_comment_input.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			ToastUtil.show(context, R.string.toast_course_publish_comment_empty);
			return;
		} else {
			//限制长度在140之内
			boolean isValidLength=TextUtil.isStringLengthValid(comment, 0, 140);
			if(!isValidLength){
				ToastUtil.show(context, R.string.toast_course_publish_comment_over_max_length);
				return;
			}
		}
		// A plain comment sends only "comment" and "hand_id". A reply also sends the target user
		// as "touid" and the replied-to comment as "comment_id".
		RequestParams params = new RequestParams();
		params.put("comment", comment);
		params.put("hand_id", mCourseDetail.getHand_id());
		if (!TextUtils.isEmpty(comment_to_id)) {
			params.put("touid", comment_to_id);
			params.put("comment_id", reply_id);
		}
		// Set just before the request is queued. It is cleared only by the failure callback or by
		// doPublishCommentResult.
		isSending = true;
		LoadDataRequest request = getAsyncRequest(context, RequestApi.API_POST_PUBLISH_COURSE_COMMENT, HttpType.POST, params, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String json) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + json);
				mListView.onRefreshComplete();
				doPublishCommentResult(json);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String json) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + json);
				mListView.onRefreshComplete();
				doPublishCommentResult(json);
			}

			@Override
			protected void onDataFromNetSuccess(String json) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + json);
				mListView.onRefreshComplete();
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
		// The guard is released first, so an empty or unparseable response still allows a new
		// post.
		isSending = false;
		if (!TextUtils.isEmpty(responseBody)) {
			CourseDetailCommentBean courseCommentBean = JsonParseUtil.getBean(responseBody, CourseDetailCommentBean.class);
			if (courseCommentBean != null && courseCommentBean.getStatus() == 1) {
				LogUtil.i(TAG, courseCommentBean.toString());
				if (courseCommentBean.getData().getList() != null && courseCommentBean.getData().getList().size() > 0) {
					// Only the first comment in the response is inserted, at the top of the list,
					// ahead of the loaded pages.
					mDataList.add(0, courseCommentBean.getData().getList().get(0));
				}
				mAdapter.notifyDataSetChanged();
				// Clearing the text fires the watcher while comment_to_id is still set, which
				// leaves reply_text as "". The reply target and its copy are then reset, so the
				// next post is top-level.
				et_publish_comment.getText().clear();
				et_publish_comment.setHint(R.string.course_detail_publish_comment_hint);
				// The three reply fields are reset together here.
				comment_to_id_copy = comment_to_id = reply_id = "";
			}
		}

	}

	@Override
	public void deleteComment(int position) {
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
			return;
		} else {
			onDeleteComment(position);
		}
		
	}

	private void onDeleteComment(final int pos) {
		if(isDelete){
			ToastUtil.show(context, R.string.toast_qa_comment_delete);
			return;
		}
		// A position past the end of the list is ignored. The comment is captured now and looked
		// up again when the response arrives, since the list may have changed in between.
		if (mDataList != null && pos > mDataList.size() - 1) {
			return;
		}
		final CourseComment cc = mDataList.get(pos);
		// If the logged-in user is the course author, type is "2" for any comment, including their
		// own. Otherwise it stays "1". Example: the author deleting a visitor's comment sends "2",
		// and a visitor deleting their own comment sends "1".
		String type = "1";//默认是删除自己
		String loginUid = SharedPreUtil.getUserId(context);
		if (!TextUtils.isEmpty(loginUid) && mCourseDetail.getUser_id().equals(loginUid)) {
			type = "2";//当前登录用户为课程作者时删除回复
		} else if (!TextUtils.isEmpty(loginUid) && mDataList.get(pos).getUser_id().equals(loginUid)) {
			type = "1";//否则删除自己
		}
		RequestParams params = new RequestParams();
		params.put("comment_id", mDataList.get(pos).getComment_id());
		params.put("hand_id", mCourseDetail.getHand_id());
		params.put("type", type);
		String dataUrl = RequestApi.API_DELETE_COURSE_COMMENT;
		// Set before the request is queued. It is cleared by the failure callback or at the start
		// of onDeleteCommentResult.
		isDelete = true;
		LoadDataRequest request = getAsyncRequest(context, dataUrl, HttpType.POST, params, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String json) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + json);
				mListView.onRefreshComplete();
				// indexOf gives -1 when the captured comment is no longer in the list, and
				// onDeleteCommentResult then skips removal.
				onDeleteCommentResult(json, mDataList.indexOf(cc));
			}

			@Override
			protected void onDataFromDBNeedRefresh(String json) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + json);
				mListView.onRefreshComplete();
				onDeleteCommentResult(json, mDataList.indexOf(cc));
			}

			@Override
			protected void onDataFromNetSuccess(String json) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + json);
				mListView.onRefreshComplete();
				onDeleteCommentResult(json, mDataList.indexOf(cc));
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				isDelete = false;
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(context, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	private void onDeleteCommentResult(String responseBody, int pos) {
		// The delete guard is released on any response, before parsing.
		isDelete = false;
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if (bjb != null) {
				// Status 1 removes the row. Status 2 removes nothing but still shows the message.
				// Status -1 sends the user to login. The server's info message is shown in every
				// parsed case.
				if (bjb.getStatus() == 1) {
					if (pos >= 0) mDataList.remove(pos);
					mAdapter.notifyDataSetChanged();
				} else if (bjb.getStatus() == 2) {
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(getActivity());
				}
				ToastUtil.show(context, bjb.getInfo());
			} else {
				ToastUtil.show(context, R.string.toast_qa_delete_comment_failed);
			}
		}
	}
}
