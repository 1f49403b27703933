package com.seltaro.yundongker.browse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityLogin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Store;

/** What the browsing tests share: seeding the stand-in, logging in, reading list rows. */
abstract class BrowseTest extends AppTest {

    /**
     * The phone number comes from the user count, so the first user gets "13910000000" and the
     * password "pass10000000". Numbers stay distinct while users are only added.
     */
    static Store.User user(String name) {
        int n = 10000000 + backend.store.users.size();
        Store.User u = backend.store.addUser("139" + n, "pass" + n, name);
        // The region shows on course cards; the detail test matches "教程主人|上海|…" on a card.
        u.region = "上海";
        return u;
    }

    /** A released course of that author, as the course-making job leaves it. */
    static Store.Course course(Store.User author, String cateId, String subject, String tags, String... steps) {
        Store.Course c = new Store.Course();
        // The id comes from the course count, so the first course is 70000. Ids stay distinct
        // while courses are only added.
        c.hand_id = String.valueOf(backend.store.courses.size() + 70000);
        c.uid = author.uid;
        c.cate_id = cateId;
        c.subject = subject;
        c.crowd = tags;
        c.bg_type = 2;
        c.bg_color = "3aa655";
        for (String text : steps) {
            Store.Step st = new Store.Step();
            st.des = text;
            c.steps.add(st);
        }
        c.released = true;
        backend.store.courses.put(c.hand_id, c);
        return c;
    }

    /** Logs in on ActivityLogin as the seeded user. */
    /**
     * Like waitFor, but the looper's clock runs with the real one, so the lists' delayed first
     * refresh comes after the answer to the first request, as on a phone.
     */
    static void await(String what, BooleanSupplier condition) {
        // Holds the previous poll's time, so each poll moves the looper on by the real time since
        // then. A delay posted by a screen then fires after real requests have had time to answer.
        long[] last = {System.currentTimeMillis()};
        waitFor(what, () -> {
            long now = System.currentTimeMillis();
            pump(now - last[0]);
            last[0] = now;
            return condition.getAsBoolean();
        });
    }

    /**
     * Lets the screens' first loads (a refresh on resume and another 500 ms later) finish: runs
     * the looper until the stand-in has had no request for a while.
     */
    static void settle() {
        // the answers under way first, with the clock still (a list screen also starts a refresh
        // 500 ms after it shows, which would race them), then that refresh
        quiet(0);
        pump(600);
        quiet(10);
    }

    private static void quiet(long step) {
        int[] seen = {-1};
        long[] quietSince = {System.currentTimeMillis()};
        waitFor("requests to end", () -> {
            pump(step);
            if (backend.store.calls.size() != seen[0]) {
                seen[0] = backend.store.calls.size();
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 400;
        });
    }

    static void pump(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts each row of a list shows, as its adapter draws them (headers and footers left out). */
    static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Starts after the header views and stops before the footer views, so index 0 of the
        // result is the first data row.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(String.join("|", texts(lv.getAdapter().getView(i, null, lv))));
        }
        return out;
    }

    static List<String> rows(PullToRefreshListView list) {
        return rows(list.getRefreshableView());
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type, int index) {
        int i = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // i counts only fragments of the asked type, so index 0 is the first such fragment
            // whatever else the manager holds.
            if (type.isInstance(f) && i++ == index) {
                return (T) f;
            }
        }
        // Null once fewer than index + 1 fragments match; the flip search in CourseListTest stops
        // on this.
        return null;
    }
}
