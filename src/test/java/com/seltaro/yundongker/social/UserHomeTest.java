/*
 * Holds the static helpers the other social tests import, plus two tests of user homes and
 * following. pump wraps AppTest.waitFor so each poll first runs the main looper 100 ms forward;
 * shows and toast poll on it for a text in an activity or in the latest toast. user and follow
 * seed backend.store directly, and logIn logs in and then empties the queue of started services.
 * The tests compare own and other homes, the fans and attention lists, the follow button's
 * background drawable and toast, and backend.store.follows after each click.
 */
package com.seltaro.yundongker.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityAttentionList;
import com.seltaro.yundongker.activities.ActivityFansList;
import com.seltaro.yundongker.activities.ActivityLogin;
import com.seltaro.yundongker.activities.ActivityTabPerson;
import com.seltaro.yundongker.activities.ActivityUserIndex;
import com.seltaro.yundongker.activities.ActivityUserIndexOther;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

import standin.Store;

/**
 * Jobs 37 and 38: a user's home (one's own and another's) and following: the follow button, the
 * follow and fans lists and their counts, against the stand-in's follows.
 */
public class UserHomeTest extends AppTest {

    /** Logs in on ActivityLogin as a user seeded into the stand-in. */
    static void logIn(Store.User u) {
        // Each queued service start is taken off after this, so a later getNextStartedService in a
        // test sees only services started after the login, such as the splash's
        // LoadUserDataService.
        logInAs(u);
        // the services the login started are not looked at
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
    }

    /** waitFor that also lets the main looper's clock run (for delayed posts). */
    static void pump(String what, BooleanSupplier c) {
        waitFor(what, () -> {
            // Idling before the check lets Handler posts delayed up to 100 ms run on every poll,
            // so delayed UI updates are reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return c.getAsBoolean();
        });
    }

    static void shows(Activity a, String text) {
        // The activity's simple name goes into the wait's label, so a timeout says which screen
        // lacked the text; texts gathers every text under the decor view.
        pump(a.getClass().getSimpleName() + " showing " + text, () -> texts(a.getWindow().getDecorView()).contains(text));
    }

    static void toast(String text) {
        // Only the most recent toast is compared, so a later toast hides an earlier match.
        pump("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static int background(View v) {
        // Returns the drawable resource the view's background was created from, so tests can
        // compare it with R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static ListView list(Activity a) {
        // The fans and attention lists use list_activity_common_list, while the message lists use
        // list_activity_msg_list instead.
        return ((PullToRefreshListView) a.findViewById(R.id.list_activity_common_list)).getRefreshableView();
    }

    /** The follow icon of the list's first row (row 0 is the pull-to-refresh header). */
    static View rowButton(Activity a) {
        return list(a).getChildAt(1).findViewById(R.id.img_fans_common_list_attention);
    }

    static Store.User user(String mobile, String name) {
        // The password is "pass" plus the mobile's last two characters, so a mobile ending in "21"
        // gets "pass21".
        return backend.store.addUser(mobile, "pass" + mobile.substring(9), name);
    }

    static void follow(Store.User who, Store.User whom) {
        // follows maps a follower's uid to the uids followed, in a synchronized insertion-ordered
        // set made on first use; putCounts counts a user's fans as the sets holding his uid, so
        // follow(b, a) gives a one fan and b one follow.
        backend.store.follows.computeIfAbsent(who.uid, k -> Collections.synchronizedSet(new LinkedHashSet<>())).add(whom.uid);
    }

    static <T extends Activity> T home(Class<T> type, Store.User u) {
        return Robolectric.buildActivity(type, new Intent().putExtra("USER_INDEX_UID", u.uid)).setup().get();
    }

    @Test
    public void ownHomeFromTheMeTabAndAnotherUsersHomeFromTheFansList() {
        Store.User a = user("13900000101", "甲");
        Store.User b = user("13900000102", "乙");
        b.region = "上海";
        b.gender = 1;
        b.title = "爱跑步";
        b.daren = 1;
        Store.Course c = new Store.Course();
        c.hand_id = "9" + b.uid;
        c.uid = b.uid;
        c.subject = "晨跑十分钟";
        c.released = true;
        backend.store.courses.put(c.hand_id, c);
        // With b following a, a's home shows "0 关注" and "1 粉丝", while b's shows "1 关注" and "0 粉丝".
        follow(b, a);
        logIn(a);

        ActivityTabPerson tab = Robolectric.buildActivity(ActivityTabPerson.class).setup().get();
        tab.findViewById(R.id.rl_fragment_personl_pic).performClick();
        ActivityUserIndex own = next(tab, ActivityUserIndex.class);
        shows(own, "甲");
        // "草稿箱" must show on one's own home, while the other user's home is checked below to lack
        // it.
        assertTrue(texts(own.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("0 关注", "1 粉丝", "草稿箱")));

        own.findViewById(R.id.text_activity_user_index_fans).performClick();
        ActivityFansList fans = next(own, ActivityFansList.class);
        shows(fans, "乙");
        list(fans).performItemClick(list(fans).getChildAt(1), 1, 0);
        ActivityUserIndexOther other = next(fans, ActivityUserIndexOther.class);
        shows(other, "乙");
        assertTrue(texts(other.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "上海  男", "爱跑步", "1 关注", "0 粉丝")));
        assertFalse(texts(other.getWindow().getDecorView()).contains("草稿箱"));
        assertEquals(View.VISIBLE, other.findViewById(R.id.img_activity_user_index_user_vip).getVisibility());
        // his published course on the 教程 page
        shows(other, "晨跑十分钟");

        // a user the stand-in doesn't know: its answer is shown and the home closes
        ActivityUserIndexOther gone = Robolectric.buildActivity(ActivityUserIndexOther.class,
                new Intent().putExtra("USER_INDEX_UID", "99999")).setup().get();
        toast("该用户不存在");
        assertTrue(gone.isFinishing());
    }

    @Test
    public void followingTogglesAndTheListsAndCountsFollow() {
        Store.User a = user("13900000111", "丙");
        Store.User b = user("13900000112", "丁");
        follow(b, a);

        // not logged in: the follow button leads to the login
        ActivityUserIndexOther loggedOut = home(ActivityUserIndexOther.class, b);
        shows(loggedOut, "丁");
        loggedOut.findViewById(R.id.text_activity_user_index_attetion).performClick();
        // Logged out, the follow button starts ActivityLogin instead of sending a follow.
        next(loggedOut, ActivityLogin.class);

        logIn(a);
        ActivityUserIndexOther other = home(ActivityUserIndexOther.class, b);
        shows(other, "丁");
        View button = other.findViewById(R.id.text_activity_user_index_attetion);
        // a does not follow b yet, so the button starts unfollowed; since b already follows a, one
        // click makes the follow mutual.
        assertEquals(R.drawable.nx_unattention, background(button));
        button.performClick();
        toast("已相互关注");
        assertEquals(R.drawable.nx_attention_eachother, background(button));
        assertTrue(backend.store.follows.get(a.uid).contains(b.uid));
        // his fans list now has me, without a follow button on my own row
        other.findViewById(R.id.text_activity_user_index_fans).performClick();
        ActivityFansList hisFans = next(other, ActivityFansList.class);
        shows(hisFans, "丙");
        assertEquals(View.INVISIBLE, rowButton(hisFans).getVisibility());

        ActivityUserIndex own = home(ActivityUserIndex.class, a);
        shows(own, "1 关注");
        own.findViewById(R.id.text_activity_user_index_attention).performClick();
        ActivityAttentionList following = next(own, ActivityAttentionList.class);
        shows(following, "丁");
        assertEquals(R.drawable.nx_attention_eachother, background(rowButton(following)));
        // Unfollowing from the attention list toasts at once, while the row's drawable is polled
        // because it changes later.
        rowButton(following).performClick();
        toast("已取消关注");
        // a's follows set exists since the earlier follow, so get does not return null here.
        assertFalse(backend.store.follows.get(a.uid).contains(b.uid));
        pump("row unfollowed", () -> background(rowButton(following)) == R.drawable.nx_unattention);

        // following a fan back from one's own fans list makes the row mutual
        own.findViewById(R.id.text_activity_user_index_fans).performClick();
        ActivityFansList myFans = next(own, ActivityFansList.class);
        shows(myFans, "丁");
        // b is still a's fan, but a has just unfollowed him, so the row starts unfollowed.
        assertEquals(R.drawable.nx_unattention, background(rowButton(myFans)));
        rowButton(myFans).performClick();
        toast("已相互关注");
        pump("row mutual", () -> background(rowButton(myFans)) == R.drawable.nx_attention_eachother);
        assertTrue(backend.store.follows.get(a.uid).contains(b.uid));
    }
}
