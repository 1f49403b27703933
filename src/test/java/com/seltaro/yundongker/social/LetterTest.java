/*
 * Walks one private letter end to end under Robolectric. User a opens user b's home and is refused
 * an empty letter. He then sends a text that lands in backend.store.letters addressed to b. After
 * logging in as b, the test sees the "+1" letter tip on the person tab, finds the letter in b's
 * list with a red dot, and opens it, which must mark the stored letter read. Login, waiting and
 * text checks come from UserHomeTest's static helpers, and next and texts come from AppTest.
 */
package com.seltaro.yundongker.social;

import static com.seltaro.yundongker.social.UserHomeTest.home;
import static com.seltaro.yundongker.social.UserHomeTest.logIn;
import static com.seltaro.yundongker.social.UserHomeTest.pump;
import static com.seltaro.yundongker.social.UserHomeTest.shows;
import static com.seltaro.yundongker.social.UserHomeTest.toast;
import static com.seltaro.yundongker.social.UserHomeTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityMsgLetterDetail;
import com.seltaro.yundongker.activities.ActivityMsgListLetter;
import com.seltaro.yundongker.activities.ActivityTabPerson;
import com.seltaro.yundongker.activities.ActivityUserIndexOther;
import com.seltaro.yundongker.application.YunDongKer;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Store;

/**
 * Job 39: a private letter from the other user's home, refused when empty, and read by him from
 * his letter list.
 */
public class LetterTest extends AppTest {

    @Test
    public void letterFromHisHomeReachesHisLetterList() {
        Store.User a = user("13900000121", "戊");
        Store.User b = user("13900000122", "己");
        logIn(a);
        ActivityUserIndexOther his = home(ActivityUserIndexOther.class, b);
        shows(his, "己");
        his.findViewById(R.id.img_activity_user_index_letter).performClick();
        ActivityMsgLetterDetail chat = next(his, ActivityMsgLetterDetail.class);
        // Opening the chat from b's home must leave b's uid in the static
        // YunDongKer.cunrrentContactUserId.
        assertEquals(b.uid, YunDongKer.cunrrentContactUserId);
        EditText input = chat.findViewById(R.id.et_qa_detail_comment_input);
        View send = chat.findViewById(R.id.iv_qa_detail_send);

        // the app sends an empty letter as typed; the stand-in refuses it
        send.performClick();
        toast("私信内容不能为空");
        // Passes when no stored letter has a as its sender, so the refused send wrote nothing.
        assertTrue(backend.store.letters.isEmpty() || backend.store.letters.stream().noneMatch(l -> a.uid.equals(l.fromuid)));

        input.setText("周末一起跑步吗");
        send.performClick();
        toast("发送成功");
        // A successful send clears the input, and the sent text then shows in the chat itself.
        assertEquals("", input.getText().toString());
        shows(chat, "周末一起跑步吗");
        // findFirst().get() throws if no letter from a was stored, failing the test here; this
        // same object is checked for read at the end.
        Store.Letter sent = backend.store.letters.stream().filter(l -> a.uid.equals(l.fromuid)).findFirst().get();
        assertEquals(b.uid, sent.touid);
        chat.finish();

        logIn(b);
        ActivityTabPerson tab = Robolectric.buildActivity(ActivityTabPerson.class).setup().get();
        View tip = tab.findViewById(R.id.text_tip_letter);
        // b's unread count arrives asynchronously, so the tip is polled until visible; with one
        // unread letter it reads "+1".
        pump("letter counted", () -> tip.getVisibility() == View.VISIBLE);
        assertEquals("+1", ((android.widget.TextView) tip).getText().toString());
        tab.findViewById(R.id.rl_fragment_person_msg_letter).performClick();
        ActivityMsgListLetter letters = next(tab, ActivityMsgListLetter.class);
        shows(letters, "周末一起跑步吗");
        ListView list = ((PullToRefreshListView) letters.findViewById(R.id.list_activity_msg_list)).getRefreshableView();
        // Child 0 is the pull-to-refresh header, so the first letter is child 1, which is clicked
        // as position 1 below.
        View row = list.getChildAt(1);
        assertTrue(texts(row).contains("戊"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_red_dot).getVisibility());
        list.performItemClick(row, 1, 0);
        ActivityMsgLetterDetail reply = next(letters, ActivityMsgLetterDetail.class);
        shows(reply, "周末一起跑步吗");
        assertEquals(View.VISIBLE, reply.findViewById(R.id.rl_letter_detail_buddy).getVisibility());
        assertTrue(sent.read);
    }
}
