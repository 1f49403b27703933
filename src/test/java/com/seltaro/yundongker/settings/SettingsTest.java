/*
 * Drives the personal tab's settings page and the screens it opens under Robolectric, and checks
 * each result against the backend's store: its recorded calls, feedback entries and release
 * fields. Each test builds ActivityTabPerson through settings(), clicks a cell and follows the
 * activity that click started with the inherited next helper. The update test sets the store's
 * release code before each click, so the order of steps decides which answer the app gets. The
 * cache test writes a file into the image loader's cache before the page is built, so the size
 * label is computed with that file present.
 */
package com.seltaro.yundongker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityAboutUs;
import com.seltaro.yundongker.activities.ActivityAttentionWX;
import com.seltaro.yundongker.activities.ActivityCourseDetailNew;
import com.seltaro.yundongker.activities.ActivityFeedBack;
import com.seltaro.yundongker.activities.ActivityQaDetail;
import com.seltaro.yundongker.activities.ActivityTabPerson;
import com.seltaro.yundongker.sns.SnsShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.Store;

/**
 * Jobs 42-44 from the 我的 tab's settings page (FragmentPersonSetting in ActivityTabPerson):
 * feedback, the update check, the other settings; and sharing a course or a question.
 */
public class SettingsTest extends AppTest {

    /**
     * Builds the tab activity through its whole start-up with setup(), then blocks until the
     * settings fragment has inflated its feedback cell, so callers can look up settings cells
     * without getting null.
     */
    static ActivityTabPerson settings() {
        ActivityTabPerson tab = Robolectric.buildActivity(ActivityTabPerson.class).setup().get();
        waitFor("settings page", () -> tab.findViewById(R.id.rl_fragment_personal_feed_back) != null);
        return tab;
    }

    /**
     * Counts recorded backend calls whose text begins with the action name and a space; the space
     * keeps an action from also matching a longer action name that shares its prefix.
     */
    static long calls(String act) {
        return backend.store.calls.stream().filter(c -> c.startsWith(act + " ")).count();
    }

    /**
     * Presses the confirm button of a dialog built on the app's shared dialog layout; a dialog
     * without text_dialog_confirm makes this throw NullPointerException.
     */
    static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.text_dialog_confirm).performClick();
    }

    @Test
    public void feedbackIsRefusedEmptyAndKeptWhenWritten() {
        ActivityTabPerson tab = settings();
        tab.findViewById(R.id.rl_fragment_personal_feed_back).performClick();
        ActivityFeedBack feedback = next(tab, ActivityFeedBack.class);
        // The first send happens with both fields empty.
        feedback.findViewById(R.id.img_layout_common_top_right).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        // A count of zero shows that the empty-content check runs before any request is made.
        assertEquals(0, calls("user_feed_back"));

        ((EditText) feedback.findViewById(R.id.edit_acitvity_feedback_content)).setText("希望多些跑步课程");
        ((EditText) feedback.findViewById(R.id.edit_acitvity_feedback_contact)).setText("qq 12345");
        feedback.findViewById(R.id.img_layout_common_top_right).performClick();
        // Sending is asynchronous and the screen finishes only after the backend answers, so this
        // wait has to come before the toast and store checks.
        waitFor("feedback sent", feedback::isFinishing);
        assertEquals("感谢你的反馈！", ShadowToast.getTextOfLatestToast());
        // Exactly one entry means the form was sent once.
        assertEquals(1, backend.store.feedbacks.size());
        // The stored map's toString fixes both the keys and their order, so adding, renaming or
        // reordering a request field fails here; versions is this build's code 1 and uid goes out
        // empty in this test.
        assertEquals("{content=希望多些跑步课程, versions=1, system=android, contact=qq 12345, uid=}",
                backend.store.feedbacks.get(0).toString());
    }

    @Test
    public void updateCheckSaysCurrentOrDownloadsTheNewerReleaseOnWifiAndChecksItsSignature() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityTabPerson tab = settings();
        // the stand-in's release is this build's version code (1): it is current
        backend.store.releaseCode = 1;
        // With release code 1 equal to the build's code, the click must end in the up-to-date
        // toast.
        tab.findViewById(R.id.rl_fragment_personal_check_vsersion).performClick();
        // showedToast matches any toast shown so far, and the check is polled because the version
        // request is answered asynchronously.
        waitFor("current", () -> ShadowToast.showedToast("已是最新版本"));

        // a newer one is offered; OK downloads it through DownloadManager, on Wi-Fi only
        backend.store.releaseCode = 2;
        // Code 2 is above the build's 1, so the same click now offers a download.
        tab.findViewById(R.id.rl_fragment_personal_check_vsersion).performClick();
        // Both the showing state and the offer text are checked, so an older dialog that is still
        // the latest one cannot satisfy the wait.
        waitFor("offer", () -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本，是否下载更新？"));
        confirm(ShadowDialog.getLatestDialog());
        // Robolectric's DownloadManager shadow records enqueued requests instead of downloading,
        // so confirming must leave exactly one request.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        assertEquals(Uri.parse(backend.store.releaseApkUrl), shadowRequest.getUri());
        // The request is limited to Wi-Fi and must not run while roaming.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowRequest.getAllowedNetworkTypes());
        assertFalse(shadowRequest.getAllowedOverRoaming());
        // Only the tail of the path is asserted, so the test does not depend on the storage root
        // that the destination resolves to.
        assertTrue(shadowRequest.getDestination().getPath().endsWith("/downLoad/nixi.apk"));

        // the shadow downloads nothing: the test fetches the stand-in's package to the
        // destination, marks the download done and sends its completion broadcast
        File apk = new File(shadowRequest.getDestination().getPath());
        // mkdirs creates the download folder if it is missing; when the folder already exists it
        // returns false, which is ignored.
        apk.getParentFile().mkdirs();
        // The request's own URI is opened, so whatever the backend serves at releaseApkUrl becomes
        // the file's bytes.
        try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream()) {
            Files.write(apk.toPath(), readAll(in));
        }
        // A non-empty file shows the backend really served a package.
        assertTrue(apk.length() > 0);
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling the main looper delivers the completion broadcast and runs what its receiver
        // posts before the installer check below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // isSignedLikeThisApp refuses it (the stand-in's package is no build signed like the
        // app), so nothing is handed to the installer
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Copies a stream into a byte array in 4096-byte chunks. read returns -1 at end of stream and
     * returns 0 only for an empty buffer, so with this buffer the loop ends only at end of stream.
     * The stream is not closed here; the caller's try-with-resources closes it.
     */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void aboutSupportWeiboWechatAndClearingTheImageCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file goes into the image loader's own cache folder before the page is built, so the
        // size label is computed with it present.
        File cached = new File(StorageUtils.getIndividualCacheDirectory(app), "picture");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        ActivityTabPerson tab = settings();
        TextView cacheSize = tab.findViewById(R.id.text_fragment_personal_cache_size);
        // The expected 2kb is 3000 bytes divided by 1024 (about 2.93) with the fraction dropped.
        assertEquals("2kb", cacheSize.getText().toString());

        tab.findViewById(R.id.rl_fragment_personal_about_us).performClick();
        ActivityAboutUs about = next(tab, ActivityAboutUs.class);
        // The about screen shows the build's version name.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.text_app_version)).getText().toString());

        tab.findViewById(R.id.rl_fragment_personal_support_us).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // intent started by its own click.
        Intent market = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is built from the application id.
        assertEquals("market://details?id=com.seltaro.yundongker", market.getDataString());

        tab.findViewById(R.id.rl_fragment_personal_attention_us_weibo).performClick();
        Intent weibo = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weibo.getAction());
        // The microblog address comes from a string resource, so the test follows it when the
        // resource changes.
        assertEquals(app.getString(R.string.tab_personal_attention_weibo_addr), weibo.getDataString());

        // WeChat: the QR picture is saved once and scanned into the gallery
        tab.findViewById(R.id.rl_fragment_personal_attention_us_weixin).performClick();
        ActivityAttentionWX wx = next(tab, ActivityAttentionWX.class);
        wx.findViewById(R.id.btn_save_erweima).performClick();
        // The picture is expected under the yundongker folder at the root of external storage.
        File qr = new File(Environment.getExternalStorageDirectory(), "yundongker/weixin_erweima.png");
        assertTrue(qr.length() > 0);
        assertEquals("图片已保存到：" + qr.getPath(), ShadowToast.getTextOfLatestToast());
        // The scan request is found among all broadcasts the application has sent; without it the
        // saved picture would not be announced to the gallery.
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(scan);
        assertEquals(Uri.fromFile(qr), scan.getData());
        // A second save finds the existing file and only reports its path, so the picture is
        // written once.
        wx.findViewById(R.id.btn_save_erweima).performClick();
        assertEquals("图片已存在：" + qr.getPath(), ShadowToast.getTextOfLatestToast());

        // clearing the image cache asks first, then empties it
        tab.findViewById(R.id.rl_fragment_personal_clear_cache).performClick();
        // The clear action waits for confirmation in a dialog.
        confirm(ShadowDialog.getLatestDialog());
        // After clearing, the label is empty text rather than a zero size.
        assertEquals("", cacheSize.getText().toString());
        // The file written at the start is gone, so clearing deletes the cache folder's contents.
        assertFalse(cached.exists());
    }

    @Test
    public void sharingACourseOrAQuestionHandsTitleAndLinkToTheDevice() {
        Store s = backend.store;
        Store.User author = s.addUser("13900001501", "share1", "分享者");
        // The course and the question go straight into the store under fixed ids, and the detail
        // screens load them by those ids from their intent extras.
        Store.Course c = new Store.Course();
        c.hand_id = "9150";
        c.uid = author.uid;
        c.subject = "十分钟拉伸";
        c.released = true;
        s.courses.put(c.hand_id, c);
        Store.Question q = new Store.Question();
        q.id = "9151";
        q.uid = author.uid;
        q.subject = "跑步膝盖疼怎么办";
        s.questions.put(q.id, q);

        ActivityCourseDetailNew course = Robolectric.buildActivity(ActivityCourseDetailNew.class,
                new Intent().putExtra("COURSE_ID", c.hand_id)).setup().get();
        // The detail loads asynchronously, so the share button is pressed only once the title is
        // on screen.
        waitFor("course shown", () -> texts(course.getWindow().getDecorView()).contains("十分钟拉伸"));
        course.findViewById(R.id.iv_course_detail_share).performClick();
        // Course and question both share through SnsShareActivity, and the link needs only to
        // contain "/page?".
        assertShared(next(course, SnsShareActivity.class), "十分钟拉伸", "/page?");

        ActivityQaDetail qa = Robolectric.buildActivity(ActivityQaDetail.class,
                new Intent().putExtra("QA_ID", q.id)).setup().get();
        waitFor("question shown", () -> texts(qa.getWindow().getDecorView()).contains("跑步膝盖疼怎么办"));
        qa.findViewById(R.id.img_layout_qa_item_share).performClick();
        assertShared(next(qa, SnsShareActivity.class), "跑步膝盖疼怎么办", "/page?");
    }

    /** The share screen hands a text to the device's chooser and closes. */
    public static void assertShared(SnsShareActivity share, String title, String link) {
        // This removes the next started activity, so it must run before anything else starts an
        // activity from the share screen; the chooser carries the ACTION_SEND intent under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must begin with the title, one space and the backend's base URL, for example
        // the course title followed by a space, the base URL and a path containing "/page?"; the
        // message argument prints the actual text when this fails.
        assertTrue(text, text.startsWith(title + " " + backend.baseUrl()) && text.contains(link));
        // The share screen closes itself right after handing the text on.
        assertTrue(share.isFinishing());
    }
}
