/*
 * Robolectric tests that drive the circle publish screen end to end: open it from the tab's
 * pop-up, pick a circle on ActivityTabSgqInit, attach album and camera pictures, and commit. After
 * each commit, runServices() runs the upload IntentService by hand. The test then checks the
 * backend store, the local failed-publish table and the posted notifications. Each test logs a
 * member in before opening any screen, because the circles and the upload depend on that session.
 * MediaScanner is registered under the MediaStore authority only in the first test, before the
 * camera is used.
 */
package com.seltaro.yundongker.sgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaro.photoaibum.PhotoAlbumActivity;
import com.seltaro.photoaibum.entities.PhotoItem;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityUserIndex;
import com.seltaro.yundongker.sgq.activity.ActivitySgqPublish;
import com.seltaro.yundongker.sgq.activity.ActivityTabSgq;
import com.seltaro.yundongker.sgq.activity.ActivityTabSgqInit;
import com.seltaro.yundongker.sgq.db.SqgDBOperations;
import com.seltaro.yundongker.sgq.services.SgqSynUploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import standin.Store;

/**
 * Job 33: publishing to a circle from the publish pop-up (ActivitySgqPublish, the circle chosen in
 * ActivityTabSgqInit, pictures from the album and the camera), sent by SgqSynUploadService; the
 * post then shows in its circle's feed and on the author's home (FragmentUserSgq). Its error
 * paths: the screen's own checks, a refused upload kept in sgq_publishing with a notification that
 * retries it, and a post with sensitive words.
 */
public class CirclePublishTest extends SgqTestBase {

    /** A JPEG of the given size, as the album or the camera leaves one. */
    static File jpeg(File file, int w, int h) throws Exception {
        // The album/ subfolder of the cache directory may not exist yet, so the parents are made
        // before writing. The image is plain RGB with no alpha, which the JDK's JPEG writer
        // accepts.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Opens the publish screen from the tab's publish pop-up (运动圈). */
    static ActivitySgqPublish openPublish(ActivityTabSgq tab) {
        // The top-left button opens a pop-up window, which Robolectric tracks as the latest popup.
        // Its publish item is what starts the publish screen.
        tab.findViewById(R.id.img_layout_common_top_left).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_pop_publish_opus).performClick();
        return next(tab, ActivitySgqPublish.class);
    }

    /** Picks the circle in ActivityTabSgqInit and hands the choice back to the publish screen. */
    static void chooseCircle(ActivitySgqPublish publish, String name) {
        publish.findViewById(R.id.rl_sgq_publish_select_sgq).performClick();
        // The request is peeked, not taken, so it stays queued for next(). Its intent is kept
        // because receiveResult needs it to match the request code that onActivityResult gets.
        ShadowActivity.IntentForResult asked = shadowOf(publish).peekNextStartedActivityForResult();
        ActivityTabSgqInit init = next(publish, ActivityTabSgqInit.class);
        GridView grid = init.findViewById(R.id.gv_init_cate);
        waitShown("the circles one may post to", grid, name);
        // Choosing a circle may start SgqCateSynSaveService, which must run before the grid choice
        // takes effect.
        runServices();
        // Every cell whose texts contain the name is clicked, so two matching cells would both be
        // chosen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (shown(grid.getChildAt(i)).contains(name)) {
                grid.performItemClick(grid.getChildAt(i), i, 0);
            }
        }
        // This hands the code and intent that ActivityTabSgqInit set in setResult to the publish
        // screen, as the system would on return.
        shadowOf(publish).receiveResult(asked.intent, shadowOf(init).getResultCode(), shadowOf(init).getResultIntent());
    }

    /**
     * The system's media scanner, which Android asks to turn the camera's file address into a
     * content address (Robolectric has none): it answers the file's address.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations find and change nothing: query returns no cursor, insert no
         * address, and delete and update report zero rows.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Notifications come back in the order they were posted, so the tests read the last one as the
     * newest.
     */
    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void publishWithAlbumAndCameraPicturesShowsInTheCircleAndOnTheAuthorsHome() throws Exception {
        // The member has already chosen circles "1" and "3". Choosing 跑步 later must yield cate_id
        // "3", which the post is checked against.
        Store.User u = member("18630000021", "发圈人", "1", "3");
        logIn(u);
        ActivityTabSgq tab = openTab();
        // The tab's pages fill in asynchronously, so the test waits until a page label shows the
        // circle before tapping.
        waitFor("pages", () -> shown(tab.findViewById(R.id.tab_activity_base)).contains("跑步"));
        ActivitySgqPublish publish = openPublish(tab);

        chooseCircle(publish, "跑步");
        assertEquals("跑步", ((TextView) publish.findViewById(R.id.tv_sgq_selected_sgq)).getText().toString());
        assertTrue(shown(publish.getWindow().getDecorView()).contains("发布运动圈"));

        GridView pics = publish.findViewById(R.id.grid_sgq_publish);
        // The album picture is 40x40 and the camera one 60x30. Only their widths differ, 40
        // against 60, which lets the post's picture order be read back.
        File album = jpeg(new File(app().getCacheDir(), "album/a.jpg"), 40, 40);
        // With no pictures yet, cell 0 is the add cell.
        pics.getChildAt(0).performClick(); // the add-picture cell
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(PhotoAlbumActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // With no pictures chosen, the album may return the full nine.
        assertEquals(9, gallery.intent.getIntExtra("chooseMaxNum", 0));
        // Both paths of the PhotoItem point at the same file, returned under the key the publish
        // screen reads.
        ArrayList<PhotoItem> picked = new ArrayList<>(Arrays.asList(new PhotoItem(album.getPath(), album.getPath())));
        shadowOf(publish).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("coursemake_imagePathes", picked));
        // Idling lets the screen rebind the grid, so cell 1 becomes the add cell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The camera path asks MediaStore's provider to turn the file into a content address.
        // Without this registration, that call would find no provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        pics.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen's EXTRA_OUTPUT file is filled as a real camera would. The result then carries
        // no data intent, matching a capture written to EXTRA_OUTPUT.
        jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 60, 30);
        shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, pics.getAdapter().getCount()); // two pictures and the add cell

        pics.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        // With two pictures held, the album's limit drops to 9 − 2 = 7.
        assertEquals(7, shadowOf(publish).getNextStartedActivityForResult().intent.getIntExtra("chooseMaxNum", 0));

        ((EditText) publish.findViewById(R.id.et_sgq_publish_text)).setText("今天跑了十公里");
        publish.findViewById(R.id.tv_sgq_publish_commit).performClick();
        // The screen closes at once on commit; the upload runs later in the service.
        assertTrue(publish.isFinishing());
        List<Intent> ran = runServices();
        // Only circle services are collected, and the upload service must be the first of them.
        assertEquals(SgqSynUploadService.class.getName(), ran.get(0).getComponent().getClassName());

        Store.CirclePost p = post("今天跑了十公里");
        assertEquals("3", p.cate_id);
        assertEquals(u.uid, p.uid);
        // the pictures in the order the screen showed them: the album's, then the camera's
        assertEquals("40,60", p.pics.get(0)[1] + "," + p.pics.get(1)[1]);
        // An empty failed table shows that nothing was kept for a retry.
        assertTrue(new SqgDBOperations(app()).queryAllFailedSgq().isEmpty());

        // the feed of 跑步 refreshes on the publish broadcast; the author's avatar opens the home
        ListView lv = list(page(tab, 1).getView());
        waitShown("the new post", lv, "今天跑了十公里");
        tapIn(lv, "今天跑了十公里", R.id.riv_sgq_item_avatar);
        ActivityUserIndex home = next(tab, ActivityUserIndex.class);
        // The home screen loads its posts asynchronously, so each poll idles the main looper
        // first.
        waitFor("the home's circle posts", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(home.getWindow().getDecorView()).contains("今天跑了十公里");
        });
    }

    @Test
    public void refusedUploadIsKeptAndItsNotificationPublishesItAgain() throws Exception {
        Store.User u = member("18630000022", "重发人", "1", "4");
        logIn(u);
        // The screen is built directly, with no circle chosen, to reach its own checks.
        ActivitySgqPublish publish = Robolectric.buildActivity(ActivitySgqPublish.class).setup().get();
        publish.findViewById(R.id.tv_sgq_publish_commit).performClick();
        // The empty-text check comes before the circle check, so this toast is the first shown.
        assertEquals("请填写发送内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_sgq_publish_text)).setText("瑜伽晨练打卡");
        publish.findViewById(R.id.tv_sgq_publish_commit).performClick();
        assertEquals("请选择要发布到的圈子", ShadowToast.getTextOfLatestToast());
        chooseCircle(publish, "瑜伽");

        // the circle is closed before the upload reaches the stand-in
        Store.Circle yoga = backend.store.circles.remove("4");
        try {
            publish.findViewById(R.id.tv_sgq_publish_commit).performClick();
            runServices();
        } finally {
            backend.store.circles.put("4", yoga);
        }
        assertNull(post("瑜伽晨练打卡"));
        // The refused post stays in the local table, and its row carries status 2.
        assertEquals(2, new SqgDBOperations(app()).queryAllFailedSgq().get(0).getSgq_publish_status());
        Notification failed = notifications().get(notifications().size() - 1);
        assertEquals("您有运动圈发布失败，点击重新发布。", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a tap on the notification starts the upload again
        Intent again = shadowOf(failed.contentIntent).getSavedIntent();
        // The service runs with circle "4" restored, so this time the post is accepted and the
        // kept row cleared.
        Robolectric.buildIntentService(SgqSynUploadService.class, again).create().handleIntent();
        assertEquals("4", post("瑜伽晨练打卡").cate_id);
        assertTrue(new SqgDBOperations(app()).queryAllFailedSgq().isEmpty());
    }

    @Test
    public void postWithSensitiveWordsIsDroppedWithItsOwnNotice() {
        // The circle list again includes "3", so 跑步 can be chosen.
        Store.User u = member("18630000023", "乱发人", "1", "3");
        logIn(u);
        ActivitySgqPublish publish = Robolectric.buildActivity(ActivitySgqPublish.class).setup().get();
        chooseCircle(publish, "跑步");
        ((EditText) publish.findViewById(R.id.et_sgq_publish_text)).setText("代开发票请联系");
        publish.findViewById(R.id.tv_sgq_publish_commit).performClick();
        runServices();
        assertNull(post("代开发票请联系"));
        // Unlike the refused upload, a post with sensitive words is not kept for a retry.
        assertTrue(new SqgDBOperations(app()).queryAllFailedSgq().isEmpty());
        Notification notice = notifications().get(notifications().size() - 1);
        assertEquals("非常抱歉，您发布的运动圈中含有特殊或敏感词汇。",
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notice has no content intent, so a tap on it does nothing.
        assertNull(notice.contentIntent);
    }
}
