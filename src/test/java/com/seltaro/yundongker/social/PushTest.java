/*
 * Tests the push receiver by sending it the same broadcasts the push service sends, then checks
 * what it reports, stores and shows. Registering at splash reports the device token with system
 * and version info, and a clicked-notification broadcast reports the push id. Each pass-through
 * message type builds a notification whose content intent opens a given screen, and opens() starts
 * that screen from the intent. A message carries counters that are saved to preferences. A letter
 * from the partner of the open chat refreshes that chat and posts no notification.
 */
package com.seltaro.yundongker.social;

import static com.seltaro.yundongker.social.UserHomeTest.home;
import static com.seltaro.yundongker.social.UserHomeTest.logIn;
import static com.seltaro.yundongker.social.UserHomeTest.pump;
import static com.seltaro.yundongker.social.UserHomeTest.shows;
import static com.seltaro.yundongker.social.UserHomeTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityCourseByTag;
import com.seltaro.yundongker.activities.ActivityCourseDetailNew;
import com.seltaro.yundongker.activities.ActivityMsgLetterDetail;
import com.seltaro.yundongker.activities.ActivityMsgListComment;
import com.seltaro.yundongker.activities.ActivityMsgListLetter;
import com.seltaro.yundongker.activities.ActivitySplash;
import com.seltaro.yundongker.activities.ActivityTabCourse;
import com.seltaro.yundongker.activities.ActivityTabDiscover;
import com.seltaro.yundongker.activities.ActivityUserIndex;
import com.seltaro.yundongker.activities.ActivityUserIndexOther;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.Store;

/**
 * Job 45: the push receiver, driven by the XG stand-in's broadcasts: registering reports the
 * token; a text message of each pushtype builds the notification that opens its target; a letter
 * for the open chat refreshes the chat instead.
 */
public class PushTest extends AppTest {

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers a pass-through message as the push service would. */
    static void push(String pushtype, JSONObject item) {
        // The receiver expects a JSON string with pushtype and item. setPackage sends the
        // broadcast only to this app's receivers.
        JSONObject content = new JSONObject();
        content.put("pushtype", pushtype);
        content.put("item", item);
        ctx().sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .setPackage(ctx().getPackageName()).putExtra("content", content.toJSONString()));
        pump("push delivered", () -> true);
    }

    static JSONObject item(String... kv) {
        JSONObject o = new JSONObject();
        o.put("notification", "运动客");
        o.put("notificationdes", "有新消息");
        o.put("pushid", "p1");
        // kv must be key and value pairs of even length, or kv[i + 1] runs past the end. Later
        // pairs override the defaults; for example, item("pushid", "p77") replaces p1.
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o;
    }

    static NotificationManager notifications() {
        return (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The activity the latest notification opens. */
    static Intent target() {
        // A content intent can hold a stack of intents; the last saved one is the screen that ends
        // up on top.
        Notification n = shadowOf(notifications()).getNotification(0);
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /** The latest notification opens the given screen, which starts from its intent. */
    static <T extends Activity> T opens(Class<T> type) {
        assertEquals(type.getName(), target().getComponent().getClassName());
        // Starting the screen from the very same intent checks that the extras are enough for it
        // to load.
        return Robolectric.buildActivity(type, target()).setup().get();
    }

    @Test
    public void registeringAtStartReportsTheTokenAndAClickReportsThePush() {
        // Starting the splash screen triggers registration, which reports the token to the
        // backend.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        String token = XGPushConfig.getToken(ctx());
        pump("token reported", () -> backend.store.pushInfos.stream().anyMatch(p -> token.equals(p.get("token"))));
        Map<String, String> reg = backend.store.pushInfos.stream().filter(p -> token.equals(p.get("token"))).findFirst().get();
        assertEquals("android", reg.get("system"));
        assertEquals("1_1.0", reg.get("versions"));
        // the receiver tagged the device with its channel and version
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Channel:guanfang", "Version:1.0")),
                ctx().getSharedPreferences("tpush", 0).getStringSet("tags", null));

        // A feedback broadcast with feedback set to clicked reports the push id p77 from its
        // content.
        JSONObject content = new JSONObject();
        content.put("pushtype", "2");
        content.put("item", item("id", "5", "pushid", "p77", "msgtoid", "42"));
        ctx().sendBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").setPackage(ctx().getPackageName())
                .putExtra("feedback", "clicked").putExtra("content", content.toJSONString()));
        pump("click reported", () -> backend.store.pushInfos.stream().anyMatch(p -> "p77".equals(p.get("pushid"))));
    }

    @Test
    public void eachPushTypeBuildsANotificationOpeningItsTarget() {
        Store.User a = user("13900000144", "卯");
        Store.User b = user("13900000145", "辰");
        // This notice gives the comment list the text 练得不错 that is checked at the end.
        backend.store.notice(a.uid, b, "comment", 2, "12", "<color>辰</color> 评论了你的教程", "练得不错", "");
        logIn(a);

        push("2", item("id", "12"));
        assertEquals("12", opens(ActivityCourseDetailNew.class).getIntent().getStringExtra("COURSE_ID"));
        push("3", item());
        opens(ActivityTabCourse.class);
        push("4", item("name", "跑步"));
        assertEquals("跑步", opens(ActivityCourseByTag.class).getIntent().getStringExtra("COMMON_TITLE"));
        // Pushtype 6 opens another user's page for a foreign uid, but ActivityUserIndex for the
        // logged-in user's own uid.
        push("6", item("id", b.uid));
        shows(opens(ActivityUserIndexOther.class), "辰");
        push("6", item("id", a.uid));
        opens(ActivityUserIndex.class);
        push("7", item());
        opens(ActivityTabDiscover.class);
        // a plain push is shown and opens nothing
        push("5", item("notificationdes", "今晚停课"));
        Notification plain = shadowOf(notifications()).getNotification(0);
        assertEquals("今晚停课", shadowOf(plain).getContentText());
        // Pushtype 5 posts a notification with no content intent.
        assertNull(plain.contentIntent);

        // a message: the counters it carries are stored, and it opens its list
        JSONObject comment = item("type", "0");
        // The first counter (2) is saved as msg_commnet and the fourth (1) as msg_letter.
        comment.put("data", new String[] {"2", "0", "0", "1", "0"});
        push("1", comment);
        assertEquals(2, ctx().getSharedPreferences("user_info", 0).getInt("msg_commnet", 0));
        assertEquals(1, ctx().getSharedPreferences("user_info", 0).getInt("msg_letter", 0));
        assertEquals("运动客", shadowOf(shadowOf(notifications()).getNotification(0)).getContentTitle());
        shows(opens(ActivityMsgListComment.class), "练得不错");
    }

    @Test
    public void aLetterForTheOpenChatRefreshesItInsteadOfNotifying() {
        Store.User a = user("13900000141", "子");
        Store.User b = user("13900000142", "丑");
        Store.User c = user("13900000143", "寅");
        logIn(a);
        // Opening b's home and then its letter button makes a chat with b the open screen.
        ActivityUserIndexOther his = home(ActivityUserIndexOther.class, b);
        shows(his, "丑");
        his.findViewById(R.id.img_activity_user_index_letter).performClick();
        ActivityMsgLetterDetail chat = next(his, ActivityMsgLetterDetail.class);
        // Waits until the chat has asked for its list, so the later refresh is the one caused by
        // the push.
        pump("chat loaded", () -> backend.store.calls.stream().anyMatch(x -> x.startsWith("letter_chat_list ")));

        Store.Letter l = new Store.Letter();
        l.pmid = "7" + b.uid;
        l.fromuid = b.uid;
        l.touid = a.uid;
        l.message = "明早六点见";
        backend.store.letters.add(l);
        // Type 3 with msgfromid set to b matches the open chat, so the receiver reloads the chat
        // and posts nothing.
        JSONObject letter = item("type", "3", "msgfromid", b.uid);
        letter.put("data", new String[] {"0", "0", "0", "1"});
        push("1", letter);
        shows(chat, "明早六点见");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // a letter from someone else is notified and opens the letter list
        letter.put("msgfromid", c.uid);
        push("1", letter);
        opens(ActivityMsgListLetter.class);
    }
}
