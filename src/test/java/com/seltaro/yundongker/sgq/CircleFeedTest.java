/*
 * Drives a circle's feed inside the circles tab, a post's detail screen and another member's home,
 * and checks them against the backend store. openCircle logs a member in, opens the tab, selects
 * the pager page at the circle's position in that member's circle list and returns that page's
 * list. Most tests start there and then find rows by their shown text with inherited helpers.
 * Posts, comments and managers are written into the store before a screen opens, and any change to
 * a shared circle's managers is undone in finally.
 */
package com.seltaro.yundongker.sgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityUserIndexOther;
import com.seltaro.yundongker.sgq.activity.ActivitySgqDetail;
import com.seltaro.yundongker.sgq.activity.ActivitySgqShowIM;
import com.seltaro.yundongker.sgq.activity.ActivityTabSgq;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import standin.Store;

/**
 * Jobs 30-32: a circle's feed (header with description and admins, posts with pictures, the
 * best order, paging), the actions on a post (like, comment and reply, best, delete; who
 * may delete) and the post's detail (collect, comments, competition vote, pictures).
 */
public class CircleFeedTest extends SgqTestBase {

    /** Logs the member in (whose circles the login answers) and opens the circle's page. */
    static ListView openCircle(Store.User u, String circle) {
        // Login comes first because the tab builds its pages from the circles the login returns.
        logIn(u);
        ActivityTabSgq tab = openTab();
        // The circle's name in the tab strip shows that its page exists.
        waitFor("pages", () -> shown(tab.findViewById(R.id.tab_activity_base)).contains(circle));
        // The pager index is the circle's position in the member's circle list in the store, which
        // ties the page order to that list.
        int pos = backend.store.userCircles.get(u.uid).indexOf(circleId(circle));
        ((ViewPager) tab.findViewById(R.id.pager_activity_base)).setCurrentItem(pos);
        // Idling 600 ms lets the page change settle and the page's first load begin before its
        // list is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The returned list belongs to the selected page's fragment view.
        return list(page(tab, pos).getView());
    }

    static String circleId(String name) {
        // Takes the first circle whose cate_name matches; get() throws NoSuchElementException when
        // none does.
        return backend.store.circles.values().stream().filter(c -> c.cate_name.equals(name)).findFirst().get().cate_id;
    }

    static PopupWindow popup() {
        // This is the application's latest popup, so it must be read right after the click that
        // opens one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void confirmDialog() {
        // Confirms the latest dialog through the shared confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_confirm).performClick();
    }

    @Test
    public void circleFeedShowsItsHeaderPostsAndPages() {
        Store.User poster = member("18630000011", "跑友甲");
        Store.User u = member("18630000012", "看圈", "1", "3");
        // The first post is created before ten more, so it is the oldest one and is left off the
        // first page.
        Store.CirclePost first = addPost(poster, "3", "跑步第1条");
        for (int i = 0; i < 3; i++) {
            // Three picture entries are copied from an existing post, and the row is later
            // expected to show them as three images in one line.
            first.pics.add(post("周末环湖十公里，欢迎加入").pics.get(0));
        }
        // Only this post is marked best, which the best filter relies on below.
        first.best = true;
        // Posts 2 to 11 make eleven in all.
        for (int i = 2; i <= 11; i++) {
            addPost(poster, "3", "跑步第" + i + "条");
        }
        ListView lv = openCircle(u, "跑步");
        waitShown("the newest posts", lv, "跑步第11条");
        // Child 1 of the list is the header, whose first shown text is "最新", and child 2 is the
        // newest post.
        assertEquals("最新", shown(lv.getChildAt(1)).get(0));
        assertTrue(shown(lv.getChildAt(2)).containsAll(Arrays.asList("跑友甲", "跑步第11条")));
        // The oldest post is not on the first page.
        assertFalse(rows(lv).contains("跑步第1条"));

        // The list sits two levels below the pull-to-refresh view, so two getParent calls reach
        // it.
        pullUp((PullToRefreshListView) lv.getParent().getParent());
        waitFor("the next page", () -> rows(lv).contains("跑步第1条"));
        // The next page is requested with a last_id parameter.
        assertTrue(backend.store.calls.stream().anyMatch(c -> c.startsWith("sgq_circle_list ") && c.contains("last_id=")));
        LinearLayout pics = row(lv, "跑步第1条").findViewById(R.id.ll_sgq_item_pics);
        // The first line of the picture area holds all three images.
        assertEquals(3, ((LinearLayout) pics.getChildAt(0)).getChildCount());

        // the header's drop-down: the circle's description and admins; 精选 shows the best posts
        tapIn(lv, "最新", R.id.ll_sgq_option);
        View drop = popup().getContentView();
        assertTrue(shown(drop).containsAll(Arrays.asList("跑步：一起跑起来", "跑团团长")));
        // A plain member gets no edit button for the description.
        assertFalse(drop.findViewById(R.id.iv_sgq_discription_modify).isShown());
        drop.findViewById(R.id.rl_sgq_option_drop_2).performClick();
        // The best filter reloads the list, so the newest post, which is not best, disappears
        // first.
        waitFor("best posts", () -> !rows(lv).contains("跑步第11条"));
        // The filtered list shows its own heading and the best post.
        assertTrue(rows(lv).containsAll(Arrays.asList("精选", "跑步第1条")));
    }

    /** A finger pulls the list up from its end and lets go. */
    static void pullUp(PullToRefreshListView ptr) {
        ListView lv = ptr.getRefreshableView();
        lv.setSelection(lv.getAdapter().getCount() - 2); // the last row; after it only the list's loading footer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Touches start at the horizontal middle, 10 px above the bottom edge.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves of 20 px each drag the finger 400 px up over 200 ms, and it lifts at y -
        // 400 at 300 ms.
        for (int i = 1; i <= 20; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 400, 0));
        // Idling afterwards lets the release start the load for the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void likeCommentAndReplyInTheFeed() {
        Store.User poster = member("18630000013", "跑友乙");
        Store.User u = member("18630000014", "点赞者", "1", "3");
        Store.CirclePost p = addPost(poster, "3", "求跑友");
        // A comment by the poster is added straight into the store so that the test can reply to
        // it.
        Store.Comment welcome = new Store.Comment();
        welcome.id = "60001";
        welcome.uid = poster.uid;
        welcome.text = "欢迎";
        p.comments.add(welcome);
        ListView lv = openCircle(u, "跑步");
        waitShown("the post", lv, "求跑友");

        tapIn(lv, "求跑友", R.id.iv_sgq_item_comment_laud);
        // The like is in the popup that the row's action button opens.
        popup().getContentView().findViewById(R.id.iv_sgq_item_laud_icon).performClick();
        waitFor("liked", () -> "1".equals(text(row(lv, "求跑友"), R.id.tv_sgq_item_laud_count)));
        // The likes list equals this member alone, so the like was recorded once.
        assertEquals(Arrays.asList(u.uid), p.lauds);

        // The list's activity is embedded in a parent activity, and the comment box belongs to
        // that parent, not to the page.
        View box = ((Activity) lv.getContext()).getParent().findViewById(R.id.layout_comment_input);
        tapIn(lv, "求跑友", R.id.iv_sgq_item_comment_laud);
        popup().getContentView().findViewById(R.id.iv_sgq_item_comment_icon).performClick();
        // Choosing comment shows the input box.
        assertEquals(View.VISIBLE, box.getVisibility());
        ((EditText) box.findViewById(R.id.et_sgq_comment_input)).setText("一起");
        box.findViewById(R.id.iv_sgq_comment_send).performClick();
        waitFor("commented", () -> p.comments.size() == 2);
        waitShown("the comment", lv, "点赞者:一起");
        // Sending hides the box again.
        assertEquals(View.GONE, box.getVisibility());

        // a tap on 跑友乙's comment replies to 跑友乙
        clickComment(lv, "跑友乙:欢迎");
        // The hint names the comment's author, which shows that the reply target was set.
        assertEquals("回复：跑友乙", ((EditText) box.findViewById(R.id.et_sgq_comment_input)).getHint().toString());
        ((EditText) box.findViewById(R.id.et_sgq_comment_input)).setText("谢谢");
        box.findViewById(R.id.iv_sgq_comment_send).performClick();
        waitFor("replied", () -> p.comments.size() == 3);
        // The third comment is addressed to the poster.
        assertEquals(poster.uid, p.comments.get(2).to_uid);
        waitShown("the reply", lv, "点赞者回复跑友乙: 谢谢");
        // Exactly two circle notices for this post reach the poster after one like, one comment
        // and one reply.
        assertEquals(2, backend.store.notices.stream()
                .filter(n -> "circle".equals(n.kind) && poster.uid.equals(n.touid) && p.id.equals(n.itemid)).count());

        // a tap on a comment, then on the post's comment button: a plain comment again
        clickComment(lv, "跑友乙:欢迎");
        tapIn(lv, "求跑友", R.id.iv_sgq_item_comment_laud);
        popup().getContentView().findViewById(R.id.iv_sgq_item_comment_icon).performClick();
        ((EditText) box.findViewById(R.id.et_sgq_comment_input)).setText("还有谁");
        box.findViewById(R.id.iv_sgq_comment_send).performClick();
        waitFor("commented again", () -> p.comments.size() == 4);
        assertEquals("", p.comments.get(3).to_uid);
    }

    /**
     * Clicks the first comment line in the post's row whose shown texts include the given text;
     * when nothing matches it does nothing, and the assertions that follow fail.
     */
    static void clickComment(ListView lv, String text) {
        LinearLayout comments = row(lv, text).findViewById(R.id.ll_sgq_item_comment_items);
        for (int i = 0; i < comments.getChildCount(); i++) {
            if (shown(comments.getChildAt(i)).contains(text)) {
                comments.getChildAt(i).performClick();
                return;
            }
        }
    }

    @Test
    public void onlyTheAuthorACircleAdminOrAnOfficialManagerDeletesAPost() {
        Store.User other = member("18630000015", "别人");
        Store.User u = member("18630000016", "普通成员", "1", "3");
        Store.User admin = member("18630000017", "新管理员", "1", "3");
        addPost(other, "3", "别人的帖子");
        addPost(u, "3", "我的帖子");
        ListView lv = openCircle(u, "跑步");
        waitShown("posts", lv, "别人的帖子");
        // A plain member gets a delete button only on their own post and no best mark on anyone
        // else's.
        assertTrue(row(lv, "我的帖子").findViewById(R.id.tv_sgq_item_delete).isShown());
        assertFalse(row(lv, "别人的帖子").findViewById(R.id.tv_sgq_item_delete).isShown());
        assertFalse(row(lv, "别人的帖子").findViewById(R.id.tv_sgq_item_quality_mark).isShown());

        // Circle 3's managers are shared, so finally removes the new admin even when an assertion
        // fails.
        backend.store.circles.get("3").managers.add(admin.uid);
        try {
            ListView asAdmin = openCircle(admin, "跑步");
            waitShown("posts", asAdmin, "别人的帖子");
            // As a manager the admin can mark another member's post as best.
            tapIn(asAdmin, "别人的帖子", R.id.tv_sgq_item_quality_mark);
            waitFor("marked best", () -> post("别人的帖子").best);
            tapIn(asAdmin, "别人的帖子", R.id.tv_sgq_item_delete);
            // Deleting asks for confirmation first.
            confirmDialog();
            waitFor("deleted", () -> post("别人的帖子") == null);
            // The store change is checked first, then the row's removal from the list.
            waitFor("row gone", () -> !rows(asAdmin).contains("别人的帖子"));
        } finally {
            backend.store.circles.get("3").managers.remove(admin.uid);
        }
    }

    @Test
    public void postDetailCollectsCommentsVotesAndShowsPictures() {
        Store.User u = member("18630000018", "看详情", "1", "3");
        // User 63 comes from the store's initial data, and the detail later shows its name.
        Store.User yoga = backend.store.users.get("63");
        Store.CirclePost work = addPost(yoga, "3", "打卡第七天");
        work.pics.add(post("周末环湖十公里，欢迎加入").pics.get(0));
        // These fields make the post a competition entry, so the detail shows a contest row with a
        // vote button.
        work.source = "competition";
        work.c_id = "1";
        work.c_name = "春季跑步打卡赛";
        work.opus_id = "7";
        ListView lv = openCircle(u, "跑步");
        waitShown("the work", lv, work.subject);
        View workRow = row(lv, work.subject);
        // A click on the whole row, at its own position, opens the detail.
        lv.performItemClick(workRow, lv.getPositionForView(workRow), 0);
        ActivityTabSgq tab = (ActivityTabSgq) lv.getContext();
        ActivitySgqDetail detail = next(tab, ActivitySgqDetail.class);
        ListView dl = detail.findViewById(R.id.lv_sgq_detail);
        waitFor("the contest", () -> rows(dl).contains("活动名称：春季跑步打卡赛"));
        assertTrue(rows(dl).containsAll(Arrays.asList("瑜伽老师", work.subject, "收藏", "赞")));

        // The count before voting is kept so the row can be checked for exactly one more.
        int votes = work.votes.size();
        tapIn(dl, "活动名称：春季跑步打卡赛", R.id.tv_sgq_vote_btn);
        waitFor("voted", () -> work.votes.contains(u.uid));
        // For example, with no earlier votes the row must show 1.
        waitFor("one vote more", () -> shown(row(dl, "活动名称：春季跑步打卡赛")).contains(String.valueOf(votes + 1)));

        detail.findViewById(R.id.ll_sgq_detail_collect).performClick();
        waitFor("collected", () -> work.collects.containsKey(u.uid));
        // Both the store and the detail's collect label change.
        waitFor("collected", () -> rows(dl).contains("已收藏"));

        ((EditText) detail.findViewById(R.id.et_sgq_comment_input)).setText("加油");
        detail.findViewById(R.id.iv_sgq_comment_send).performClick();
        waitFor("commented", () -> work.comments.stream().anyMatch(c -> c.text.equals("加油")));
        waitFor("the comment", () -> rows(dl).contains("加油"));
        // The member deletes their own comment through its delete button and a confirmation.
        tapIn(dl, "加油", R.id.tv_sgq_detail_comment_delete);
        confirmDialog();
        waitFor("comment deleted", () -> work.comments.stream().noneMatch(c -> c.text.equals("加油")));
        waitFor("comment row gone", () -> !rows(dl).contains("加油"));

        LinearLayout pics = detail.findViewById(R.id.ll_sgq_item_pics);
        // Clicking the first picture opens the picture viewer.
        pics.getChildAt(0).performClick();
        ActivitySgqShowIM im = next(detail, ActivitySgqShowIM.class);
        // Only the first string of the picture entry is passed to the viewer.
        assertEquals(Arrays.asList(work.pics.get(0)[0]), im.getIntent().getStringArrayListExtra("imageUrl"));
        // One picture gives one viewer page.
        assertEquals(1, ((ViewPager) im.findViewById(R.id.pager_activity_show_im)).getAdapter().getCount());
    }

    @Test
    public void authorDeletesAPostFromItsDetail() {
        Store.User u = member("18630000019", "删帖者", "1", "3");
        Store.CirclePost mine = addPost(u, "3", "马上删掉");
        ListView lv = openCircle(u, "跑步");
        waitShown("the post", lv, "马上删掉");
        View r = row(lv, "马上删掉");
        lv.performItemClick(r, lv.getPositionForView(r), 0);
        ActivityTabSgq tab = (ActivityTabSgq) lv.getContext();
        // peek keeps the request in place for next, and its intent is kept to hand the detail's
        // result back by hand.
        Intent opened = shadowOf(tab).peekNextStartedActivityForResult().intent;
        ActivitySgqDetail detail = next(tab, ActivitySgqDetail.class);
        // The wait ends once the delete control has loaded.
        waitShown("the post", detail.findViewById(R.id.lv_sgq_detail), "删除");
        detail.findViewById(R.id.tv_sgq_detail_delete).performClick();
        confirmDialog();
        waitFor("closed", detail::isFinishing);
        // Deleting from the detail removes the post from the store.
        assertFalse(backend.store.circlePosts.containsKey(mine.id));
        // The tab only learns of the deletion through this result, after which the row must be
        // gone.
        shadowOf(tab).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertFalse(rows(lv).contains("马上删掉"));
    }

    @Test
    public void anotherUsersHomeListsTheirCirclePostsAndCollects() {
        Store.User star = member("18630000010", "晒图达人");
        Store.User u = member("18630000025", "访客", "1", "3");
        addPost(star, "3", "达人的第1帖");
        addPost(star, "3", "达人的第2帖");
        // The collect entry maps the collector's uid to the time it was collected.
        post("周末环湖十公里，欢迎加入").collects.put(star.uid, System.currentTimeMillis());
        ListView lv = openCircle(u, "跑步");
        waitShown("the post", lv, "达人的第2帖");
        tapIn(lv, "达人的第2帖", R.id.riv_sgq_item_avatar);
        // Tapping the author's avatar opens their home.
        ActivityUserIndexOther home = next((Activity) lv.getContext(), ActivityUserIndexOther.class);
        // Page 0 of the home pager lists the member's circle posts.
        ListView posts = list(pageAt(home.findViewById(R.id.pager_activity_user_index), 0).getView());
        // The page loads on its own schedule, so each poll idles the main looper 100 ms before
        // checking.
        waitFor("their posts", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows(posts).containsAll(Arrays.asList("达人的第2帖", "达人的第1帖"));
        });
        // a like from their home reaches the post
        tapIn(posts, "达人的第2帖", R.id.iv_sgq_item_comment_laud);
        popup().getContentView().findViewById(R.id.iv_sgq_item_laud_icon).performClick();
        waitFor("liked", () -> "1".equals(text(row(posts, "达人的第2帖"), R.id.tv_sgq_item_laud_count)));
        assertTrue(post("达人的第2帖").lauds.contains(u.uid));
        // 评论 hands on to the post's detail, where the comment box is
        tapIn(posts, "达人的第2帖", R.id.iv_sgq_item_comment_laud);
        popup().getContentView().findViewById(R.id.iv_sgq_item_comment_icon).performClick();
        ActivitySgqDetail detail = next(home, ActivitySgqDetail.class);
        // The detail receives the post's id in the item_id extra.
        assertEquals(post("达人的第2帖").id, detail.getIntent().getStringExtra("item_id"));
        ((ViewPager) home.findViewById(R.id.pager_activity_user_index)).setCurrentItem(2);
        ListView collects = list(pageAt(home.findViewById(R.id.pager_activity_user_index), 2).getView());
        waitFor("what they collected", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows(collects).contains("周末环湖十公里，欢迎加入");
        });
        // The collect request carries the uid of the member being visited, not the viewer's.
        assertTrue(backend.store.calls.stream()
                .anyMatch(c -> c.startsWith("sgq_circle_user_home_collect ") && c.contains("uid=" + star.uid)));
    }

    /**
     * The cast is unchecked, so the id must name a TextView inside the view.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
