/*
 * Exercises the message centre of ActivityTabPerson under Robolectric against backend.store. Each
 * test seeds users and targets, acts as one user by commenting or mentioning, then logs in as
 * another. It then checks the tip count, the list rows, that reading clears the counts, and which
 * activity a row starts. course seeds a released course keyed by "9" plus the owner's uid, and
 * comment posts through the course detail's pop-up and waits for it to close. The last test
 * follows start-up, where ActivitySplash starts LoadUserDataService, which the test runs by hand;
 * the service stores unread counts in the "user_info" preferences and starts
 * SgqCateSynSaveService, after which ActivityMain shows its red dot.
 */
package com.seltaro.yundongker.social;

import static com.seltaro.yundongker.social.UserHomeTest.logIn;
import static com.seltaro.yundongker.social.UserHomeTest.pump;
import static com.seltaro.yundongker.social.UserHomeTest.shows;
import static com.seltaro.yundongker.social.UserHomeTest.toast;
import static com.seltaro.yundongker.social.UserHomeTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityCourseDetailNew;
import com.seltaro.yundongker.activities.ActivityMain;
import com.seltaro.yundongker.activities.ActivityMsgListCircle;
import com.seltaro.yundongker.activities.ActivityMsgListComment;
import com.seltaro.yundongker.activities.ActivityMsgListReply;
import com.seltaro.yundongker.activities.ActivityMsgListTome;
import com.seltaro.yundongker.activities.ActivitySplash;
import com.seltaro.yundongker.activities.ActivityTabPerson;
import com.seltaro.yundongker.servicies.LoadUserDataService;
import com.seltaro.yundongker.sgq.activity.ActivitySgqDetail;
import com.seltaro.yundongker.sgq.services.SgqCateSynSaveService;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/**
 * Job 40: the message centre of the 我的 tab: its counts and promoted apps, and the lists the
 * stand-in makes from what other users did, each item opening its target.
 */
public class MessageCentreTest extends AppTest {

    /** A released course of the owner's in the stand-in. */
    private static Store.Course course(Store.User owner, String subject) {
        Store.Course c = new Store.Course();
        // The key repeats per owner: an owner with uid "12" gets hand_id "912", and a second
        // course for the same owner would replace the first in the map.
        c.hand_id = "9" + owner.uid;
        c.uid = owner.uid;
        c.subject = subject;
        // AccountApi.putCounts counts only released courses as the owner's.
        c.released = true;
        backend.store.courses.put(c.hand_id, c);
        return c;
    }

    /** Sends a comment from the course detail's comment pop-up. */
    private static void comment(ActivityCourseDetailNew detail, String text) {
        detail.findViewById(R.id.iv_course_detail_comment).performClick();
        // The comment icon opens a pop-up rather than an in-activity field, so its input and send
        // button are found in the latest pop-up's content view.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_ydk_detail_comment_input)).setText(text);
        pop.getContentView().findViewById(R.id.iv_ydk_detail_comment_send).performClick();
        // the screen has the answer once it closes the pop-up, and only then takes another comment
        pump("commented " + text, () -> !pop.isShowing());
    }

    @Test
    public void aCommentOnOnesCourseIsCountedListedAndOpensTheCourse() {
        Store.User a = user("13900000131", "庚");
        Store.User b = user("13900000132", "辛");
        Store.Course c = course(a, "拉伸五分钟");

        // 辛 comments on 庚's course
        logIn(b);
        ActivityCourseDetailNew detail = Robolectric.buildActivity(ActivityCourseDetailNew.class,
                new Intent().putExtra("COURSE_ID", c.hand_id)).setup().get();
        shows(detail, "拉伸五分钟");
        comment(detail, "动作很标准");
        // Waits until backend.store holds a notice addressed to a, so switching the login cannot
        // race the comment's request.
        pump("comment noticed", () -> backend.store.notices.stream().anyMatch(n -> a.uid.equals(n.touid)));

        logIn(a);
        ActivityTabPerson tab = Robolectric.buildActivity(ActivityTabPerson.class).setup().get();
        View tip = tab.findViewById(R.id.text_tip_commnet);
        pump("comment counted", () -> tip.getVisibility() == View.VISIBLE);
        // One unread comment notice for a gives "+1".
        assertEquals("+1", ((android.widget.TextView) tip).getText().toString());
        // the promoted app opens its link
        LinearLayout apps = tab.findViewById(R.id.ll_inner_person_msg_bottom);
        assertTrue(texts(apps).contains("运动计步"));
        // Clicking the first app entry must start an ACTION_VIEW intent, not an activity of the
        // app, with a URL built on backend.baseUrl().
        apps.getChildAt(0).performClick();
        Intent view = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(backend.baseUrl() + "/page?name=app_pedometer", view.getDataString());

        tab.findViewById(R.id.rl_fragment_person_msg_comment).performClick();
        // The tip hides on the click itself, before the list has loaded, and becomes INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, tip.getVisibility());
        ActivityMsgListComment comments = next(tab, ActivityMsgListComment.class);
        shows(comments, "动作很标准");
        ListView lv = ((PullToRefreshListView) comments.findViewById(R.id.list_activity_msg_list)).getRefreshableView();
        View row = lv.getChildAt(1);
        assertTrue(texts(row).containsAll(java.util.Arrays.asList("辛", "辛 评论了你的教程 拉伸五分钟")));
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_red_dot).getVisibility());
        // read now: the stand-in counts it no more, nor does the app
        assertTrue(backend.store.notices.stream().filter(n -> a.uid.equals(n.touid)).allMatch(n -> n.read));
        // The default of -1 makes a missing "msg_commnet" key fail instead of reading as zero.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getInt("msg_commnet", -1));
        lv.performItemClick(row, 1, 0);
        Intent course = shadowOf(comments).getNextStartedActivity();
        assertEquals(ActivityCourseDetailNew.class.getName(), course.getComponent().getClassName());
        // The row carries the notice's target back to the course detail in the same COURSE_ID
        // extra that was used to open it.
        assertEquals(c.hand_id, course.getStringExtra("COURSE_ID"));
    }

    @Test
    public void mentionsInACourseCommentAndACirclePostCommentAreListedUnderAtMe() {
        Store.User a = user("13900000137", "子丑");
        Store.User b = user("13900000138", "寅卯");
        Store.Course c = course(a, "核心训练");
        Store.CirclePost p = new Store.CirclePost();
        p.id = "6" + a.uid;
        p.uid = a.uid;
        p.cate_id = "3";
        p.subject = "晨跑打卡";
        backend.store.circlePosts.put(p.id, p);

        logIn(a);
        ActivityCourseDetailNew detail = Robolectric.buildActivity(ActivityCourseDetailNew.class,
                new Intent().putExtra("COURSE_ID", c.hand_id)).setup().get();
        shows(detail, "核心训练");
        for (String text : new String[] {"@无此人 看看", "@寅卯 一起练"}) {
            comment(detail, text);
            // comment already waits for the pop-up to close; this also waits for the text to reach
            // c.comments, so the two comments are stored in order.
            pump("commented " + text, () -> c.comments.stream().anyMatch(m -> m.text.equals(text)));
        }
        ActivitySgqDetail post = Robolectric.buildActivity(ActivitySgqDetail.class,
                new Intent().putExtra("item_id", p.id)).setup().get();
        shows(post, "晨跑打卡");
        ((EditText) post.findViewById(R.id.et_sgq_comment_input)).setText("@寅卯 明早见");
        post.findViewById(R.id.iv_sgq_comment_send).performClick();
        // p starts with no comments, so one comment means this send was stored.
        pump("post commented", () -> p.comments.size() == 1);
        // Of the three comments, "@无此人" names no stored user, so only two "tome" notices result:
        // one from the course comment and one from the circle post comment.
        assertEquals(2, backend.store.notices.stream().filter(n -> "tome".equals(n.kind)).count());

        logIn(b);
        ActivityTabPerson tab = Robolectric.buildActivity(ActivityTabPerson.class).setup().get();
        TextView tip = tab.findViewById(R.id.text_tip_at_me);
        pump("mentions counted", () -> tip.getVisibility() == View.VISIBLE);
        // The two unread mention notices for b.
        assertEquals("+2", tip.getText().toString());
        tab.findViewById(R.id.rl_fragment_person_msg_at).performClick();
        ActivityMsgListTome tome = next(tab, ActivityMsgListTome.class);
        shows(tome, "@寅卯 一起练");
        ListView lv = ((PullToRefreshListView) tome.findViewById(R.id.list_activity_msg_list)).getRefreshableView();
        // The newest mention comes first: the circle post comment, sent last, is row 1 and the
        // course comment is row 2, with row 0 being the header.
        assertTrue(texts(lv.getChildAt(1)).containsAll(Arrays.asList("子丑", "@寅卯 明早见")));
        assertTrue(texts(lv.getChildAt(2)).containsAll(Arrays.asList("子丑", "@寅卯 一起练")));
        // Each row opens its own target: the post through item_id on ActivitySgqDetail, the course
        // through COURSE_ID on ActivityCourseDetailNew.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertEquals(p.id, next(tome, ActivitySgqDetail.class).getIntent().getStringExtra("item_id"));
        lv.performItemClick(lv.getChildAt(2), 2, 0);
        assertEquals(c.hand_id, next(tome, ActivityCourseDetailNew.class).getIntent().getStringExtra("COURSE_ID"));
    }

    @Test
    public void anEmptyListShowsTheStandInsWordAndAGoneCirclePostDoesNotOpen() {
        Store.User a = user("13900000133", "壬");
        Store.User b = user("13900000134", "癸");
        // A circle notice for a whose visible flag is cleared; no circle post with id "77" is
        // seeded, and clicking the notice must then toast and open nothing.
        backend.store.notice(a.uid, b, "circle", 6, "77", "<color>癸</color> 评论了你的运动圈", "加油", "").visible = false;
        logIn(a);
        ActivityTabPerson tab = Robolectric.buildActivity(ActivityTabPerson.class).setup().get();
        tab.findViewById(R.id.rl_fragment_person_msg_reply).performClick();
        next(tab, ActivityMsgListReply.class);
        // a has no reply notices, so the reply list answers with a toast instead of rows.
        toast("暂无消息");

        tab.findViewById(R.id.rl_fragment_person_msg_circle).performClick();
        ActivityMsgListCircle circle = next(tab, ActivityMsgListCircle.class);
        shows(circle, "加油");
        ListView lv = ((PullToRefreshListView) circle.findViewById(R.id.list_activity_msg_list)).getRefreshableView();
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        toast("客官，您查看的运动圈可能已经被删除了。。。");
        assertNull(shadowOf(circle).getNextStartedActivity());
    }

    /** Job 46: LoadUserDataService at start: the counts stored and the red dot shown; the circles handed on. */
    @Test
    public void startLoadsTheCountsThatLightTheRedDot() {
        Store.User a = user("13900000135", "甲乙");
        Store.User b = user("13900000136", "丙丁");
        // One unread reply notice and, below, one letter from b to a, so the counts the service
        // must store are 1 and 1.
        backend.store.notice(a.uid, b, "reply", 4, "1", "", "", "");
        Store.Letter l = new Store.Letter();
        l.pmid = "7" + a.uid;
        l.fromuid = b.uid;
        l.touid = a.uid;
        l.message = "你好";
        backend.store.letters.add(l);
        logIn(a);

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Robolectric records services started by the splash but does not run them, so the test
        // creates LoadUserDataService itself from the recorded intent.
        Intent load = shadowOf(splash).getNextStartedService();
        assertEquals(LoadUserDataService.class.getName(), load.getComponent().getClassName());
        Robolectric.buildService(LoadUserDataService.class, load).create();
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0);
        pump("counts stored", () -> sp.getInt("msg_reply", 0) == 1 && sp.getInt("msg_letter", 0) == 1);
        // The -1 default again means the comment count must be written as 0, not left out.
        assertEquals(0, sp.getInt("msg_commnet", -1));
        pump("circles handed on", () -> {
            // peek leaves the intent queued, so getNextStartedService below reads the same
            // SgqCateSynSaveService intent.
            Intent next = shadowOf(splash).peekNextStartedService();
            return next != null && next.getComponent().getClassName().equals(SgqCateSynSaveService.class.getName());
        });
        assertEquals(2, shadowOf(splash).getNextStartedService().getIntExtra("cate_save_type", 0));

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // ActivityMain is built only after the counts are stored, and its red dot is polled until
        // visible.
        pump("red dot", () -> main.findViewById(R.id.view_msg_tip).getVisibility() == View.VISIBLE);
    }
}
