/*
 * Shows every comment of one course in a pull-to-refresh list and lets the user page through them,
 * post a comment or reply from a bottom popup, and delete comments. The course id and owner id
 * come from the launching intent. getCourseCommentData sends a GET request, and
 * doCourseCommentResult either replaces or extends the shared list, depending on last_id. Tapping
 * a row sets the reply target and opens the popup; its send button calls publishComment, which
 * puts the new comment at the top. The adapter calls deleteComment back. onSetLinstener uses
 * et_publish_comment, which exists only after onInitData has built the popup, so onInitData must
 * run first.
 */
package com.seltaro.yundongker.activities;

import android.content.Context;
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.FragmentCourseDetailEndCommentAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.CourseComment;
import com.seltaro.yundongker.beans.CourseDetailCommentBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.util.ArrayList;

public class ActivityCourseDetailCommentList extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, FragmentCourseDetailEndCommentAdapter.CourseDetailCallBack {
	private PullToRefreshListView mListView = null; // Màn hình có 1 PullToRefreshList
    private FragmentCourseDetailEndCommentAdapter mAdapter; // Mỗi 1 PullToRefreshList thì chỉ có 1 Adapter
    /**
     * The same list instance is handed to the adapter, so it is always changed in place and then
     * followed by notifyDataSetChanged.
     */
    private ArrayList<CourseComment> mDataList = new ArrayList<CourseComment>();
    /**
     * Course id from the "COURSE_ID" extra, sent as hand_id in every list, post and delete
     * request.
     */
    private String hand_id = null;
    /**
     * Passed to the adapter and compared with the logged-in user id to choose delete type "2".
     */
    private String course_owner_id = null;
    /**
     * Paging cursor: when it is null or empty, the next list result replaces the list; otherwise
     * the result is appended and it is sent as the p parameter.
     */
    private String last_id;
    
	private EditText et_publish_comment;
	/**
	 * User id of the comment author being replied to; when empty, a post is a plain comment.
	 */
	private String comment_to_id;
	/**
	 * Remembers the last reply target after the popup clears comment_to_id, so tapping the same
	 * author again can restore the draft.
	 */
	private String comment_to_id_copy;
	/**
	 * Draft text typed while replying, kept across popup dismissals.
	 */
	private String reply_text;
	/**
	 * Comment id of the comment being replied to, sent as comment_id.
	 */
	private String reply_id;
	
	private PopupWindow mPopWindow;
	
	/**
	 * True while a post request is in flight; blocks a second send.
	 */
	private boolean isSending = false;
	/**
	 * True while a delete request is in flight; blocks a second delete.
	 */
	private boolean isDelete = false;
	
    @Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_common_list;
	}

	@Override
	protected void onInitView() {
	    TextView  tv_titile = (TextView)findViewById(R.id.text_layout_common_top_title);
	    tv_titile.setText("全部评论");
	    
	    mListView = (PullToRefreshListView) findViewById(R.id.list_activity_common_list);
	}

	@Override
	protected void onInitData() {
	    hand_id = getIntent().getStringExtra("COURSE_ID");
	    course_owner_id = getIntent().getStringExtra("COURSE_OWNER_ID");

        mAdapter = new FragmentCourseDetailEndCommentAdapter(mContext, mDataList, this);
        mListView.setAdapter(mAdapter);
        mAdapter.course_owner_id = course_owner_id;

        // The first load has no p parameter, and last_id is still null, so its result fills the
        // list from scratch.
        String url = RequestApi.API_GET_COURSE_DETAIL_COMMENT + "&hand_id="
                + hand_id;
        getCourseCommentData(url); // 首次刷新数据

        // 初始化悬浮框
        mPopWindow = showPopWindowForCourseDetailPublishComment(mContext,mPopWindow);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				InputManagerUtil.ShowSoftInput(mContext);
				// Clearing the box fires onTextChanged while comment_to_id is still set, which
				// would overwrite reply_text with ""; the draft is saved before the clear and
				// restored after it. The reply target is then dropped, but comment_to_id_copy is
				// kept.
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
	protected void onSetLinstener() {
        // The back arrow is handled by onClick below.
        findViewById(R.id.img_common_nav_back).setOnClickListener(this);
        mListView.setOnRefreshListener(this);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	LogUtil.i(TAG,"position--->>"+position);
            	// The pull-to-refresh list counts its header row as position 0, so the comment is
            	// at position - 1. Positions outside the list are ignored.
            	position = position - 1;
            	if (position >= 0 && position < mDataList.size()) {
            	    
            	    CourseComment ci = mDataList.get(position);
            	    
            		LogUtil.i(TAG,"realPos--->>"+ position +">>"+"ci>>"+ci.toString());
            		// Example: tap user A's comment, type "hi", dismiss; reply_text stays "hi".
            		// Tapping any comment by A restores "hi". Tapping user B's comment takes the
            		// else branch instead.
            		if (!TextUtils.isEmpty(comment_to_id_copy) && comment_to_id_copy.equals(ci.getUser_id())) {
            			comment_to_id = comment_to_id_copy;
            			
            			LogUtil.i("test",reply_text);
            			if (!TextUtils.isEmpty(reply_text)) {
            				et_publish_comment.setText(reply_text);
            			} else {
            				et_publish_comment.setHint("回复"+ ci.getUser_name() + ":");
            				et_publish_comment.getText().clear();
            			}
					} else {
						// The target is set before the clear, so the watcher empties reply_text
						// and A's draft is discarded.
						comment_to_id = ci.getUser_id();
						comment_to_id_copy = comment_to_id;
	                    et_publish_comment.setHint("回复"+ ci.getUser_name() + ":");
	                    et_publish_comment.getText().clear();
					}
            		// The replied comment id always follows the tapped row, even when the draft is
            		// restored.
            		reply_id = ci.getComment_id();
                    et_publish_comment.requestFocus();
                    // A tap opens the popup when it is hidden and closes it when it is showing.
                    if (mPopWindow != null && !mPopWindow.isShowing()) {
						mPopWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
						mPopWindow.setFocusable(true);
						mPopWindow.update();
						//隨用選回覆仍可調出軟鍵盤
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								InputManagerUtil.ShowSoftInput(mContext);
							}
						}, 100);
                    } else {
                    	mPopWindow.dismiss();
                    }
				}
            }
        });
        
	    et_publish_comment.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void afterTextChanged(Editable eidt) {
	        }

	        @Override
	        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
	        }

	        @Override
	        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Drafts are tracked only while a reply target is set; plain comment text is not
                // saved.
                if (!TextUtils.isEmpty(comment_to_id)) {
                    reply_text = et_publish_comment.getText().toString();
                    LogUtil.i("test",reply_text);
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
		switch (v.getId()) {
	    case R.id.img_common_nav_back:
	        finish();
	        break;
				
	    default:
	        break;
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing the cursor makes doCourseCommentResult replace the list rather than append to
		// it.
		last_id = null;
		
		String url = RequestApi.API_GET_COURSE_DETAIL_COMMENT + "&hand_id=" + hand_id;
		getCourseCommentData(url);
	}

    /**
     * 上拉加载更多，以上次返回的 last_id 作为分页参数
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: if the previous page returned last_id "57", this requests
        // "...&hand_id=<id>&p=57" and appends the result.
        String url = RequestApi.API_GET_COURSE_DETAIL_COMMENT + "&hand_id="
                + hand_id + "&p=" + last_id;
        getCourseCommentData(url);
    }
    
    /**
     * 获取课程文章评论列表
     */
    private void getCourseCommentData(final String url) {
        // Each success callback stops the refresh indicator and parses the body the same way; a
        // failure stops the indicator and toasts the reason.
        LoadDataRequest mRequest = getAsyncRequest(mContext, url,HttpType.GET, null, new LoadDataCallBack() {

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
                ToastUtil.show(mContext, reason);
            }
        });

        // Caching is bypassed: nothing is saved, the cache time is zero and the data always comes
        // from the network.
        mRequest.needSave2DB = false;
        mRequest.cacheTime = 0;
        mRequest.loadFromNet = true;
        LoadDataLogic.getInstance(mContext).loadData(mRequest);
    }
    
    /**
     * 处理课程评论列表数据
     * @param responseBody
     */
    private void doCourseCommentResult(String responseBody) {
        // An empty or unparseable body leaves the list unchanged.
        if (!TextUtils.isEmpty(responseBody)) {
            CourseDetailCommentBean courseCommentBean = JsonParseUtil.getBean(responseBody,CourseDetailCommentBean.class);
            if (courseCommentBean != null) {
                if (courseCommentBean.getData().getList() != null && courseCommentBean.getData().getList().size() > 0) {
                    // Example: after a pull-down, last_id is null, so 10 fetched comments replace
                    // the list; a later pull-up with last_id set adds the next 10 after them.
                    if (TextUtils.isEmpty(last_id)) {
                        mDataList.clear();
                        mDataList.addAll(courseCommentBean.getData().getList());
                    } else {
                        mDataList.addAll(courseCommentBean.getData().getList());
                    }
                    last_id = courseCommentBean.getData().getLast_id();
                } else {
                    // An empty page sets the mode to DISABLED, which turns off both pull
                    // directions; this class never sets another mode.
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * 发表评论、回复评论
     */
    private void publishComment() {
		// Only one post may be in flight; the flag is cleared in doPublishCommentResult or in the
		// failure callback.
		if (isSending) {
			ToastUtil.show(mContext, R.string.toast_qa_publish_comment_sending);
			return;
		}
		String comment = et_publish_comment.getText().toString().trim();
		
		if (TextUtils.isEmpty(comment)) {
			ToastUtil.show(mContext, R.string.toast_course_publish_comment_empty);
			return;
		}
		
		// Text that fails TextUtil's length check with bounds 0 and 140 is rejected with a toast,
		// and no request is sent.
		if (!TextUtil.isStringLengthValid(comment, 0, 140)){
			ToastUtil.show(mContext, R.string.toast_course_publish_comment_over_max_length);
			return;
		}
		
        RequestParams rp = new RequestParams();
		rp.put("comment", comment);
		rp.put("hand_id", hand_id);
		// A reply adds touid and comment_id; a plain comment sends only comment and hand_id.
		if (!TextUtils.isEmpty(comment_to_id)) {
			rp.put("touid", comment_to_id);
		    rp.put("comment_id", reply_id);
		}
		
		isSending = true;
		LoadDataRequest mRequest = getAsyncRequest(mContext,
				RequestApi.API_POST_PUBLISH_COURSE_COMMENT, HttpType.POST, rp,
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
						ToastUtil.show(mContext, reason);
					}
				});

		mRequest.needSave2DB = false;
		mRequest.cacheTime = 0;
		mRequest.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(mRequest);
    }
    
    /**
     * 发表课程评论结果
     * @param responseBody
     */
    private void doPublishCommentResult(String responseBody) {
    	// The flag is cleared before parsing, so a bad response still allows another send.
    	isSending = false;
        if (!TextUtils.isEmpty(responseBody)) {
            CourseDetailCommentBean courseCommentBean = JsonParseUtil.getBean(responseBody,CourseDetailCommentBean.class);
            if (courseCommentBean != null) {
            	// Only status 1 counts as success; any other status leaves the text box and reply
            	// target as they are.
            	if (courseCommentBean.getStatus() == 1) {
            		LogUtil.i(TAG,courseCommentBean.toString());
                    if (courseCommentBean.getData().getList() != null && courseCommentBean.getData().getList().size() > 0) {
                        // Only the first item of the returned list is used, and it is inserted at
                        // the top.
                        mDataList.add(0,courseCommentBean.getData().getList().get(0));
                    }
                    mAdapter.notifyDataSetChanged();
                	
                    // Clearing the box while comment_to_id is still set makes the watcher empty
                    // reply_text as well, so no reply draft survives a successful post.
                    et_publish_comment.getText().clear();
                	// 底部评论框恢复初始状态
                    et_publish_comment.setHint(R.string.course_detail_publish_comment_hint);
                    // All three reply fields are reset; the dismiss that follows finds
                    // comment_to_id empty and skips its own reset.
                    comment_to_id_copy = comment_to_id = reply_id = "";
                    if (mPopWindow != null && mPopWindow.isShowing()) {
						mPopWindow.dismiss();
                    }
            	}
            }
        }
    }
    
    /**
     * 弹出底部评论框
     * @param context
     * @param mPopupWindow
     * @return
     */
    public PopupWindow showPopWindowForCourseDetailPublishComment(Context context,PopupWindow mPopupWindow) {
        // A popup is built only when none is passed in; otherwise the given one is returned
        // unchanged. If building throws, the stack trace is printed and the argument is returned
        // as it was.
        if (mPopupWindow == null) {
            try {
                View popView_inputcomment = LayoutInflater.from(context).inflate(R.layout.ydk_course_comment_input, null);
                
                ImageView iv_ydk_detail_comment_back = (ImageView) popView_inputcomment.findViewById(R.id.iv_ydk_detail_comment_back);// 返回键
                ImageView iv_ydk_detail_comment_send = (ImageView) popView_inputcomment.findViewById(R.id.iv_ydk_detail_comment_send);// 发表按钮
                et_publish_comment = (EditText) popView_inputcomment.findViewById(R.id.et_ydk_detail_comment_input);// 评论框
                
                // This local name refers to the same EditText as the et_publish_comment field.
                EditText et_ydk_detail_comment_input = et_publish_comment;
                et_ydk_detail_comment_input.requestFocus();// 获取焦点

                // 点击发表按钮
                View.OnClickListener publishListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                            publishComment();
                    }
                };
                
                iv_ydk_detail_comment_send.setOnClickListener(publishListener);
                
                // The popup spans the screen width, is 160 dp high and is focusable, so the
                // EditText can take keyboard input.
                mPopupWindow = new PopupWindow(popView_inputcomment,
                        DeviceUtil.getScrrenWidth(context),
                        DensityUtil.dip2px(context, 160), true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xdd000000));
                mPopupWindow.setAnimationStyle(R.style.ydk_detail_comment_pop);// anim
                mPopupWindow.update();
                
                // A final alias lets the anonymous listener below refer to the popup.
                final PopupWindow pop = mPopupWindow;

                iv_ydk_detail_comment_back.setOnClickListener(new View.OnClickListener()      // 点击返回按钮  
                {                  
                    @Override  
                    public void onClick(View v)  
                    {  
                        // Dismissing here runs the dismiss listener set in onInitData.
                        pop.dismiss();     
                    }  
                }); 
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mPopupWindow;
    }
    
    @Override
	public void deleteComment(int position) {
		// Called by the adapter; a user who is not logged in is sent to the login screen instead.
		if (!UserInfoUtil.userHasLogin(mContext)) {// 若尚未登录，则登入登录界面
			GoToOtherActivity.goToLogin(this);
		} else {
			onDeleteComment(position);
		}
	}
    
	/**
	 * 刪除評論
	 */
	private void onDeleteComment(final int pos) {
		// Only one delete may be in flight at a time.
		if (isDelete) {
			ToastUtil.show(mContext, R.string.toast_qa_comment_delete);
			return;
		}
		// An index past the end of the list is ignored.
		if (mDataList != null && pos > mDataList.size() -1) {
			return;
		}
		// The type defaults to "1". The course owner always sends "2", even for their own
		// comments, because the owner check comes first. A comment's own author sends "1".
		String type = "1";
		String loginUid = SharedPreUtil.getUserId(mContext);
		// The comment object, not its index, is captured so that the result handler can find it
		// again later.
		final CourseComment cc = mDataList.get(pos);
		if (cc == null) return;
		if (!TextUtils.isEmpty(loginUid) && course_owner_id.equals(loginUid)) {// 課程主帖删除是2
			type = "2";
		} else if (!TextUtils.isEmpty(loginUid) && cc.getUser_id().equals(loginUid)){// 課程評論删除是1
			type = "1";
		}

		RequestParams rp = new RequestParams();
		rp.put("comment_id", cc.getComment_id());
		rp.put("hand_id", hand_id);
		rp.put("type", type);

		String dataUrl = RequestApi.API_DELETE_COURSE_COMMENT;

		// The flag is set just before sending and is cleared in onDeleteCommentResult or in the
		// failure callback.
		isDelete = true;

		LoadDataRequest mRequest = getAsyncRequest(mContext, dataUrl,
				HttpType.POST, rp, new LoadDataCallBack() {

					@Override
					protected void onDataFromDBNotRefresh(String json) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + json);
						// The comment is captured when the request starts. Its current index is
						// looked up when the response arrives, since the list may have changed.
						onDeleteCommentResult(json,mDataList.indexOf(cc));
					}

					@Override
					protected void onDataFromDBNeedRefresh(String json) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + json);
						onDeleteCommentResult(json,mDataList.indexOf(cc));
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   " + json);
						onDeleteCommentResult(json,mDataList.indexOf(cc));
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						isDelete = false;
						LogUtil.e(TAG, "onDataError --   " + reason);
						ToastUtil.show(mContext, reason);
					}
				});

		mRequest.needSave2DB = false;
		mRequest.cacheTime = 0;
		mRequest.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(mRequest);
	}

	/**
	 * 處理刪除評論結果
	 * @param responseBody
	 */
	private void onDeleteCommentResult(String responseBody,int pos) {
		// The flag is cleared first, so an unparseable response still allows another delete.
		isDelete = false;
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1)  {// 删除成功，从列表中移除
					// A pos of -1 means indexOf found no matching comment, so nothing is removed.
					if (pos >= 0) mDataList.remove(pos);
					mAdapter.notifyDataSetChanged();
				} else if (bjb.getStatus() == 2) {
				    
				} else if (bjb.getStatus() == -1) {// 用户还没有登录状态
					// Status -1 sends the user to the login screen.
					GoToOtherActivity.goToLogin(this);
				}
				// The server's info text is shown for every parsed status, including 2, which
				// otherwise does nothing.
				ToastUtil.show(mContext, bjb.getInfo());// 显示返回的提示信息
			} else {
				// A non-empty body that cannot be parsed shows a generic failure toast.
				ToastUtil.show(mContext, R.string.toast_qa_delete_comment_failed);
			}
		}
	}
}
