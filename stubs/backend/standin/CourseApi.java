/*
 * Part of the backend stand-in (see Backend): browsing courses: home, feed, categories, tags and topics, card actions, search, course detail and comments.
 * Lists show released courses (Store.Course, made by MakeApi) and, in a category, its questions
 * (Store.Question, QaApi), newest first, or by popularity (views + likes + collects) for &hot=3.
 * Topics and the home banners are seed.json's "topics" (a topic's id is its tag's tag_id; a
 * course is under a tag when its crowd names it) and "home_slides", plus a banner for the newest
 * course and question. Commenting tells the course's owner (notice kind "comment", typeid 2) or
 * the one replied to (kind "reply", typeid 4) and each user it @mentions (kind "tome", typeid 2),
 * and goes to the feed (event typeid 4).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CourseApi {

    /** Items per page of every list here. */
    static final int PAGE = 10;
    /** Like avatars a course card shows. */
    static final int CARD_LAUDS = 7;
    /** Comments a course card and the course detail show. */
    static final int CARD_COMMENTS = 3, DETAIL_COMMENTS = 10;

    static void register(Backend b) {
        Store s = b.store;
        String picture;
        try {
            picture = s.saveResource("picture.png");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // GET API_GET_HOME_LIST -> HomeBean {data: {slide: [SlideAdInfo], topic: [TagInfo], course: [HomeCourseInfo]}}
        b.on("get_home_list", req -> {
            JSONArray slides = new JSONArray();
            List<Store.Course> courses = released(s, null);
            if (!courses.isEmpty()) {
                Store.Course c = courses.get(0);
                slides.add(slide(1, c.hand_id, c.subject, c.bg_image.isEmpty() ? picture : c.bg_image));
            }
            List<Store.Question> questions = questions(s);
            if (!questions.isEmpty()) {
                Store.Question q = questions.get(questions.size() - 1);
                slides.add(slide(3, q.id, q.subject, q.bg_img.isEmpty() ? picture : q.bg_img));
            }
            for (Object o : s.seedList("home_slides")) {
                JSONObject seed = (JSONObject) o;
                String item = seed.getString("item");
                int type = seed.getIntValue("type");
                JSONObject slide = slide(type, type == 7 ? s.baseUrl + item : item, seed.getString("title"), picture);
                if (type == 5 || type == 6) {
                    slide.put("gcate", s.seedList("cates"));
                }
                slides.add(slide);
            }
            JSONArray list = new JSONArray();
            for (Store.Course c : courses.subList(0, Math.min(PAGE, courses.size()))) {
                Store.User author = s.users.get(c.uid);
                JSONObject o = new JSONObject(true);
                o.put("hand_id", c.hand_id);
                o.put("subject", c.subject);
                o.put("host_pic", c.bg_image);
                o.put("username", author == null ? "" : author.uname);
                o.put("hand_daren", author == null ? "0" : String.valueOf(author.daren));
                list.add(o);
            }
            JSONObject data = new JSONObject(true);
            data.put("slide", slides);
            data.put("topic", topics(s, picture));
            data.put("course", list);
            return Backend.ok(data);
        });
        // GET API_GET_TOPIC_LIST -> TagBean {data: [TagInfo]}
        b.on("get_topic_list", req -> Backend.ok(topics(s, picture)));
        // GET API_GET_ALLCATE -> AllCateBean {data: {gcate: [CateInfo]}}
        b.on("get_allcate", req -> {
            JSONObject data = new JSONObject(true);
            data.put("gcate", s.seedList("cates"));
            return Backend.ok(data);
        });
        // GET API_GET_DYNAMIC [&friend=1] [&lastid=<event id>] -> FragmentTabDynamicBean {data: [DynamicItem]};
        // no data when nothing is left
        b.on("get_dynamic", req -> {
            Store.User u = req.user();
            boolean friends = "1".equals(req.param("friend"));
            if (friends && u == null) {
                return Backend.notLoggedIn();
            }
            Set<String> followed = u == null ? Collections.emptySet() : s.follows.getOrDefault(u.uid, Collections.emptySet());
            List<Store.Event> events;
            synchronized (s.events) {
                events = new ArrayList<>(s.events);
            }
            Collections.reverse(events);
            String lastId = req.param("lastid", null);
            boolean started = lastId == null;
            JSONArray data = new JSONArray();
            for (Store.Event e : events) {
                if (!started) {
                    started = e.id.equals(lastId);
                    continue;
                }
                if (!friends || followed.contains(e.uid)) {
                    data.add(feedRow(s, e));
                    if (data.size() == PAGE) {
                        break;
                    }
                }
            }
            return Backend.ok(data.isEmpty() ? null : data);
        });
        // GET API_GET_COURSE_BY_CATE&cate_id= [&hot=3] [&cid=&qid=] -> DiscoveryNewBean: the category's
        // courses and questions
        b.on("get_course_by_cate", req -> {
            String cateId = req.param("cate_id", "");
            List<Object> items = new ArrayList<>();
            for (Store.Course c : released(s, null)) {
                if (cateId.equals(c.cate_id)) {
                    items.add(c);
                }
            }
            List<Store.Question> questions = questions(s);
            Collections.reverse(questions);
            for (Store.Question q : questions) {
                if (cateId.equals(q.cate_id)) {
                    items.add(q);
                }
            }
            items.sort(Comparator.comparingLong(CourseApi::addTime).reversed());
            if ("3".equals(req.param("hot"))) {
                items.sort(Comparator.comparingInt(CourseApi::popularity).reversed());
            }
            return Backend.ok(cards(s, req.user(), items, req.param("cid", ""), req.param("qid", "")));
        });
        // GET API_GET_COURSE_BY_TAG&tag=<name> [&cid=] -> DiscoveryNewBean: the courses with that tag
        b.on("get_course_by_tag", req -> Backend.ok(cards(s, req.user(),
                new ArrayList<>(released(s, req.param("tag", ""))), req.param("cid", ""), "")));
        // GET API_GET_COURSE_TAG_DETAIL_LIST&id=<topic id> [&cid=] -> DiscoveryNewBean: the topic's courses
        b.on("get_course_tag_detail_list", req -> {
            String tag = null;
            for (Object o : s.seedList("tags")) {
                if (((JSONObject) o).getString("tag_id").equals(req.param("id"))) {
                    tag = ((JSONObject) o).getString("tag_name");
                }
            }
            if (tag == null) {
                return Backend.fail(0, "话题不存在");
            }
            return Backend.ok(cards(s, req.user(), new ArrayList<>(released(s, tag)), req.param("cid", ""), ""));
        });
        // GET API_GET_SEARCH_RESULT_COURSE&keyword= [&cid=&qid=] -> DiscoveryNewBean: courses whose title or
        // tags hold the keyword
        b.on("get_search_result_course", req -> {
            String keyword = req.param("keyword", "");
            List<Object> items = new ArrayList<>();
            for (Store.Course c : released(s, null)) {
                if (!keyword.isEmpty() && (c.subject.contains(keyword) || c.crowd.contains(keyword))) {
                    items.add(c);
                }
            }
            return Backend.ok(cards(s, req.user(), items, req.param("cid", ""), req.param("qid", "")));
        });
        // GET API_GET_SEARCH_HOT_TAG -> TagBean {data: 8 TagInfo}: the tags most courses carry, then seed tags
        b.on("get_search_hot_tag", req -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Store.Course c : released(s, null)) {
                for (String t : tags(c)) {
                    counts.merge(t, 1, Integer::sum);
                }
            }
            List<String> names = new ArrayList<>(counts.keySet());
            names.sort(Comparator.comparingInt(counts::get).reversed());
            for (Object o : s.seedList("tags")) {
                String name = ((JSONObject) o).getString("tag_name");
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
            JSONArray data = new JSONArray();
            for (String name : names.subList(0, Math.min(8, names.size()))) {
                JSONObject t = new JSONObject(true);
                t.put("tag_name", name);
                data.add(t);
            }
            return Backend.ok(data);
        });
        // POST API_GET_SEARCH_RESULT_USER {user_name[, lastid = uid of the last one shown]} ->
        // SearchResultUserBean {data: [SearchResultUserInfo]}
        b.on("get_search_result_user", req -> {
            String name = req.param("user_name", "");
            List<Store.User> users = new ArrayList<>(s.users.values());
            users.sort(Comparator.comparingInt((Store.User x) -> x.uid.length()).thenComparing(x -> x.uid));
            String lastId = req.param("lastid", "");
            boolean started = lastId.isEmpty();
            JSONArray data = new JSONArray();
            for (Store.User x : users) {
                if (!started) {
                    started = x.uid.equals(lastId);
                    continue;
                }
                if (!name.isEmpty() && x.uname != null && x.uname.contains(name) && data.size() < PAGE) {
                    JSONObject o = new JSONObject(true);
                    o.put("uid", x.uid);
                    o.put("uname", x.uname);
                    o.put("avatar", x.avatar);
                    o.put("course_count", String.valueOf(courseCount(s, x.uid)));
                    o.put("question_count", String.valueOf(questionCount(s, x.uid)));
                    o.put("status", guan(s, req.user(), x.uid));
                    data.add(o);
                }
            }
            return Backend.ok(data);
        });
        // GET API_GET_COURSE_LAUD&hand_id= -> LaudBean: 3 liked (data: the liker), 2 like taken back
        // (data: the next liker a full card did not show yet)
        b.on("get_course_laud", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.Course c = visible(s, req.param("hand_id", ""), u);
            if (c == null) {
                return Backend.fail(0, "该教程已被删除");
            }
            List<String> lauds;
            synchronized (c) {
                if (c.lauds.add(u.uid)) {
                    JSONObject o = Backend.ok(laudInfo(s, u, u.uid));
                    o.put("status", 3);
                    o.put("info", "点赞成功");
                    return o;
                }
                c.lauds.remove(u.uid);
                lauds = newest(c.lauds);
            }
            JSONObject o = Backend.fail(2, "已取消点赞");
            if (lauds.size() >= CARD_LAUDS) {
                o.put("data", laudInfo(s, u, lauds.get(CARD_LAUDS - 1)));
            }
            return o;
        });
        // GET API_GET_COURSE_COLLECT&hand_id= -> 1 collected, 4 collect taken back
        b.on("get_course_collect", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.Course c = visible(s, req.param("hand_id", ""), u);
            if (c == null) {
                return Backend.fail(0, "该教程已被删除");
            }
            synchronized (c) {
                if (c.collects.add(u.uid)) {
                    JSONObject o = Backend.ok(null);
                    o.put("info", "收藏成功");
                    return o;
                }
                c.collects.remove(u.uid);
            }
            return Backend.fail(4, "已取消收藏");
        });
        // GET API_GET_COURSE_LAUD_LIST&id= [&lastid=<uid of the last one shown>] -> LaudListBean {data: {lastid, list}}
        b.on("get_course_laud_list", req -> {
            Store.Course c = visible(s, req.param("id", ""), req.user());
            if (c == null) {
                return Backend.fail(0, "该教程已被删除");
            }
            List<String> lauds;
            synchronized (c) {
                lauds = newest(c.lauds);
            }
            int from = lauds.indexOf(req.param("lastid", "")) + 1;
            JSONArray list = new JSONArray();
            String last = "";
            for (String uid : lauds.subList(from, Math.min(from + PAGE, lauds.size()))) {
                list.add(laudInfo(s, req.user(), uid));
                last = uid;
            }
            JSONObject data = new JSONObject(true);
            data.put("lastid", last);
            data.put("list", list);
            return Backend.ok(data);
        });
        // GET API_GET_COURSE_DETAIL&id= -> CourseDetailBean; 0: gone (the app closes the screen)
        b.on("get_course_detail", req -> {
            Store.User u = req.user();
            Store.Course c = visible(s, req.param("id", ""), u);
            if (c == null) {
                return Backend.fail(0, "该教程已被删除");
            }
            Store.User author = s.users.get(c.uid);
            JSONObject d = new JSONObject(true);
            synchronized (c) {
                c.views++;
                d.put("hand_id", c.hand_id);
                d.put("user_id", c.uid);
                d.put("user_name", author == null ? "" : author.uname);
                d.put("face_pic", author == null ? "" : author.avatar);
                d.put("region", author == null ? "" : author.region);
                d.put("hand_daren", author == null ? "0" : String.valueOf(author.daren));
                d.put("subject", c.subject);
                d.put("add_time", timeline(c.add_time));
                d.put("bg_type", c.bg_type);
                d.put("bg_color", c.bg_color);
                d.put("bg_image", c.bg_image);
                d.put("step_color", c.step_color);
                d.put("cate_id", c.cate_id);
                d.put("url", shareUrl(s, c));
                d.put("view", String.valueOf(c.views));
                d.put("laud", String.valueOf(c.lauds.size()));
                d.put("collect", String.valueOf(c.collects.size()));
                d.put("comment_count", String.valueOf(c.comments.size()));
                d.put("is_laud", u != null && c.lauds.contains(u.uid));
                d.put("is_collect", u != null && c.collects.contains(u.uid));
                d.put("status_guan", guan(s, u, c.uid));
                d.put("course_num", String.valueOf(courseCount(s, c.uid)));
                d.put("question_num", String.valueOf(questionCount(s, c.uid)));
                d.put("circle_num", String.valueOf(circleCount(s, c.uid)));
                if (!tags(c).isEmpty()) {
                    d.put("crowd", tags(c));
                }
                JSONArray steps = new JSONArray();
                for (Store.Step st : c.steps) {
                    JSONObject o = new JSONObject(true);
                    o.put("content", st.des);
                    o.put("pic", st.pic);
                    o.put("w", st.w);
                    o.put("h", st.h);
                    steps.add(o);
                }
                d.put("step", steps);
                if (!c.comments.isEmpty()) {
                    d.put("comments", comments(s, c, null, DETAIL_COMMENTS));
                }
            }
            return Backend.ok(d);
        });
        // GET API_GET_COURSE_DETAIL_COMMENT&hand_id= [&p=<id of the last comment shown>] ->
        // CourseDetailCommentBean {data: {list, last_id}}, newest first
        b.on("get_course_detail_comment", req -> {
            Store.Course c = visible(s, req.param("hand_id", ""), req.user());
            if (c == null) {
                return Backend.fail(0, "该教程已被删除");
            }
            JSONArray list;
            synchronized (c) {
                list = comments(s, c, req.param("p", null), PAGE);
            }
            JSONObject data = new JSONObject(true);
            data.put("list", list);
            data.put("last_id", list.isEmpty() ? "" : list.getJSONObject(list.size() - 1).getString("comment_id"));
            return Backend.ok(data);
        });
        // POST API_POST_PUBLISH_COURSE_COMMENT {comment, hand_id[, touid, comment_id (the one replied to)]}
        // -> CourseDetailCommentBean {data: {list: [the new comment]}}
        b.on("post_publish_course_comment", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.Course c = visible(s, req.param("hand_id", ""), u);
            if (c == null) {
                return Backend.fail(0, "该教程已被删除");
            }
            String text = req.param("comment", "").trim();
            if (text.isEmpty() || text.length() > 140) {
                return Backend.fail(0, "评论须为1到140个字");
            }
            Store.Comment cm = new Store.Comment();
            cm.id = s.nextId();
            cm.uid = u.uid;
            cm.text = text;
            cm.to_uid = req.param("touid", "");
            cm.reply_id = req.param("comment_id", "");
            synchronized (c) {
                c.comments.add(cm);
            }
            String who = "<color>" + html(u.uname) + "</color>";
            if (!cm.to_uid.isEmpty() && !cm.to_uid.equals(u.uid)) {
                notice(s, cm.to_uid, u, "reply", 4, c, who + " 在教程 " + html(c.subject) + " 回复了你", text);
            }
            if (!c.uid.equals(u.uid) && !c.uid.equals(cm.to_uid)) {
                notice(s, c.uid, u, "comment", 2, c, who + " 评论了你的教程 " + html(c.subject), text);
            }
            for (Store.User to : s.mentioned(text, u.uid)) {
                notice(s, to.uid, u, "tome", 2, c, who + " 在教程 " + html(c.subject) + " 提到了你", text);
            }
            Store.Event e = new Store.Event();
            e.id = s.nextId();
            e.uid = u.uid;
            e.typeid = 4;
            e.itemid = c.hand_id;
            e.subject = c.subject;
            s.events.add(e);
            JSONObject data = new JSONObject(true);
            data.put("list", Backend.list(comment(s, cm)));
            JSONObject o = Backend.ok(data);
            o.put("info", "评论成功");
            return o;
        });
        // POST API_DELETE_COURSE_COMMENT {comment_id, hand_id, type 1 own comment | 2 as the course's owner}:
        // the comment's author or the course's owner; 2 = already gone
        b.on("delete_course_comment", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.Course c = s.courses.get(req.param("hand_id", ""));
            Store.Comment cm = null;
            if (c != null) {
                synchronized (c) {
                    for (Store.Comment x : c.comments) {
                        if (x.id.equals(req.param("comment_id"))) {
                            cm = x;
                        }
                    }
                }
            }
            if (cm == null) {
                return Backend.fail(2, "该评论已被删除");
            }
            if (!u.uid.equals(cm.uid) && !u.uid.equals(c.uid)) {
                return Backend.fail(0, "只能删除自己的评论或自己教程下的评论");
            }
            synchronized (c) {
                c.comments.remove(cm);
            }
            JSONObject o = Backend.ok(null);
            o.put("info", "删除成功");
            return o;
        });
    }

    // ---- lists ----

    /** Released courses, newest first; only those tagged so when tag is not null. */
    private static List<Store.Course> released(Store s, String tag) {
        List<Store.Course> list = new ArrayList<>();
        synchronized (s.courses) {
            for (Store.Course c : s.courses.values()) {
                if (c.released && (tag == null || tags(c).contains(tag))) {
                    list.add(c);
                }
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Questions, oldest first. */
    private static List<Store.Question> questions(Store s) {
        synchronized (s.questions) {
            return new ArrayList<>(s.questions.values());
        }
    }

    /** A course's tags (its crowd, split by spaces). */
    static List<String> tags(Store.Course c) {
        return c.crowd.trim().isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(c.crowd.trim().split("\\s+")));
    }

    /**
     * The page of course/question cards after the last course (cid) and question (qid) shown:
     * DiscoveryNewInfo {lastcourseid, lastquestid, list}.
     */
    private static JSONObject cards(Store s, Store.User viewer, List<Object> items, String cid, String qid) {
        int from = 0;
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof Store.Course ? id(o).equals(cid) : id(o).equals(qid)) {
                from = i + 1;
            }
        }
        JSONArray list = new JSONArray();
        for (Object o : items.subList(Math.min(from, items.size()), Math.min(from + PAGE, items.size()))) {
            if (o instanceof Store.Course) {
                list.add(card(s, viewer, (Store.Course) o));
                cid = id(o);
            } else {
                list.add(card(s, viewer, (Store.Question) o));
                qid = id(o);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("lastcourseid", cid);
        data.put("lastquestid", qid);
        data.put("list", list);
        return data;
    }

    /** A course as DiscoveryNewInfoItem (type 2): counts, the newest likers and comments. */
    private static JSONObject card(Store s, Store.User viewer, Store.Course c) {
        JSONObject o = author(s, viewer, c.uid);
        synchronized (c) {
            o.put("type", 2);
            o.put("hand_id", c.hand_id);
            o.put("subject", c.subject);
            o.put("add_time", timeline(c.add_time));
            o.put("bg_type", c.bg_type);
            o.put("bg_color", c.bg_color);
            o.put("bg_image", c.bg_image);
            o.put("url", shareUrl(s, c));
            o.put("view", String.valueOf(c.views));
            o.put("laud", String.valueOf(c.lauds.size()));
            o.put("collect", String.valueOf(c.collects.size()));
            o.put("comment_count", String.valueOf(c.comments.size()));
            o.put("is_laud", viewer != null && c.lauds.contains(viewer.uid));
            o.put("is_collect", viewer != null && c.collects.contains(viewer.uid));
            JSONArray lauds = new JSONArray();
            for (String uid : newest(c.lauds)) {
                if (lauds.size() < CARD_LAUDS) {
                    lauds.add(laudInfo(s, viewer, uid));
                }
            }
            JSONObject laudList = new JSONObject(true);
            laudList.put("list", lauds);
            o.put("laud_list", laudList);
            JSONArray comments = new JSONArray();
            for (Object x : comments(s, c, null, CARD_COMMENTS)) {
                JSONObject cm = (JSONObject) x;
                JSONObject item = new JSONObject(true);
                item.put("user_id", cm.get("user_id"));
                item.put("user_name", cm.get("user_name"));
                item.put("comment", cm.get("comment"));
                comments.add(item);
            }
            JSONObject commentList = new JSONObject(true);
            commentList.put("count", String.valueOf(c.comments.size()));
            commentList.put("list", comments);
            o.put("comment_list", commentList);
        }
        return o;
    }

    /** A question as DiscoveryNewInfoItem (type 1): its followers count as collects. */
    private static JSONObject card(Store s, Store.User viewer, Store.Question q) {
        JSONObject o = author(s, viewer, q.uid);
        o.put("type", 1);
        o.put("hand_id", q.id);
        o.put("subject", q.subject);
        o.put("add_time", timeline(q.add_time));
        o.put("bg_type", q.bg_type);
        o.put("bg_color", q.bg_color);
        o.put("bg_image", q.bg_img);
        o.put("url", s.baseUrl + "/page?name=qa_" + q.id);
        o.put("view", String.valueOf(q.views));
        o.put("laud", "0");
        o.put("collect", String.valueOf(q.collects.size()));
        o.put("comment_count", String.valueOf(q.comments.size()));
        o.put("is_collect", viewer != null && q.collects.contains(viewer.uid));
        return o;
    }

    /** The author part of a card. */
    private static JSONObject author(Store s, Store.User viewer, String uid) {
        Store.User a = s.users.get(uid);
        JSONObject o = new JSONObject(true);
        o.put("user_id", uid);
        o.put("user_name", a == null ? "" : a.uname);
        o.put("face_pic", a == null ? "" : a.avatar);
        o.put("region", a == null ? "" : a.region);
        o.put("status_guan", guan(s, viewer, uid));
        o.put("tui", 0);
        return o;
    }

    /** The course's comments newest first, after the one with id afterId (from the start when null). */
    private static JSONArray comments(Store s, Store.Course c, String afterId, int max) {
        List<Store.Comment> list = new ArrayList<>(c.comments);
        Collections.reverse(list);
        boolean started = afterId == null || afterId.isEmpty();
        JSONArray out = new JSONArray();
        for (Store.Comment cm : list) {
            if (!started) {
                started = cm.id.equals(afterId);
                continue;
            }
            if (out.size() < max) {
                out.add(comment(s, cm));
            }
        }
        return out;
    }

    /** A comment as CourseComment. */
    private static JSONObject comment(Store s, Store.Comment cm) {
        Store.User a = s.users.get(cm.uid);
        Store.User to = cm.to_uid.isEmpty() ? null : s.users.get(cm.to_uid);
        JSONObject o = new JSONObject(true);
        o.put("comment_id", cm.id);
        o.put("user_id", cm.uid);
        o.put("user_name", a == null ? "" : a.uname);
        o.put("avatar", a == null ? "" : a.avatar);
        o.put("comment", cm.text);
        o.put("add_time", timeline(cm.add_time));
        o.put("touid", cm.to_uid);
        o.put("touname", to == null ? "" : to.uname);
        return o;
    }

    /** A user as LaudInfo, with the viewer's follow state (int). */
    private static JSONObject laudInfo(Store s, Store.User viewer, String uid) {
        Store.User x = s.users.get(uid);
        JSONObject o = new JSONObject(true);
        o.put("user_id", uid);
        o.put("uname", x == null ? "" : x.uname);
        o.put("avatar", x == null ? "" : x.avatar);
        o.put("course_count", String.valueOf(courseCount(s, uid)));
        o.put("question_count", String.valueOf(questionCount(s, uid)));
        o.put("status_guan", Integer.parseInt(guan(s, viewer, uid)));
        return o;
    }

    /** A feed row (DynamicItem) for one event; see Store.Event for the typeids. */
    private static JSONObject feedRow(Store s, Store.Event e) {
        Store.User actor = s.users.get(e.uid);
        String who = "<a href=\"user:" + e.uid + "\">" + html(actor == null ? "" : actor.uname) + "</a>";
        JSONObject item = new JSONObject(true);
        item.put("itemid", e.itemid);
        item.put("visible", true);
        String what;
        if (e.typeid == 1) {
            Store.User f = s.users.get(e.itemid);
            item.put("uid", e.itemid);
            item.put("avatar", f == null ? "" : f.avatar);
            what = " 关注了 <a href=\"user:" + e.itemid + "\">" + html(f == null ? "" : f.uname) + "</a>";
        } else if (e.typeid == 2 || e.typeid == 4) {
            Store.Course c = s.courses.get(e.itemid);
            item.put("subject", c == null ? e.subject : c.subject);
            if (c == null || !c.released) {
                item.put("visible", false);
                item.put("msg", "该教程已被删除");
            } else {
                item.put("bg_type", c.bg_type);
                item.put("bg_color", c.bg_color);
                item.put("bg_img", c.bg_image);
            }
            what = (e.typeid == 2 ? " 发布了教程 " : " 评论了教程 ") + "<a href=\"course:" + e.itemid + "\">"
                    + html(item.getString("subject")) + "</a>";
        } else if (e.typeid == 3 || e.typeid == 5) {
            Store.Question q = s.questions.get(e.itemid);
            item.put("subject", q == null ? e.subject : q.subject);
            if (q == null) {
                item.put("visible", false);
                item.put("msg", "该问题已被删除");
            } else {
                item.put("bg_type", q.bg_type);
                item.put("bg_color", q.bg_color);
                item.put("bg_img", q.bg_img);
            }
            what = (e.typeid == 3 ? " 提出了问题 " : " 回答了问题 ") + "<a href=\"qa:" + e.itemid + "\">"
                    + html(item.getString("subject")) + "</a>";
        } else {
            item.put("subject", e.subject);
            item.put("bg_type", 1);
            item.put("bg_img", e.bg_img);
            what = " 发布了运动圈 <a href=\"sgq:" + e.itemid + "\">" + html(e.subject) + "</a>";
        }
        JSONObject row = new JSONObject(true);
        row.put("lastid", e.id);
        row.put("typeid", e.typeid);
        row.put("msgfromid", e.uid);
        row.put("avatar", actor == null ? "" : actor.avatar);
        row.put("timeline", timeline(e.time));
        row.put("link_event", who + what);
        row.put("list", Backend.list(item));
        return row;
    }

    /** seed.json's topics as TagInfo. */
    private static JSONArray topics(Store s, String picture) {
        JSONArray list = new JSONArray();
        for (Object o : s.seedList("topics")) {
            JSONObject t = new JSONObject(true);
            t.putAll((JSONObject) o);
            t.put("pic", picture);
            list.add(t);
        }
        return list;
    }

    private static JSONObject slide(int type, String item, String title, String pic) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("item", item);
        o.put("title", title);
        o.put("host_pic", pic);
        return o;
    }

    // ---- single items ----

    /** A released course, or one's own draft; null when there is none. */
    private static Store.Course visible(Store s, String handId, Store.User viewer) {
        Store.Course c = s.courses.get(handId);
        return c != null && (c.released || viewer != null && viewer.uid.equals(c.uid)) ? c : null;
    }

    private static void notice(Store s, String touid, Store.User from, String kind, int typeid, Store.Course c,
            String linkEvent, String text) {
        s.notice(touid, from, kind, typeid, c.hand_id, linkEvent, text, c.bg_image);
    }

    /** The viewer's follow state of uid: "0" none, "1" follows, "2" both follow each other. */
    static String guan(Store s, Store.User viewer, String uid) {
        if (viewer == null || !s.follows.getOrDefault(viewer.uid, Collections.emptySet()).contains(uid)) {
            return "0";
        }
        return s.follows.getOrDefault(uid, Collections.emptySet()).contains(viewer.uid) ? "2" : "1";
    }

    private static int courseCount(Store s, String uid) {
        int n = 0;
        for (Store.Course c : released(s, null)) {
            n += uid.equals(c.uid) ? 1 : 0;
        }
        return n;
    }

    private static int questionCount(Store s, String uid) {
        int n = 0;
        for (Store.Question q : questions(s)) {
            n += uid.equals(q.uid) ? 1 : 0;
        }
        return n;
    }

    /** The circle posts a user made, as the feed knows them (events typeid 6). */
    private static int circleCount(Store s, String uid) {
        synchronized (s.events) {
            return (int) s.events.stream().filter(e -> e.typeid == 6 && uid.equals(e.uid)).count();
        }
    }

    /** Likers, the newest first. */
    private static List<String> newest(Set<String> lauds) {
        List<String> list = new ArrayList<>(lauds);
        Collections.reverse(list);
        return list;
    }

    private static String id(Object o) {
        return o instanceof Store.Course ? ((Store.Course) o).hand_id : ((Store.Question) o).id;
    }

    private static long addTime(Object o) {
        return o instanceof Store.Course ? ((Store.Course) o).add_time : ((Store.Question) o).add_time;
    }

    private static int popularity(Object o) {
        if (o instanceof Store.Course) {
            Store.Course c = (Store.Course) o;
            return c.views + c.lauds.size() + c.collects.size();
        }
        Store.Question q = (Store.Question) o;
        return q.views + q.collects.size();
    }

    private static String shareUrl(Store s, Store.Course c) {
        return s.baseUrl + "/page?name=course_" + c.hand_id;
    }

    static String timeline(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
