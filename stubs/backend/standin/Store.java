/*
 * Part of the backend stand-in (see Backend): its in-memory data. It starts from seed.json and
 * holds all else that the app sends.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

    public static class StoredFile {
        final String type;
        final byte[] bytes;

        StoredFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /**
     * An account. utype: how it was made (0 mobile, 1 QQ, 2 Weibo); qqid/weiboid: the openid of
     * a bound (or signing-in) QQ/Weibo account, null when none; gender 0 woman, 1 man, 2 not set.
     */
    public static class User {
        public String uid, mobile, password, uname, avatar = "", region = "", title = "";
        public int gender, utype;
        public String qqid, qq_name = "", qq_token, weiboid, weibo_name = "", weibo_token;
        public int daren;
        public String is_guanfang_manager = "0";
    }

    /** A course (教程): made step by step, released or kept as a draft. */
    public static class Course {
        public String hand_id, uid, subject = "", bg_color = "", bg_image = "", cate_id = "", crowd = "", step_color = "";
        public int bg_type = 1, views;
        public boolean released;
        public long add_time = System.currentTimeMillis() / 1000;
        public final List<Step> steps = new ArrayList<>();
        public final Set<String> lauds = new LinkedHashSet<>(), collects = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    public static class Step {
        public String pic = "", des = "", w = "0", h = "0";
    }

    /** A comment on a course or an answer to a question: to_uid/reply_id name the one replied to. */
    public static class Comment {
        public String id, uid, to_uid = "", reply_id = "", text;
        public long add_time = System.currentTimeMillis() / 1000;
        public final Set<String> lauds = new LinkedHashSet<>();
    }

    /** A question (问答) in a course category. */
    public static class Question {
        public String id, uid, cate_id = "", subject = "", bg_color = "", bg_img = "";
        public int bg_type = 1, views;
        public long add_time = System.currentTimeMillis() / 1000;
        public final Set<String> collects = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    /**
     * Something that happened, for the activity feed (发现 › 动态): uid did it, itemid is what it
     * was done to, subject its title (a circle post's text; courses and questions are looked up).
     * typeid as the app's FragmentDynamicAdapter reads it:
     * 1 uid followed the user itemid; 2 uid published the course itemid; 3 uid asked the question
     * itemid; 4 uid commented on the course itemid; 5 uid answered the question itemid;
     * 6 uid posted the circle post itemid (bg_img: its first picture).
     * CourseApi's get_dynamic turns each into a feed row (link_event HTML with
     * <a href="user|course|qa|sgq:ID">label</a>, as utils/TextViewHelperDynamic reads it).
     */
    public static class Event {
        public String id, uid, itemid, subject = "", bg_img = "";
        public int typeid;
        public long time = System.currentTimeMillis() / 1000;
    }

    /**
     * A work (作品): one picture (pic, its size w x h) with text; lauds and collects by uid, a
     * collect keeping its own row id (the collect list pages by it); comments as on courses.
     */
    public static class Opus {
        public String opus_id, uid, content = "", pic = "", w = "", h = "";
        public int views;
        public long add_time = System.currentTimeMillis() / 1000;
        public final Set<String> lauds = new LinkedHashSet<>();
        public final Map<String, Integer> collects = new LinkedHashMap<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    /**
     * A message for a user's message centre (SocialApi's get_user_notify_*): kind comment, reply,
     * tome, circle. fromuid did it to touid's item itemid; typeid says what itemid is (the app's
     * toUserMsgDetail: 1 user, 2/4 course, 3/5 question, 6 circle post); link_event is the line
     * shown (<color>..</color> marks its coloured part); host_pic a picture of the item (circle
     * list); visible false once the item is gone.
     */
    public static class Notice {
        public String id, touid, fromuid, kind, itemid, subject = "", link_event = "", host_pic = "";
        public int typeid;
        public boolean read, visible = true;
        public long time = System.currentTimeMillis() / 1000;
    }

    /**
     * A circle (圈子, 学员专区): owner (圈主) and managers by uid (the owner among them); logo a
     * served picture URL. Circle 1 is the official one every member is in, circle 2 the 综合区
     * that shows the posts of all circles.
     */
    public static class Circle {
        public String cate_id, cate_name, des = "", logo = "", owner = "";
        public final List<String> managers = new ArrayList<>();
    }

    /**
     * A post in a circle: text and pictures (each {url, width, height}); lauds by uid, newest
     * last; collects uid -> when (ms); best (精选) with its time; comments oldest first. A
     * competition work (source "competition") names its contest (c_id, c_name), its opus_id and
     * who voted for it.
     */
    public static class CirclePost {
        public String id, uid, cate_id, subject = "", source = "circle", c_id = "", c_name = "", opus_id = "";
        public final List<String[]> pics = new ArrayList<>();
        public final List<String> lauds = new ArrayList<>();
        public final Map<String, Long> collects = new LinkedHashMap<>();
        public final Set<String> votes = new LinkedHashSet<>();
        public boolean best, ended;
        public long best_time, add_time = System.currentTimeMillis() / 1000;
        public final List<Comment> comments = new ArrayList<>();
    }

    /** An application for a new circle (SGQ_APPLY_CIRCLE), waiting for review. */
    public static class CircleApply {
        public String uid, circle_name, description, reason, pic;
    }

    /** A private letter (私信) from fromuid to touid; pmid grows with each letter. */
    public static class Letter {
        public String pmid, fromuid, touid, message;
        public boolean read;
        public long time = System.currentTimeMillis() / 1000;
    }

    final String baseUrl;
    final JSONObject seed;
    final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /**
     * mobile -> the SMS code the stand-in made for it (AccountApi's regist_get_authcode; it can
     * send no SMS, so a run reads the code here or in the "[sms]" line it prints).
     */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** uid -> the uids that user follows. */
    public final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    /** "uid>fuid" -> when uid began to follow fuid (ms; the follow lists page by it). */
    public final Map<String, Long> followTimes = new ConcurrentHashMap<>();
    public final Map<String, Course> courses = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Question> questions = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final List<Notice> notices = new CopyOnWriteArrayList<>();
    public final List<Letter> letters = new CopyOnWriteArrayList<>();
    /** Circles by cate_id (seed.json "circles"); posts by id, oldest first; applications. */
    public final Map<String, Circle> circles = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, CirclePost> circlePosts = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<CircleApply> circleApplies = new CopyOnWriteArrayList<>();
    /** uid -> that user's circles in the user's order; no entry until the user first chose. */
    public final Map<String, List<String>> userCircles = new ConcurrentHashMap<>();
    /** What the push receiver reported (API_PUSH_INFO): its parameters and the user's uid, if any. */
    public final List<Map<String, String>> pushInfos = new CopyOnWriteArrayList<>();
    /** Works by opus_id, oldest first. */
    public final Map<String, Opus> opus = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Feedback the app sent (API_USER_FEED_BACK): its parameters and the sender's uid, if any. */
    public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    /** The newest release the update check (API_GET_APPINFO) names: its version code and package URL. */
    public int releaseCode = 1;
    public String releaseApkUrl;
    /** What the app asked, in order: act and parameters (for a look at what was sent). */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> devices = new CopyOnWriteArrayList<>();
    final AtomicInteger ids = new AtomicInteger(100);
    /** The advert's picture URL, or null when the stand-in has no advert. */
    public String advertUrl;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(Backend.readAll(in), "UTF-8"));
            JSONObject advert = seed.getJSONObject("advert");
            if (advert != null) {
                advertUrl = saveResource(advert.getString("picture"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /**
     * Makes a mobile account (utype 0), as registering does; a test may seed one so (the data
     * lives as long as the test run: each test takes mobiles of its own).
     */
    public User addUser(String mobile, String password, String uname) {
        if (mobile != null && users.values().stream().anyMatch(o -> mobile.equals(o.mobile))) {
            throw new IllegalStateException("mobile " + mobile + " is already an account");
        }
        User u = new User();
        u.uid = nextId();
        u.mobile = mobile;
        u.password = password;
        u.uname = uname;
        u.gender = 2;
        users.put(u.uid, u);
        return u;
    }

    /** Adds a notice for touid: from did kind to the item typeid/itemid; text is its subject. */
    public Notice notice(String touid, User from, String kind, int typeid, String itemid, String linkEvent,
            String text, String hostPic) {
        Notice n = new Notice();
        n.id = nextId();
        n.touid = touid;
        n.fromuid = from.uid;
        n.kind = kind;
        n.typeid = typeid;
        n.itemid = itemid;
        n.subject = text;
        n.link_event = linkEvent;
        n.host_pic = hostPic;
        notices.add(n);
        return n;
    }

    /** The users, the writer aside, whose nickname follows an "@" in text (the ones it mentions). */
    public List<User> mentioned(String text, String writerUid) {
        List<User> named = new ArrayList<>();
        for (User u : users.values()) {
            if (u.uname != null && !u.uname.isEmpty() && !u.uid.equals(writerUid) && text.contains("@" + u.uname)) {
                named.add(u);
            }
        }
        return named;
    }

    /** Keeps an uploaded file and answers the URL it is served under. */
    String saveFile(String filename, String type, byte[] data) {
        String ext = filename.lastIndexOf('.') > 0 ? filename.substring(filename.lastIndexOf('.')) : "";
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        files.put(name, new StoredFile(type, data));
        return baseUrl + "/files/" + name;
    }

    String saveResource(String name) throws Exception {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            return saveFile(name, "image/png", Backend.readAll(in));
        }
    }

    JSONArray seedList(String key) {
        return seed.getJSONArray(key);
    }

    void log(String act, Map<String, String> params) {
        calls.add(act + " " + params);
    }
}
