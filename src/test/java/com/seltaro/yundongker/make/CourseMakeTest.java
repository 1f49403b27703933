/*
 * Drives the course wizard end to end under Robolectric against the test backend's store, and
 * checks both what the app sends and what its screens show. Nothing launches on its own, so each
 * test takes the intent a screen started, builds that activity from it, and hands results back
 * with receiveResult. An upload is checked by pulling the queued service intent and running
 * CourseSynchronService through runService. Screens are read as lists of strings by seen, shown
 * and items, which walk view trees and skip hidden branches. Media answers the app's media queries
 * and scan calls, and DeviceBitmapFactory fills in a decoded file's MIME type.
 */
package com.seltaro.yundongker.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.seltaro.photoaibum.PhotoActivity;
import com.seltaro.photoaibum.PhotoAlbumActivity;
import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityCourseDetailNew;
import com.seltaro.yundongker.activities.ActivityCourseMakePrograma;
import com.seltaro.yundongker.activities.ActivityCourseMakeStep;
import com.seltaro.yundongker.activities.ActivityCourseMakeStepDes;
import com.seltaro.yundongker.activities.ActivityCourseMakeStepSort;
import com.seltaro.yundongker.activities.ActivityCourseMakeTags;
import com.seltaro.yundongker.activities.ActivityCourseMakeTitle;
import com.seltaro.yundongker.activities.ActivityLogin;
import com.seltaro.yundongker.activities.ActivityMain;
import com.seltaro.yundongker.activities.ActivityTabDiscover;
import com.seltaro.yundongker.activities.ActivityUserIndex;
import com.seltaro.yundongker.db.dao.CourseDao;
import com.seltaro.yundongker.db.domain.CourseStep;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.servicies.CourseSynchronService;
import com.seltaro.yundongker.widgets.RelativeLayoutKeyboardListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.Store;

/**
 * Jobs 22-24: making a course with the wizard from the publish pop-up, its upload by
 * CourseSynchronService, leaving the wizard (draft or discard), and the course lists of one's home.
 * <p>
 * Under Robolectric a started service does not run: a test takes the intent the app started
 * (shadowOf(activity).getNextStartedService()) and runs CourseSynchronService with it
 * (Robolectric.buildService(...).create().startCommand()). The phone's media store is a provider
 * of the test's: the album lists the picture file a test put there, and the camera's file is
 * scanned into it.
 */
@Config(shadows = CourseMakeTest.DeviceBitmapFactory.class)
public class CourseMakeTest extends AppTest {

    /**
     * The Robolectric application, used throughout for strings, shared preferences and CourseDao.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that come due, so posted UI work
     * and answers handed to the main thread get processed; tests call it inside waitFor polls for
     * that reason.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The visible texts of the whole activity window, starting from its decor view.
     */
    static List<String> shown(Activity a) {
        return seen(a.getWindow().getDecorView());
    }

    /** The texts a view tree shows, leaving out what a hidden parent hides. */
    static List<String> seen(View view) {
        List<String> out = new ArrayList<>();
        // An INVISIBLE or GONE view gives an empty list, and returning here also cuts off all its
        // children, even visible ones.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // A group adds nothing of its own, only its children's texts, depth first in child order,
        // so the list follows the layout's child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(seen(((ViewGroup) view).getChildAt(i)));
            }
            return out;
        }
        // Only leaf views are handed to texts.
        return texts(view);
    }

    /** Logs in on the login screen the app opened, as the seeded user. */
    static void logIn(ActivityLogin login, Store.User u) {
        ((EditText) login.findViewById(R.id.edit_activity_login_phonenum)).setText(u.mobile);
        ((EditText) login.findViewById(R.id.edit_activity_login_password)).setText(u.password);
        login.findViewById(R.id.btn_activity_login_login).performClick();
        // Login finishes asynchronously; the uid saved under user_info shows that the server
        // answered and the session was kept, and the empty default keeps the check false until
        // then.
        waitFor("logged in", () -> u.uid.equals(app().getSharedPreferences("user_info", 0).getString("uid", "")));
        next(login, ActivityMain.class);
    }

    static PopupWindow latestPopUp() {
        // Pop-ups sit outside every activity's view tree, so they are reached through the
        // application shadow, and each call sees only the most recently shown one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Runs the service the activity started, as the system would. */
    static CourseSynchronService runService(Activity from) {
        // Started services stay queued on the activity's shadow; the loop consumes queued intents
        // until it meets the course action, so each call takes that one and drops any queued
        // before it.
        Intent intent;
        do { // (other services started before, e.g. at login)
            intent = shadowOf(from).getNextStartedService();
        } while (!"com.seltaro.yundongker.coursemake.datahandle".equals(intent.getAction()));
        // The service is built with that exact intent so its action and extras reach
        // onStartCommand.
        ServiceController<CourseSynchronService> sc = Robolectric.buildService(CourseSynchronService.class, intent);
        // startCommand(0, 1) passes no flags and start id 1; the instance is returned so a test
        // can read its shadow's foreground notification and whether it stopped itself.
        return sc.create().startCommand(0, 1).get();
    }

    /** Titles a new course on the title screen and goes on to the step screen. */
    static ActivityCourseMakeStep titleNewCourse(ActivityCourseMakeTitle title, String subject) {
        ((EditText) title.findViewById(R.id.et_strategy_content_editor)).setText(subject);
        // The top-right icon submits the title; creating the course is a server round trip, so the
        // test waits until the title screen has queued its next activity.
        title.findViewById(R.id.img_layout_common_top_right).performClick();
        // peek leaves the intent queued, so the following call still finds it.
        waitFor("course created", () -> shadowOf(title).peekNextStartedActivity() != null);
        ActivityCourseMakeStep step = next(title, ActivityCourseMakeStep.class);
        // The step screen fills in after setup; it is ready once its visible texts include the
        // subject.
        waitFor("steps loaded", () -> {
            idle(50);
            return shown(step).contains(subject);
        });
        return step;
    }

    static Store.Course course(String subject) {
        // Matches by exact subject and returns the first hit in the map's iteration order, or null
        // if none matches.
        return backend.store.courses.values().stream().filter(c -> subject.equals(c.subject)).findFirst().orElse(null);
    }

    // ---- job 22 ----

    @Test
    public void aCourseMadeWithAPictureAndATextStepIsPublishedAndShowsInItsDetail() throws Exception {
        // The user exists only in the backend's store; the app learns of it through the login
        // below.
        Store.User u = backend.store.addUser("13700000022", "make22", "阿练");
        // The discover tab starts logged out, so the first publish tap is answered with the login
        // screen instead of the wizard.
        ActivityTabDiscover tab = Robolectric.buildActivity(ActivityTabDiscover.class).setup().get();
        // 教程 in the publish pop-up asks for a login first
        tab.findViewById(R.id.img_layout_common_top_left).performClick();
        PopupWindow publish = latestPopUp();
        publish.getContentView().findViewById(R.id.ll_pop_publish_course).performClick();
        logIn(next(tab, ActivityLogin.class), u);
        tab.findViewById(R.id.img_layout_common_top_left).performClick();
        publish.getContentView().findViewById(R.id.ll_pop_publish_course).performClick();
        ActivityCourseMakeTitle title = next(tab, ActivityCourseMakeTitle.class);

        // title: at least 3 characters, else nothing is sent
        long creates = backend.store.calls.stream().filter(x -> x.startsWith("coursemake_create")).count();
        ((EditText) title.findViewById(R.id.et_strategy_content_editor)).setText("深蹲");
        // Two characters are under the minimum, so submitting shows the length toast.
        title.findViewById(R.id.img_layout_common_top_right).performClick();
        assertEquals(app().getString(R.string.course_make_error_title_length), ShadowToast.getTextOfLatestToast());
        // a background colour from the palette (the resources stored at start)
        waitFor("course resources", () -> !CourseDao.getInstance(app()).isCourseResourseNull());
        title.findViewById(R.id.cb_content_bgcolor).performClick();
        GridView palette = title.findViewById(R.id.gv_bg_selector);
        // With a null view, position 1 and id 1 are picked; this choice is the bg_color and
        // bg_type 2 asserted after publishing.
        palette.performItemClick(null, 1, 1);
        assertEquals(creates, backend.store.calls.stream().filter(x -> x.startsWith("coursemake_create")).count());
        // A valid title now creates the course on the server, unreleased and owned by the
        // logged-in user.
        ActivityCourseMakeStep step = titleNewCourse(title, "深蹲入门");
        Store.Course c = course("深蹲入门");
        assertEquals(u.uid, c.uid);
        assertFalse(c.released);

        // a picture step from the album, a text step, then the text moved before the picture
        pickFromAlbum(step);
        writeTextStep(step, "膝盖不要超过脚尖");
        step.findViewById(R.id.ibt_bg).performClick(); // the text steps' colour
        ((GridView) latestPopUp().getContentView().findViewById(R.id.gv_bg_selector)).performItemClick(null, 2, 2);
        // Sorting runs in its own activity; its intent is kept so the sort result can be handed
        // back to the step screen.
        step.findViewById(R.id.bt_sort).performClick();
        Intent sortIntent = shadowOf(step).getNextStartedActivity();
        ActivityCourseMakeStepSort sort = Robolectric.buildActivity(ActivityCourseMakeStepSort.class, sortIntent).setup().get();
        GridView cells = sort.findViewById(R.id.dgv_steps);
        // Cells appear once the sort screen's adapter is filled; both must be laid out before the
        // drag reads their positions.
        waitFor("steps to sort", () -> {
            idle(50);
            return cells.getChildCount() == 2;
        });
        // Dragging cell 0 onto cell 1 swaps them, which puts the text step first.
        drag(cells, cells.getChildAt(0), cells.getChildAt(1));
        assertEquals("膝盖不要超过脚尖", texts(cells.getChildAt(0)).get(0));
        sort.findViewById(R.id.bt_bottom_ok).performClick(); // ends the drag mode
        sort.findViewById(R.id.bt_bottom_ok).performClick();
        // Saving the order finishes the sort screen; its result code is then delivered by hand,
        // since Robolectric does not route it.
        waitFor("order saved", sort::isFinishing);
        shadowOf(step).receiveResult(sortIntent, shadowOf(sort).getResultCode(), null);

        // category, then a tag chosen and one typed
        step.findViewById(R.id.bt_next).performClick();
        ActivityCourseMakePrograma programa = next(step, ActivityCourseMakePrograma.class);
        ListView programas = programa.findViewById(R.id.lv_programa);
        // Choosing row 0 leads to the cate_id "1" asserted below.
        programas.performItemClick(programas.getChildAt(0), 0, 0);
        programa.findViewById(R.id.bt_next).performClick();
        ActivityCourseMakeTags tags = next(programa, ActivityCourseMakeTags.class);
        // The tag grid's child 0 is the EditText for a typed tag and the preset tags follow, so
        // texts lists only the presets.
        idle(10);
        GridView tagCells = tags.findViewById(R.id.gv_tags);
        assertEquals(List.of("增肌", "减脂"), texts(tagCells));
        // Child 1 is the first preset tag.
        tagCells.getChildAt(1).performClick();
        ((EditText) tagCells.getChildAt(0)).setText("居家");
        RelativeLayoutKeyboardListener kb = tags.findViewById(R.id.rl_keyboardlistener);
        // The full size is kept so the layout can be put back after the typed tag is added.
        int w = kb.getWidth(), h = kb.getHeight();
        kb.layout(0, 0, w, h / 2); // the soft keyboard is up: 完成 adds the typed tag
        tags.findViewById(R.id.bt_next).performClick();
        // With the height restored the keyboard counts as closed, so the same button now finishes
        // the wizard.
        kb.layout(0, 0, w, h);
        // The crowd sent is the typed tag, then the chosen one, joined by a space.
        tags.findViewById(R.id.bt_next).performClick();

        // 完成: the upload service runs; the user's home shows the course as uploading until it is done
        ActivityUserIndex home = next(tags, ActivityUserIndex.class);
        ViewPager pager = home.findViewById(R.id.pager_activity_user_index);
        // Page 1 of the user home lists published courses; the new course shows there as uploading
        // before the service has run.
        pager.setCurrentItem(1);
        GridView published = grid(pager, 1);
        waitFor("local course listed", () -> {
            idle(50);
            return seen(published).equals(List.of("深蹲入门", app().getString(R.string.uploading)));
        });
        // The service runs only after the local listing has been seen, so the uploading state can
        // be observed first.
        CourseSynchronService service = runService(tags);
        assertEquals("正在上传教程", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // released turns true once the service's upload reaches the store.
        waitFor("published", () -> c.released);
        waitFor("home refreshed", () -> {
            idle(50);
            return seen(published).equals(List.of("深蹲入门"));
        });
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A successful upload deletes the course from the phone's database.
        assertNull("the local copy is dropped", CourseDao.getInstance(app()).findCourse(c.hand_id));
        assertEquals("1", c.cate_id);
        assertEquals("居家 增肌", c.crowd);
        assertEquals(2, c.bg_type);
        assertEquals("3aa655", c.bg_color);
        assertEquals("4a90d9", c.step_color);
        assertEquals(2, c.steps.size());
        assertEquals("膝盖不要超过脚尖", c.steps.get(0).des);
        // The text step has no picture; the picture step's file went to the backend's files and
        // keeps the source image's 400x300 size.
        assertEquals("", c.steps.get(0).pic);
        assertTrue(c.steps.get(1).pic.startsWith(backend.baseUrl() + "/files/"));
        assertEquals("400x300", c.steps.get(1).w + "x" + c.steps.get(1).h);
        // The store also records an event of typeid 2 naming this course.
        assertTrue(backend.store.events.stream().anyMatch(e -> e.typeid == 2 && c.hand_id.equals(e.itemid)));

        // its detail shows both steps
        published.performItemClick(published.getChildAt(0), 0, 0);
        published.getChildAt(0).findViewById(R.id.text_pop_display_course_look).performClick();
        ActivityCourseDetailNew detail = next(home, ActivityCourseDetailNew.class);
        waitFor("detail", () -> {
            idle(50);
            return shown(detail).contains("膝盖不要超过脚尖");
        });
        // Only the picture step shows a step image view.
        assertEquals(1, visible(detail.getWindow().getDecorView(), R.id.iv_detail_step).size());
    }

    // ---- job 23 ----

    @Test
    public void leavingTheWizardKeepsADraftOrDiscardsTheCourse() throws Exception {
        Store.User u = backend.store.addUser("13700000023", "make23", "小草");
        // Here the login screen is built directly, so no publish pop-up is involved.
        logIn(Robolectric.buildActivity(ActivityLogin.class).setup().get(), u);

        // a title on a picture from the camera (cropped square)
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        ActivityCourseMakeTitle title = Robolectric.buildActivity(ActivityCourseMakeTitle.class).setup().get();
        title.findViewById(R.id.bt_content_bgpic).performClick();
        latestPopUp().getContentView().findViewById(R.id.bt_coursemake_steptype_takephoto).performClick();
        Intent camera = shadowOf(title).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app takes the picture into the file the app named (the media scanner's row)
        File photo = new File(media.rows.get(media.rows.size() - 1).getAsString(MediaStore.Images.Media.DATA));
        ImageIO.write(new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // A successful capture makes the title screen ask for a crop; the crop then returns OK
        // with no data.
        shadowOf(title).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(title).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(title).receiveResult(crop, Activity.RESULT_OK, null);

        // 保存: the service saves it unreleased on the stand-in; the user's home lists it as a draft
        ActivityCourseMakeStep step = titleNewCourse(title, "开合跳草稿");
        writeTextStep(step, "先热身五分钟");
        // Back on the step screen asks whether to keep the course as a draft.
        step.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(List.of(app().getString(R.string.course_make_exit_draft), "不保存", "保存"), seen(exit.getWindow().getDecorView()));
        exit.findViewById(R.id.tv_warning_cancle).performClick(); // 保存 (the ids are the other way round)
        // After the choice the step screen finishes, opens the user's home and queues the service
        // with the save.
        idle(10);
        assertTrue(step.isFinishing());
        ActivityUserIndex home = next(step, ActivityUserIndex.class);
        CourseSynchronService service = runService(step);
        Store.Course draft = course("开合跳草稿");
        // The draft is complete once its one step reaches the store; it stays unreleased.
        waitFor("draft saved", () -> draft.steps.size() == 1);
        assertEquals("正在保存教程", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertFalse(draft.released);
        assertEquals("先热身五分钟", draft.steps.get(0).des);
        // bg_type 1 marks the picture background, which was uploaded to the backend's files.
        assertEquals(1, draft.bg_type);
        assertTrue(draft.bg_image.startsWith(backend.baseUrl() + "/files/"));
        waitFor("local copy dropped", () -> CourseDao.getInstance(app()).findCourse(draft.hand_id) == null);
        ViewPager pager = home.findViewById(R.id.pager_activity_user_index);
        // Page 4 of the user home lists drafts.
        pager.setCurrentItem(4);
        GridView drafts = grid(pager, 4);
        waitFor("draft listed", () -> {
            idle(50);
            return seen(drafts).contains("开合跳草稿");
        });

        // 不保存: gone from the phone at once and, by the service, from the stand-in
        step = titleNewCourse(Robolectric.buildActivity(ActivityCourseMakeTitle.class).setup().get(), "不要了的教程");
        Store.Course discarded = course("不要了的教程");
        step.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_warning_ok).performClick(); // 不保存
        idle(10);
        assertTrue(step.isFinishing());
        // The local row is deleted at once, before the service runs.
        assertNull(CourseDao.getInstance(app()).findCourse(discarded.hand_id));
        // The service then removes the course from the backend's store.
        runService(step);
        waitFor("deleted on the stand-in", () -> !backend.store.courses.containsKey(discarded.hand_id));
    }

    // ---- job 24 ----

    static Store.Course seed(Store.User u, String subject, boolean released, Store.Step... steps) {
        Store.Course c = new Store.Course();
        // The id is 1,000,000 plus the number of stored courses, e.g. with two courses already
        // stored the next one gets 1000002.
        c.hand_id = String.valueOf(1_000_000 + backend.store.courses.size());
        c.uid = u.uid;
        c.subject = subject;
        // Every seeded course has a colour background, category 1 and one crowd tag; only owner,
        // subject, release flag and steps differ.
        c.bg_type = 2;
        c.bg_color = "4a90d9";
        c.cate_id = "1";
        c.crowd = "增肌";
        c.step_color = "ffffff";
        c.released = released;
        c.steps.addAll(List.of(steps));
        backend.store.courses.put(c.hand_id, c);
        return c;
    }

    static Store.Step step(String des, String pic) {
        // Builds a store step from its text and picture URL.
        Store.Step st = new Store.Step();
        st.des = des;
        st.pic = pic;
        return st;
    }

    @Test
    public void draftsPublishedAndCollectedCoursesOnTheUsersHome() {
        Store.User u = backend.store.addUser("13700000024", "make24", "阿管");
        Store.User other = backend.store.addUser("13700000124", "other24", "别人");
        logIn(Robolectric.buildActivity(ActivityLogin.class).setup().get(), u);
        // The draft's second step points at the store's advert URL, so editing it must bring a
        // remote picture back into the wizard.
        Store.Course draft = seed(u, "草稿：俯卧撑", false, step("手臂伸直", ""), step("", backend.store.advertUrl));
        seed(u, "已发布：平板支撑", true, step("收紧核心", ""));
        Store.Course collected = seed(other, "收藏：跳绳", true, step("双脚跳", ""));
        // Adding u's uid to collects puts the other user's course on u's collected page.
        collected.collects.add(u.uid);
        // Another user's draft, which must not appear on u's pages.
        seed(other, "别人的草稿", false);
        // a course whose upload failed: kept on the phone, not synchronised
        Store.Course failed = seed(u, "没传上的弓步", false);
        // The failed course is in the store with no steps, and only this local copy in CourseDao
        // has its one text step; the drafts page shows both.
        com.seltaro.yundongker.db.domain.Course local = new com.seltaro.yundongker.db.domain.Course();
        local.setCourseID(failed.hand_id);
        local.setCourseUserID(u.uid);
        local.setCourseTitle("没传上的弓步");
        local.setCourseTitleBgtype(2);
        local.setCourseStepNumber(1);
        CourseStep text = new CourseStep();
        text.setCourseID(failed.hand_id);
        text.setCourseUserID(u.uid);
        text.setStepDes("前腿弯曲");
        CourseDao.getInstance(app()).addCourse(local, List.of(text));

        // USER_INDEX_UID picks whose home is shown.
        Intent intent = new Intent(app(), ActivityUserIndex.class).putExtra("USER_INDEX_UID", u.uid);
        ActivityUserIndex home = Robolectric.buildActivity(ActivityUserIndex.class, intent).setup().get();
        ViewPager pager = home.findViewById(R.id.pager_activity_user_index);
        pager.setCurrentItem(1);
        GridView mine = grid(pager, 1);
        waitFor("published", () -> {
            idle(50);
            return items(mine).equals(List.of(List.of("已发布：平板支撑")));
        });
        pager.setCurrentItem(3);
        GridView collects = grid(pager, 3);
        waitFor("collected", () -> {
            idle(50);
            return items(collects).equals(List.of(List.of("收藏：跳绳")));
        });
        pager.setCurrentItem(4);
        GridView drafts = grid(pager, 4);
        waitFor("drafts", () -> {
            idle(50);
            // The local copy comes first with its reupload link, then u's store drafts, the
            // later-seeded one before the earlier.
            return items(drafts).equals(List.of(List.of("没传上的弓步", app().getString(R.string.click_to_reupload)),
                    List.of("没传上的弓步"), List.of("草稿：俯卧撑")));
        });

        // retry the failed upload
        cell(drafts, 0).findViewById(R.id.ll_course_error).performClick();
        assertEquals(List.of("没传上的弓步", app().getString(R.string.uploading)), seen(cell(drafts, 0)));
        runService(home);
        waitFor("retried", () -> failed.steps.size() == 1);
        assertEquals("前腿弯曲", failed.steps.get(0).des);
        waitFor("local copy dropped", () -> CourseDao.getInstance(app()).findCourse(failed.hand_id) == null);
        waitFor("drafts list refreshed", () -> {
            idle(50);
            // After the upload the local copy is gone, leaving the two store drafts.
            return items(drafts).equals(List.of(List.of("没传上的弓步"), List.of("草稿：俯卧撑")));
        });

        // edit a draft: the wizard reloads it from the stand-in, and saving keeps its steps
        drafts.performItemClick(cell(drafts, 1), 1, 1);
        // Edit opens the title screen, which fetches the draft from the server.
        cell(drafts, 1).findViewById(R.id.text_pop_display_course_edit).performClick();
        ActivityCourseMakeTitle title = next(home, ActivityCourseMakeTitle.class);
        EditText subject = title.findViewById(R.id.et_strategy_content_editor);
        waitFor("draft loaded", () -> {
            idle(50);
            return subject.getText().toString().equals("草稿：俯卧撑");
        });
        // Renaming keeps the course's id, so the same store course is updated instead of a new one
        // being made.
        ActivityCourseMakeStep step = titleNewCourse(title, "草稿：标准俯卧撑");
        assertTrue(shown(step).containsAll(List.of("1", "手臂伸直", "2")));
        List<CourseStep> reloaded = CourseDao.getInstance(app()).findCourseSteps(draft.hand_id);
        // Reloaded steps keep their kinds: the text step has type 0 and the picture step keeps the
        // remote URL as its path.
        assertEquals(0, reloaded.get(0).getStepType());
        assertEquals(backend.store.advertUrl, reloaded.get(1).getStepPicPath());
        step.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Leaving an edit shows a different first line from a new course's exit dialog.
        assertEquals(app().getString(R.string.course_make_exit_edit), seen(exit.getWindow().getDecorView()).get(0));
        exit.findViewById(R.id.tv_warning_cancle).performClick();
        runService(step);
        waitFor("draft saved", () -> draft.subject.equals("草稿：标准俯卧撑"));
        assertFalse(draft.released);
        // Both steps survive, and the picture keeps its URL.
        assertEquals(2, draft.steps.size());
        assertEquals(backend.store.advertUrl, draft.steps.get(1).pic);
        waitFor("drafts list shows the new title", () -> {
            idle(50);
            return items(drafts).equals(List.of(List.of("没传上的弓步"), List.of("草稿：标准俯卧撑")));
        });

        // delete a draft
        drafts.performItemClick(cell(drafts, 1), 1, 1);
        // Deleting asks for confirmation; confirming removes the course from the store and the
        // list drops to one item.
        cell(drafts, 1).findViewById(R.id.text_pop_display_course_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_confirm).performClick();
        waitFor("deleted", () -> {
            idle(50);
            return items(drafts).size() == 1;
        });
        assertFalse(backend.store.courses.containsKey(draft.hand_id));

        // edit a published course: the wizard loads its detail
        pager.setCurrentItem(1);
        waitFor("published list", () -> {
            idle(50);
            return !items(mine).isEmpty();
        });
        mine.performItemClick(cell(mine, 0), 0, 0);
        cell(mine, 0).findViewById(R.id.text_pop_display_course_edit).performClick();
        ActivityCourseMakeTitle edit = next(home, ActivityCourseMakeTitle.class);
        EditText editSubject = edit.findViewById(R.id.et_strategy_content_editor);
        waitFor("published course loaded", () -> {
            idle(50);
            return editSubject.getText().toString().equals("已发布：平板支撑");
        });

        // a delete that the server refuses (the session's cookie is gone) keeps the draft's row
        pager.setCurrentItem(4);
        // Clearing the HTTP cookie store drops the session, so the next delete reaches the server
        // but is refused.
        AsyncHttpUtil.getCookieStore().clear();
        // Counting delete calls beforehand lets the wait below see that the request arrived.
        long deletes = backend.store.calls.stream().filter(c -> c.startsWith("delete_course ")).count();
        drafts.performItemClick(cell(drafts, 0), 0, 0);
        cell(drafts, 0).findViewById(R.id.text_pop_display_course_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_confirm).performClick();
        waitFor("refused", () -> backend.store.calls.stream().filter(c -> c.startsWith("delete_course ")).count() > deletes);
        // A refusal changes nothing to wait for, so the test idles for 500 ms of wall time to let
        // the answer be handled.
        long refused = System.currentTimeMillis();
        waitFor("its answer handled", () -> {
            idle(50);
            return System.currentTimeMillis() - refused > 500;
        });
        assertEquals(List.of(List.of("没传上的弓步")), items(drafts));
        assertTrue(backend.store.courses.containsKey(failed.hand_id));
    }

    /** The course grid of the user home's page. */
    static GridView grid(ViewPager pager, int page) {
        // Idling first lets the pager finish adding the page that was just selected.
        idle(10);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(R.id.refresh_fragment_publish_course);
            android.support.v4.app.Fragment f = pageAt(pager, page);
            // Pages share the refresh view's id, so a child counts only when it is the view of the
            // fragment at the asked position.
            if (v != null && f != null && f.getView() == pager.getChildAt(i)) {
                return ((PullToRefreshGridView) v).getRefreshableView();
            }
        }
        // No match means that page's view is not among the pager's children.
        throw new AssertionError("no page " + page);
    }

    /** What each item of a grid shows (as its adapter draws it, on screen or scrolled off). */
    static List<List<String>> items(GridView grid) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convert view builds a fresh cell for each position, so items
            // scrolled off screen are read too.
            out.add(seen(grid.getAdapter().getView(i, null, grid)));
        }
        return out;
    }

    /** The cell of the grid's item, scrolled into view. */
    static View cell(GridView grid, int position) {
        // setSelection scrolls the item into view; the child index is then the position less the
        // first visible position, e.g. position 1 with first visible 0 is child 1.
        grid.setSelection(position);
        idle(10);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** The shown views of that id in a view tree. */
    static List<View> visible(View view, int id) {
        List<View> out = new ArrayList<>();
        // Unlike seen, a group's own id is checked too, and a hidden view skips its whole subtree.
        if (view.getVisibility() == View.VISIBLE) {
            if (view.getId() == id) {
                out.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(visible(((ViewGroup) view).getChildAt(i), id));
                }
            }
        }
        return out;
    }

    // ---- helpers of the step screen ----

    /** Adds a photo step: the album lists the media store's picture, PhotoActivity picks it. */
    static void pickFromAlbum(ActivityCourseMakeStep step) throws Exception {
        // The picture sits under Robolectric's external storage, so the album can open it by path.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File pic = new File(dir, "squat.png");
        // Its 400x300 size is what the published step's w and h must keep.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", pic);
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        ContentValues row = new ContentValues();
        // _ID, DATA and the bucket name are the columns the album reads; this one row makes it
        // list Camera with one picture.
        row.put(MediaStore.Images.Media._ID, "1");
        row.put(MediaStore.Images.Media.DATA, pic.getAbsolutePath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        ListView steps = step.findViewById(R.id.lv_steps);
        // The count before is kept because the new step arrives after background work.
        int before = steps.getCount();
        step.findViewById(R.id.bt_step_add).performClick();
        latestPopUp().getContentView().findViewById(R.id.bt_coursemake_steptype_gallery).performClick();
        Intent albumIntent = shadowOf(step).getNextStartedActivity();
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent).setup().get();
        AbsListView albums = album.findViewById(com.seltaro.photoaibum.R.id.album_gridview);
        assertEquals(List.of("Camera(1)"), texts(albums));
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Intent photosIntent = shadowOf(album).getNextStartedActivity();
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, photosIntent).setup().get();
        idle(10);
        GridView grid = photos.findViewById(com.seltaro.photoaibum.R.id.photo_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        photos.findViewById(com.seltaro.photoaibum.R.id.btn_sure).performClick();
        // Results go back in order: PhotoActivity to the album, which then finishes, and the album
        // to the step screen.
        shadowOf(album).receiveResult(photosIntent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertTrue(album.isFinishing());
        shadowOf(step).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        waitFor("picture step", () -> {
            idle(50);
            return steps.getCount() == before + 1;
        });
    }

    static void writeTextStep(ActivityCourseMakeStep step, String text) {
        step.findViewById(R.id.bt_step_add).performClick();
        latestPopUp().getContentView().findViewById(R.id.bt_coursemake_steptype_text).performClick();
        Intent desIntent = shadowOf(step).getNextStartedActivity();
        ActivityCourseMakeStepDes des = Robolectric.buildActivity(ActivityCourseMakeStepDes.class, desIntent).setup().get();
        ((EditText) des.findViewById(R.id.et_strategy_content_editor)).setText(text);
        // The top-right icon saves the text and sets the result handed back to the step screen
        // below.
        des.findViewById(R.id.img_layout_common_top_right).performClick();
        shadowOf(step).receiveResult(desIntent, shadowOf(des).getResultCode(), shadowOf(des).getResultIntent());
        idle(10);
    }

    /** A long press on one cell, then the finger moves onto the other and lets go. */
    static void drag(GridView grid, View from, View to) {
        // All events share the down time t; the 1000 ms idle between down and the first move is
        // what turns the press into a long press.
        long t = SystemClock.uptimeMillis();
        // Points are cell centres in the grid's own frame, from each cell's left and top plus half
        // its size.
        float x0 = from.getLeft() + from.getWidth() / 2f, y0 = from.getTop() + from.getHeight() / 2f;
        float x1 = to.getLeft() + to.getWidth() / 2f, y1 = to.getTop() + to.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        idle(1000);
        // A move to the midpoint comes before the move onto the target cell, so the grid sees the
        // finger travel between them.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, x1, y1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(10);
    }

    /** The phone's media store: the images a test put there, answered by column name. */
    public static class Media extends ContentProvider {
        /**
         * Rows kept in insert order; _ID is stored as a string.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns; a column a row lacks comes back null,
            // and any path other than image media gives an empty cursor.
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getPath().contains("/images/media")) {
                for (ContentValues v : rows) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = v.get(projection[i]);
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        /** The media scanner (a file Uri handed to the camera is scanned into a content Uri). */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            ContentValues v = new ContentValues();
            // The new _ID is the row count plus one, e.g. 1 for the first row; arg is the file's
            // path.
            v.put(MediaStore.Images.Media._ID, String.valueOf(rows.size() + 1));
            v.put(MediaStore.Images.Media.DATA, arg);
            android.os.Bundle out = new android.os.Bundle();
            // The inserted row's content Uri comes back under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The table Uri with the row's _ID appended, e.g. the images media Uri followed by 1.
            return Uri.withAppendedPath(uri, values.getAsString(MediaStore.Images.Media._ID));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes, updates and type lookups change nothing here.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * BitmapFactory as on a device: Robolectric's legacy graphics leave outMimeType unset for a
     * decoded file, and the app uploads a step picture only when it reads image/jpeg there.
     */
    @Implements(BitmapFactory.class)
    public static class DeviceBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
            // The shadow decodes first; when that found a size, the file's first bytes are read to
            // guess its type.
            Bitmap b = ShadowBitmapFactory.decodeFile(pathName, options);
            // outWidth > 0 means a size was read; otherwise outMimeType is left as the shadow set
            // it.
            if (options != null && options.outWidth > 0) {
                try (InputStream in = new BufferedInputStream(new FileInputStream(pathName))) {
                    options.outMimeType = URLConnection.guessContentTypeFromStream(in);
                } catch (Exception e) {
                    // A failed read leaves no type.
                    options.outMimeType = null;
                }
            }
            return b;
        }
    }
}
