/*
 * Drives the course detail screen under Robolectric against the backend's seeded store. Helpers
 * add comments, open a detail by its COURSE_ID extra and find its list. The tests tap views, wait
 * with await until the drawn rows or the store change, and then check both the rows and the
 * store's courses, comments, follows and notices. Comment text goes into the most recently shown
 * popup window, so commentBox and send only work after a tap has opened the comment popup.
 */
package com.seltaro.yundongker.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityCourseByTag;
import com.seltaro.yundongker.activities.ActivityCourseDetailCommentList;
import com.seltaro.yundongker.activities.ActivityCourseAllSteps;
import com.seltaro.yundongker.activities.ActivityCourseDetailNew;
import com.seltaro.yundongker.activities.ActivityLogin;
import com.seltaro.yundongker.activities.ActivityTabDiscover;
import com.seltaro.yundongker.fragments.FragmentTabHome;
import com.seltaro.yundongker.sns.SnsShareActivity;
import com.seltaro.yundongker.sns.SnsShareInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Store;

/** 课程详情: the detail and its steps (job 19), its actions (job 20), comments (job 21). */
public class CourseDetailTest extends BrowseTest {

    /**
     * Appends the comment to the course in the store, so any detail opened afterwards shows it.
     * The id mixes the course's comment count with the number of courses: the second comment while
     * three courses exist gets 95000 + 1 + 300 = 95301.
     */
    static Store.Comment comment(Store.Course c, Store.User by, String text) {
        Store.Comment cm = new Store.Comment();
        cm.id = String.valueOf(95000 + c.comments.size() + 100 * backend.store.courses.size());
        cm.uid = by.uid;
        cm.text = text;
        c.comments.add(cm);
        return cm;
    }

    static ActivityCourseDetailNew open(Store.Course c) {
        // The setup step runs the activity's create, start and resume before the method waits for
        // the list.
        ActivityCourseDetailNew d = Robolectric.buildActivity(ActivityCourseDetailNew.class,
                new Intent().putExtra("COURSE_ID", c.hand_id)).setup().get();
        ListView lv = d.findViewById(R.id.lv_course_detail);
        // Waits, with the looper clock following real time, until the adapter has at least one
        // row, so callers can read rows right away.
        await("detail", () -> lv.getAdapter().getCount() > 0);
        return d;
    }

    static ListView list(ActivityCourseDetailNew d) {
        return d.findViewById(R.id.lv_course_detail);
    }

    /**
     * Reads which drawable resource the ImageView was built from; the laud, collect and follow
     * icons show their state this way.
     */
    static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailShowsTheCourseFromItsCardAndItsActionsStay() {
        // The course has two text steps, then a picture step and one comment, so the detail list
        // reads: title, three steps, tags, author, a header and the comment, which is eight rows.
        Store.User owner = user("教程主人"), viewer = user("来看的人");
        Store.Course c = course(owner, "1", "俯卧撑入门", "俯卧撑 入门", "双手与肩同宽", "身体保持一条直线");
        Store.Step pic = new Store.Step();
        pic.pic = backend.baseUrl() + "/files/step.png";
        pic.w = "600";
        pic.h = "400";
        c.steps.add(pic);
        comment(c, viewer, "第一条评论");

        // from the home page's course card
        ActivityTabDiscover discover = Robolectric.buildActivity(ActivityTabDiscover.class).setup().get();
        ListView homeCourses = fragment(discover, FragmentTabHome.class, 0).getView().findViewById(R.id.lv_home_course);
        await("home", () -> homeCourses.getAdapter().getCount() > 0);
        homeCourses.performItemClick(null, 0, 0);
        ActivityCourseDetailNew d = next(discover, ActivityCourseDetailNew.class);
        await("detail", () -> list(d).getAdapter().getCount() > 0);
        List<String> rows = rows(list(d));
        assertEquals("俯卧撑入门", rows.get(0));
        assertEquals("双手与肩同宽", rows.get(1));
        assertEquals("身体保持一条直线", rows.get(2));
        // Row 3 is the picture step, and rows() only joins texts, so its image view is checked on
        // the view the adapter draws.
        assertEquals(View.VISIBLE, list(d).getAdapter().getView(3, null, list(d)).findViewById(R.id.iv_detail_step).getVisibility());
        // The tags come from the course's space-separated crowd field, so "俯卧撑 入门" shows as two
        // texts joined by |.
        assertEquals("俯卧撑|入门", rows.get(4));
        assertTrue(rows.get(5), rows.get(5).startsWith("教程主人|1"));
        assertEquals("最新评论", rows.get(6));
        assertTrue(rows.get(7), rows.get(7).startsWith("来看的人|"));
        assertTrue(rows.get(7), rows.get(7).contains("第一条评论"));
        assertEquals(8, rows.size());
        // The single open through the home card counts as one view in the store.
        assertEquals(1, c.views);

        // logged out: like and collect go to login; share opens the share screen
        d.findViewById(R.id.iv_course_detail_laud).performClick();
        next(d, ActivityLogin.class);
        d.findViewById(R.id.iv_course_detail_collect).performClick();
        next(d, ActivityLogin.class);
        d.findViewById(R.id.iv_course_detail_share).performClick();
        // Share needs no login: the next started intent targets SnsShareActivity and carries the
        // course name in its SnsShareInfo extra.
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(SnsShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("俯卧撑入门", ((SnsShareInfo) share.getSerializableExtra("INTENT_KEY_SNS_INFO")).getCourseQaName());

        // the page number opens all the steps; a tapped step returns to the detail
        d.findViewById(R.id.ll_course_detail_page_num).performClick();
        ActivityCourseAllSteps steps = next(d, ActivityCourseAllSteps.class);
        GridView grid = steps.findViewById(R.id.gv_course_all_steps);
        // The grid holds one cell per step, which is three here. Tapping index 1 sets a result
        // with pos 1 and finishes the grid screen.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(steps).getResultIntent().getIntExtra("pos", -1));
        assertTrue(steps.isFinishing());

        // logged in: like, collect and follow the author
        logInAs(viewer);
        // A fresh detail is built after logInAs, so its actions run as the viewer rather than as
        // the logged-out screen above.
        ActivityCourseDetailNew mine = open(c);
        mine.findViewById(R.id.iv_course_detail_laud).performClick();
        // The icon changes only once the answer arrives, so the check polls through await instead
        // of reading the icon at once.
        await("liked", () -> image(mine.findViewById(R.id.iv_course_detail_laud)) == R.drawable.nx_laud_normal_lauded);
        mine.findViewById(R.id.iv_course_detail_collect).performClick();
        await("collected", () -> image(mine.findViewById(R.id.iv_course_detail_collect)) == R.drawable.nx_collect_normal_collected);
        assertTrue(c.lauds.contains(viewer.uid) && c.collects.contains(viewer.uid));
        // Row 5 is the author row, and its follow button is taken from a view the adapter draws.
        list(mine).getAdapter().getView(5, null, list(mine)).findViewById(R.id.img_fans_common_list_attention).performClick();
        // getOrDefault guards the case where the viewer follows nobody yet and has no entry in
        // follows.
        await("following", () -> backend.store.follows.getOrDefault(viewer.uid, java.util.Collections.emptySet()).contains(owner.uid));

        // the counts stay on a reload, on the detail and on the course's card
        ActivityCourseDetailNew reload = open(c);
        assertEquals(R.drawable.nx_laud_normal_lauded, image(reload.findViewById(R.id.iv_course_detail_laud)));
        assertEquals(R.drawable.nx_collect_normal_collected, image(reload.findViewById(R.id.iv_course_detail_collect)));
        assertEquals(R.drawable.nx_attention,
                image(list(reload).getAdapter().getView(5, null, list(reload)).findViewById(R.id.img_fans_common_list_attention)));
        list(reload).getAdapter().getView(4, null, list(reload)).findViewById(R.id.tv_course_tag_one).performClick();
        ActivityCourseByTag byTag = next(reload, ActivityCourseByTag.class);
        PullToRefreshListView cards = byTag.findViewById(R.id.list_activity_course_by_tag);
        settle();
        // 人气 is 3 because the detail was opened three times (d, mine, reload). Collect and like
        // are 1 each, from the viewer, and the card shows the one comment.
        assertTrue(rows(cards).get(0), rows(cards).get(0).matches("教程主人\\|上海\\|俯卧撑入门\\|.*\\|人气 3    收藏 1    赞 1\\|查看全部 1 条评论\\|来看的人: 第一条评论"));

        // a second tap takes the like back
        reload.findViewById(R.id.iv_course_detail_laud).performClick();
        await("like taken back", () -> image(reload.findViewById(R.id.iv_course_detail_laud)) == R.drawable.nx_laud_normal);
        // The second tap on the laud icon removes the viewer from the course's lauds in the store.
        assertFalse(c.lauds.contains(viewer.uid));
    }

    static EditText commentBox() {
        // Only the latest popup is read, so a reply popup opened after the comment popup replaces
        // it here.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(R.id.et_ydk_detail_comment_input);
    }

    static void send() {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_ydk_detail_comment_send).performClick();
    }

    /** The row of the detail's list that shows this text. */
    static int row(ListView lv, String text) {
        // The index counts from the first non-header row, because rows() skips headers; the method
        // returns -1 when no row contains the text.
        List<String> rows = rows(lv);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static View delete(ListView lv, int row) {
        // Takes a row index as rows() counts it, adds the header count back before asking the
        // adapter for the view, and returns that row's delete text.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv).findViewById(R.id.tv_course_detail_comment_delete);
    }

    @Test
    public void commentsArePublishedRepliedToListedAndDeletedByTheirAuthorOrTheCoursesOwner() {
        // Ten comments by other are seeded, so the detail's first page is full before any new
        // comment.
        Store.User owner = user("课主"), me = user("评论者"), other = user("路人");
        Store.Course c = course(owner, "3", "晨间瑜伽", "", "山式站立");
        for (int i = 1; i <= 10; i++) {
            comment(c, other, "路人评论" + i);
        }
        logInAs(me);
        ActivityCourseDetailNew d = open(c);

        // an empty comment is refused before anything is sent
        d.findViewById(R.id.iv_course_detail_comment).performClick();
        // The call count is recorded so the test can prove that a blank comment sends no request
        // at all.
        int calls = backend.store.calls.size();
        // Whitespace-only input counts as empty.
        commentBox().setText("   ");
        send();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_course_publish_comment_empty),
                ShadowToast.getTextOfLatestToast());
        assertEquals(calls, backend.store.calls.size());

        commentBox().setText("讲得真清楚");
        send();
        // The new comment must sit right under the 最新评论 header, because the newest comment is
        // shown first.
        await("comment shown", () -> row(list(d), "讲得真清楚") == row(list(d), "最新评论") + 1);
        // A published comment is appended at the end of the store's list, so the last element is
        // it.
        Store.Comment mine = c.comments.get(c.comments.size() - 1);
        assertEquals("讲得真清楚", mine.text);
        // Publishing also leaves a comment notice for the course's owner, naming the course and
        // the text.
        assertTrue(backend.store.notices.stream().anyMatch(n -> n.touid.equals(owner.uid) && "comment".equals(n.kind)
                && c.hand_id.equals(n.itemid) && "讲得真清楚".equals(n.subject)));
        // eleven comments: the first ten show, and a row opens them all
        assertTrue(rows(list(d)).contains("查看全部评论(11)"));

        // a tap on a comment replies to its author
        list(d).performItemClick(null, row(list(d), "路人评论10"), 0);
        assertEquals("回复路人:", commentBox().getHint().toString());
        commentBox().setText("同意");
        send();
        await("reply shown", () -> rows(list(d)).stream().anyMatch(r -> r.contains("回复路人:同意")));
        Store.Comment reply = c.comments.get(c.comments.size() - 1);
        assertEquals(other.uid, reply.to_uid);
        assertTrue(backend.store.notices.stream().anyMatch(n -> n.touid.equals(other.uid) && "reply".equals(n.kind)));

        // one deletes one's own comment only
        assertEquals(View.GONE, delete(list(d), row(list(d), "路人评论10")).getVisibility());
        delete(list(d), row(list(d), "讲得真清楚")).performClick();
        await("deleted", () -> row(list(d), "讲得真清楚") < 0);
        assertFalse(c.comments.contains(mine));

        // the full list, ten a page
        list(d).performItemClick(null, row(list(d), "查看全部评论"), 0);
        ActivityCourseDetailCommentList all = next(d, ActivityCourseDetailCommentList.class);
        PullToRefreshListView comments = all.findViewById(R.id.list_activity_common_list);
        // Count so far: 10 seeded, plus mine, plus the reply, minus the deleted one, gives 11. The
        // first page shows 10 of them, newest first.
        await("all comments", () -> rows(comments).size() == 10);
        assertTrue(rows(comments).get(0), rows(comments).get(0).contains("回复路人:同意"));
        all.onPullUpToRefresh(comments);
        await("second page", () -> rows(comments).size() == 11);
        all.onPullUpToRefresh(comments);
        // A third pull returns no more comments, and the list then disables pulling.
        await("the end", () -> comments.getMode() == PullToRefreshBase.Mode.DISABLED);
        // a reply from the full list goes to the tapped comment's author
        comments.getRefreshableView().performItemClick(null, comments.getRefreshableView().getHeaderViewsCount(), 0);
        assertEquals("回复评论者:", commentBox().getHint().toString());
        commentBox().setText("补充一句");
        send();
        await("reply on the list", () -> rows(comments).get(0).contains("回复评论者:补充一句"));

        // the course's owner deletes any comment there
        logInAs(owner);
        // Built from the same intent, so the owner sees the same course's comments.
        ActivityCourseDetailCommentList ownerList = Robolectric.buildActivity(ActivityCourseDetailCommentList.class,
                all.getIntent()).setup().get();
        PullToRefreshListView theirs = ownerList.findViewById(R.id.list_activity_common_list);
        await("owner's list", () -> rows(theirs).size() == 10);
        // Newest first, the page holds 补充一句, 同意 and 路人评论10 down to 3, which is 2 + 8 = 10 rows;
        // the last row is 路人评论3.
        int last = rows(theirs).size() - 1;
        assertTrue(rows(theirs).get(last).contains("路人评论3"));
        delete(theirs.getRefreshableView(), last).performClick();
        await("owner deleted", () -> rows(theirs).size() == 9);
        // 11 comments, plus 补充一句, minus the owner's deletion, leaves 11.
        assertEquals(11, c.comments.size());
        assertTrue(c.comments.stream().noneMatch(x -> "路人评论3".equals(x.text)));
    }

    @Test
    public void aGoneCoursesPageNumberDoesNothingAndADeletedCommentStaysGoneAfterANewOne() {
        // No course has hand_id "0", so the detail closes itself.
        ActivityCourseDetailNew gone = Robolectric.buildActivity(ActivityCourseDetailNew.class,
                new Intent().putExtra("COURSE_ID", "0")).setup().get();
        await("closed", gone::isFinishing);
        gone.findViewById(R.id.ll_course_detail_page_num).performClick();
        // With no course loaded, a tap on the page number starts no activity.
        assertNull(shadowOf(gone).getNextStartedActivity());

        Store.User owner = user("先点主"), me = user("先删者");
        Store.Course c = course(owner, "1", "拉伸放松", "", "弓步压腿");
        comment(c, me, "要删的评论");
        logInAs(me);
        ActivityCourseDetailNew d = open(c);
        delete(list(d), row(list(d), "要删的评论")).performClick();
        await("deleted", () -> row(list(d), "要删的评论") < 0);
        d.findViewById(R.id.iv_course_detail_comment).performClick();
        commentBox().setText("新的一条");
        send();
        await("new comment shown", () -> row(list(d), "新的一条") >= 0);
        // After a new comment reloads the list, the comment deleted earlier must still be absent.
        assertEquals(-1, row(list(d), "要删的评论"));
    }
}
