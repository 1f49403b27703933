/*
 * Tests how circles are chosen the first time the circle tab opens, how they are managed later in
 * the edit screen, and how long the locally saved list is trusted. Each test logs a member in,
 * opens ActivityTabSgq and acts on its grids by tapping and dragging. It then checks the result in
 * three places: the tab's page titles, the user's circle ids in the shared test backend's store,
 * and the local tables that the services write once runServices runs. The request count kept by
 * asked() shows whether the tab used the local list or fetched it again.
 */
package com.seltaro.yundongker.sgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityMain;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.sgq.activity.ActivitySgqCateSelect;
import com.seltaro.yundongker.sgq.activity.ActivityTabSgq;
import com.seltaro.yundongker.sgq.bean.SgqCateInfo;
import com.seltaro.yundongker.sgq.db.SqgDBOperations;
import com.seltaro.yundongker.utils.SharedPreUtil;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Store;

/**
 * Jobs 29 and 34: choosing circles on the first entry of 学员专区 and managing them later
 * (ActivitySgqCateSelect), with the stand-in's list of the user's circles and the app's local
 * circle tables (sgk_sgq.db, written by SgqCateSynSaveService); the choice's limits and the
 * one-day life of the local list.
 */
public class CircleChoiceTest extends SgqTestBase {

    /**
     * Keeps the order of the query, so the assertions check the order in which circles are saved,
     * not only which ones.
     */
    static List<String> names(List<SgqCateInfo> cates) {
        List<String> out = new ArrayList<>();
        for (SgqCateInfo c : cates) {
            out.add(c.getCate_name());
        }
        return out;
    }

    /** Taps the grid cell that shows the name (a cell out of sight is bound as the grid would). */
    static void tap(GridView grid, String name) {
        // Each cell is built by the adapter with no recycled view, so a position scrolled out of
        // sight can still be found by its text.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (shown(cell).contains(name)) {
                // Child views are indexed from the first visible position, and the result is null
                // when cell i is not laid out; the click then falls back to the freshly built
                // cell.
                View laidOut = grid.getChildAt(i - grid.getFirstVisiblePosition());
                grid.performItemClick(laidOut != null ? laidOut : cell, i, 0);
                return;
            }
        }
        // Lists every shown text in the failure, so a missing name is easy to diagnose.
        throw new AssertionError(name + " not in " + shown(grid));
    }

    static List<String> tabTitles(ActivityTabSgq tab) {
        return shown(tab.findViewById(R.id.tab_activity_base));
    }

    @Test
    public void firstEntryChoosesCircles() {
        Store.User u = member("18630000001", "小圈");
        logIn(u);
        ActivityTabSgq tab = openTab();
        GridView grid = tab.findViewById(R.id.gv_init_cate);
        waitShown("all circles", grid, "跑步");
        // Six circles plus a 申请圈子 cell; the later check that queryCates has six entries shows that
        // cell is not stored as a circle.
        assertEquals(Arrays.asList("官方", "综合区", "跑步", "瑜伽", "健身", "球类", "申请圈子"), shown(grid));

        // Only 跑步 and 健身 are tapped, yet three pages appear with ids 1, 3, 5, because 官方 stays
        // chosen without a tap.
        tap(grid, "跑步");
        tap(grid, "健身");
        tab.findViewById(R.id.tv_init_cate_finish).performClick();
        // The finish goes through an asynchronous request, so the test waits for the pages instead
        // of asserting at once.
        waitFor("the circles' pages", () -> tabTitles(tab).size() == 3);
        assertEquals(Arrays.asList("官方", "跑步", "健身"), tabTitles(tab));
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(Arrays.asList("1", "3", "5"), backend.store.userCircles.get(u.uid));

        // The local tables are written only by the services, so querying before this would not see
        // the choice.
        runServices();
        SqgDBOperations db = new SqgDBOperations(app());
        assertEquals(Arrays.asList("官方", "跑步", "健身"), names(db.querySelectedCates()));
        assertEquals(Arrays.asList("综合区", "瑜伽", "球类"), names(db.queryUnselectedCates()));
        assertEquals(6, db.queryCates().size());
        assertTrue(SharedPreUtil.isFirstCateSelectShowed(app()));
    }

    @Test
    public void choiceKeepsTheOfficialCircleAndStopsAt24() {
        // The 22 extra circles plus the six base ones make 28, which is more than the limit of 24.
        List<String> extra = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            Store.Circle c = new Store.Circle();
            c.cate_id = String.valueOf(700 + i);
            c.cate_name = "圈" + i;
            backend.store.circles.put(c.cate_id, c);
            extra.add(c.cate_id);
        }
        try {
            Store.User u = member("18630000002", "多圈");
            logIn(u);
            ActivityTabSgq tab = openTab();
            GridView grid = tab.findViewById(R.id.gv_init_cate);
            waitShown("all circles", grid, "跑步");
            // Tapping 官方 adds nothing. Then 5 base circles and 圈0 to 圈17 (18 more) bring the count
            // to 24, so 圈18 (id 718) is the 25th and is refused with the toast.
            tap(grid, "官方"); // cannot be left
            for (String name : Arrays.asList("综合区", "跑步", "瑜伽", "健身", "球类")) {
                tap(grid, name);
            }
            for (int i = 0; i < 18; i++) {
                tap(grid, "圈" + i);
            }
            tap(grid, "圈18");
            assertEquals("最多只能添加24个圈子", ShadowToast.getTextOfLatestToast());
            tab.findViewById(R.id.tv_init_cate_finish).performClick();
            waitFor("the circles' pages", () -> grid.getVisibility() == View.GONE);
            List<String> chosen = backend.store.userCircles.get(u.uid);
            assertEquals(24, chosen.size());
            assertEquals("1", chosen.get(0));
            assertTrue(!chosen.contains("718"));
        } finally {
            for (String id : extra) {
                backend.store.circles.remove(id);
            }
        }
    }

    @Test
    public void localCircleListOlderThanADayIsAskedAgain() {
        Store.User u = member("18630000003", "老用户", "1", "3");
        logIn(u); // the login's answer names the user's circles; they are kept on this device
        // the device's list says 官方 and 瑜伽 (the user changed them elsewhere since)
        long asked = asked();
        SqgDBOperations db = new SqgDBOperations(app());
        // The local list (ids 1, 4) is deliberately different from the server's (1, 3), so the
        // titles show which source the tab read.
        db.addSelectedCates(new ArrayList<>(Arrays.asList(cate("1", "官方"), cate("4", "瑜伽"))));
        ActivityTabSgq fresh = openTab();
        waitFor("pages from the local list", () -> tabTitles(fresh).size() == 2);
        assertEquals(Arrays.asList("官方", "瑜伽"), tabTitles(fresh));
        // With a fresh local list, the tab makes no sgq_get_user_circle request.
        assertEquals(asked, asked());

        // a day later
        SQLiteDatabase sql = app().openOrCreateDatabase("sgk_sgq.db", 0, null);
        // 25 hours in milliseconds (90,000,000) is past the one-day limit; the L suffix makes the
        // product a long.
        sql.execSQL("update sgq_cate_selected set cate_update_time = ?",
                new Object[] {System.currentTimeMillis() - 25 * 3600 * 1000L});
        sql.close();
        ActivityTabSgq later = openTab();
        // Waiting on size alone would pass straight away on the two old titles, so the wait also
        // requires 跑步 to appear.
        waitFor("pages from the stand-in", () -> tabTitles(later).size() == 2 && tabTitles(later).contains("跑步"));
        assertEquals(Arrays.asList("官方", "跑步"), tabTitles(later));
        assertEquals(asked + 1, asked());
        runServices();
        // After the fetch, the services overwrite the stale local list with the server's ids 1 and
        // 3.
        assertEquals(Arrays.asList("官方", "跑步"), names(db.querySelectedCates()));
    }

    static long asked() {
        // The trailing space in the prefix keeps other call names that begin with the same text
        // out of the count.
        return backend.store.calls.stream().filter(c -> c.startsWith("sgq_get_user_circle ")).count();
    }

    static SgqCateInfo cate(String id, String name) {
        SgqCateInfo c = new SgqCateInfo();
        c.setCate_id(id);
        c.setCate_name(name);
        return c;
    }

    @Test
    public void manageCirclesAddsReordersAndRemoves() {
        Store.User u = member("18630000004", "管圈", "1", "3", "4");
        logIn(u);
        ActivityTabSgq tab = openTab();
        waitFor("pages", () -> tabTitles(tab).size() == 3);
        // Lets the services save the circle tables before the edit screen opens.
        runServices();

        tab.findViewById(R.id.rl_sgq_add).performClick();
        // The tab runs inside ActivityMain, so the started edit screen is looked up on that parent
        // activity.
        ActivitySgqCateSelect edit = next((ActivityMain) tab.getParent(), ActivitySgqCateSelect.class);
        GridView mine = edit.findViewById(R.id.grid_sgq_selected);
        GridView others = edit.findViewById(R.id.grid_sgq_unselect);
        waitShown("my circles", mine, "瑜伽");
        // Only the first three cells are compared.
        assertEquals(Arrays.asList("官方", "跑步", "瑜伽"), shown(mine).subList(0, 3));
        assertEquals(Arrays.asList("综合区", "健身", "球类"), shown(others));

        // Adding 健身 and removing 跑步 turns 官方, 跑步, 瑜伽 into 官方, 瑜伽, 健身.
        tap(others, "健身");
        tap(mine, "跑步");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("官方", "瑜伽", "健身"), shown(mine).subList(0, 3));
        // a submit that the server refuses (the session's cookie is gone) keeps the page open, and
        // the next drag still has all the chosen circles
        CookieStore cookies = AsyncHttpUtil.getCookieStore();
        // The cookies are copied before clearing, so the session can be put back after the refused
        // submit.
        List<Cookie> session = new ArrayList<>(cookies.getCookies());
        cookies.clear();
        edit.findViewById(R.id.tv_sgq_select_cate_commit).performClick();
        waitFor("refused", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        session.forEach(cookies::addCookie);
        // Dragging child 2 (健身) onto child 1 (瑜伽) swaps them, giving ids 1, 5, 4.
        drag(mine, 2, 1);
        assertEquals(Arrays.asList("官方", "健身", "瑜伽"), shown(mine).subList(0, 3));

        edit.findViewById(R.id.tv_sgq_select_cate_commit).performClick();
        waitFor("saved", () -> edit.isFinishing());
        assertEquals(Arrays.asList("1", "5", "4"), backend.store.userCircles.get(u.uid));
        // ActivityMain hands its result to the tab
        tab.onTabActivityResult(1001, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("官方", "健身", "瑜伽"), tabTitles(tab));
        // the rebuilt pager makes its pages anew: the second one is 健身's, no longer 跑步's
        waitFor("new second page", () -> page(tab, 1) != null);
        // The rebuilt pager gives its second page the arguments of circle 5.
        assertEquals("5", page(tab, 1).getArguments().getString("cate_id"));
        runServices();
        assertEquals(Arrays.asList("官方", "健身", "瑜伽"), names(new SqgDBOperations(app()).querySelectedCates()));
        // The removed circle 跑步 is listed first among the unselected circles, ahead of the ones
        // that were never chosen.
        assertEquals(Arrays.asList("跑步", "综合区", "球类"), names(new SqgDBOperations(app()).queryUnselectedCates()));
    }

    /** A long press on cell from, then a move onto cell to and a release, as a finger drags. */
    static void drag(GridView grid, int from, int to) {
        // Idling first lets the grid lay out its children; from and to are child indexes, not
        // adapter positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
        float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        // Waiting one second lets the long-press timeout pass before the move at +1100 ms and the
        // release at +1200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, bx, by, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, bx, by, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
