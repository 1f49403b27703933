package com.seltaro.yundongker.sgq;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityLogin;
import com.seltaro.yundongker.activities.ActivityMain;
import com.seltaro.yundongker.sgq.activity.ActivityTabSgq;
import com.seltaro.yundongker.sgq.fragment.FragmentSgq;
import com.seltaro.yundongker.sgq.services.SgqCateSynSaveService;
import com.seltaro.yundongker.sgq.services.SgqSynUploadService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Store;

/**
 * Helpers of the circle (学员专区) tests: a member logs in on ActivityLogin and opens the tab
 * inside ActivityMain (the tab activity needs its parent: the shared comment box is in the
 * parent's window). The app's IntentServices don't run by themselves under Robolectric:
 * {@link #runServices()} takes the intents the app started and runs SgqCateSynSaveService and
 * SgqSynUploadService as the system would (create, then onHandleIntent).
 */
abstract class SgqTestBase extends AppTest {

    /**
     * Lets answers still on their way (a feed's page, a choice's echo) reach the screens of this
     * test, before the next test's start would take them.
     */
    @After
    public void settle() throws InterruptedException {
        // Each round idles the main looper 100 ms of clock time and then sleeps 50 ms of real
        // time, so that work finishing on other threads can post back before the next idle. Ten
        // rounds give a second of looper time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user of the stand-in; with circles given, one who chose them before (on any device). */
    static Store.User member(String mobile, String name, String... circles) {
        // The password is "pass" plus the mobile from index 7 on; for "13900000121" that is
        // "pass0121". A mobile shorter than seven characters throws here.
        Store.User u = backend.store.addUser(mobile, "pass" + mobile.substring(7), name);
        if (circles.length > 0) {
            // The circles are copied into an ArrayList because the list from Arrays.asList is
            // fixed-size and could not take later additions. With no circles, no entry is made at
            // all.
            backend.store.userCircles.put(u.uid, new ArrayList<>(Arrays.asList(circles)));
        }
        return u;
    }

    static void logIn(Store.User u) {
        logInAs(u);
        // IntentServices started while logging in run only when drained here.
        runServices();
    }

    /** Runs the circle services the app started, in order; other services are left alone. */
    static List<Intent> runServices() {
        List<Intent> ran = new ArrayList<>();
        Intent i;
        // getNextStartedService takes each intent off the queue, so intents of other services are
        // dropped without running. Services started by a service run here are drained in the same
        // loop.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String cls = i.getComponent().getClassName();
            if (cls.equals(SgqCateSynSaveService.class.getName())) {
                // This drives the lifecycle the system would, running onHandleIntent synchronously
                // on the test thread.
                Robolectric.buildIntentService(SgqCateSynSaveService.class, i).create().handleIntent().destroy();
                ran.add(i);
            } else if (cls.equals(SgqSynUploadService.class.getName())) {
                Robolectric.buildIntentService(SgqSynUploadService.class, i).create().handleIntent().destroy();
                ran.add(i);
            }
        }
        return ran;
    }

    /** Taps 学员专区 on the main screen and builds the tab's activity inside it. */
    static ActivityTabSgq openTab() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.rbtn_activity_main_opus).performClick();
        ActivityController<ActivityTabSgq> c = Robolectric.buildActivity(ActivityTabSgq.class);
        // The parent must be set before setup, because the tab's creation already reaches into the
        // parent's window.
        shadowOf(c.get()).setParent(main);
        return c.setup().get();
    }

    /** The circle feed on page pos of the tab. */
    static FragmentSgq page(ActivityTabSgq tab, int pos) {
        return (FragmentSgq) pageAt(tab.findViewById(R.id.pager_activity_base), pos);
    }

    static ListView list(View root) {
        // The pull-to-refresh widget wraps the real ListView, and rows are read from the inner
        // one.
        return (ListView) ((PullToRefreshListView) root.findViewById(R.id.refresh_fragment_common_list))
                .getRefreshableView();
    }

    /** Lets the feeds' delayed first refresh run and waits until the page shows the text. */
    static void waitShown(String what, View root, String text) {
        waitFor(what, () -> {
            // Each poll advances the looper 100 ms, so delayed posts such as the first refresh get
            // to fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(root).contains(text);
        });
    }

    /** The texts a view tree shows on screen (views and parents visible), in order. */
    static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not visible hides its whole subtree, so it is checked before its text or
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped so that blank views don't pad the result.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The row of a list whose texts include the given one, scrolled into sight if need be. */
    static View row(ListView list, String text) {
        // The first pass looks only at laid-out children. If the text is only in the adapter,
        // setSelection scrolls to it and the idle lays it out, so the second pass finds it among
        // the children. If it is still not there, the assertion error lists every row.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shown(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // With a null convertView a fresh, detached row is bound, only to read its texts.
                if (shown(list.getAdapter().getView(i, null, list)).contains(text)) {
                    list.setSelection(i);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    break;
                }
            }
        }
        throw new AssertionError("no row shows " + text + " in " + rows(list));
    }

    /** The texts of every row the list's adapter holds (bound as the list would, laid out or not). */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(shown(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** Taps the view with this id in the list row that shows the text. */
    static void tapIn(ListView list, String text, int id) {
        row(list, text).findViewById(id).performClick();
    }

    /** The stand-in's post with this text. */
    static Store.CirclePost post(String subject) {
        // The values are walked under the map's own lock. The result is null when no post matches,
        // and only one post is returned when several do.
        synchronized (backend.store.circlePosts) {
            return backend.store.circlePosts.values().stream().filter(p -> p.subject.equals(subject))
                    .findFirst().orElse(null);
        }
    }

    /**
     * The counter is shared by all tests in the JVM and never reset: ids run 50000, 50001 and so
     * on.
     */
    private static int nextPost = 50000;

    /** A post of the stand-in, as if the user had made it earlier. */
    static Store.CirclePost addPost(Store.User u, String circle, String subject) {
        Store.CirclePost p = new Store.CirclePost();
        p.id = String.valueOf(nextPost++);
        p.uid = u.uid;
        p.cate_id = circle;
        p.subject = subject;
        backend.store.circlePosts.put(p.id, p);
        return p;
    }
}
