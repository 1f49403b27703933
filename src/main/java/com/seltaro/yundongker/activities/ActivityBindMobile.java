/*
 * Collects a phone number and password for binding (or changing) the account's mobile, checks both
 * locally, and asks the user to confirm the number in a dialog before requesting a verification
 * code. When the server answers with status 1, it opens ActivityBindMobileVerfy and passes on the
 * phone, the password and the BIND_IS_MODIFY flag. A broadcast receiver listens for the
 * bind-success action that the verify screen sends, and finishes this screen when it arrives.
 * onInitData reads views that onInitView looks up, so the view lookup has to happen first.
 */
package com.seltaro.yundongker.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.seltaro.yundongker.utils.AESUtil;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.RandomUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;

public class ActivityBindMobile extends BaseActivity {
    private EditText mPhone;
    private EditText mPassword;

    private Button mConfirm = null;

    /**
     * Copied from the BIND_IS_MODIFY extra in onInitData; it picks the title and tip visibility
     * and is forwarded unchanged to the verify screen.
     */
    private boolean isModify = false;
    private TextView mTop = null;
    private TextView mTips = null;

    @Override
    protected int getActivityLayout() {
        return R.layout.nx_activity_bind_mobile;
    }

    @Override
    protected void onInitView() {
        mConfirm = (Button) findViewById(R.id.btn_activity_regist_regist);
        mPhone = (EditText) findViewById(R.id.edit_activity_regist_phone);
        mPassword = (EditText) findViewById(R.id.edit_activity_regist_password);

        mTop = (TextView) findViewById(R.id.text_layout_common_top_title);
        mTips = (TextView) findViewById(R.id.text_bind_mobile_tip);
    }

    @Override
    protected void onInitData() {
        // A missing extra defaults to false, which means plain bind mode.
        isModify = getIntent().getBooleanExtra("BIND_IS_MODIFY", false);
        if (isModify) {
            mTips.setVisibility(View.VISIBLE);
            mTop.setText(R.string.bind_modify_top);
        }
        else{
            // INVISIBLE rather than GONE keeps the tip's space, so the layout looks the same in
            // both modes.
            mTips.setVisibility(View.INVISIBLE);
            mTop.setText(R.string.bind_bind_top);
        }

    }

    @Override
    protected void onAdapterLayout() {

    }

    @Override
    protected void onSetLinstener() {
        findViewById(R.id.img_common_nav_back).setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activity_regist_regist:
                onClickRegist();
                break;
            case R.id.img_common_nav_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure with its own toast: empty
     * phone, bad format or a length other than the user_phone_max_length resource, empty password,
     * bad password format. For example, a number that passes checkMobileNO but has the wrong
     * length is still rejected. Only input that passes every check reaches the confirmation
     * dialog.
     */
    private void onClickRegist() {
        String phone = mPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, getString(R.string.phone_not_be_null));
            return;
        }
        if (!TextUtil.checkMobileNO(phone)
                || phone.length() != getResources().getInteger(R.integer.user_phone_max_length)) {
            ToastUtil.show(this, getString(R.string.phone_format_error));
            return;
        }

        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, getString(R.string.password_not_be_null));
            return;
        }
        if (!TextUtil.checkUserPassword(password)) {
            ToastUtil.show(this, getString(R.string.password_format_error));
            return;
        }

        showTipDialog(phone);

    }

    /**
     * The number is shown only for confirmation. Cancel just closes the dialog; confirm closes it
     * and then requests the code.
     */
    private void showTipDialog(String num) {
        final Dialog dialog = new Dialog(mContext,
                R.style.customAlertDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.nx_dialog_regist_send_msg_tip, null);
        TextView phone = (TextView) view.findViewById(R.id.text_dialog_user_phone);
        phone.setText(num);
        dialog.setContentView(view);

        view.findViewById(R.id.text_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.text_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getVerifyCode();
            }
        });


        dialog.show();
    }

    /**
     * The phone is read from the field again here, not taken from the dialog argument. Each
     * request gets a fresh random key: the number is encrypted with it and the key is sent in the
     * clear next to it. The forget value is a fixed flag passed as it stands.
     */
    private void getVerifyCode() {
        RequestParams params = new RequestParams();
        String phone = mPhone.getText().toString();
        String key = RandomUtil.getRawSeed4();
        params.put("mobile", AESUtil.getEncryPhone(phone, key));
        params.put("key", key);
        params.put("forget", "2");

        // Every way the request can end dismisses this progress dialog, either directly on success
        // or through onFail, which also dismisses it.
        ProgressDialogUtil.showLoginProgress(mContext, mContext.getString(R.string.get_auth_code));

        LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_REGIST_GET_AUTHCODE, HttpType.POST,
                params, new LoadDataCallBack() {

                    @Override
                    protected void onLoadDataFailed(String reason) {
                        onFail(reason);
                    }

                    @Override
                    protected void onDataFromNetSuccess(String json) {
                        ProgressDialogUtil.dismiss();
                        // An empty body and an unparsable body each get their own message, so the
                        // user can tell the two cases apart.
                        if (TextUtils.isEmpty(json)) {
                            onFail(mContext.getString(R.string.http_rsp_is_null));
                            return;
                        }
                        BaseJsonBean bean = JsonParseUtil.getBean(json, BaseJsonBean.class);
                        if (bean == null) {
                            onFail(mContext.getString(R.string.http_rsp_parse_error));
                            return;
                        }

                        // Only status 1 counts as success and moves to the verify screen. Any
                        // other status shows the server's info text as the error.
                        if (bean.getStatus() == 1) {
                            toVerfy();
                            return;
                        }
                        onFail(bean.getInfo());
                    }

                    // Both database callbacks are left empty because loadFromNet is set, and only
                    // the network result matters here.
                    @Override
                    protected void onDataFromDBNotRefresh(String json) {

                    }

                    @Override
                    protected void onDataFromDBNeedRefresh(String json) {

                    }
                });
        // loadFromNet is set on the request after it is built and before it is handed to loadData.
        request.loadFromNet = true;
        LoadDataLogic.getInstance(mContext).loadData(request);

    }

    /**
     * Shared by every failure path so the toast and the progress dismissal always happen together.
     */
    private void onFail(String msg) {
        ToastUtil.show(mContext, msg);
        ProgressDialogUtil.dismiss();
    }

    private void toVerfy() {
        LogUtil.e(TAG, mPhone.getText().toString() + "    will receive auth code");

        // The extra keys must match the ones ActivityBindMobileVerfy.onInitData reads. The values
        // come from the fields at the moment the server replies.
        Intent intent = new Intent(this, ActivityBindMobileVerfy.class);
        intent.putExtra("REGIST_USER_PHONE", mPhone.getText().toString());
        intent.putExtra("REGIST_USER_PASSWORD", mPassword.getText().toString());
        intent.putExtra("BIND_IS_MODIFY",isModify);
        ActivityHandover.startActivity(this, intent);
    }

    @Override
    protected void onRegistReceiver() {
        // This action string must match the one sent in ActivityBindMobileVerfy.onBindSuccess,
        // character for character, or this screen never closes.
        IntentFilter filter = new IntentFilter("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_BIND_MOBILE_SUCCESS");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onUnRegistReceiver() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Closing on success means that, once the verify screen finishes, the user returns
            // past this screen instead of back to the form.
            if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_BIND_MOBILE_SUCCESS".equals(action)) {
                finish();
            }
        }
    };

}
