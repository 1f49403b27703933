/*
 * Covers the question-and-answer screens under Robolectric against the backend store. The tests
 * cover the category tab with one pager page per category, paging and actions gated on login, and
 * a question's detail with answers, replies, likes, follows and deletes. They also cover asking
 * from the publish pop-up, the topic list, and opening a question from an answer notice. Helpers
 * seed questions and answers straight into backend.store, and lists are read by redrawing each
 * adapter row through rows(). pump() advances the main looper in 100 ms steps inside waitFor
 * polls. page() finds a category's fragment by its FRAGMENT_QA_TAG argument, and listing() and
 * open() chain page selection, row lookup and detail loading.
 */
package com.seltaro.yundongker.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityLogin;
import com.seltaro.yundongker.activities.ActivityMsgListComment;
import com.seltaro.yundongker.activities.ActivityQAByTag;
import com.seltaro.yundongker.activities.ActivityQaDetail;
import com.seltaro.yundongker.activities.ActivityQaMakePrograma;
import com.seltaro.yundongker.activities.ActivityQaPublish;
import com.seltaro.yundongker.activities.ActivityTabQAWithTag;
import com.seltaro.yundongker.activities.ActivityTopicList;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.FragmentTabQa;
import com.seltaro.yundongker.sns.SnsShareActivity;
import com.seltaro.yundongker.utils.BroadcastUtils;
import com.seltaro.yundongker.utils.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Store;

/** 问答: the category tabs, a question's detail with its answers, asking a question. */
public class QaTest extends AppTest {

    static Store.Question question(Store.User asker, String cateId, String subject) {
        Store.Question q = new Store.Question();
        // The id is the current question count plus 9000, so the first question seeded into an
        // empty store gets 9000; ids stay unique only as long as no question is removed from the
        // map.
        q.id = String.valueOf(backend.store.questions.size() + 9000);
        q.uid = asker.uid;
        q.cate_id = cateId;
        q.subject = subject;
        q.bg_type = 2;
        q.bg_color = "4a90d9";
        backend.store.questions.put(q.id, q);
        return q;
    }

    static void pump() {
        // Advances the main looper by 100 ms so queued callbacks, such as replies posted to it,
        // get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts each row of a pull-to-refresh list shows, as its adapter draws them. */
    static List<String> rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        List<String> out = new ArrayList<>();
        // Runs from past the headers to before the footers, so index 0 of the result is the first
        // real row, and the list position is the index plus the header count.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            // Each row is drawn fresh with no recycled view and its texts are joined with '|', so
            // a question row reads like 问答甲 问:|瑜伽问题12|0|0|… .
            out.add(String.join("|", texts(lv.getAdapter().getView(i, null, lv))));
        }
        return out;
    }

    static FragmentTabQa page(ActivityTabQAWithTag tab, String cateId) {
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            // A page not yet created gives null, which the callers poll on.
            if (f instanceof FragmentTabQa && cateId.equals(f.getArguments().getString("FRAGMENT_QA_TAG"))) {
                return (FragmentTabQa) f;
            }
        }
        return null;
    }

    @Test
    public void qaTabShowsOnePagePerCategoryWithItsQuestionsPagedAndGatesFollowing() {
        Store.User asker = backend.store.addUser("13800009001", "x", "问答甲");
        // Twelve 瑜伽 questions fill more than one page of ten, and the single 健身 question lets the
        // first page be checked for filtering.
        for (int i = 1; i <= 12; i++) {
            question(asker, "3", "瑜伽问题" + i);
        }
        question(asker, "1", "健身问题");
        ActivityTabQAWithTag tab = Robolectric.buildActivity(ActivityTabQAWithTag.class).setup().get();
        // no stored categories yet: the screen asks API_RESOURSE and builds one page per category
        ViewPager pager = tab.findViewById(R.id.pager_activity_base);
        waitFor("category pages", () -> pager.getAdapter().getCount() == 4);
        assertTrue(texts(tab.findViewById(R.id.tab_activity_base)).containsAll(List.of("健身", "跑步", "瑜伽", "球类")));
        // the first page is made anew for 健身 (not the placeholder's page of every question)
        waitFor("健身 page", () -> { pump(); return page(tab, "1") != null; });
        PullToRefreshListView fitness = page(tab, "1").getView().findViewById(R.id.list_activity_qa);
        waitFor("健身 questions", () -> { pump(); return rows(fitness).stream().anyMatch(r -> r.contains("健身问题")); });
        assertTrue(rows(fitness).stream().noneMatch(r -> r.contains("瑜伽问题")));
        // a home banner's Q&A category reaches the tab as this broadcast
        BroadcastUtils.sendQaTabSelectIndex(tab, 2);
        waitFor("瑜伽 page", () -> { pump(); return page(tab, "3") != null; });
        PullToRefreshListView list = page(tab, "3").getView().findViewById(R.id.list_activity_qa);
        // The 瑜伽 page first loads ten rows.
        waitFor("first page", () -> { pump(); return rows(list).size() == 10; });
        // The last seeded question, 瑜伽问题12, is listed first.
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("问答甲 问:|瑜伽问题12|0|0|"));
        // pulling up adds the next page (other tests may have asked in 瑜伽 too)
        List<String> yoga = new ArrayList<>();
        // Inserting each subject at the front reverses the map's iteration order, which gives the
        // order the list is expected to show.
        backend.store.questions.values().forEach(q -> { if (q.cate_id.equals("3")) yoga.add(0, q.subject); });
        // The pull-up handler is called directly, with no gesture, to ask for the next page.
        page(tab, "3").onPullUpToRefresh(list);
        waitFor("second page", () -> { pump(); return rows(list).size() > 10; });
        List<String> shown = new ArrayList<>();
        rows(list).forEach(r -> shown.add(r.split("\\|")[1]));
        // Up to twenty subjects must match the list exactly. With only this test's twelve, that is
        // 瑜伽问题12 down to 瑜伽问题1.
        assertEquals(yoga.subList(0, Math.min(20, yoga.size())), shown);
        // logged out: following a question leads to login, sharing opens the share screen
        ListView lv = list.getRefreshableView();
        // Position 1 is the first question after the list's single header.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.img_layout_qa_item_collect).performClick();
        next(tab, ActivityLogin.class);
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.img_layout_qa_item_share).performClick();
        assertEquals(SnsShareActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        // the publish pop-up's 提问 too
        tab.findViewById(R.id.img_layout_common_top_left).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_pop_publish_qa).performClick();
        next(tab, ActivityLogin.class);
        // a question opens its detail
        lv.performItemClick(null, 1, 0);
        ActivityQaDetail detail = next(tab, ActivityQaDetail.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("瑜伽问题12"));
    }

    /** The list of the 问答 tab's page of a category (its index) once it shows the question. */
    static PullToRefreshListView listing(ActivityTabQAWithTag tab, int index, String cateId, String subject) {
        ViewPager pager = tab.findViewById(R.id.pager_activity_base);
        // Waits for the four pages first, so setCurrentItem has a page to select.
        waitFor("category pages", () -> pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(index);
        waitFor("page", () -> { pump(); return page(tab, cateId) != null; });
        PullToRefreshListView list = page(tab, cateId).getView().findViewById(R.id.list_activity_qa);
        // A page can exist before its first load returns, so the rows are polled until the subject
        // appears.
        waitFor("question listed", () -> { pump(); return rows(list).stream().anyMatch(r -> r.contains(subject)); });
        return list;
    }

    /** Taps the question in the list; its detail, loaded. */
    static ActivityQaDetail open(ActivityTabQAWithTag tab, PullToRefreshListView list, String subject) {
        int row = 0;
        // rows() starts after the single header, so the list position is row + 1; a missing
        // subject runs past the end and throws IndexOutOfBoundsException.
        while (!rows(list).get(row).contains(subject)) {
            row++;
        }
        list.getRefreshableView().performItemClick(null, row + 1, 0);
        ActivityQaDetail detail = next(tab, ActivityQaDetail.class);
        // The detail counts as loaded once its follow count has text.
        waitFor("detail", () -> { pump(); return !texts(detail.findViewById(R.id.text_layout_qa_item_collect)).isEmpty(); });
        return detail;
    }

    static Store.Comment answer(Store.Question q, Store.User by, String text) {
        Store.Comment c = new Store.Comment();
        // The id joins the question id and the current answer count; for example, the first answer
        // to question 9000 is a9000_0.
        c.id = "a" + q.id + "_" + q.comments.size();
        c.uid = by.uid;
        c.text = text;
        q.comments.add(c);
        return c;
    }

    @Test
    public void answeringRepliesLikesFollowsAndDeletesOnesOwnAnswer() {
        Store.User asker = backend.store.addUser("13800009011", "secret1", "提问乙");
        Store.User other = backend.store.addUser("13800009012", "secret1", "丙");
        Store.User me = backend.store.addUser("13800009013", "secret1", "答者丁");
        Store.Question q = question(asker, "4", "怎样练投篮？");
        answer(q, other, "多练");
        logInAs(me);
        ActivityTabQAWithTag tab = Robolectric.buildActivity(ActivityTabQAWithTag.class).setup().get();
        // Page index 3 holds category 4.
        PullToRefreshListView questions = listing(tab, 3, "4", "怎样练投篮？");
        // follow the question from the list
        ListView rowsView = questions.getRefreshableView();
        rowsView.getAdapter().getView(1, null, rowsView).findViewById(R.id.img_layout_qa_item_collect).performClick();
        // The row text must become …|1|1| once the follow is counted; each poll reads a freshly
        // drawn row.
        waitFor("followed", () -> { pump(); return rows(questions).get(0).startsWith("提问乙 问:|怎样练投篮？|1|1|"); });
        assertTrue(q.collects.contains(me.uid));
        ActivityQaDetail detail = open(tab, questions, "怎样练投篮？");
        PullToRefreshListView list = detail.findViewById(R.id.list_activity_qa_detail);
        ListView lv = list.getRefreshableView();
        assertTrue(texts(detail.getWindow().getDecorView()).contains("怎样练投篮？"));
        // Floors are numbered from 1 in answer order, so the seeded answer shows 1楼.
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("丙|多练|1楼 · "));
        EditText input = detail.findViewById(R.id.et_qa_detail_comment_input);
        // an empty answer is refused before anything is sent
        input.setText("  ");
        detail.findViewById(R.id.iv_qa_detail_send).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // answer the question: the asker is told
        input.setText("先练定点");
        detail.findViewById(R.id.iv_qa_detail_send).performClick();
        waitFor("answer shown", () -> { pump(); return rows(list).size() == 2; });
        assertTrue(rows(list).get(1), rows(list).get(1).startsWith("答者丁|先练定点|2楼 · "));
        assertEquals(me.uid, q.comments.get(1).uid);
        // The asker receives a comment notice that names the question id.
        assertTrue(backend.store.notices.stream().anyMatch(n -> n.touid.equals(asker.uid) && "comment".equals(n.kind)
                && n.itemid.equals(q.id)));
        // tapping an answer replies to its author, who is told
        lv.performItemClick(null, 2, 0);
        assertEquals("回复丙:", input.getHint().toString());
        input.setText("同意");
        detail.findViewById(R.id.iv_qa_detail_send).performClick();
        waitFor("reply shown", () -> { pump(); return rows(list).size() == 3; });
        assertTrue(rows(list).get(2), rows(list).get(2).startsWith("答者丁|回复丙:同意|3楼 · "));
        // The reply stores 丙 as to_uid, and 丙 receives a reply notice.
        assertEquals(other.uid, q.comments.get(2).to_uid);
        assertTrue(backend.store.notices.stream().anyMatch(n -> n.touid.equals(other.uid) && "reply".equals(n.kind)));
        // like 丙's answer
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.iv_qa_detail_comment_laud).performClick();
        // The like shows as a trailing " · 1" on the first answer's row.
        waitFor("liked", () -> { pump(); return rows(list).get(0).contains("1楼 · ") && rows(list).get(0).endsWith(" · 1"); });
        assertTrue(q.comments.get(0).lauds.contains(me.uid));
        // following again from the detail stops following
        assertEquals("1", ((TextView) detail.findViewById(R.id.text_layout_qa_item_collect)).getText().toString());
        detail.findViewById(R.id.ll_layout_qa_item_collect).performClick();
        waitFor("unfollowed", () -> { pump(); return "0".equals(
                ((TextView) detail.findViewById(R.id.text_layout_qa_item_collect)).getText().toString()); });
        assertTrue(q.collects.isEmpty());
        // only one's own answers offer delete; deleting one removes it
        assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_qa_detail_comment_delete).getVisibility());
        View mine = lv.getAdapter().getView(3, null, lv).findViewById(R.id.tv_qa_detail_comment_delete);
        assertEquals(View.VISIBLE, mine.getVisibility());
        mine.performClick();
        // Two rows remain after the delete: 丙's answer and the reply.
        waitFor("deleted", () -> { pump(); return rows(list).size() == 2; });
        assertEquals(2, q.comments.size());
        assertTrue(q.comments.stream().noneMatch(c -> c.text.equals("先练定点")));

        // a question that is gone closes its screen, and its share does nothing there
        ActivityQaDetail gone = Robolectric.buildActivity(ActivityQaDetail.class,
                new Intent().putExtra("QA_ID", "0")).setup().get();
        waitFor("closed", () -> { pump(); return gone.isFinishing(); });
        gone.findViewById(R.id.img_layout_qa_item_share).performClick();
        assertNull(shadowOf(gone).getNextStartedActivity());
    }

    @Test
    public void askingFromThePublishPopUpPutsTheQuestionInItsCategory() {
        Store.User me = backend.store.addUser("13800009021", "secret1", "问者戊");
        logInAs(me);
        ActivityTabQAWithTag tab = Robolectric.buildActivity(ActivityTabQAWithTag.class).setup().get();
        ViewPager pager = tab.findViewById(R.id.pager_activity_base);
        waitFor("category pages", () -> pager.getAdapter().getCount() == 4);
        tab.findViewById(R.id.img_layout_common_top_left).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_pop_publish_qa).performClick();
        // choose the category 瑜伽
        ActivityQaMakePrograma programa = next(tab, ActivityQaMakePrograma.class);
        ListView cates = programa.findViewById(R.id.lv_programa);
        // Waits for four laid-out category rows; child 2 is the one stored below as cate_id 3.
        waitFor("categories", () -> { pump(); return cates.getChildCount() == 4; });
        cates.performItemClick(cates.getChildAt(2), 2, 2);
        programa.findViewById(R.id.bt_next).performClick();
        ActivityQaPublish publish = next(programa, ActivityQaPublish.class);
        EditText content = publish.findViewById(R.id.et_strategy_content_editor);
        // a question under five characters is refused before anything is sent
        content.setText("瑜伽");
        publish.findViewById(R.id.img_layout_common_top_right).performClick();
        assertEquals("问题至少需要5个字", ShadowToast.getTextOfLatestToast());
        content.setText("瑜伽怎么入门呢");
        publish.findViewById(R.id.cb_content_bgcolor).performClick();
        GridView colors = publish.findViewById(R.id.gv_bg_selector);
        // Picking the second colour in the selector gives the stored bg_color 3aa655 and bg_type 2
        // checked below.
        colors.performItemClick(colors.getChildAt(1), 1, 1);
        publish.findViewById(R.id.img_layout_common_top_right).performClick();
        waitFor("asked", () -> { pump(); return publish.isFinishing(); });
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
        Store.Question q = backend.store.questions.values().stream()
                .filter(x -> x.subject.equals("瑜伽怎么入门呢")).findFirst().get();
        assertEquals(List.of(me.uid, "3", "3aa655", 2), List.of(q.uid, q.cate_id, q.bg_color, q.bg_type));
        // Publishing also records an event with typeid 3 for the new question's id.
        assertTrue(backend.store.events.stream().anyMatch(e -> e.typeid == 3 && q.id.equals(e.itemid)));
        // it is listed under 瑜伽 and opens
        ActivityTabQAWithTag again = Robolectric.buildActivity(ActivityTabQAWithTag.class).setup().get();
        ActivityQaDetail detail = open(again, listing(again, 2, "3", "瑜伽怎么入门呢"), "瑜伽怎么入门呢");
        assertTrue(texts(detail.getWindow().getDecorView()).contains("问者戊 问:"));
    }

    @Test
    public void aQuestionTopicListsTheQuestionsNamingIt() {
        Store.User asker = backend.store.addUser("13800009031", "secret1", "问者己");
        question(asker, "1", "跑后拉伸要多久？");
        question(asker, "1", "跑前要热身吗？");
        ActivityTopicList topics = Robolectric.buildActivity(ActivityTopicList.class).setup().get();
        PullToRefreshListView list = topics.findViewById(R.id.refresh_topic_list);
        waitFor("topics", () -> { pump(); return rows(list).stream().anyMatch(r -> r.startsWith("拉伸|")); });
        int row = 0;
        // The topic's row index is found the same way as in open(), then clicked at row + 1 to
        // skip the header.
        while (!rows(list).get(row).startsWith("拉伸|")) {
            row++;
        }
        list.getRefreshableView().performItemClick(null, row + 1, 0);
        ActivityQAByTag topic = next(topics, ActivityQAByTag.class);
        assertEquals("拉伸", ((TextView) topic.findViewById(R.id.text_layout_common_top_title)).getText().toString());
        PullToRefreshListView questions = topic.findViewById(R.id.list_activity_qa);
        waitFor("topic questions", () -> { pump(); return !rows(questions).isEmpty(); });
        // Every row must contain 拉伸, so 跑前要热身吗？ is not listed.
        assertTrue(rows(questions).stream().allMatch(r -> r.contains("拉伸")));
        assertTrue(rows(questions).get(0), rows(questions).get(0).startsWith("问者己 问:|跑后拉伸要多久？|"));
        questions.getRefreshableView().performItemClick(null, 1, 0);
        next(topic, ActivityQaDetail.class);
    }

    @Test
    public void theAskerToldOfAnAnswerOpensItAndMayDeleteAnyAnswer() {
        Store.User me = backend.store.addUser("13800009041", "secret1", "问者庚");
        Store.User other = backend.store.addUser("13800009042", "secret1", "答者辛");
        Store.Question q = question(me, "2", "间歇跑怎么安排？");
        Store.Comment a = answer(q, other, "一周两次");
        // A comment notice to the asker about this question is stored directly, so the messages
        // list has an entry without answering through the screen.
        backend.store.notice(me.uid, other, "comment", 3, q.id, "", a.text, "");
        logInAs(me);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityMsgListComment.class)
                .putExtra("USER_MSG_DATA_URL", RequestApi.API_GET_USER_NOTIFY_COMMENT);
        ActivityMsgListComment msgs = Robolectric.buildActivity(ActivityMsgListComment.class, open).setup().get();
        PullToRefreshListView list = msgs.findViewById(R.id.list_activity_msg_list);
        waitFor("messages", () -> { pump(); return !rows(list).isEmpty(); });
        list.getRefreshableView().performItemClick(null, 1, 0);
        ActivityQaDetail detail = next(msgs, ActivityQaDetail.class);
        PullToRefreshListView answers = detail.findViewById(R.id.list_activity_qa_detail);
        waitFor("answers", () -> { pump(); return rows(answers).size() == 1; });
        assertTrue(rows(answers).get(0), rows(answers).get(0).startsWith("答者辛|一周两次|1楼 · "));
        // the asker may delete another's answer
        ListView lv = answers.getRefreshableView();
        // Position 2 is the only answer, after the detail list's two header views.
        View delete = lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_qa_detail_comment_delete);
        // Delete shows on another user's answer because the logged-in user asked the question.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor("deleted", () -> { pump(); return rows(answers).isEmpty(); });
        assertTrue(q.comments.isEmpty());
    }
}
