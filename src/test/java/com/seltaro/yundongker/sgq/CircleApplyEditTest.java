/*
 * Checks the circle application form and the owner's edit screen against the backend store. Both
 * screens take their picture through pickPicture, which answers the photo dialog's gallery choice
 * by writing a JPEG to the file the app named and returning RESULT_OK, so the icon frame has to be
 * clicked first to open that dialog. The application test submits again after each fix, so the
 * order of its toasts pins the order of the form's checks: name, then picture, then rules. The
 * edit test changes a shared circle record and restores every changed field in finally.
 */
package com.seltaro.yundongker.sgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityWebView;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.sgq.activity.ActivitySgqApply;
import com.seltaro.yundongker.sgq.activity.ActivitySgqEdit;
import com.seltaro.yundongker.sgq.activity.ActivityTabSgq;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Store;

/**
 * Jobs 35 and 36: applying for a new circle (ActivitySgqApply from the first choice's 申请圈子
 * cell, its rules page, the form's own checks) and the owner editing the circle's description
 * and logo (ActivitySgqEdit from the circle header's 修改; the logo goes as "flie").
 */
public class CircleApplyEditTest extends SgqTestBase {

    /** Picks a picture in the gallery for a BasePhotoActivity: the gallery crops it into the file asked for. */
    static void pickPicture(Activity screen, int w, int h) throws Exception {
        // The photo dialog must be the latest dialog, which is why the icon frame is clicked just
        // before this call.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        // This removes the gallery request so its intent can be answered below.
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // The app names its output file through EXTRA_OUTPUT, and writing a w by h JPEG there
        // takes the gallery's place; for example, the application form gets a 120 by 120 icon.
        CirclePublishTest.jpeg(new File(((Uri) gallery.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), w, h);
        // The result carries no data intent, so the screen has to read the picture from the file
        // it named.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, null);
    }

    /**
     * The cast is unchecked, so the id must name an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void applyForACircleFromTheFirstChoice() throws Exception {
        Store.User u = member("18630000031", "想开圈");
        logIn(u);
        ActivityTabSgq tab = openTab();
        GridView grid = tab.findViewById(R.id.gv_init_cate);
        // The grid lists all circles, and the application cell sits among them.
        waitShown("all circles", grid, "申请圈子");
        CircleChoiceTest.tap(grid, "申请圈子");
        ActivitySgqApply apply = next(tab, ActivitySgqApply.class);

        apply.findViewById(R.id.tv_sgq_apply_regulation).performClick();
        ActivityWebView rules = next(apply, ActivityWebView.class);
        // The rules page loads the fixed application-rules address into its web view.
        assertEquals(RequestApi.SGQ_APPLYAPPLICATION,
                shadowOf((WebView) rules.findViewById(R.id.webview_content)).getLastLoadedUrl());

        View commit = apply.findViewById(R.id.tv_sgq_apply_commit);
        commit.performClick();
        // Submitting with everything empty stops at the name check.
        assertEquals(apply.getString(R.string.toast_sgq_apply_name_empty), ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_sgq_apply_name, "飞盘");
        type(apply, R.id.et_sgq_apply_discription, "极限飞盘爱好者");
        type(apply, R.id.et_sgq_apply_reason, "每周都在公园玩");
        commit.performClick();
        // Name, description and reason are now filled, so the next missing item is the picture.
        assertEquals(apply.getString(R.string.toast_sgq_apply_pic_empty), ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.fl_sgq_cate_icon).performClick();
        pickPicture(apply, 120, 120);
        commit.performClick();
        // With a picture chosen, the remaining refusal is the unticked rules box.
        assertEquals(apply.getString(R.string.toast_sgq_apply_regulation_select), ShadowToast.getTextOfLatestToast());
        // Ticking the rules box is the last requirement, so the following commit is sent.
        apply.findViewById(R.id.img_sgq_apply_regulation_select).performClick();
        commit.performClick();
        waitFor("sent", apply::isFinishing);
        // The newest application is the last one in the store's list.
        Store.CircleApply a = backend.store.circleApplies.get(backend.store.circleApplies.size() - 1);
        assertEquals(u.uid, a.uid);
        assertEquals("飞盘", a.circle_name);
        assertEquals("极限飞盘爱好者", a.description);
        assertEquals("每周都在公园玩", a.reason);
        // The stored picture is a backend file URL, so the image was uploaded before the
        // application was sent.
        assertTrue(a.pic.startsWith(backend.baseUrl() + "/files/"));
    }

    @Test
    public void ownerEditsTheCircleFromItsHeader() throws Exception {
        Store.User u = member("18630000032", "球类圈主", "1", "6");
        Store.Circle ball = backend.store.circles.get("6");
        // The original owner, description and logo are saved so that finally can put the shared
        // circle back even when an assertion fails.
        String owner = ball.owner, des = ball.des, logo = ball.logo;
        ball.owner = u.uid;
        ball.managers.add(u.uid);
        try {
            ListView lv = CircleFeedTest.openCircle(u, "球类");
            waitShown("the header", lv, "最新");
            tapIn(lv, "最新", R.id.ll_sgq_option);
            // The header's option cell opens a popup, and the application's latest popup window is
            // that drop-down.
            View drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            drop.findViewById(R.id.iv_sgq_discription_modify).performClick();
            ActivityTabSgq tab = (ActivityTabSgq) lv.getContext();
            // peek leaves the request in place so next can still open the edit screen, while its
            // intent is kept to deliver the edit screen's result by hand later.
            ShadowActivity.IntentForResult asked = shadowOf(tab).peekNextStartedActivityForResult();
            ActivitySgqEdit edit = next(tab, ActivitySgqEdit.class);
            assertEquals("球类", ((EditText) edit.findViewById(R.id.et_sgq_edit_name)).getText().toString());
            // The edit form opens with the circle's current name and description.
            assertEquals(des, ((EditText) edit.findViewById(R.id.et_sgq_edit_discription)).getText().toString());

            type(edit, R.id.et_sgq_edit_discription, "周末约场打球");
            edit.findViewById(R.id.fl_sgq_cate_icon).performClick();
            pickPicture(edit, 100, 100);
            edit.findViewById(R.id.tv_sgq_edit_commit).performClick();
            waitFor("saved", edit::isFinishing);
            assertEquals("周末约场打球", ball.des);
            // The logo only has to differ from before, because its new value is the uploaded
            // file's URL.
            assertNotEquals(logo, ball.logo);
            // The store recorded an edit request for the circle.
            assertTrue(backend.store.calls.stream().anyMatch(c -> c.startsWith("sgq_edit_circle ")));

            // The edit screen's result code and intent are handed to the tab by hand; only after
            // that is the header expected to show the new description.
            shadowOf(tab).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            tapIn(lv, "最新", R.id.ll_sgq_option);
            drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The drop-down shows the name and the description joined by a full-width colon.
            assertTrue(shown(drop).contains("球类：周末约场打球"));
        } finally {
            ball.owner = owner;
            ball.managers.remove(u.uid);
            ball.des = des;
            ball.logo = logo;
        }
    }
}
