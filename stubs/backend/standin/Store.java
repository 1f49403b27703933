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

    /** An account. */
    public static class User {
        public String uid, mobile, password, uname, avatar = "", region = "", title = "";
        public int gender, utype;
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

    /** Something that happened, for the activity feed (发现 › 动态). */
    public static class Event {
        public String id, uid, itemid, subject = "";
        public int typeid;
        public long time = System.currentTimeMillis() / 1000;
    }

    /** A message for a user's message centre: kind comment, reply, tome, circle. */
    public static class Notice {
        public String id, touid, fromuid, kind, itemid, subject = "", link_event = "";
        public int typeid;
        public boolean read;
        public long time = System.currentTimeMillis() / 1000;
    }

    final String baseUrl;
    final JSONObject seed;
    final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** uid -> the uids that user follows. */
    public final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    public final Map<String, Course> courses = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Question> questions = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public final List<Notice> notices = Collections.synchronizedList(new ArrayList<>());
    /** What the app asked, in order: act and parameters (for a look at what was sent). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<>());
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
