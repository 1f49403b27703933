package com.seltaro.yundongker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Backend;

/**
 * Base of the app's tests: the backend stand-in runs in-process on a free loopback port and
 * RequestApi's base address setting points at it; helpers pump the main looper while loopj's
 * answers come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by all test classes in the JVM and started once.
     */
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            // Port 0 takes any free port.
            backend = new Backend(0);
            // Set only on the first start, so every test class talks to the same backend.
            System.setProperty("yundongker.server", backend.baseUrl());
        }
    }

    /** Requests under way; see keepRequests. */
    private static final List<Runnable> requests = new ArrayList<>();

    /**
     * loopj 1.4.4 holds a response handler only weakly once its request has run, so a garbage
     * collection before the main looper delivers the answer loses it (likelier under a test
     * than on a phone): the app's client keeps its requests, and so their handlers, here.
     */
    @Before
    public void keepRequests() {
        // A fresh executor per test, with 10 threads and an unbounded queue.
        com.seltaro.yundongker.network.AsyncHttpUtil.getHttpClient(RuntimeEnvironment.getApplication()).setThreadPool(
                new ThreadPoolExecutor(10, 10, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
                    @Override
                    public Future<?> submit(Runnable task) {
                        // Holds a strong reference to the task until endProcess clears the list.
                        requests.add(task);
                        return super.submit(task);
                    }
                });
    }

    /**
     * Each test is a fresh start of the app's process: the app's process-wide singletons (they
     * keep the first Context and database they got) are dropped after it.
     */
    @After
    public void endProcess() throws Exception {
        // Releases the requests held during the test.
        requests.clear();
        String[] singletons = {"network.AsyncHttpUtil", "db.dao.CourseDao", "db.DataBaseManager",
                "logic.LoadDataLogic", "third.tencent.TencentNxUtil", "utils.ImageLoadUtil",
                "utils.ProgressDialogUtil", "utils.ToastUtil", "application.YunDongKer"};
        for (String name : singletons) {
            for (Field f : Class.forName("com.seltaro.yundongker." + name).getDeclaredFields()) {
                // Only object references are reset, so each getInstance builds anew. Final and
                // primitive statics keep their values.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    // Needed because these fields are private.
                    f.set(null, null);
                }
            }
        }
        // ImageLoader's own singleton is outside the list above. It is destroyed so the next test
        // can initialize it again.
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
    }

    /**
     * Logs in on ActivityLogin as a user seeded into the stand-in (store.addUser), as a user
     * would, and waits until the app stored the user and the login screen went on to the main
     * screen (that start is taken off the queue of started activities).
     */
    protected static void logInAs(standin.Store.User u) {
        com.seltaro.yundongker.activities.ActivityLogin login =
                Robolectric.buildActivity(com.seltaro.yundongker.activities.ActivityLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_activity_login_phonenum)).setText(u.mobile);
        ((TextView) login.findViewById(R.id.edit_activity_login_password)).setText(u.password);
        login.findViewById(R.id.btn_activity_login_login).performClick();
        // Login has succeeded once the stored uid matches.
        waitFor("logged in", () -> u.uid.equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_info", 0).getString("uid", "")));
        waitFor("login screen closed", login::isFinishing);
        // Takes off every started intent, so later next() calls see only later starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
    }

    /** Pumps the main looper until the condition holds (at most 30 s). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs due main-looper tasks. Answers come from pool threads, hence the sleep and
            // pumping again.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Starts the activity the given one started next, as the system would; waits for the start,
     * which may come from an answer still on its way.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // peek leaves the intent queued; getNextStartedActivity below takes it.
        waitFor(expected.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The fragment that the pager's FragmentPagerAdapter holds for a position. */
    protected static android.support.v4.app.Fragment pageAt(android.support.v4.view.ViewPager pager, int position) {
        long id = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItemId(position);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>".
        return ((android.support.v4.app.FragmentActivity) pager.getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + id);
    }

    /** The texts a view tree shows, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Visibility is checked on each view alone, so text inside a hidden group is still listed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
