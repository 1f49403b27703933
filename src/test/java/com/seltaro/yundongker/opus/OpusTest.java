/*
 * Exercises the works screens under Robolectric against the backend store. The tests cover the
 * list with likes, collects and opening the detail, and the detail with comments, replies,
 * deletes, sharing and a removed work. They also cover the upload from album picture to listing,
 * and the published and collected fragments hosted in a bare FragmentActivity. work() seeds each
 * work with a fresh id from a shared counter. row() polls the main looper until a laid-out list
 * child shows a given text, and rows are looked up again after each change rather than reused.
 */
package com.seltaro.yundongker.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.photoaibum.PhotoAlbumActivity;
import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityLogin;
import com.seltaro.yundongker.activities.ActivityOpusDetail;
import com.seltaro.yundongker.activities.ActivityOpusList;
import com.seltaro.yundongker.activities.ActivityOpusUpload;
import com.seltaro.yundongker.fragments.FragmentCollectOpus;
import com.seltaro.yundongker.fragments.FragmentPublishOpus;
import com.seltaro.yundongker.settings.SettingsTest;
import com.seltaro.yundongker.sns.SnsShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import standin.Store;

/**
 * The works (opus) module, started by the intents its code builds (nothing in this version opens
 * the list or the upload): the list with likes and collects, the detail with comments, the upload;
 * and the two fragments of a user's published and collected works, hosted in a plain
 * FragmentActivity.
 */
public class OpusTest extends AppTest {

    /**
     * Shared by all tests so seeded works get distinct ids; the counter increments before use, so
     * the first work is 9001.
     */
    static final AtomicInteger ids = new AtomicInteger(9000);

    /** A work seeded into the stand-in, with the stand-in's picture. */
    static Store.Opus work(Store.User by, String content) {
        Store.Opus o = new Store.Opus();
        o.opus_id = String.valueOf(ids.incrementAndGet());
        o.uid = by.uid;
        o.content = content;
        // Every seeded work uses the backend's advert picture with a fixed 400 by 100 size, and
        // detail() passes that size on as extras.
        o.pic = backend.store.advertUrl;
        o.w = "400";
        o.h = "100";
        // Works are keyed by id, so a test can remove one later to make it missing.
        backend.store.opus.put(o.opus_id, o);
        return o;
    }

    /** The list row (or detail row) whose text view id shows the text, once it is laid out. */
    static View row(PullToRefreshListView list, int id, String text) {
        // The one-element array lets the lambda hand out the matching view, because a local
        // captured by a lambda must be effectively final.
        View[] found = new View[1];
        waitFor("row " + text, () -> {
            // Each poll advances the main looper by 100 ms, so pending replies and layout run
            // before the children are scanned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ListView lv = list.getRefreshableView();
            // Only attached children are scanned, so a row that is not laid out on screen is not
            // found.
            for (int i = 0; i < lv.getChildCount(); i++) {
                // Headers and rows without this view id give null and are skipped.
                TextView t = lv.getChildAt(i).findViewById(id);
                if (t != null && text.equals(t.getText().toString())) {
                    found[0] = lv.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Reads the text of the TextView with this id inside a row.
     */
    static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheWorksAndLikesAndCollectsThemOnceLoggedIn() {
        Store.User a = backend.store.addUser("13900001601", "opus01", "作者甲");
        Store.User b = backend.store.addUser("13900001602", "opus02", "观众乙");
        Store.Opus o = work(a, "晨跑十公里");
        ActivityOpusList list = Robolectric.buildActivity(ActivityOpusList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityOpusList.class)).setup().get();
        PullToRefreshListView lv = list.findViewById(R.id.refresh_opus_list);
        View r = row(lv, R.id.tv_opus_item_content, "晨跑十公里");
        assertEquals("作者甲", shown(r, R.id.tv_opus_item_uname));
        // A new work has no likes, so its count shows 0.
        assertEquals("0", shown(r, R.id.tv_opus_item_laud));

        // logged out, a like goes to the login screen and sends nothing
        r.findViewById(R.id.ll_opus_item_laud).performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(o.lauds.isEmpty());

        // After logging in, the row is looked up again because the earlier view may have been
        // redrawn.
        logInAs(b);
        r = row(lv, R.id.tv_opus_item_content, "晨跑十公里");
        r.findViewById(R.id.ll_opus_item_laud).performClick();
        // Each poll finds the row again, since the adapter may replace row views when a count
        // changes.
        waitFor("like count", () -> "1".equals(shown(row(lv, R.id.tv_opus_item_content, "晨跑十公里"), R.id.tv_opus_item_laud)));
        // lauds holds uids, so its string form is exactly the viewer's uid in brackets.
        assertEquals("[" + b.uid + "]", o.lauds.toString());
        r.findViewById(R.id.ll_opus_item_collect).performClick();
        waitFor("collect count", () -> "1".equals(shown(row(lv, R.id.tv_opus_item_content, "晨跑十公里"), R.id.tv_opus_item_collect)));
        // collects maps a uid to a value, so the check is that the key is present.
        assertTrue(o.collects.containsKey(b.uid));
        // a second like takes it back
        row(lv, R.id.tv_opus_item_content, "晨跑十公里").findViewById(R.id.ll_opus_item_laud).performClick();
        waitFor("like count", () -> "0".equals(shown(row(lv, R.id.tv_opus_item_content, "晨跑十公里"), R.id.tv_opus_item_laud)));
        assertTrue(o.lauds.isEmpty());

        // a tap opens the detail
        r = row(lv, R.id.tv_opus_item_content, "晨跑十公里");
        ListView inner = lv.getRefreshableView();
        // The position comes from getPositionForView, so the pull-to-refresh header offset is
        // already counted.
        inner.performItemClick(r, inner.getPositionForView(r), 0);
        ActivityOpusDetail detail = next(list, ActivityOpusDetail.class);
        assertEquals(o.opus_id, detail.getIntent().getStringExtra("OPUS_ID"));
    }

    static ActivityOpusDetail detail(Store.Opus o) {
        // The detail needs the work's id plus its stored width and height strings as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOpusDetail.class)
                .putExtra("OPUS_ID", o.opus_id).putExtra("OPUS_WIDTH", o.w).putExtra("OPUS_HEIGHT", o.h);
        return Robolectric.buildActivity(ActivityOpusDetail.class, intent).setup().get();
    }

    /**
     * Fills the comment box and taps send; the reply arrives asynchronously, so callers wait
     * afterwards with row() or waitFor.
     */
    static void send(ActivityOpusDetail d, String text) {
        ((EditText) d.findViewById(R.id.et_opus_detail_comment_input)).setText(text);
        d.findViewById(R.id.iv_opus_detail_send).performClick();
    }

    @Test
    public void detailShowsTheWorkTakesCommentsAndRepliesAndDeletesOnesOwn() {
        Store.User a = backend.store.addUser("13900001611", "opus11", "作者丙");
        Store.User b = backend.store.addUser("13900001612", "opus12", "观众丁");
        Store.User c = backend.store.addUser("13900001613", "opus13", "路人戊");
        // A region is set so the detail's location line has a value to check.
        a.region = "浙江 杭州";
        Store.Opus o = work(a, "第一次引体向上");
        // A comment by the third user is stored before the screen opens, with a fixed id that the
        // later reply must point back to.
        Store.Comment first = new Store.Comment();
        first.id = "9700";
        first.uid = c.uid;
        first.text = "厉害";
        o.comments.add(first);
        logInAs(b);

        ActivityOpusDetail d = detail(o);
        PullToRefreshListView lv = d.findViewById(R.id.list_activity_opus_detail);
        View header = row(lv, R.id.tv_opus_detail_content, "第一次引体向上");
        assertEquals("作者丙", shown(header, R.id.tv_opus_detail_uname));
        assertEquals("浙江 杭州", shown(header, R.id.tv_opus_detail_location));
        assertEquals("人气1", shown(header, R.id.tv_opus_detail_popularity));
        assertEquals("1", shown(header, R.id.tv_opus_detail_comment));
        // another's comment on another's work has no delete
        View other = row(lv, R.id.tv_course_detail_comment, "厉害");
        assertEquals(View.GONE, other.findViewById(R.id.tv_course_detail_comment_delete).getVisibility());

        // an empty comment is refused before any request
        send(d, "  ");
        assertEquals(d.getString(R.string.toast_qa_publish_comment_empty), ShadowToast.getTextOfLatestToast());
        // The comment list still holds one entry, so nothing was stored.
        assertEquals(1, o.comments.size());

        send(d, "加油！");
        View mine = row(lv, R.id.tv_course_detail_comment, "加油！");
        // The new comment is appended after the seeded one and carries the logged-in viewer's uid.
        assertEquals(2, o.comments.size());
        assertEquals(b.uid, o.comments.get(1).uid);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_course_detail_comment_delete).getVisibility());

        // a tap on a comment makes the next one a reply to its writer
        ListView inner = lv.getRefreshableView();
        other = row(lv, R.id.tv_course_detail_comment, "厉害");
        inner.performItemClick(other, inner.getPositionForView(other), 0);
        // The hint names the tapped comment's writer, and the sent reply is shown with that
        // prefix, which the next row lookup expects.
        assertEquals("回复路人戊:", ((EditText) d.findViewById(R.id.et_opus_detail_comment_input)).getHint().toString());
        send(d, "同感");
        row(lv, R.id.tv_course_detail_comment, "回复路人戊:同感");
        // The reply, stored third, points at the seeded writer's uid and at the tapped comment's
        // id.
        assertEquals(c.uid, o.comments.get(2).to_uid);
        assertEquals(first.id, o.comments.get(2).reply_id);

        // deleting one's own comment takes it off the screen and the stand-in
        row(lv, R.id.tv_course_detail_comment, "加油！").findViewById(R.id.tv_course_detail_comment_delete).performClick();
        // Completion is detected by the toast, since the removal happens asynchronously.
        waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Two comments remain: the seeded one and the reply.
        assertEquals(2, o.comments.size());
        assertFalse(texts(lv).contains("加油！"));

        // sharing the work
        d.findViewById(R.id.ll_opus_detail_share).performClick();
        // The share screen is checked for the work's text and for a link containing
        // /page?name=opus.
        SettingsTest.assertShared(next(d, SnsShareActivity.class), "第一次引体向上", "/page?name=opus");

        // a work that is gone: its message shows and the screen closes
        Store.Opus gone = work(a, "已删除");
        // The work is seeded to get an id and then removed, so the detail asks for an id the
        // backend no longer has.
        backend.store.opus.remove(gone.opus_id);
        ActivityOpusDetail d2 = detail(gone);
        // The screen closes only after the failed load returns, so isFinishing is polled.
        waitFor("closed", d2::isFinishing);
        assertEquals("作品不存在或已删除", ShadowToast.getTextOfLatestToast());
        // its share does nothing there
        d2.findViewById(R.id.ll_opus_detail_share).performClick();
        // Nothing is queued to start, so sharing a work that never loaded opens nothing.
        assertNull(shadowOf(d2).getNextStartedActivity());
    }

    @Test
    public void uploadSendsAPictureWithTextThatThenShowsInTheList() throws Exception {
        Store.User a = backend.store.addUser("13900001621", "opus21", "上传者己");
        logInAs(a);
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityOpusList list = Robolectric.buildActivity(ActivityOpusList.class,
                new Intent(ctx, ActivityOpusList.class)).setup().get();
        ActivityOpusUpload upload = Robolectric.buildActivity(ActivityOpusUpload.class,
                new Intent(ctx, ActivityOpusUpload.class)).setup().get();
        // The work count before uploading; it must stay the same after each refused attempt.
        int works = backend.store.opus.size();

        // no picture yet: refused before any request
        upload.findViewById(R.id.img_common_nav_right).performClick();
        assertEquals("请选择图片。", ShadowToast.getTextOfLatestToast());

        // the picture comes from the album screen
        upload.findViewById(R.id.img_opus_upload).performClick();
        // The image tap opens a popup, and its gallery button starts the album activity whose
        // intent later carries the result.
        PopupWindow pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pick.getContentView().findViewById(R.id.bt_coursemake_steptype_gallery).performClick();
        Intent album = shadowOf(upload).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        File jpeg = new File(ctx.getCacheDir(), "squat.jpg");
        // A real 300 by 200 JPEG is written, and its pixel size becomes the new work's w and h, as
        // checked below.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(jpeg.getPath());
        // The album's answer arrives as a list of file paths under coursemake_imagePathes.
        shadowOf(upload).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("coursemake_imagePathes", picked));

        // no text: refused
        upload.findViewById(R.id.img_common_nav_right).performClick();
        assertEquals("描述不能为空。", ShadowToast.getTextOfLatestToast());
        assertEquals(works, backend.store.opus.size());

        ((EditText) upload.findViewById(R.id.et_opus_content)).setText(" 深蹲一百个 ");
        // The tip reads 5, which is the length of the text without its padding spaces.
        assertEquals("5", ((TextView) upload.findViewById(R.id.tv_opus_content_tip)).getText().toString());
        upload.findViewById(R.id.img_common_nav_right).performClick();
        waitFor("uploaded", upload::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The new work is found by the uploader's uid; this user has no other works, so findFirst
        // returns it.
        Store.Opus o = backend.store.opus.values().stream().filter(x -> a.uid.equals(x.uid)).findFirst().get();
        assertEquals("深蹲一百个", o.content);
        // The size comes from the picked JPEG, not from the 400 by 100 that seeded works use.
        assertEquals("300x200", o.w + "x" + o.h);
        // it goes on to the user's home, and the open list shows the new work
        assertEquals(a.uid, shadowOf(upload).getNextStartedActivity().getStringExtra("USER_INDEX_UID"));
        // The list built before the upload now shows the new work.
        View r = row(list.findViewById(R.id.refresh_opus_list), R.id.tv_opus_item_content, "深蹲一百个");
        assertEquals("上传者己", shown(r, R.id.tv_opus_item_uname));
    }

    /** A fragment hosted in a plain FragmentActivity. */
    static FragmentActivity host(Fragment f) {
        // A bare FragmentActivity hosts the fragment with no app layout of its own;
        // android.R.id.content is its root container.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        // executePendingTransactions runs the commit now, so the fragment's view exists when the
        // caller looks up its list.
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    @Test
    public void publishedWorksListDeletesOnesOwnAndShowsAnothersWithoutDelete() {
        Store.User a = backend.store.addUser("13900001631", "opus31", "发布者庚");
        Store.User b = backend.store.addUser("13900001632", "opus32", "发布者辛");
        Store.Opus keep = work(a, "平板支撑三分钟");
        Store.Opus drop = work(a, "拍糊了的一张");
        work(b, "辛的作品");
        logInAs(a);

        // With no arguments the fragment lists the logged-in user's own works, so the other user's
        // work is absent.
        FragmentActivity mine = host(new FragmentPublishOpus());
        PullToRefreshListView lv = mine.findViewById(R.id.refresh_opus_list);
        row(lv, R.id.tv_opus_item_content, "平板支撑三分钟");
        View r = row(lv, R.id.tv_opus_item_content, "拍糊了的一张");
        assertFalse(texts(lv).contains("辛的作品"));
        r.findViewById(R.id.iv_opus_item_delete).performClick();
        waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(backend.store.opus.containsKey(drop.opus_id));
        assertTrue(backend.store.opus.containsKey(keep.opus_id));
        // One more 100 ms of looper time lets the list redraw after the delete before its texts
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(texts(lv).contains("拍糊了的一张"));

        Bundle args = new Bundle();
        // Passing another user's uid under USER_INDEX_UID makes the fragment list that user's
        // works, and those rows hide delete.
        args.putString("USER_INDEX_UID", b.uid);
        FragmentPublishOpus others = new FragmentPublishOpus();
        others.setArguments(args);
        FragmentActivity theirs = host(others);
        View their = row(theirs.findViewById(R.id.refresh_opus_list), R.id.tv_opus_item_content, "辛的作品");
        assertEquals(View.GONE, their.findViewById(R.id.iv_opus_item_delete).getVisibility());
    }

    @Test
    public void collectedWorksListShowsWhatTheUserCollected() {
        Store.User a = backend.store.addUser("13900001641", "opus41", "收藏者壬");
        Store.User b = backend.store.addUser("13900001642", "opus42", "作者癸");
        work(b, "没收藏的");
        Store.Opus liked = work(b, "收藏的动作");
        // Putting the viewer's uid in collects is what makes this work appear in the collected
        // list.
        liked.collects.put(a.uid, 1);
        logInAs(a);
        FragmentActivity host = host(new FragmentCollectOpus());
        PullToRefreshListView lv = host.findViewById(R.id.refresh_opus_list);
        View r = row(lv, R.id.tv_opus_item_content, "收藏的动作");
        assertEquals("作者癸", shown(r, R.id.tv_opus_item_uname));
        // The collect count of 1 matches the single entry in collects.
        assertEquals("1", shown(r, R.id.tv_opus_item_collect));
        assertFalse(texts(lv).contains("没收藏的"));
    }
}
