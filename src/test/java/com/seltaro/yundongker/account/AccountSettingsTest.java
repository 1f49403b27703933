/*
 * Drives the account-settings screens end to end against the test backend. Each test seeds a user
 * with its own phone number in backend.store, logs in through settingsAs and taps through the
 * screens the settings page starts. It then checks two things: what the app shows (toasts, labels,
 * visibility) and the Store.User record the backend changed. Typing, the send-dialog confirmation
 * and logging in come from RegisterTest and LoginTest, and userInfo() reads the login preferences
 * the app saved.
 */
package com.seltaro.yundongker.account;

import static com.seltaro.yundongker.account.LoginTest.logIn;
import static com.seltaro.yundongker.account.LoginTest.userInfo;
import static com.seltaro.yundongker.account.RegisterTest.confirmSendDialog;
import static com.seltaro.yundongker.account.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityBindAccount;
import com.seltaro.yundongker.activities.ActivityBindMobile;
import com.seltaro.yundongker.activities.ActivityBindMobileVerfy;
import com.seltaro.yundongker.activities.ActivityLogin;
import com.seltaro.yundongker.activities.ActivityMain;
import com.seltaro.yundongker.activities.ActivityModifyPassword;
import com.seltaro.yundongker.activities.ActivityTabPerson;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.third.tencent.TencentTokenKeeper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/**
 * Jobs 8-11, from 我的 › 设置 (FragmentPersonSetting in ActivityTabPerson): changing the password,
 * binding QQ and Weibo, binding another mobile, logging out.
 */
public class AccountSettingsTest extends AppTest {

    /** Logs the seeded user in and opens 我的 on its 设置 page. */
    static ActivityTabPerson settingsAs(Store.User u) {
        // logInAs comes from AppTest; the tab activity is built only after it, so the page it
        // shows is the logged-in one.
        logInAs(u);
        ActivityTabPerson tab = Robolectric.buildActivity(ActivityTabPerson.class).setup().get();
        // The logout row is used as the sign that the settings page is attached, since
        // findViewById returns null until it is.
        waitFor("settings page", () -> tab.findViewById(R.id.text_fragment_personal_logout) != null);
        return tab;
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        Store.User u = backend.store.addUser("15888000021", "oldpass1", "改密码");
        ActivityTabPerson tab = settingsAs(u);
        tab.findViewById(R.id.rl_fragment_personal_reset_password).performClick();
        ActivityModifyPassword modify = next(tab, ActivityModifyPassword.class);
        // Each try fails a different check: a wrong old password, a new one of only three
        // characters, and a confirmation that differs; shown lists the expected toast for each
        // index.
        String[][] tries = {{"wrongold", "newpass1", "newpass1"}, {"oldpass1", "new", "new"},
                {"oldpass1", "newpass1", "newpass2"}};
        int[] shown = {R.string.modify_pw_old_error, R.string.password_format_error, R.string.modify_pw_new_again};
        for (int i = 0; i < tries.length; i++) {
            type(modify, R.id.edit_modify_password_old, tries[i][0]);
            type(modify, R.id.edit_modify_password_new, tries[i][1]);
            type(modify, R.id.edit_modify_password_again, tries[i][2]);
            modify.findViewById(R.id.bt_bottom_ok).performClick();
            // Only the latest toast is compared, so each try must raise its own toast.
            assertEquals(modify.getString(shown[i]), ShadowToast.getTextOfLatestToast());
        }
        // After the three rejected tries the record still holds the old password.
        assertEquals("oldpass1", u.password);
        // The fields still hold the third try, oldpass1 / newpass1 / newpass2, so correcting only
        // the confirmation makes a valid change to newpass1.
        type(modify, R.id.edit_modify_password_again, "newpass1");
        modify.findViewById(R.id.bt_bottom_ok).performClick();
        // The screen finishes itself on success; waiting on that lets the asynchronous answer land
        // before the toast is read.
        waitFor("password changed", modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // a second change in the same login checks against the new password
        tab.findViewById(R.id.rl_fragment_personal_reset_password).performClick();
        ActivityModifyPassword again = next(tab, ActivityModifyPassword.class);
        type(again, R.id.edit_modify_password_old, "newpass1");
        type(again, R.id.edit_modify_password_new, "newpass2");
        type(again, R.id.edit_modify_password_again, "newpass2");
        again.findViewById(R.id.bt_bottom_ok).performClick();
        waitFor("password changed again", again::isFinishing);
        // u.password is read right after the screen finishes, so the record must be updated by the
        // time the screen closes.
        assertEquals("newpass2", u.password);

        // Each logIn builds a new ActivityLogin; the first uses the replaced password and must be
        // refused.
        logIn("15888000021", "newpass1");
        waitFor("old password refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The earlier session already saved u.uid, so user_info is cleared first; otherwise the
        // uid wait below would pass without this login.
        userInfo().edit().clear().commit();
        logIn("15888000021", "newpass2");
        waitFor("new password logs in", () -> userInfo().getString("uid", "").equals(u.uid));
    }

    @Test
    public void bindAndUnbindQqAndWeibo() {
        Store.User u = backend.store.addUser("15888000022", "bindpass", "绑定者");
        // the machine's QQ/Weibo accounts (the sign-in stand-ins') may be another user's from a login test
        for (Store.User other : backend.store.users.values()) {
            // Clearing these on every user leaves the QQ and Weibo accounts free, so the binds
            // below attach them to u.
            other.qqid = null;
            other.weiboid = null;
        }
        ActivityTabPerson tab = settingsAs(u);
        tab.findViewById(R.id.rl_fragment_personal_to_bind).performClick();
        ActivityBindAccount bind = next(tab, ActivityBindAccount.class);
        // The bound names come out as the OS user name, so that is the expected name for both
        // rows.
        String me = System.getProperty("user.name");
        // Each row pairs a bind/unbind button with the name label beside it; qq is worked out from
        // the button id.
        int[][] rows = {{R.id.text_activity_bind_qq_bind, R.id.text_activity_bind_qq_name},
                {R.id.text_activity_bind_weibo_bind, R.id.text_activity_bind_weibo_name}};
        for (int[] row : rows) {
            boolean qq = row[0] == R.id.text_activity_bind_qq_bind;
            TextView button = bind.findViewById(row[0]);
            TextView name = bind.findViewById(row[1]);
            assertEquals(bind.getString(R.string.bind_bind), button.getText().toString());
            button.performClick();
            // The bind flag in user_info marks the end of the asynchronous bind; the view checks
            // rely on it having landed.
            waitFor("bound", () -> userInfo().getBoolean(qq ? "bind_qq" : "bind_weibo", false));
            assertEquals(View.VISIBLE, name.getVisibility());
            // endsWith is used because the label may hold text before the name.
            assertTrue(name.getText().toString().endsWith(me));
            assertEquals(bind.getString(R.string.bind_unbind), button.getText().toString());
            assertTrue((qq ? u.qqid : u.weiboid) != null);
            assertEquals(me, qq ? u.qq_name : u.weibo_name);
        }

        // a new login clears the saved QQ/Weibo tokens; unbinding still reaches the backend
        ActivityTabPerson again = settingsAs(u);
        again.findViewById(R.id.rl_fragment_personal_to_bind).performClick();
        ActivityBindAccount bound = next(again, ActivityBindAccount.class);
        for (int[] row : rows) {
            boolean qq = row[0] == R.id.text_activity_bind_qq_bind;
            TextView button = bound.findViewById(row[0]);
            TextView name = bound.findViewById(row[1]);
            // Strings are read through the first screen; both screens share the same resources,
            // and the new one must already read unbind.
            assertEquals(bind.getString(R.string.bind_unbind), button.getText().toString());
            button.performClick();
            // The default of true counts a missing key as still bound, so only an explicit false
            // ends the wait.
            waitFor("unbound", () -> !userInfo().getBoolean(qq ? "bind_qq" : "bind_weibo", true));
            assertEquals(View.GONE, name.getVisibility());
            assertEquals(bind.getString(R.string.bind_bind), button.getText().toString());
            // The record is polled because its update may arrive after the views change.
            waitFor("unbound in the stand-in", () -> (qq ? u.qqid : u.weiboid) == null);
        }
    }

    @Test
    public void changeTheMobileWithTheSmsCode() {
        Store.User u = backend.store.addUser("15888000023", "mobpass3", "换号码");
        ActivityTabPerson tab = settingsAs(u);
        tab.findViewById(R.id.rl_fragment_personal_to_bind).performClick();
        ActivityBindAccount bind = next(tab, ActivityBindAccount.class);
        TextView phoneRow = bind.findViewById(R.id.text_activity_bind_phone_name);
        // The number is shown masked: 15888000023 keeps its first three and last four digits,
        // giving 158****0023.
        assertTrue(phoneRow.getText().toString().endsWith("158****0023"));
        // a new number, then the own number again with a new password and a resent code
        String[][] rounds = {{"15888000024", "mobpass33"}, {"15888000024", "mobpass44"}};
        for (String[] round : rounds) {
            // The code is removed first, so the containsKey wait below shows that this round asked
            // for a new one.
            backend.store.smsCodes.remove(round[0]);
            bind.findViewById(R.id.text_activity_bind_phone_bind).performClick();
            ActivityBindMobile mobile = next(bind, ActivityBindMobile.class);
            assertEquals(mobile.getString(R.string.bind_modify_top),
                    ((TextView) mobile.findViewById(R.id.text_layout_common_top_title)).getText().toString());
            type(mobile, R.id.edit_activity_regist_phone, round[0]);
            type(mobile, R.id.edit_activity_regist_password, round[1]);
            mobile.findViewById(R.id.btn_activity_regist_regist).performClick();
            confirmSendDialog();
            waitFor("code sent", () -> backend.store.smsCodes.containsKey(round[0]));

            ActivityBindMobileVerfy verify = next(mobile, ActivityBindMobileVerfy.class);
            // Only the second round lets the first code lapse. It removes the code and moves the
            // main looper 62 seconds on so the timer runs out. Tapping the timer must then put a
            // new code in the store.
            if (round == rounds[1]) {
                backend.store.smsCodes.remove(round[0]);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
                verify.findViewById(R.id.text_activity_regist_auth_code_timer).performClick();
                waitFor("code resent", () -> backend.store.smsCodes.containsKey(round[0]));
            }
            // The code is taken from the store, so the test types whatever code the backend
            // generated.
            type(verify, R.id.edit_activity_regist_auth_code, backend.store.smsCodes.get(round[0]));
            verify.findViewById(R.id.btn_activity_regist_auth_code_commit).performClick();
            // The record's password changes with the bind, which gives a point to wait on for the
            // answer.
            waitFor("bound", () -> round[1].equals(u.password));
            waitFor("screens closed", () -> verify.isFinishing() && mobile.isFinishing());
            assertEquals(round[0], userInfo().getString("mobile", ""));
            assertEquals(round[1], userInfo().getString("password", ""));
            // The bind screen, open beneath both finished screens, has updated its phone row to
            // the new masked number.
            assertTrue(phoneRow.getText().toString().endsWith("158****0024"));
            assertEquals(round[0], u.mobile);
        }
    }

    @Test
    public void logOutClearsTheUserAndTokensAndGoesBackToDiscover() {
        // utype 1 is what a QQ login saves (LoginTest checks it), so it is taken as the sign that
        // this login is done.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.img_activity_login_qq).performClick();
        waitFor("logged in with QQ", () -> userInfo().getInt("utype", 0) == 1);
        // Tapping the personal tab unchecks discover; the final check then shows that logout
        // selected discover again.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.rbtn_activity_main_personal).performClick();
        assertFalse(((RadioButton) main.findViewById(R.id.rbtn_activity_main_discover)).isChecked());
        ActivityTabPerson tab = Robolectric.buildActivity(ActivityTabPerson.class).setup().get();
        waitFor("settings page", () -> tab.findViewById(R.id.text_fragment_personal_logout) != null);

        tab.findViewById(R.id.text_fragment_personal_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_confirm).performClick();
        // backend.store.calls logs each request by name; the logout entry is awaited before the
        // cleared state is checked.
        waitFor("logout sent", () -> backend.store.calls.stream().anyMatch(c -> c.startsWith("logout ")));
        assertEquals("", userInfo().getString("uid", ""));
        // The QQ openid, the cookie store and the saved uid must all be empty after logout.
        assertNull(TencentTokenKeeper.getToken(tab).getOpenid());
        assertTrue(AsyncHttpUtil.getCookieStore().getCookies().isEmpty());
        assertTrue(((RadioButton) main.findViewById(R.id.rbtn_activity_main_discover)).isChecked());
        // The same tab now shows the login entry and hides the logout row.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.text_fragment_personal_login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.text_fragment_personal_logout).getVisibility());
    }
}
