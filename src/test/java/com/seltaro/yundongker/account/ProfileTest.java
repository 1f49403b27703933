/*
 * Edits each profile field through the screens ActivityEditUserInfo starts, then checks the saved
 * values in three places: the backend record, the settings page and user_info after a fresh login.
 * editRow runs each round trip in place of the system. It takes the intent the edit screen
 * started, builds that screen from it, lets a lambda act on it and hands the result back. The
 * portrait goes through RegisterTest's popup and pickPicture.
 */
package com.seltaro.yundongker.account;

import static com.seltaro.yundongker.account.LoginTest.logIn;
import static com.seltaro.yundongker.account.LoginTest.userInfo;
import static com.seltaro.yundongker.account.RegisterTest.pickPicture;
import static com.seltaro.yundongker.account.RegisterTest.popup;
import static com.seltaro.yundongker.account.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityEditUserInfo;
import com.seltaro.yundongker.activities.ActivityEditUserNick;
import com.seltaro.yundongker.activities.ActivityEditUserRegion;
import com.seltaro.yundongker.activities.ActivityEditUserSex;
import com.seltaro.yundongker.activities.ActivityEditUserSign;
import com.seltaro.yundongker.activities.ActivityTabPerson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import standin.Store;

/**
 * Job 41: editing the profile from 我的 › 设置 › 编辑资料 (ActivityEditUserInfo and its nickname,
 * sex, region and signature screens, the portrait upload); what is saved shows again on the
 * settings page and comes back at the next login.
 */
public class ProfileTest extends AppTest {

    /** Taps the row of the given value, runs the screen it opens with act, hands its result back. */
    static <T extends Activity> void editRow(ActivityEditUserInfo edit, int valueId, Class<T> screen,
            java.util.function.Consumer<T> act) {
        ((View) edit.findViewById(valueId).getParent()).performClick();
        // The row is tapped through the value view's parent; the intent it started must name the
        // expected screen class.
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent, so it gets whatever extras the edit screen put
        // in.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        act.accept(c.get());
        // The screen must finish by itself before its result code and intent are read.
        waitFor(screen.getSimpleName() + " closed", c.get()::isFinishing);
        // receiveResult passes the result to the edit screen's onActivityResult with the request
        // that matches this intent.
        shadowOf(edit).receiveResult(intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void clickItem(ListView list, String name) {
        // getView with a null convertView makes a fresh row for every position, whether or not the
        // list has laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.text_layout_region_item)).getText().toString())) {
                // The first row whose label matches is clicked, with its position used as the id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Without a matching label the test fails and names what was missing.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void editedProfileIsSavedAndShowsAgainAtTheNextLogin() throws IOException {
        Store.User u = backend.store.addUser("15888000031", "profile1", "旧昵称");
        ActivityTabPerson tab = AccountSettingsTest.settingsAs(u);
        assertEquals("旧昵称", text(tab, R.id.text_fragment_psersonal_user_name));
        tab.findViewById(R.id.rl_fragment_personal_to_edit).performClick();
        ActivityEditUserInfo edit = next(tab, ActivityEditUserInfo.class);
        // The account row shows the mobile the user was created with.
        assertEquals("15888000031", text(edit, R.id.text_activity_personal_account));

        editRow(edit, R.id.text_activity_personal_nick, ActivityEditUserNick.class, nick -> {
            type(nick, R.id.edit_activity_edit_user_nick, "新昵称");
            nick.findViewById(R.id.bt_bottom_ok).performClick();
        });
        editRow(edit, R.id.text_activity_personal_sex, ActivityEditUserSex.class,
                sex -> sex.findViewById(R.id.ll_activity_edit_user_man).performClick());
        editRow(edit, R.id.text_activity_personal_location, ActivityEditUserRegion.class, region -> {
            ListView list = region.findViewById(R.id.list_activity_region);
            // Province and city are picked one after the other in the same list; the saved value
            // joins them with a space, 广东 深圳.
            clickItem(list, "广东");
            clickItem(list, "深圳");
        });
        editRow(edit, R.id.text_activity_personal_sign, ActivityEditUserSign.class, sign -> {
            type(sign, R.id.edit_edit_user_sign, "天天练");
            sign.findViewById(R.id.bt_bottom_ok).performClick();
        });
        assertEquals("新昵称", text(edit, R.id.text_activity_personal_nick));
        // The sex row shows the man string once that option is picked.
        assertEquals(edit.getString(R.string.man), text(edit, R.id.text_activity_personal_sex));
        assertEquals("广东 深圳", text(edit, R.id.text_activity_personal_location));
        assertEquals("天天练", text(edit, R.id.text_activity_personal_sign));

        ((View) edit.findViewById(R.id.img_activity_personal_portrait).getParent()).performClick();
        // The popup offers picture sources; the gallery entry starts the picker that pickPicture
        // answers.
        popup().getContentView().findViewById(R.id.text_common_get_pic_from_gallery_pop).performClick();
        pickPicture(edit, 0xffcc3366);

        // gender 1 is what picking man saves and title holds the signature. The avatar must be
        // non-empty after the upload, and all fields are polled until they land.
        waitFor("profile saved in the stand-in", () -> "新昵称".equals(u.uname) && u.gender == 1
                && "广东 深圳".equals(u.region) && "天天练".equals(u.title) && !u.avatar.isEmpty());
        // The settings page, still open under the edit screens, shows the new nickname.
        assertEquals("新昵称", text(tab, R.id.text_fragment_psersonal_user_name));

        // Clearing user_info makes every value below come from the new login's answer.
        userInfo().edit().clear().commit();
        logIn("15888000031", "profile1");
        waitFor("logged in again", () -> userInfo().getString("uid", "").equals(u.uid));
        assertEquals("新昵称", userInfo().getString("uname", ""));
        // The default of 2 lets a missing gender fail, since only 1 passes.
        assertEquals(1, userInfo().getInt("gender", 2));
        assertEquals("广东 深圳", userInfo().getString("region", ""));
        assertEquals("天天练", userInfo().getString("title", ""));
        assertEquals(u.avatar, userInfo().getString("avatar", ""));
    }
}
