/*
 * Walks registration and password reset through their chained screens. Each step fills fields,
 * taps and confirms the send dialog where one appears. It then waits for the screen to finish and
 * takes the next started screen with next. SMS codes are read from backend.store.smsCodes, and a
 * rejected input is judged by the latest toast and by the store's call log. type,
 * confirmSendDialog, pickPicture and popup are shared with the other account tests.
 */
package com.seltaro.yundongker.account;

import static com.seltaro.yundongker.account.LoginTest.logIn;
import static com.seltaro.yundongker.account.LoginTest.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityForgetPassword;
import com.seltaro.yundongker.activities.ActivityLogin;
import com.seltaro.yundongker.activities.ActivityMain;
import com.seltaro.yundongker.activities.ActivityRegist;
import com.seltaro.yundongker.activities.ActivityRegistAuthCode;
import com.seltaro.yundongker.activities.ActivityRegistUserInfo;
import com.seltaro.yundongker.activities.ActivityResetPassword;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import standin.Store;

/**
 * Jobs 6 and 7: registering with an SMS code (ActivityRegist -> ActivityRegistAuthCode ->
 * ActivityRegistUserInfo) and resetting a forgotten password; the register screen's input checks,
 * a registered phone and a wrong code.
 */
public class RegisterTest extends AppTest {

    /**
     * Sets the text directly, with no key events; text watchers on the field still fire.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The number-confirm dialog the screens show before a code is asked for: confirm it. */
    static void confirmSendDialog() {
        // Only the latest dialog is used, so this must follow the tap that shows it.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_confirm).performClick();
    }

    /**
     * Answers the picture picker the activity started (camera, gallery or crop) as the system's
     * would: a picture written to the file it named, RESULT_OK.
     */
    static void pickPicture(Activity a, int color) throws IOException {
        // The picker is the next activity the screen started; its EXTRA_OUTPUT names the file the
        // picture must be written to.
        Intent pick = shadowOf(a).getNextStartedActivity();
        Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An 8x8 bitmap filled with the given colour is saved as PNG; PNG ignores the quality
        // argument.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream fo = new FileOutputStream(out.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        // No result data is sent, so the activity has to read the picture from the file it named.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
    }

    static PopupWindow popup() {
        // Returns the latest popup shown in the application, here the menu of picture sources.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void registerWithTheSmsCodeThenNameAndPortrait() throws IOException {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.text_activity_login_regist).performClick();
        ActivityRegist regist = next(login, ActivityRegist.class);
        type(regist, R.id.edit_activity_regist_phone, "15888000011");
        type(regist, R.id.edit_activity_regist_password, "newpass1");
        regist.findViewById(R.id.btn_activity_regist_regist).performClick();
        confirmSendDialog();
        // The register screen finishes once the code request is answered; the code is then in the
        // store.
        waitFor("code asked for", regist::isFinishing);
        String code = backend.store.smsCodes.get("15888000011");

        ActivityRegistAuthCode auth = next(regist, ActivityRegistAuthCode.class);
        type(auth, R.id.edit_activity_regist_auth_code, code);
        auth.findViewById(R.id.btn_activity_regist_auth_code_commit).performClick();
        waitFor("code accepted", auth::isFinishing);
        // The record exists as soon as the code is accepted, with the password from the first
        // screen, before any name or portrait is set.
        Store.User u = LoginTest.byMobile("15888000011");
        assertEquals("newpass1", u.password);

        ActivityRegistUserInfo info = next(auth, ActivityRegistUserInfo.class);
        info.findViewById(R.id.img_activity_user_info).performClick();
        popup().getContentView().findViewById(R.id.text_common_get_pic_from_gallery_pop).performClick();
        pickPicture(info, 0xff3366cc);
        type(info, R.id.edit_activity_user_info, "新学员");
        // The top-right button submits the name and portrait and ends with the user saved and
        // ActivityMain started.
        info.findViewById(R.id.img_layout_common_top_right).performClick();
        waitFor("user stored", () -> userInfo().getString("uid", "").equals(u.uid));
        next(info, ActivityMain.class);
        assertEquals("新学员", u.uname);
        assertEquals("新学员", userInfo().getString("uname", ""));
        assertEquals(u.avatar, userInfo().getString("avatar", ""));
        // The avatar is a URL under the backend's /files/ path, so the upload reached the backend.
        assertTrue(u.avatar.startsWith(backend.baseUrl() + "/files/"));
    }

    @Test
    public void registerChecksARegisteredPhoneAndAWrongCode() {
        backend.store.addUser("15888000012", "oldpass2", "老学员");
        ActivityRegist regist = Robolectric.buildActivity(ActivityRegist.class).setup().get();
        // Four local failures: an empty phone, ten digits, an empty password and a five-character
        // password; shown gives the toast for each index.
        String[][] bad = {{"", "newpass2"}, {"1588800001", "newpass2"}, {"15888000013", ""},
                {"15888000013", "12345"}};
        int[] shown = {R.string.phone_not_be_null, R.string.phone_format_error, R.string.password_not_be_null,
                R.string.password_format_error};
        for (int i = 0; i < bad.length; i++) {
            type(regist, R.id.edit_activity_regist_phone, bad[i][0]);
            type(regist, R.id.edit_activity_regist_password, bad[i][1]);
            regist.findViewById(R.id.btn_activity_regist_regist).performClick();
            assertEquals(regist.getString(shown[i]), ShadowToast.getTextOfLatestToast());
        }
        // No code request was logged for any of them, so the checks ran before any request.
        assertFalse(backend.store.calls.stream().anyMatch(c -> c.startsWith("regist_get_authcode ")));

        // This number was seeded above, so the backend refuses it after the dialog is confirmed
        // and the screen stays open.
        type(regist, R.id.edit_activity_regist_phone, "15888000012");
        type(regist, R.id.edit_activity_regist_password, "newpass2");
        regist.findViewById(R.id.btn_activity_regist_regist).performClick();
        confirmSendDialog();
        waitFor("registered phone shown", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regist.isFinishing());

        // Only the phone changes; the password field still holds newpass2 from before.
        type(regist, R.id.edit_activity_regist_phone, "15888000013");
        regist.findViewById(R.id.btn_activity_regist_regist).performClick();
        confirmSendDialog();
        waitFor("code asked for", regist::isFinishing);
        ActivityRegistAuthCode auth = next(regist, ActivityRegistAuthCode.class);
        String code = backend.store.smsCodes.get("15888000013");
        // Types a code that differs from the real one: 000000, or 111111 if the real code is
        // 000000.
        type(auth, R.id.edit_activity_regist_auth_code, code.equals("000000") ? "111111" : "000000");
        auth.findViewById(R.id.btn_activity_regist_auth_code_commit).performClick();
        waitFor("wrong code shown", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        // The wrong code creates no user for the number.
        assertEquals(null, LoginTest.byMobile("15888000013"));

        // a minute later the timer offers a new code
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        TextView timer = auth.findViewById(R.id.text_activity_regist_auth_code_timer);
        // After 62 seconds the timer shows the re-get text instead of the countdown.
        assertEquals(auth.getString(R.string.reget_auth_code), timer.getText().toString());
        timer.performClick();
        // Tapping the timer asks for a new code, which is confirmed by its toast.
        waitFor("new code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        backend.store.addUser("15888000014", "oldpass4", "忘记了");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.text_activity_login_forget_password).performClick();
        ActivityForgetPassword forget = next(login, ActivityForgetPassword.class);
        type(forget, R.id.edit_activity_forget_password, "15888000014");
        forget.findViewById(R.id.btn_activity_froget_password).performClick();
        confirmSendDialog();
        // The forget screen finishes once the code request is answered, and then hands on to the
        // same code screen registration uses.
        waitFor("code asked for", forget::isFinishing);

        ActivityRegistAuthCode auth = next(forget, ActivityRegistAuthCode.class);
        type(auth, R.id.edit_activity_regist_auth_code, backend.store.smsCodes.get("15888000014"));
        auth.findViewById(R.id.btn_activity_regist_auth_code_commit).performClick();
        waitFor("code accepted", auth::isFinishing);

        // After a reset code, the code screen leads to ActivityResetPassword instead of the
        // user-info screen.
        ActivityResetPassword reset = next(auth, ActivityResetPassword.class);
        type(reset, R.id.edit_activity_reset_passwprd, "newpass4");
        reset.findViewById(R.id.btn_activity_reset_password_done).performClick();
        waitFor("password reset", reset::isFinishing);
        // Finishing the reset starts a new ActivityLogin.
        next(reset, ActivityLogin.class);

        // The old password is refused, and only the new one logs in.
        logIn("15888000014", "oldpass4");
        waitFor("old password refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn("15888000014", "newpass4");
        waitFor("new password logs in", () -> !userInfo().getString("uid", "").isEmpty());
    }
}
