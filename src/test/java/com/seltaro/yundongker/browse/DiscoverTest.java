/*
 * Covers the discover tab under Robolectric: the home page's courses, topics, banners and cache,
 * and the activity feed logged out and logged in. Each test seeds users, courses, questions or
 * events in the store and builds ActivityTabDiscover. It waits for the fragment lists to fill,
 * then taps rows, banners or links and checks which activity starts and with what extras. The feed
 * helper flips the discover pager to its second page before it looks up the feed fragment.
 */
package com.seltaro.yundongker.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityCourseByTag;
import com.seltaro.yundongker.activities.ActivityCourseDetailNew;
import com.seltaro.yundongker.activities.ActivityQAByTag;
import com.seltaro.yundongker.activities.ActivityQaDetail;
import com.seltaro.yundongker.activities.ActivityTabCateCourse;
import com.seltaro.yundongker.activities.ActivityTabDiscover;
import com.seltaro.yundongker.activities.ActivityTopicList;
import com.seltaro.yundongker.activities.ActivityWebView;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.db.DataBaseManager;
import com.seltaro.yundongker.fragments.FragmentTabDynamic;
import com.seltaro.yundongker.fragments.FragmentTabHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.Store;

/** 发现: the home page (job 12) and the activity feed (job 13). */
public class DiscoverTest extends BrowseTest {

    /**
     * The seed holds one tagged course and one question, so the home list's first card and the
     * topic's tag list both have something to show.
     */
    @Test
    public void homePageShowsBannersTopicsAndCoursesAndLeadsOn() {
        Store.User author = user("首页作者");
        Store.Course c = course(author, "2", "首页晨跑课", "马拉松", "热身五分钟");
        Store.Question q = new Store.Question();
        q.id = String.valueOf(88000 + backend.store.questions.size());
        q.uid = author.uid;
        q.subject = "首页的问题";
        backend.store.questions.put(q.id, q);

        ActivityTabDiscover discover = Robolectric.buildActivity(ActivityTabDiscover.class).setup().get();
        FragmentTabHome home = fragment(discover, FragmentTabHome.class, 0);
        ListView courses = home.getView().findViewById(R.id.lv_home_course);
        await("home courses", () -> courses.getAdapter().getCount() > 0);
        // A home course row joins the subject and the author's name.
        assertEquals("首页晨跑课|首页作者", rows(courses).get(0));
        assertEquals(Arrays.asList("马拉松备战", "增肌计划", "减脂入门", "拉伸问答"),
                texts(home.getView().findViewById(R.id.gd_home_topics)));
        // the answer is kept in the NIXI cache for the next start
        assertNotNull(DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).getData(RequestApi.API_GET_HOME_LIST));

        // each banner opens what its type names: course, question, topic, course category,
        // Q&A category (a broadcast to the Q&A tab), Q&A topic, web page
        ViewPager slides = home.getView().findViewById(R.id.vp_home_child);
        // The null entry marks the banner that sends a broadcast instead of starting an activity.
        List<Class<?>> expected = Arrays.asList(ActivityCourseDetailNew.class, ActivityQaDetail.class,
                ActivityCourseByTag.class, ActivityTabCateCourse.class, null, ActivityQAByTag.class, ActivityWebView.class);
        assertEquals(expected.size(), slides.getAdapter().getCount());
        for (int i = 0; i < expected.size(); i++) {
            ((View) slides.getAdapter().instantiateItem(slides, i)).performClick();
            Intent next = shadowOf(discover).getNextStartedActivity();
            if (expected.get(i) == null) {
                assertEquals(null, next);
                // No other broadcast was sent earlier in the test, so index 0 is the one this
                // banner sent.
                Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
                assertEquals("com.seltaro.yundongker.to_qa_tab", sent.getAction());
                assertEquals(2, sent.getIntExtra("CATE_LIST_SELECTION", -1));
            } else {
                assertEquals(expected.get(i).getName(), next.getComponent().getClassName());
            }
            // Banner 0 must carry the course's id, and banner 3 must carry category selection 1.
            if (i == 0) {
                assertEquals(c.hand_id, next.getStringExtra("COURSE_ID"));
            } else if (i == 3) {
                assertEquals(1, next.getIntExtra("CATE_LIST_SELECTION", -1));
            }
        }

        courses.performItemClick(courses.getChildAt(0), 0, 0);
        assertEquals(c.hand_id, next(discover, ActivityCourseDetailNew.class).getIntent().getStringExtra("COURSE_ID"));

        // 更多 -> all topics; a course topic lists the courses with its tag
        home.getView().findViewById(R.id.rl_home_topic_more).performClick();
        ActivityTopicList topicList = next(discover, ActivityTopicList.class);
        PullToRefreshListView list = topicList.findViewById(R.id.refresh_topic_list);
        // The topic list shows the same four topics as the home grid, each row starting with its
        // tag.
        await("topics", () -> rows(list).size() == 4);
        assertTrue(rows(list).get(0).startsWith("马拉松|马拉松备战"));
        ListView lv = list.getRefreshableView();
        // Position 1 is a raw ListView position, which counts header views, and leads to the first
        // topic's tag.
        lv.performItemClick(null, 1, 0);
        ActivityCourseByTag byTopic = next(topicList, ActivityCourseByTag.class);
        assertEquals("#马拉松#", ((TextView) byTopic.findViewById(R.id.nx_tag_name)).getText().toString());
        PullToRefreshListView tagged = byTopic.findViewById(R.id.list_activity_course_by_tag);
        await("topic courses", () -> rows(tagged).size() > 0);
        assertTrue(rows(tagged).get(0).contains("首页晨跑课"));
    }

    /**
     * Appends the event to the store's event list, with its id taken from the list's current size;
     * typeid selects the kind of event and itemid what it points at.
     */
    static Store.Event event(Store.User who, int typeid, String itemid) {
        Store.Event e = new Store.Event();
        e.id = String.valueOf(90000 + backend.store.events.size());
        e.uid = who.uid;
        e.typeid = typeid;
        e.itemid = itemid;
        backend.store.events.add(e);
        return e;
    }

    static FragmentTabDynamic feed(ActivityTabDiscover discover) {
        ((ViewPager) discover.findViewById(R.id.pager_activity_base)).setCurrentItem(1);
        return fragment(discover, FragmentTabDynamic.class, 0);
    }

    @Test
    public void feedShowsEveryonesOrFriendsEventsAndPagesToTheEnd() {
        // Twelve events: c has one, a has eleven about a's course, and b follows only a.
        Store.User a = user("动态甲"), b = user("动态乙"), c = user("动态丙");
        Store.Course course = course(a, "1", "甲的新教程", "");
        event(c, 1, a.uid);
        for (int i = 0; i < 11; i++) {
            event(a, 2, course.hand_id);
        }
        backend.store.follows.computeIfAbsent(b.uid, k -> new java.util.HashSet<>()).add(a.uid);

        // logged out: everyone's events, ten a page, newest first, until a page comes back empty
        ActivityTabDiscover discover = Robolectric.buildActivity(ActivityTabDiscover.class).setup().get();
        FragmentTabDynamic feed = feed(discover);
        // Logged out, the feed's top label names the site-wide feed.
        assertEquals("全站", ((TextView) discover.findViewById(R.id.text_layout_common_top_dynamic_type)).getText().toString());
        PullToRefreshListView list = feed.getView().findViewById(R.id.refresh_fragment_tab_dynamic);
        settle();
        feed.onPullDownToRefresh(list);
        settle();
        assertEquals(10, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("动态甲 发布了教程 甲的新教程|"));
        // Each pull waits until the rows grow or the mode drops to PULL_FROM_START, so the loop
        // ends once a page comes back empty.
        for (int n = 0; list.getMode() != PullToRefreshBase.Mode.PULL_FROM_START; n++) {
            int before = rows(list).size();
            feed.onPullUpToRefresh(list);
            await("next page", () -> rows(list).size() > before || list.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // Every event in the store is listed once all pages are loaded.
        assertEquals(backend.store.events.size(), rows(list).size());

        // the link in a row opens what it names
        TextView first = (TextView) ((ViewGroup) list.getRefreshableView().getAdapter().getView(1, null, list.getRefreshableView()))
                .findViewById(R.id.tv_fragment_tab_dynamic_subject);
        // The row's subject text holds clickable spans; index 1 is the one that opens the course,
        // as the check below shows.
        ClickableSpan[] links = ((Spanned) first.getText()).getSpans(0, first.length(), ClickableSpan.class);
        links[1].onClick(first);
        assertEquals(course.hand_id, next(discover, ActivityCourseDetailNew.class).getIntent().getStringExtra("COURSE_ID"));

        // logged in: the friends' feed, only what the followed users did
        logInAs(b);
        ActivityTabDiscover mine = Robolectric.buildActivity(ActivityTabDiscover.class).setup().get();
        FragmentTabDynamic friends = feed(mine);
        // Logged in, the label switches to the friends feed.
        assertEquals("好友", ((TextView) mine.findViewById(R.id.text_layout_common_top_dynamic_type)).getText().toString());
        PullToRefreshListView flist = friends.getView().findViewById(R.id.refresh_fragment_tab_dynamic);
        settle();
        friends.onPullDownToRefresh(flist);
        settle();
        assertEquals(10, rows(flist).size());
        friends.onPullUpToRefresh(flist);
        // Only a's eleven events are listed, 10 on the first page and 1 on the next, because b
        // follows only a and c's event is left out.
        await("friends feed end", () -> rows(flist).size() == 11);
        for (String row : rows(flist)) {
            assertTrue(row, row.startsWith("动态甲 "));
        }
    }
}
