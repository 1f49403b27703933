/*
 * Shows another user's profile: it reads the user id from the launching intent, fetches that
 * user's info over the network, fills the header views and the follow button, and finishes with a
 * toast on any failure. The same activity acts as FragmentAdapterProvider for
 * CommonFragmentAdapter, supplying four tabs whose titles are the string array later prefixed with
 * counts from the response. initUserData reads mPagetitles, so initViewPager must already have
 * run. The shared flag and scrollH drive a header that slides up by scrollH pixels and back when
 * the title is tapped.
 */
package com.seltaro.yundongker.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseFragmentActivity;
import com.seltaro.yundongker.adapters.CommonFragmentAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.UserInfoBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.FragmentAttentionCourseOther;
import com.seltaro.yundongker.fragments.FragmentPublishedCourseOther;
import com.seltaro.yundongker.fragments.base.FragmentBaseDisplayCourse;
import com.seltaro.yundongker.interfaces.FragmentAdapterProvider;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.sgq.fragment.FragmentUserSgq;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.PagerSlidingTabStrip;

/**
 * 他人的个人中心
 */
public class ActivityUserIndexOther extends BaseFragmentActivity implements FragmentAdapterProvider {

	private ViewPager mViewPager;

	private TextView mAttetions;// 关注人数
	private TextView mUserName;// 用户名
	private TextView mUserCity;// 城市和性别
	private TextView mFans;// 粉丝数量
	private TextView mSubject;// 该用户的专题

	/**
	 * Follow button; its background shows the current relationship with this user.
	 */
	private TextView mAddAttention = null;
	private ImageView mImgLeter = null;
	private ImageView mUserPic;// 用户头像

	private PagerSlidingTabStrip mTab = null;

	/**
	 * Tab titles loaded in initViewPager; initUserData rewrites the entries in place, so they hold
	 * the count plus the title once data arrives.
	 */
	private String[] mPagetitles = null;

	/**
	 * Id of the profile owner; it is passed to every request, child fragment and navigation
	 * target.
	 */
	private String mUid = null;

	private LinearLayout animationLL = null;
	private RelativeLayout imgRl = null;
	private LinearLayout titleLl = null;
	private RelativeLayout bottomRl = null;
	/**
	 * Pixels the header is shifted up when collapsed; 0 until initHeight runs.
	 */
	private int scrollH = 0;
	/**
	 * False while the header is shown, true after closeShow completes; title clicks branch on it.
	 */
	private boolean flag = false;
	private ImageView img_user_vip; // 达人icon

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_user_index;
	}

	@Override
	protected void onInitView() {
		initLayout();

		img_user_vip = (ImageView) findViewById(R.id.img_activity_user_index_user_vip);
		TextView tt = (TextView) findViewById(R.id.text_user_index_title);
		// The layout is shared with the own-profile screen, so this screen sets its own title,
		// shows the follow and letter controls and hides the create control.
		tt.setText(getString(R.string.user_index_ta));

		mAddAttention = (TextView) findViewById(R.id.text_activity_user_index_attetion);
		mAddAttention.setVisibility(View.VISIBLE);
		mUserPic = (ImageView) findViewById(R.id.img_activity_user_index_user_pic);
		mUserName = (TextView) findViewById(R.id.text_activity_user_index_user_name);
		mUserCity = (TextView) findViewById(R.id.text_activity_user_index_city);
		mAttetions = (TextView) findViewById(R.id.text_activity_user_index_attention);
		mFans = (TextView) findViewById(R.id.text_activity_user_index_fans);
		mSubject = (TextView) findViewById(R.id.text_activity_user_index_subject);
		mImgLeter = (ImageView) findViewById(R.id.img_activity_user_index_letter);
		mImgLeter.setVisibility(View.VISIBLE);
		findViewById(R.id.img_activity_user_index_create).setVisibility(View.GONE);

		initViewPager();
	}

	private void initLayout() {
		animationLL = (LinearLayout) findViewById(R.id.ll_activity_user_index_nav);
		imgRl = (RelativeLayout) findViewById(R.id.rl_activity_user_index_img);
		titleLl = (LinearLayout) findViewById(R.id.ll_activity_user_index_title);
		bottomRl = (RelativeLayout) findViewById(R.id.rl_acticity_user_index_bottom);
	}

	@Override
	protected void onInitData() {
		// Without a uid nothing can be loaded, so the activity closes with a toast instead of
		// issuing a request.
		mUid = getIntent().getStringExtra("USER_INDEX_UID");
		if (TextUtils.isEmpty(mUid)) {
			finish();
			ToastUtil.show(mContext, R.string.user_may_delete);
			return;
		}

		loadUserData(mUid);

	}

	/**
	 * Posts the uid and accepts only a fresh network result; both database callbacks are empty and
	 * nothing is saved. Empty, unparsable or status below 1 responses all go to onFail, which
	 * toasts and closes the screen.
	 */
	private void loadUserData(String uid) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_GET_USER_INFO_BY_UID, HttpType.POST, params,
				new LoadDataCallBack() {
					@Override
					protected void onLoadDataFailed(String reason) {
						onFail(reason);
					}

					@Override
					protected void onDataFromDBNotRefresh(String data) {
					}

					@Override
					protected void onDataFromNetSuccess(String data) {
						if (TextUtils.isEmpty(data)) {
							onFail(mContext.getString(R.string.http_rsp_is_null));
						} else {
							UserInfoBean bean = JsonParseUtil.getBean(data, UserInfoBean.class);
							if (bean == null) {
								onFail(mContext.getString(R.string.http_rsp_parse_error));
							} else {
								// A status of 1 or more counts as success; the server's info text
								// becomes the failure message otherwise.
								if (bean.getStatus() < 1) {
									onFail(bean.getInfo());
								} else {
									initUserData(bean.getData());
								}
							}
						}

					}

					@Override
					protected void onDataFromDBNeedRefresh(String data) {
					}

				});
		request.loadFromNet = true;
		request.needSave2DB = false;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	private void onFail(String msg) {
		ToastUtil.show(mContext, msg);
		finish();
	}

	private void initUserData(UserInfoBean.Info bean) {
		ImageLoadUtil.displayAvatar(mContext, bean.getAvatar(), mUserPic);
		// Only a value of exactly 1 shows the badge; every other value hides it.
		if (bean.getDaren() == 1) { // daren如果是1，代表是达人，否则不是
			img_user_vip.setVisibility(View.VISIBLE);
		} else {
			img_user_vip.setVisibility(View.GONE);
		}
		mUserName.setText(bean.getUname());
		// Region and gender joined by two spaces.
		mUserCity.setText(bean.getRegion() + "  " + UserInfoUtil.getUserSex(mContext, bean.getGender()));

		// Both counters use TextUtil.getColorStr with the blue color, combining the number with
		// its label string.
		mAttetions.setText(TextUtil.getColorStr(getResources().getColor(R.color.blue), bean.getGuan_num(), false, getString(R.string.user_index_attention_num), false));
		mFans.setText(TextUtil.getColorStr(getResources().getColor(R.color.blue), bean.getFen_num(), false, getString(R.string.user_index_fans_num), false));
		mSubject.setText(bean.getTitle());

		// Each title becomes two lines, count above label; for example a course count of 5 turns
		// "X" into "5\nX". Index 3 takes guan_question.
		mPagetitles[0] = bean.getCourse_count() + "\n" + mPagetitles[0];
		mPagetitles[1] = bean.getQuestion_count() + "\n" + mPagetitles[1];
		mPagetitles[2] = bean.getCollect_count() + "\n" + mPagetitles[2];
		mPagetitles[3] = bean.getGuan_question() + "\n" + mPagetitles[3];
		initAttention(bean.getGuan_status());
		// Heights are read when the response arrives; before layout has measured the views
		// getHeight returns 0, which would make scrollH 0.
		initHeight();
	}

	private void initHeight() {
		int imgh = imgRl.getHeight();
		int titleh = titleLl.getHeight();
		// For example an image area of 300 px and a title of 60 px give scrollH 360.
		this.scrollH = imgh + titleh;
		// 截取的高度 = 图片区域的高度+标题的高度
		LogUtil.e("ScrollH -------------------    " + scrollH);
	}

	/**
	 * Maps the relationship code from the profile data: 0 not following, 1 following, 2 mutual;
	 * other values keep the layout's default background.
	 */
	private void initAttention(int type) {
		switch (type) {
		case 0:
			mAddAttention.setBackgroundResource(R.drawable.nx_unattention);
			break;
		case 1:
			mAddAttention.setBackgroundResource(R.drawable.nx_attention);
			break;
		case 2:
			mAddAttention.setBackgroundResource(R.drawable.nx_attention_eachother);
			break;
		default:
			break;
		}

	}

	private void initViewPager() {
		mPagetitles = getResources().getStringArray(R.array.activity_user_index_other);
		mTab = (PagerSlidingTabStrip) findViewById(R.id.tab_activity_user_index);
		mTab.setShouldExpand(false);
		mTab.setUnderlineColor(getResources().getColor(R.color.gray));
		mTab.setIndicatorColor(getResources().getColor(R.color.blue));
		mTab.setDividerColor(getResources().getColor(R.color.text_color));
		mViewPager = (ViewPager) findViewById(R.id.pager_activity_user_index);
		// Keeps one page on each side of the current tab alive.
		mViewPager.setOffscreenPageLimit(1);
		// This activity supplies titles, items and count to the adapter.
		mViewPager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), this));
		mTab.setViewPager(mViewPager);
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		// The header text and bottom bar are registered as well; the bottom bar's id has no case
		// in onClick, so its clicks do nothing here.
		findViewById(R.id.img_activity_user_index_letter).setOnClickListener(this);
		findViewById(R.id.img_activity_user_index_back).setOnClickListener(this);
		mAttetions.setOnClickListener(this);
		mAddAttention.setOnClickListener(this);
		mFans.setOnClickListener(this);
		findViewById(R.id.text_user_index_title).setOnClickListener(this);
		bottomRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_activity_user_index_attetion:
			onClickAttention();
			break;
		case R.id.text_activity_user_index_attention:
			toAttentionList();
			break;
		case R.id.text_activity_user_index_fans:
			toFansList();
			break;
		// Tapping the title collapses the header when it is shown and expands it when collapsed.
		case R.id.text_layout_common_top_title:
		case R.id.text_user_index_title:
			if (!flag) {
				closeShow();
			} else {
				openShow();
			}
			break;
		case R.id.img_activity_user_index_letter:
			onClickLetter();
			break;
		case R.id.img_activity_user_index_back:
			judgeFinish();
			break;
		case R.id.text_top_top_top:
			test();
			break;
		default:
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void closeShow() {
		// Moves the nav container up from 0 to -scrollH over 200 ms.
		ObjectAnimator anim = ObjectAnimator.ofFloat(animationLL, "y", 0, -scrollH);
		anim.setDuration(200);
		anim.start();
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// After moving up, the container is made scrollH taller so its lower edge stays at
				// the bottom and the pager fills the freed space; the bottom bar is hidden and
				// flag records the collapsed state.
				int ah = animationLL.getHeight() + scrollH;
				animationLL.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ah));
				animationLL.requestLayout();
				bottomRl.setVisibility(View.GONE);
				flag = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void openShow() {
		// Reverses closeShow: slides back from -scrollH to 0, then restores the bottom bar, clears
		// flag and returns the container to MATCH_PARENT height.
		ObjectAnimator anim = ObjectAnimator.ofFloat(animationLL, "y", -scrollH, 0);
		anim.setDuration(200);
		anim.start();
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				bottomRl.setVisibility(View.VISIBLE);
				flag = false;
				animationLL.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				animationLL.requestLayout();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	/**
	 * Anonymous users are sent to login; otherwise the profile owner's id is posted as "fuid".
	 */
	private void onClickAttention() {

		if (!UserInfoUtil.userHasLogin(mContext)) {
			GoToOtherActivity.goToLogin(this);
		} else {
			RequestParams rp = new RequestParams("fuid", mUid);
			onClickAttentionUserIcon(rp);
		}
	}

	/**
	 * The same endpoint toggles follow state; caching is disabled and every success path, cached
	 * or network, goes to doAttrntionUserResult. Failures only show the reason.
	 */
	private void onClickAttentionUserIcon(RequestParams rp) {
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
				ToastUtil.show(mContext, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Response codes differ from initAttention's: 1 following, 2 mutual, 3 not following. Other
	 * codes keep the current background but still show the server's info; an empty response
	 * changes nothing and shows nothing, and an unparsable one shows a generic failure toast.
	 */
	private void doAttrntionUserResult(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) { // 已关注(粉丝关注)，点击取消关注
					mAddAttention.setBackgroundResource(R.drawable.nx_attention);
				} else if (bjb.getStatus() == 2) { // 相互关注(双向关注)，点击取消关注
					mAddAttention.setBackgroundResource(R.drawable.nx_attention_eachother);
				} else if (bjb.getStatus() == 3) { // 未关注，点击关注
					mAddAttention.setBackgroundResource(R.drawable.nx_unattention);
				}
				ToastUtil.show(mContext, bjb.getInfo());
			} else {
				ToastUtil.show(mContext, R.string.tab_personal_attention_failed);
			}
		}
	}

	private void toAttentionList() {
		GoToOtherActivity.goToAttentionList(this, mUid);
	}

	private void toFansList() {
		GoToOtherActivity.goToFansList(this,mUid);
	}
	
	private void test(){
	}

	/**
	 * Opening a letter needs a logged-in user; otherwise the login screen opens.
	 */
	private void onClickLetter() {
		if (UserInfoUtil.userHasLogin(mContext))
			GoToOtherActivity.goToLetterDetail(this, mUid);
		else
			GoToOtherActivity.goToLogin(this);

	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	@Override
	public String getTitle(int position) {
		return mPagetitles[position];
	}

	/**
	 * Positions 0 and 2 build the same FragmentUserSgq, told by "fragment_is_publish" (true or
	 * false) whether to list published or collected items for "user_id". Positions 1 and 3 build
	 * course fragments bound to an endpoint and the uid. Any other position returns null.
	 */
	@Override
	public android.support.v4.app.Fragment getItem(int position) {
		FragmentBaseDisplayCourse f = null;

		Fragment fragmentCollect = null;

		switch (position) {
		case 0:
			fragmentCollect = new FragmentUserSgq();

			Bundle bundle = new Bundle();
			bundle.putBoolean("fragment_is_publish", true);
			bundle.putString("user_id", this.mUid);
			fragmentCollect.setArguments(bundle);

			return fragmentCollect;
		case 1:
			f = new FragmentPublishedCourseOther();
			f.setDataUrl(RequestApi.API_GET_USER_PUBLISHED_COURSE, this.mUid);
			break;
		case 2:
			fragmentCollect = new FragmentUserSgq();

			Bundle bundleCollect = new Bundle();
			bundleCollect.putBoolean("fragment_is_publish", false);
			bundleCollect.putString("user_id", this.mUid);
			fragmentCollect.setArguments(bundleCollect);

			return fragmentCollect;
		case 3:// "喜欢的课程"
			f = new FragmentAttentionCourseOther();
			f.setDataUrl(RequestApi.API_GET_USER_COLLECT_COURSE, this.mUid);
			break;
		}

		return f;
	}

	@Override
	public int getCount() {
		// Count follows the titles array, so it is 0 until initViewPager has loaded it.
		return mPagetitles == null ? 0 : mPagetitles.length;
	}

}
