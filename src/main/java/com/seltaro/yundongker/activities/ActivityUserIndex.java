/*
 * Profile page for the user whose id arrives as the intent extra USER_INDEX_UID. onInitView finds
 * the header views and builds a ViewPager with a tab strip; this class acts as the
 * FragmentAdapterProvider that supplies titles, fragments and the page count. onInitData posts the
 * uid to the user-info API. A good response fills the header and measures its height into scrollH,
 * and any failure toasts and closes the screen. Tapping the title slides the nav layout up by
 * scrollH and hides the bottom bar. Tapping again slides it back, and flag records the state left
 * by the last finished animation.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseFragmentActivity;
import com.seltaro.yundongker.adapters.CommonFragmentAdapter;
import com.seltaro.yundongker.beans.UserInfoBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.FragmentAttentionCourse;
import com.seltaro.yundongker.fragments.FragmentDraftCourse;
import com.seltaro.yundongker.fragments.FragmentPublishedCourse;
import com.seltaro.yundongker.fragments.base.FragmentBaseDisplayCourse;
import com.seltaro.yundongker.interfaces.FragmentAdapterProvider;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.sgq.fragment.FragmentUserSgq;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.PagerSlidingTabStrip;

/**
 * 用户首页
 * 
 */
public class ActivityUserIndex extends BaseFragmentActivity implements FragmentAdapterProvider {

    /** 页面 */
    private ViewPager mViewPager = null;
    /** 导航 */
    private PagerSlidingTabStrip mTab = null;
    /** 标题 */
    private String[] mPagetitles = null;
    /** 用户id */
    private String mUid = null;
    // 发布弹窗
    private PopupWindow popupWindow = null;
    /**
     * animationLL is the layout moved by closeShow and openShow. The heights of imgRl and titleLl
     * add up to scrollH, and bottomRl is hidden while the header is collapsed.
     */
    private LinearLayout animationLL = null;
    private RelativeLayout imgRl = null;
    private LinearLayout titleLl = null;
    private RelativeLayout bottomRl = null;
    // scroll移动距离
    private int scrollH = 0;
    /** 是否已经关闭编辑区域 */
    private boolean flag = false;
    /** 达人标识 */
    private ImageView img_user_vip = null;
    /** 用户头像 */
    private ImageView mUserPic = null;
    /** 用户姓名 */
    private TextView mUserName = null;
    /** 用户地区和性别 */
    private TextView mUserCity = null;
    /** 关注数量 */
    private TextView mAttetions = null;
    /** 粉丝数量 */
    private TextView mFans = null;
    /** 专题 */
    private TextView mSubject = null;

    @Override
    protected int getActivityLayout() {
        return R.layout.nx_activity_user_index;
    }

    @Override
    protected void onInitView() {
        initLayout();
        img_user_vip = ((ImageView) findViewById(R.id.img_activity_user_index_user_vip));
        mUserPic = ((ImageView) findViewById(R.id.img_activity_user_index_user_pic));
        mUserName = ((TextView) findViewById(R.id.text_activity_user_index_user_name));
        mUserCity = ((TextView) findViewById(R.id.text_activity_user_index_city));
        mAttetions = ((TextView) findViewById(R.id.text_activity_user_index_attention));
        mFans = ((TextView) findViewById(R.id.text_activity_user_index_fans));
        mSubject = ((TextView) findViewById(R.id.text_activity_user_index_subject));
        // Each page gets mUid from getItem when its fragment is created, through arguments or
        // setDataUrl.
        initViewPager();
    }
    
    /**
     * 初始化，用于动画
     */
    private void initLayout() {
        animationLL = (LinearLayout) findViewById(R.id.ll_activity_user_index_nav);
        imgRl = (RelativeLayout) findViewById(R.id.rl_activity_user_index_img);
        titleLl = (LinearLayout) findViewById(R.id.ll_activity_user_index_title);
        bottomRl = (RelativeLayout) findViewById(R.id.rl_acticity_user_index_bottom);
    }

    /**
     * The uid read from the intent is reused by loadUserData, the page fragments and the follow
     * and fan list screens.
     */
    @Override
    protected void onInitData() {
        // 获取数据
        mUid = getIntent().getStringExtra("USER_INDEX_UID");
        // 加载用户数据
        loadUserData(mUid);

    }

    // 加载用户数据
    private void loadUserData(String uid) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        LoadDataRequest request = getAsyncRequest(mContext,
                RequestApi.API_GET_USER_INFO_BY_UID, HttpType.POST,
                params, new LoadDataCallBack() {

                    @Override
                    protected void onLoadDataFailed(String reason) {
                        onFail(reason);
                    }

                    @Override
                    protected void onDataFromNetSuccess(String json) {
                        // Checks run in order: an empty body, then a failed parse, then a status
                        // below 1, each ending in onFail with its own message. A parsed status of
                        // 0, for example, toasts the server's info text and closes the page. Only
                        // a status of 1 or more reaches initUserData.
                        if (TextUtils.isEmpty(json)) {
                            onFail(mContext.getString(R.string.http_rsp_is_null));
                        } else {
                            UserInfoBean bean = JsonParseUtil.getBean(json, UserInfoBean.class);
                            if (bean == null) {
                                onFail(mContext.getString(R.string.http_rsp_parse_error));
                            } else {
                                if (bean.getStatus() < 1) {
                                    onFail(bean.getInfo());
                                } else {
                                    initUserData(bean.getData());
                                }
                            }
                        }
                    }

                    @Override
                    protected void onDataFromDBNotRefresh(String json) {

                    }

                    @Override
                    protected void onDataFromDBNeedRefresh(String json) {

                    }
                });
        // Network only and nothing saved, so the two DB callbacks above have no work to do.
        request.loadFromNet = true;
        request.needSave2DB = false;
        LoadDataLogic.getInstance(mContext).loadData(request);
    }

    /**
     * Every failure path of loadUserData ends here: the message is toasted and the activity
     * finishes, so a profile that failed to load does not stay open.
     */
    private void onFail(String msg) {
        ToastUtil.show(mContext, msg);
        finish();
    }

    private void initUserData(UserInfoBean.Info bean) {
        ImageLoadUtil.displayAvatar(mContext, bean.getAvatar(), mUserPic);
        // Only a daren value of exactly 1 shows the badge; any other value hides it.
        if (1 == bean.getDaren()) {
            img_user_vip.setVisibility(View.VISIBLE);
        } else {
            img_user_vip.setVisibility(View.GONE);
        }
        mUserName.setText(bean.getUname());
        // Region and the localized sex text are joined with two spaces.
        mUserCity.setText(bean.getRegion() + "  " + UserInfoUtil.getUserSex(mContext, bean.getGender()));
        mAttetions.setText(TextUtil.getColorStr(getResources().getColor(R.color.blue), bean.getGuan_num(),
                false, getString(R.string.user_index_attention_num), false));
        mFans.setText(TextUtil.getColorStr(getResources().getColor(R.color.blue), bean.getFen_num(), false,
                getString(R.string.user_index_fans_num), false));
        mSubject.setText(bean.getTitle());
        // Heights are read after the network round trip rather than in onInitView, where
        // View.getHeight would still be 0 before the first layout pass.
        initHeight();
    }

    private void initHeight() {
        int imgh = imgRl.getHeight();
        int titleh = titleLl.getHeight();
        // The slide distance is the image area plus the title row. For example, 300 px and 80 px
        // give a scrollH of 380, so closeShow moves the nav 380 px up. If this never runs, scrollH
        // stays 0 and the animations move nothing.
        scrollH = imgh + titleh;
        LogUtil.e("ScrollH -------------------    " + scrollH);
    }

    /**
     * 初始化下部导航
     */
    private void initViewPager() {
        // 标题
        mPagetitles = getResources().getStringArray(R.array.activity_user_index);
        // 导航
        mTab = (PagerSlidingTabStrip) findViewById(R.id.tab_activity_user_index);
        mTab.setShouldExpand(false);
        // 下划线颜色
        mTab.setUnderlineColor(getResources().getColor(R.color.gray));
        // 指示器颜色
        mTab.setIndicatorColor(getResources().getColor(R.color.blue));
        // 分割线颜色
        mTab.setDividerColor(getResources().getColor(R.color.text_color));
        // 页面
        mViewPager = (ViewPager) findViewById(R.id.pager_activity_user_index);
        // Keeps one page on each side of the current one alive, so neighbouring fragments stay
        // built while the user swipes between them.
        mViewPager.setOffscreenPageLimit(1);
        // This activity is passed as the FragmentAdapterProvider; getTitle, getItem and getCount
        // at the end of the class implement it.
        mViewPager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), this));
        mTab.setViewPager(mViewPager);
    }

    @Override
    protected void onAdapterLayout() {

    }

    @Override
    protected void onSetLinstener() {
        // Registers this activity for the letter, back and create icons, both counts, the title
        // and the bottom bar; onClick dispatches by view id.
        findViewById(R.id.img_activity_user_index_letter).setOnClickListener(this);
        findViewById(R.id.img_activity_user_index_back).setOnClickListener(this);
        findViewById(R.id.img_activity_user_index_create).setOnClickListener(this);
        mAttetions.setOnClickListener(this);
        mFans.setOnClickListener(this);
        findViewById(R.id.text_user_index_title).setOnClickListener(this);
        bottomRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_user_index_back:
                judgeFinish();
                break;
            case R.id.img_activity_user_index_letter:
                onClickLetter();
                break;
            case R.id.img_activity_user_index_create:
                onClickCreate();
                break;
            case R.id.text_activity_user_index_attention:
                toAttentionList();
                break;
            case R.id.text_activity_user_index_fans:
                toFansList();
                break;
            case R.id.text_layout_common_top_title:
            case R.id.text_user_index_title:
                // When flag is false the header is open, so a tap collapses it. When flag is true
                // it is collapsed, so a tap reopens it. The text_layout_common_top_title case
                // shares this branch.
                if (!flag) {
                    closeShow();
                } else {
                    openShow();
                }
                break;
            default:
                break;
        }
    }

    // 关注
    private void toAttentionList() {
        GoToOtherActivity.goToAttentionList(this, mUid);
    }

    // 粉丝
    private void toFansList() {
        GoToOtherActivity.goToFansList(this, mUid);
    }

    // 关闭动画
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void closeShow() {
        // Animates the view's y from 0 to -scrollH over 200 ms, sliding it up by exactly the
        // header height.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animationLL, "y", new float[] { 0, -scrollH });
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
                // Once slid up, the layout is made taller by scrollH so its bottom edge stays
                // where it was: 1000 px tall with a scrollH of 380 becomes 1380 px, and the width
                // of -1 is MATCH_PARENT. flag changes only here, after the animation finishes.
                int ah = animationLL.getHeight() + scrollH;
                animationLL.setLayoutParams(new FrameLayout.LayoutParams(-1, ah));
                animationLL.requestLayout();
                bottomRl.setVisibility(View.GONE);
                flag = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    // 开启动画
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void openShow() {
        // The reverse slide, with y going from -scrollH back to 0 over 200 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animationLL, "y", new float[] { -scrollH, 0 });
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
                // Restores MATCH_PARENT for both width and height (-1, -1), undoing the extra
                // height that closeShow added.
                animationLL.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                animationLL.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    // 私信
    private void onClickLetter() {
    }

    /**
     * 发布
     */
    private void onClickCreate() {
        // The publish popup is created on the first tap and reused afterwards.
        if (popupWindow == null) {
            popupWindow = AlertDialogUtil.showPopWindowPublish(mContext, popupWindow);
        }
        View view = findViewById(R.id.rl_acticity_user_index_bottom);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // When the bottom bar sits at the bottom of the screen, this offset places the popup just
        // above it. For example, screen height 1920, bar 150 and popup 400 give 1920 - 150 - 400 =
        // 1370. Gravity 0 and x 0 place the popup at that offset against the left edge.
        int h = DeviceUtil.getScrrenHeight(mContext) - view.getHeight() - popupWindow.getHeight();
        popupWindow.showAtLocation(view, 0, 0, h);
    }

    @Override
    protected void onRegistReceiver() {
    }

    @Override
    protected void onUnRegistReceiver() {
    }

    // ------------------------viewpager-------------------------
    @Override
    public String getTitle(int position) {
        // Indexes the title array from R.array.activity_user_index, so position must be below its
        // length.
        return mPagetitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 2 both return FragmentUserSgq with user_id set, with fragment_is_publish
        // true for 0 and false for 2. Positions 1, 3 and 4 build course fragments given an API url
        // and mUid through setDataUrl. Any other position returns null, so the title array that
        // sets getCount must hold at most five entries.
        FragmentBaseDisplayCourse f = null;
        switch (position) {
            case 0:
                Fragment fragmentCollect = new FragmentUserSgq();
                Bundle bundle = new Bundle();
                bundle.putBoolean("fragment_is_publish", true);
                bundle.putString("user_id", mUid);
                fragmentCollect.setArguments(bundle);
                return fragmentCollect;
            case 1:
                f = new FragmentPublishedCourse();
                f.setDataUrl(RequestApi.API_GET_USER_PUBLISHED_COURSE, mUid);
                break;
            case 2:
                Fragment fragmentCollectEvery = new FragmentUserSgq();
                Bundle bundleCollect = new Bundle();
                bundleCollect.putBoolean("fragment_is_publish", false);
                bundleCollect.putString("user_id", mUid);
                fragmentCollectEvery.setArguments(bundleCollect);
                return fragmentCollectEvery;
            case 3:
                f = new FragmentAttentionCourse();
                f.setDataUrl(RequestApi.API_GET_USER_COLLECT_COURSE, mUid);
                break;
            case 4:
                f = new FragmentDraftCourse();
                f.setDataUrl(RequestApi.API_GET_COURSE_DRAFT_DETAIL, mUid);
                break;
            default:
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        // Returns 0 while mPagetitles is null; initViewPager fills the array before the adapter is
        // created.
        int count = 0;
        if (mPagetitles != null) {
            count = mPagetitles.length;
        }
        return count;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
