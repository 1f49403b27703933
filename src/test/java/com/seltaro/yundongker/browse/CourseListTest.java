/*
 * Exercises the course list screens on the seeded store: the category grid, a category's new and
 * hot lists in FragmentTabFlip, the list of courses by tag, the list of who liked a course, and
 * following from a card. Paging is driven by calling the screen's own pull listener and then
 * settle, so the requests finish before the rows are read. A list shows it has no further page by
 * dropping its mode from BOTH to PULL_FROM_START, which is what pageToTheEnd watches.
 */
package com.seltaro.yundongker.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityCourseByTag;
import com.seltaro.yundongker.activities.ActivityCourseDetailNew;
import com.seltaro.yundongker.activities.ActivityLaudList;
import com.seltaro.yundongker.activities.ActivityLogin;
import com.seltaro.yundongker.activities.ActivityTabCateCourse;
import com.seltaro.yundongker.activities.ActivityTabCourseList;
import com.seltaro.yundongker.fragments.FragmentTabFlip;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.Store;

/**
 * 课程: the category grid and a category's hot and new lists (job 14), courses by tag (job 15),
 * following a card's author (job 16) and who liked a course (job 17).
 */
public class CourseListTest extends BrowseTest {

    /** Pulls up until the list says there is no more, as a user scrolling to its end. */
    static void pageToTheEnd(PullToRefreshListView list, PullToRefreshBase.OnRefreshListener2<ListView> owner) {
        // The mode is read again only after each pull's requests have settled, so each loop pass
        // sees the result of the page it asked for.
        while (list.getMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
            owner.onPullUpToRefresh(list);
            settle();
        }
    }

    @Test
    public void categoryListsNewAndHotCoursesAndQuestionsPageByPage() {
        // One course gets 500 views so it leads the hot ordering, and eleven more fill the new
        // list past one page.
        Store.User author = user("分类作者");
        Store.Course popular = course(author, "4", "球类热门课", "");
        popular.views = 500;
        for (int i = 1; i <= 11; i++) {
            course(author, "4", "球类第" + i + "课", "");
        }
        Store.Question q = new Store.Question();
        q.id = String.valueOf(88500 + backend.store.questions.size());
        q.uid = author.uid;
        q.cate_id = "4";
        q.subject = "球类的问题";
        // Bumping add_time by one makes the question newer than the courses, so it heads the
        // newest-first list.
        q.add_time += 1;
        backend.store.questions.put(q.id, q);

        ActivityTabCourseList tab = Robolectric.buildActivity(ActivityTabCourseList.class).setup().get();
        PullToRefreshListView grid = tab.findViewById(R.id.refresh_course_cate_list);
        // The categories are drawn three to a row, so two rows hold six categories.
        await("categories", () -> rows(grid).size() == 2);
        assertEquals("健身|跑步|瑜伽", rows(grid).get(0));
        ListView lv = grid.getRefreshableView();
        // frame1 of row 1 is the first category of the second row, the one shown as 球类.
        lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv).findViewById(R.id.ll_cate_frame1).performClick();

        ActivityTabCateCourse cate = next(tab, ActivityTabCateCourse.class);
        assertTrue(texts(cate.getWindow().getDecorView()).containsAll(List.of("球类", "篮球 足球 羽毛球")));
        // a tap on the row itself opens the first category it holds
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        // Three categories to a row put the second row's first category at index 3.
        assertEquals(3, next(tab, ActivityTabCateCourse.class).getIntent().getIntExtra("CATE_LIST_SELECTION", -1));
        FragmentTabFlip flip = null;
        // The empty loop only steps through the flip fragments until it finds the one loading
        // cate_id=4; flip stays null if none matches.
        for (int i = 0; (flip = fragment(cate, FragmentTabFlip.class, i)) != null && !flip.url.endsWith("cate_id=4"); i++) {
        }
        PullToRefreshListView news = flip.mListViewNew;
        settle();
        // The first loads settle before this explicit refresh, so the refresh does not race them.
        flip.onPullDownToRefresh(news);
        settle();
        // newest first, the question's card among the courses'
        assertEquals(10, rows(news).size());
        assertTrue(rows(news).get(0), rows(news).get(0).startsWith("分类作者|上海|问|"));
        assertTrue(rows(news).get(1), rows(news).get(1).contains("|球类第11课|"));
        pageToTheEnd(news, flip);
        // Starts at 1 for the question, then adds each released course of category 4, which gives
        // 1 + 12 = 13 with this test's seed alone.
        int inCate = 1;
        for (Store.Course c : backend.store.courses.values()) {
            inCate += c.released && "4".equals(c.cate_id) ? 1 : 0;
        }
        assertEquals(inCate, rows(news).size());

        // 热门: the flip turns the list over and loads the hot ordering
        cate.findViewById(R.id.iv_pager_activity_base_bottom_right_two).performClick();
        // The clock is advanced 1200 ms before settling, so the flip has run before the hot list's
        // requests are waited for.
        pump(1200);
        settle();
        assertTrue(flip.url.endsWith("&hot=3"));
        assertTrue(rows(flip.mListViewHot).get(0), rows(flip.mListViewHot).get(0).matches(".*\\|球类热门课\\|.*\\|人气 500 .*"));
    }

    static View card(PullToRefreshListView list, int i) {
        // The header count is added so i counts cards from the first data row.
        ListView lv = list.getRefreshableView();
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    static int icon(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.iv_new_item_attention)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tagListsItsCoursesAndCardsFollowTheAuthorAndOpenWhoLiked() {
        // Twelve courses carry the tag, which is one full page plus two more.
        Store.User author = user("标签作者"), viewer = user("看客");
        for (int i = 1; i <= 11; i++) {
            course(author, "2", "上篮第" + i + "课", "三步上篮");
        }
        Store.Course liked = course(author, "2", "上篮要领", "三步上篮 入门", "起跳");
        for (int i = 0; i < 12; i++) {
            // Twelve likers are added in order, so 点赞者11 is the newest.
            liked.lauds.add(user("点赞者" + i).uid);
        }

        // a tag on the course detail lists the courses with that tag, ten a page
        ActivityCourseDetailNew detail = Robolectric.buildActivity(ActivityCourseDetailNew.class,
                new android.content.Intent().putExtra("COURSE_ID", liked.hand_id)).setup().get();
        ListView steps = detail.findViewById(R.id.lv_course_detail);
        // The detail must have more than two rows, since row 2 holds the tags (title, one step,
        // then tags).
        await("detail", () -> steps.getAdapter().getCount() > 2);
        steps.getAdapter().getView(2, null, steps).findViewById(R.id.tv_course_tag_one).performClick();
        ActivityCourseByTag byTag = next(detail, ActivityCourseByTag.class);
        assertEquals("#三步上篮#", ((TextView) byTag.findViewById(R.id.nx_tag_name)).getText().toString());
        PullToRefreshListView list = byTag.findViewById(R.id.list_activity_course_by_tag);
        settle();
        assertEquals(10, rows(list).size());
        assertTrue(rows(list).get(0).contains("|上篮要领|"));
        // BOTH means more pages can still be pulled.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        pageToTheEnd(list, byTag);
        assertEquals(12, rows(list).size());

        // the card shows seven likers and the count, which opens who liked it
        LinearLayout lauds = card(list, 0).findViewById(R.id.ll_new_item_course_laud_items);
        // Seven liker avatars plus one count view make 8 children; the count view, child 7, reads
        // the total of 12.
        assertEquals(8, lauds.getChildCount());
        assertEquals("12", ((TextView) lauds.getChildAt(7)).getText().toString());
        lauds.getChildAt(7).performClick();
        ActivityLaudList laudList = next(byTag, ActivityLaudList.class);
        PullToRefreshListView likers = laudList.findViewById(R.id.list_activity_common_list);
        await("likers", () -> rows(likers).size() == 10);
        assertTrue(rows(likers).get(0).startsWith("点赞者11|"));
        pageToTheEnd(likers, laudList);
        assertEquals(12, rows(likers).size());

        // following the author needs a login; then it toggles, and a reload keeps it
        card(list, 0).findViewById(R.id.iv_new_item_attention).performClick();
        next(byTag, ActivityLogin.class);
        logInAs(viewer);
        ActivityCourseByTag again = Robolectric.buildActivity(ActivityCourseByTag.class, byTag.getIntent()).setup().get();
        PullToRefreshListView cards = again.findViewById(R.id.list_activity_course_by_tag);
        settle();
        // A card drawn after login starts out showing the author as not followed.
        assertEquals(R.drawable.nx_unattention, icon(card(cards, 0)));
        card(cards, 0).findViewById(R.id.iv_new_item_attention).performClick();
        await("followed", () -> icon(card(cards, 0)) == R.drawable.nx_attention);
        assertTrue(backend.store.follows.get(viewer.uid).contains(author.uid));
        // After a refresh, the second card shows the same author as followed, so the state comes
        // from the store and not from one card.
        again.onPullDownToRefresh(cards);
        settle();
        assertEquals(R.drawable.nx_attention, icon(card(cards, 1)));
        card(cards, 1).findViewById(R.id.iv_new_item_attention).performClick();
        await("unfollowed", () -> icon(card(cards, 1)) == R.drawable.nx_unattention);
        assertTrue(!backend.store.follows.get(viewer.uid).contains(author.uid));
    }
}
