/*
 * Feedback form: the user types a message and optional contact details, and tapping the title
 * bar's right icon posts them to the feedback API with the app version code and the fixed system
 * value "android". Only the message is checked before sending. A reply with status 1 shows a
 * thanks toast and closes the screen, and a load failure toasts its reason. Any other reply leaves
 * the form open with no message.
 */
package com.seltaro.yundongker.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.PackageUtil;
import com.seltaro.yundongker.utils.ToastUtil;

/**
 * 用户反馈
 */
public class ActivityFeedBack extends BaseActivity {
    /**
     * Filled in onInitView and read by sendFeedBack, along with mContact below.
     */
    private EditText mContent = null;
    private EditText mContact = null;
    @Override
    protected int getActivityLayout() {
        return R.layout.nx_activity_feedback;
    }

    @Override
    protected void onInitView() {
        TextView title = (TextView) findViewById(R.id.text_layout_common_top_title);
        title.setText(getString(R.string.tab_personal_feedback));
        mContent = (EditText) findViewById(R.id.edit_acitvity_feedback_content);
        mContact = (EditText) findViewById(R.id.edit_acitvity_feedback_contact);
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onAdapterLayout() {
    }

    @Override
    protected void onSetLinstener() {
        findViewById(R.id.img_layout_common_top_left).setOnClickListener(this);
        findViewById(R.id.img_layout_common_top_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The left icon only closes the screen, and nothing typed is kept.
        case R.id.img_layout_common_top_left:
            this.finish();
            break;
        case R.id.img_layout_common_top_right: // 完成按钮
            sendFeedBack();
            break;
        default:
            break;
        }
    }

    // 发送用户反馈
    private void sendFeedBack() {
        String content = mContent.getText().toString();
        // TextUtils.isEmpty rejects only null or zero-length text, so a message of spaces is still
        // sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(mContext, R.string.feddback_content_is_null);
        } else {
            RequestParams params = new RequestParams();
            params.put("content", content);
            // The version code is joined onto an empty string so the parameter is put as text.
            params.put("versions", "" + PackageUtil.getVersionCode(mContext));
            params.put("system", "android");
            // Contact is not checked, so it is sent as typed even when empty.
            params.put("contact", mContact.getText().toString());
            LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_USER_FEED_BACK, HttpType.POST, params, new LoadDataCallBack() {
                @Override
                protected void onLoadDataFailed(String reason) {
                    ToastUtil.show(mContext, reason);
                }

                @Override
                protected void onDataFromNetSuccess(String result) {
                    BaseJsonBean bean = JsonParseUtil.getBean(result, BaseJsonBean.class);
                    // A null bean from an unparseable reply, or any status other than 1, falls
                    // through silently and leaves the text in place for another try.
                    if (bean != null && bean.getStatus() == 1) {
                        ToastUtil.show(mContext, mContext.getString(R.string.feddback_content_3q));
                        finish();
                    }
                }

                // Both cache callbacks do nothing. The request below sets loadFromNet and clears
                // needSave2DB before it is passed to LoadDataLogic.
                @Override
                protected void onDataFromDBNotRefresh(String result) {
                    // NOTHING TO DO
                }

                @Override
                protected void onDataFromDBNeedRefresh(String result) {
                    // NOTHING TO DO
                }
            });
            request.loadFromNet = true;
            request.needSave2DB = false;
            LoadDataLogic.getInstance(mContext).loadData(request);
        }
    }

    @Override
    protected void onRegistReceiver() {
    }

    @Override
    protected void onUnRegistReceiver() {
    }

}
