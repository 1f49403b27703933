/*
 * First step of a password reset: the user enters a phone number, which is checked for format and
 * exact length and then confirmed in a dialog. Confirming posts the number, encrypted with a
 * freshly generated key, to the auth-code endpoint with forget set to 1, and the key goes in the
 * same request. A reply with status 1 opens ActivityRegistAuthCode for that number, marked as
 * already registered and with an empty password, and closes this screen. The server's info text is
 * toasted for every reply that parses.
 */
package com.seltaro.yundongker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.RegistGetCodeRspBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.utils.AESUtil;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.RandomUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import org.apache.http.Header;

/**
 * 忘记密码，重新获取密码
 */
public class ActivityForgetPassword extends BaseActivity {
    private EditText mEditText = null;
    private Button mButton = null;

    @Override
    protected int getActivityLayout() {
        return R.layout.nx_activity_froget_password;
    }

    @Override
    protected void onInitView() {
        TextView title = (TextView) findViewById(R.id.text_layout_common_top_title);
        title.setText(getString(R.string.regist_reget_pass_word));
        // Both title-bar icons are hidden, so img_common_nav_back is the only back control wired
        // on this screen.
        findViewById(R.id.img_layout_common_top_left).setVisibility(View.GONE);
        findViewById(R.id.img_layout_common_top_right).setVisibility(View.GONE);
        mEditText = (EditText) findViewById(R.id.edit_activity_forget_password);
        mButton = (Button) findViewById(R.id.btn_activity_froget_password);
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onAdapterLayout() {
    }

    @Override
    protected void onSetLinstener() {
        mButton.setOnClickListener(this);
        findViewById(R.id.img_common_nav_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_activity_froget_password:
            showAlertDailog();
            break;
        case R.id.img_common_nav_back: // 返回
            finish();
            break;
        default:
            break;
        }
    }

    // 显示询问框
    private void showAlertDailog() {
        String phone = mEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, getString(R.string.phone_not_be_null));
        } else if (TextUtil.checkMobileNO(phone) && phone.length() == getResources().getInteger(R.integer.user_phone_max_length)) {
            showTipDialog(phone);
        } else {
            ToastUtil.show(this, getString(R.string.phone_format_error));
        }
    }

    /**
     * 发送验证码的提示
     * @param num
     */
    private void showTipDialog(final String num) {
        // A new dialog is built on every call and no reference to it is kept, so each tap on the
        // button creates another one.
        final Dialog dialog = new Dialog(mContext, R.style.customAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.nx_dialog_regist_send_msg_tip, null);
        TextView phone = (TextView) view.findViewById(R.id.text_dialog_user_phone);
        phone.setText(num);
        dialog.setContentView(view);
        view.findViewById(R.id.text_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is dismissed before getAuthCode, so it is gone whatever the request later
        // returns.
        view.findViewById(R.id.text_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getAuthCode(num);
            }
        });
        dialog.show();
    }

    private void getAuthCode(final String phone) {
        RequestParams params = new RequestParams();
        // A new key is drawn for every request, and the server receives both the key and the phone
        // encrypted with it.
        String key = RandomUtil.getRawSeed4();
        String encryPhone = AESUtil.getEncryPhone(phone, key);
        params.put("mobile", encryPhone);
        params.put("key", key);
        params.put("forget", "1");
        AsyncHttpUtil.getInstance(this).doPost(mContext, RequestApi.API_REGIST_GET_AUTHCODE, params, new TextHttpResponseHandler() {

            // Network failures are only logged, and the user sees no toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                LogUtil.i(TAG, "statusCode-- " + statusCode + " responseBody --  " + responseBody + "  error -- " + error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                LogUtil.i(TAG, "statusCode-- " + statusCode + " responseBody --  " + responseBody);
                if (!TextUtils.isEmpty(responseBody)) {
                    RegistGetCodeRspBean rsp = JsonParseUtil.getBean(responseBody, RegistGetCodeRspBean.class);
                    if (rsp != null) {
                        // Only status 1 moves on to the code screen. Every other status just
                        // reaches the info toast below.
                        switch (rsp.getStatus()) {
                        case 1:
                            toAuthActivity(phone, "");
                            break;

                        default:
                            break;
                        }
                        // This runs after the switch, so on status 1 the toast is shown while the
                        // code screen is being opened.
                        ToastUtil.show(mContext, rsp.getInfo());
                    } else {
                        onFailed("rspbean is null");
                    }
                } else {
                    onFailed("rspbody is null");
                }
            }
        });
    }

    /**
     * Only logs the message. It is reached when the body is empty or does not parse.
     */
    private void onFailed(String msg) {
        LogUtil.i(TAG, "onFailed-- " + msg);
    }

    private void toAuthActivity(String phone, String password) {
        Intent it = new Intent(this, ActivityRegistAuthCode.class);
        it.putExtra("REGIST_USER_PHONE", phone);
        // From this screen the password extra is always empty, and REGIST_USER_HAS_REGISTED is
        // always true.
        it.putExtra("REGIST_USER_PASSWORD", password);
        it.putExtra("REGIST_USER_HAS_REGISTED", true);
        ActivityHandover.startActivity(this, it);
        // finish keeps this screen from staying beneath the code screen.
        finish();
    }

    @Override
    protected void onRegistReceiver() {
    }

    @Override
    protected void onUnRegistReceiver() {
    }
}
