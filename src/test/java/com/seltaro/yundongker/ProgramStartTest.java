/*
 * Drives the app's start through Robolectric against the in-process test backend. One test backs
 * out of the splash, one follows a first open through the intro to the main screen's tabs, and one
 * follows a later open through the advert. Each step waits by pumping the main looper until the
 * HTTP answer or the delayed start arrives. show prints every screen's visible texts. Tests run in
 * name order.
 */
package com.seltaro.yundongker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.seltaro.yundongker.activities.ActivityAppBreif;
import com.seltaro.yundongker.activities.ActivityMain;
import com.seltaro.yundongker.activities.ActivitySplash;
import com.seltaro.yundongker.db.dao.CourseDao;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The program's start, as its users start it: the launcher activity ActivitySplash against the
 * backend stand-in, through the intro on a first open or the advert, to ActivityMain and its
 * five tabs. It prints each screen and its texts (README: the start command).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgramStartTest extends AppTest {

    static void show(Activity a) {
        // Prints the activity's class name and the visible, non-empty texts of its window, in
        // view-tree order.
        System.out.println("[screen] " + a.getClass().getSimpleName() + " " + texts(a.getWindow().getDecorView()));
    }

    @Test
    public void backOnTheSplashBeforeItsCountdownEndsStartsNoOtherScreen() {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        // Back is pressed and the activity destroyed before its countdown ends. The test then
        // checks that no activity was started.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Advancing the looper clock by 2.5 s runs any delayed start the splash may have left
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void firstOpenGoesFromSplashThroughTheIntroToTheMainScreen() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        show(splash);
        Context ctx = RuntimeEnvironment.getApplication();
        // the course categories of API_RESOURSE are stored
        waitFor("course resources", () -> CourseDao.getInstance(ctx).findCourseProgramas().size() == 4);
        for (com.seltaro.yundongker.db.domain.CoursePrograma p : CourseDao.getInstance(ctx).findCourseProgramas()) {
            System.out.println("[data] course category from API_RESOURSE: " + p.getCate_name());
        }
        // Moves the clock past the splash delay so the splash starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        ActivityAppBreif intro = next(splash, ActivityAppBreif.class);
        ViewPager pager = intro.findViewById(R.id.vp_appbreif);
        // The intro has four pages. The button on the last page is clicked to leave it.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        show(intro);
        intro.findViewById(R.id.iv_end).performClick();

        ActivityMain main = next(intro, ActivityMain.class);
        show(main);
        int[] tabs = {R.id.rbtn_activity_main_discover, R.id.rbtn_activity_main_column, R.id.rbtn_activity_main_qa,
                R.id.rbtn_activity_main_opus, R.id.rbtn_activity_main_personal};
        for (int id : tabs) {
            assertTrue(((RadioButton) main.findViewById(id)).getText().length() > 0);
        }
        // the five tabs host their screens (Robolectric's TabHost keeps the specs; each tab's
        // screen is tested on its own)
        String[] screens = {"ActivityTabDiscover", "ActivityTabCourseList", "ActivityTabQAWithTag",
                "sgq.activity.ActivityTabSgq", "ActivityTabPerson"};
        for (int i = 0; i < 5; i++) {
            // Robolectric's TabHost shadow keeps each TabSpec, and the spec's content intent names
            // the screen. The tags are the indices 0 to 4.
            String target = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(String.valueOf(i))).getContentAsIntent()
                    .getComponent().getClassName();
            // Matching by suffix also covers screens in subpackages, such as sgq.activity.
            assertTrue(target, target.endsWith("." + screens[i]));
        }
    }

    @Test
    public void laterOpenShowsTheAdvertThatATapSkips() {
        Context ctx = RuntimeEnvironment.getApplication();
        // not the first open of this version
        ctx.getSharedPreferences("app_advert", Context.MODE_PRIVATE).edit().putBoolean("1.0", false).commit();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        View advert = splash.findViewById(R.id.iv_wel_new);
        waitFor("advert url stored", () -> !ctx.getSharedPreferences("app_advert", 0).getString("url", "").isEmpty());
        // The advert address must be built on the backend's base URL, which shows it came from the
        // answer.
        assertTrue(ctx.getSharedPreferences("app_advert", 0).getString("url", "").startsWith(backend.baseUrl()));
        waitFor("advert picture loaded", () -> {
            // Each check also advances the clock by 100 ms, letting delayed image-loading work
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return advert.getVisibility() == View.VISIBLE;
        });
        show(splash);
        // A tap on the advert skips the rest of the splash and goes straight to ActivityMain.
        advert.performClick();
        ActivityMain main = next(splash, ActivityMain.class);
        show(main);
    }
}
