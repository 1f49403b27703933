/*
 * Tests the login screen against the test backend. logIn fills the two fields of a fresh
 * ActivityLogin and taps login. The tests then wait on the user_info preferences, the latest toast
 * or the store's call log for the outcome. userInfo and logIn are also imported by the other
 * account tests, and RegisterTest calls byMobile.
 */
package com.seltaro.yundongker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityLogin;
import com.seltaro.yundongker.activities.ActivityMain;
import com.seltaro.yundongker.network.AsyncHttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/**
 * Jobs 3-5: logging in on ActivityLogin with mobile and password, with QQ and with Weibo; the
 * screen's own input checks and the failures the stand-in answers.
 */
public class LoginTest extends AppTest {

    /**
     * The app saves the logged-in user in user_info; an empty uid there means nobody is logged in.
     */
    static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /** Types mobile and password on a new ActivityLogin and taps 登录 (answers come later). */
    static ActivityLogin logIn(String mobile, String password) {
        // Each call builds its own activity, so several calls in one test share no field state.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_activity_login_phonenum)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_activity_login_password)).setText(password);
        login.findViewById(R.id.btn_activity_login_login).performClick();
        return login;
    }

    static Store.User byMobile(String mobile) {
        // Returns the first user whose mobile matches, or null when none does; RegisterTest uses
        // the null to show a number did not register.
        return backend.store.users.values().stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null);
    }

    static long logins() {
        // Counts logged login requests; comparing counts before and after shows whether any
        // request went out.
        return backend.store.calls.stream().filter(c -> c.startsWith("login ")).count();
    }

    @Test
    public void mobileAndPasswordLogIn() {
        Store.User u = backend.store.addUser("15888000001", "secret1", "阿健");
        // The region is set only on the record, so finding it in user_info shows the login copies
        // it from the answer.
        u.region = "广东 深圳";
        ActivityLogin login = logIn("15888000001", "secret1");
        waitFor("user stored", () -> userInfo().getString("uid", "").equals(u.uid));
        assertEquals("阿健", userInfo().getString("uname", ""));
        assertEquals("广东 深圳", userInfo().getString("region", ""));
        assertEquals("15888000001", userInfo().getString("mobile", ""));
        assertEquals("secret1", userInfo().getString("password", ""));
        assertTrue(userInfo().getBoolean("bind_mobile", false));
        // A successful login starts ActivityMain and finishes itself.
        next(login, ActivityMain.class);
        assertTrue(login.isFinishing());
        // the session cookie the stand-in set is kept for the next requests
        assertTrue(AsyncHttpUtil.getCookieStore().getCookies().stream().anyMatch(c -> c.getName().equals("YDKSID")));
    }

    @Test
    public void inputChecksStopTheRequestAndTheStandInsFailuresShow() {
        backend.store.addUser("15888000002", "secret2", "小林");
        // Each pair fails one local check: an empty phone, ten digits, eleven digits starting with
        // 12, an empty password, a five-character password. shown gives the toast for each index.
        String[][] bad = {{"", "secret2"}, {"1588800000", "secret2"}, {"12800000002", "secret2"},
                {"15888000002", ""}, {"15888000002", "12345"}};
        int[] shown = {R.string.phone_not_be_null, R.string.phone_format_error, R.string.phone_format_error,
                R.string.password_not_be_null, R.string.password_error};
        long calls = logins();
        for (int i = 0; i < bad.length; i++) {
            logIn(bad[i][0], bad[i][1]);
            assertEquals(RuntimeEnvironment.getApplication().getString(shown[i]), ShadowToast.getTextOfLatestToast());
        }
        // An unchanged login count proves that none of the five reached the backend.
        assertEquals("no request went out", calls, logins());

        // These two pass the local checks and are refused by the backend: a wrong password for a
        // known number, then an unknown number.
        ActivityLogin login = logIn("15888000002", "wrong22");
        waitFor("wrong password shown", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn("15888000099", "secret2");
        waitFor("unknown phone shown", () -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", userInfo().getString("uid", ""));
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqAndWeiboLogInMakeTheAccountOnceAndFindItAgain() {
        for (int id : new int[] {R.id.img_activity_login_qq, R.id.img_activity_login_sina}) {
            boolean qq = id == R.id.img_activity_login_qq;
            String[] uids = new String[2];
            for (int round = 0; round < 2; round++) {
                // Clearing user_info each round makes the uid wait depend on this round's login,
                // not the one before.
                userInfo().edit().clear().commit();
                ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
                login.findViewById(id).performClick();
                waitFor("third-party user stored", () -> !userInfo().getString("uid", "").isEmpty());
                uids[round] = userInfo().getString("uid", "");
                next(login, ActivityMain.class);
            }
            // The second round with the same third-party account must find the account made in the
            // first, not a new one.
            assertEquals("the same openid finds the same account", uids[0], uids[1]);
            Store.User u = backend.store.users.get(uids[0]);
            // utype is 1 for QQ and 2 for Weibo, in both the record and the saved preferences.
            assertEquals(qq ? 1 : 2, u.utype);
            assertEquals(qq ? 1 : 2, userInfo().getInt("utype", -1));
            assertEquals(System.getProperty("user.name"), userInfo().getString("uname", ""));
            assertTrue(userInfo().getBoolean(qq ? "bind_qq" : "bind_weibo", false));
            assertEquals(System.getProperty("user.name"), userInfo().getString(qq ? "qq_name" : "weibo_name", ""));
        }
    }
}
