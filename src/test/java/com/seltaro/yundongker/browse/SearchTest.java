/*
 * Drives the search flow under Robolectric. It seeds two users with overlapping names and one
 * course, logs in a third user, and opens search from the course list's top-right icon. It then
 * checks four things in order: a hot-tag chip searches its own text, an empty keyword is refused,
 * a padded keyword gives results in both the course tab and the user tab, and following works from
 * the user tab. Last, it reads the local history from a freshly built search screen. Each step
 * reads the intent of the activity the previous click started, so the order of clicks matters.
 */
package com.seltaro.yundongker.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivitySearch;
import com.seltaro.yundongker.activities.ActivityTabCourseList;
import com.seltaro.yundongker.activities.ActivityTabSearchResult;
import com.seltaro.yundongker.fragments.FragmentSearchResultUser;
import com.seltaro.yundongker.fragments.FragmentTabNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Job 18: searching courses and users from the top bar's search icon, with hot tags and history. */
public class SearchTest extends BrowseTest {

    @Test
    public void searchFindsCoursesAndUsersAndKeepsTheHistory() {
        // The second name contains the first, so a user search for 跳绳高手 matches both users while
        // only one course matches.
        Store.User star = user("跳绳高手");
        user("跳绳高手二");
        course(star, "1", "跳绳高手的燃脂课", "跳绳 燃脂");
        // A third user is logged in so that following the star is allowed and gets recorded under
        // this user's uid.
        logInAs(user("找人的人"));

        ActivityTabCourseList tab = Robolectric.buildActivity(ActivityTabCourseList.class).setup().get();
        tab.findViewById(R.id.img_layout_common_top_right).performClick();
        ActivitySearch search = next(tab, ActivitySearch.class);
        int[] chips = {R.id.tv_search_tag_a, R.id.tv_search_tag_b, R.id.tv_search_tag_c, R.id.tv_search_tag_d,
                R.id.tv_search_tag_e, R.id.tv_search_tag_f, R.id.tv_search_tag_g, R.id.tv_search_tag_h};
        // Waits until the last chip has text, so the hot-tag request has come back before any chip
        // is clicked.
        await("hot tags", () -> ((TextView) search.findViewById(chips[7])).length() > 0);
        // a hot tag searches itself
        search.findViewById(chips[0]).performClick();
        // The chip's own text must arrive as the keyword extra of the result activity that was
        // started.
        assertEquals(((TextView) search.findViewById(chips[0])).getText().toString(),
                next(search, ActivityTabSearchResult.class).getIntent().getStringExtra("SEARSH_KEYWORD"));

        // an empty keyword is refused
        search.findViewById(R.id.iv_search).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_serach_keyword_null),
                ShadowToast.getTextOfLatestToast());
        // Nothing was queued to start, so the toast path returns before opening results.
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.et_recent_search)).setText(" 跳绳高手 ");
        // The keyword is padded with spaces, and the title check below shows it is trimmed before
        // it is sent and shown.
        search.findViewById(R.id.iv_search).performClick();
        ActivityTabSearchResult result = next(search, ActivityTabSearchResult.class);
        assertEquals("跳绳高手", ((TextView) result.findViewById(R.id.text_layout_common_top_title)).getText().toString());
        // Lets both result tabs finish their first loads before their lists are read.
        settle();
        PullToRefreshListView courses = fragment(result, FragmentTabNew.class, 0).mListViewNew;
        reload(courses);
        // After one pull the course list holds exactly the one seeded course.
        assertEquals(1, rows(courses).size());
        // A course row starts with author, city and course title separated by '|'.
        assertTrue(rows(courses).get(0), rows(courses).get(0).startsWith("跳绳高手|上海|跳绳高手的燃脂课|"));
        FragmentSearchResultUser usersTab = fragment(result, FragmentSearchResultUser.class, 0);
        PullToRefreshListView users = usersTab.getView().findViewById(R.id.refresh_fragment_common_list);
        reload(users);
        // Both users whose names contain the keyword are listed, with the exact name first.
        assertEquals(2, rows(users).size());
        assertTrue(rows(users).get(0).startsWith("跳绳高手|1"));

        // follow from the users' tab
        ListView lv = users.getRefreshableView();
        // The row is drawn straight from the adapter at the first position past the headers, which
        // is the star's row, and its follow button is clicked.
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.img_fans_common_list_attention).performClick();
        // The follow counts as done once a freshly drawn copy of that row shows the nx_attention
        // background.
        await("followed", () -> shadowOf(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv)
                .findViewById(R.id.img_fans_common_list_attention).getBackground()).getCreatedFromResId() == R.drawable.nx_attention);
        // The follow is looked up in the backend store under the uid the app saved in the
        // user_info preferences, using an empty uid if none is stored.
        assertTrue(backend.store.follows.get(RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_info", 0).getString("uid", "")).contains(star.uid));

        // the search is kept in the local history, which searches again
        ActivitySearch back = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        ListView history = ((PullToRefreshListView) back.findViewById(R.id.list_activity_search)).getRefreshableView();
        // Row 0 is the history header with its clear action, and the keyword searched above
        // follows it.
        assertEquals("最近搜索|清除搜索历史", rows(history).get(0));
        assertEquals("跳绳高手", rows(history).get(1));
        // Clicking the history entry starts a search again, and the next intent carries the stored
        // keyword.
        history.performItemClick(null, 2, 0);
        Intent again = shadowOf(back).getNextStartedActivity();
        assertEquals("跳绳高手", again.getStringExtra("SEARSH_KEYWORD"));
    }

    /** A result tab's two first loads may both append when the first answer is slow: pull down once. */
    static void reload(PullToRefreshListView list) {
        // Ending the current refresh first lets setRefreshing start a fresh pull, and settle then
        // runs that pull to completion.
        list.onRefreshComplete();
        list.setRefreshing();
        settle();
    }
}
