/*
 * Part of the backend stand-in (see Backend): user homes, follows, private letters, the message centre and push registration.
 * Follows are Store.follows (uid -> followed uids, with Store.followTimes); letters Store.letters;
 * the message centre lists Store.notices, which the other areas add (course comments "comment",
 * replies "reply", circle comments "circle", @mentions in a comment or answer "tome"); a list read
 * marks its notices read.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SocialApi {

    /** Items per page of the follow, fans, chat and message lists. */
    static final int PAGE = 10;

    static void register(Backend b) {
        Store s = b.store;
        // the promoted apps of the message centre: seed.json "apps", the icon served by the
        // stand-in, the link a page of it
        JSONArray apps = new JSONArray();
        JSONArray seeded = s.seedList("apps");
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            JSONObject a = (JSONObject) seeded.getJSONObject(i).clone();
            try {
                a.put("app_ico", s.saveResource(a.getString("app_ico")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            a.put("app_link", s.baseUrl + a.getString("app_link"));
            apps.add(a);
        }
        // POST API_GET_USER_INFO_BY_UID {uid} -> UserInfoBean: the user's profile, counts, and
        // guan_status: 0 the viewer doesn't follow him, 1 follows, 2 both follow each other
        b.on("get_user_info_by_uid", req -> {
            Store.User u = s.users.get(req.param("uid", ""));
            if (u == null) {
                return Backend.fail(0, "该用户不存在");
            }
            Store.User me = req.user();
            JSONObject o = new JSONObject(true);
            o.put("uid", u.uid);
            o.put("uname", u.uname);
            o.put("avatar", u.avatar);
            o.put("region", u.region);
            o.put("title", u.title);
            o.put("gender", u.gender);
            o.put("daren", u.daren);
            AccountApi.putCounts(s, u, o);
            o.put("guan_status", me == null ? 0 : relation(s, me.uid, u.uid));
            return Backend.ok(o);
        });
        // POST API_POST_ATTENTION_USER {fuid}: follows fuid, or unfollows him when already
        // following. The status tells the new state: 1 following, 2 following each other,
        // 3 not following any more.
        b.on("post_attention_user", req -> {
            Store.User me = req.user();
            if (me == null) {
                return Backend.notLoggedIn();
            }
            Store.User u = s.users.get(req.param("fuid", ""));
            if (u == null) {
                return Backend.fail(0, "该用户不存在");
            }
            if (u == me) {
                return Backend.fail(0, "不能关注自己");
            }
            Set<String> mine = s.follows.computeIfAbsent(me.uid, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
            if (mine.remove(u.uid)) {
                s.followTimes.remove(me.uid + ">" + u.uid);
                s.events.removeIf(e -> e.typeid == 1 && me.uid.equals(e.uid) && u.uid.equals(e.itemid));
                return Backend.fail(3, "已取消关注");
            }
            mine.add(u.uid);
            s.followTimes.put(me.uid + ">" + u.uid, stamp());
            Store.Event e = new Store.Event();
            e.id = s.nextId();
            e.uid = me.uid;
            e.typeid = 1;
            e.itemid = u.uid;
            e.subject = u.uname;
            s.events.add(e);
            return relation(s, me.uid, u.uid) == 2 ? Backend.fail(2, "已相互关注") : Backend.fail(1, "关注成功");
        });
        // POST API_GET_USER_GUAN_LIST {uid, last_id[, fans=1]} -> UserAttentionsBean: whom uid
        // follows (row uid = fuid = the followed), or with fans=1 who follows uid (row uid = the
        // follower, fuid = uid); newest first, last_id = add_time of the last row shown. status:
        // the viewer's relation to the row's user, as guan_status.
        b.on("get_user_guan_list", req -> {
            String uid = req.param("uid", "");
            if (!s.users.containsKey(uid)) {
                return Backend.fail(0, "该用户不存在");
            }
            boolean fansList = "1".equals(req.param("fans"));
            List<String[]> rows = new ArrayList<>(); // {row uid, fuid, add_time}
            for (String other : fansList ? fans(s, uid) : following(s, uid)) {
                String key = fansList ? other + ">" + uid : uid + ">" + other;
                rows.add(new String[] {other, fansList ? uid : other, String.valueOf(s.followTimes.getOrDefault(key, 0L))});
            }
            rows.sort((x, y) -> Long.compare(Long.parseLong(y[2]), Long.parseLong(x[2])));
            long before = Long.parseLong(req.param("last_id", String.valueOf(Long.MAX_VALUE)));
            Store.User me = req.user();
            JSONArray items = new JSONArray();
            for (String[] r : rows) {
                Store.User u = s.users.get(r[0]);
                if (u == null || Long.parseLong(r[2]) >= before || items.size() >= PAGE) {
                    continue;
                }
                JSONObject o = new JSONObject(true);
                o.put("uid", u.uid);
                o.put("fuid", r[1]);
                o.put("uname", u.uname);
                o.put("avatar", u.avatar);
                o.put("add_time", r[2]);
                int courses = 0, questions = 0;
                synchronized (s.courses) {
                    for (Store.Course c : s.courses.values()) {
                        courses += c.released && u.uid.equals(c.uid) ? 1 : 0;
                    }
                }
                synchronized (s.questions) {
                    for (Store.Question q : s.questions.values()) {
                        questions += u.uid.equals(q.uid) ? 1 : 0;
                    }
                }
                o.put("course_count", String.valueOf(courses));
                o.put("question_count", String.valueOf(questions));
                o.put("status", me == null ? 0 : relation(s, me.uid, u.uid));
                items.add(o);
            }
            return Backend.ok(items);
        });
        // POST API_SEND_LETTER {msgtoid, message} -> LetterDetailBeanSuccess {data: the letter}
        b.on("send_letter", req -> {
            Store.User me = req.user();
            if (me == null) {
                return Backend.notLoggedIn();
            }
            Store.User to = s.users.get(req.param("msgtoid", ""));
            if (to == null) {
                return Backend.fail(0, "该用户不存在");
            }
            if (to == me) {
                return Backend.fail(0, "不能给自己发私信");
            }
            String message = req.param("message", "").trim();
            if (message.isEmpty()) {
                return Backend.fail(0, "私信内容不能为空");
            }
            Store.Letter l = new Store.Letter();
            l.pmid = s.nextId();
            l.fromuid = me.uid;
            l.touid = to.uid;
            l.message = message;
            s.letters.add(l);
            JSONObject o = Backend.ok(letter(s, l));
            o.put("info", "发送成功");
            return o;
        });
        // POST API_LETTER_CHAT_LIST {uid (the other user), last_id, act lt|gt} -> LetterDetailBean:
        // the letters between the two, oldest first: the newest page, or with act=lt the page
        // before the pmid last_id, with act=gt all after it. Letters to the viewer are read now.
        Backend.Handler chatList = req -> {
            Store.User me = req.user();
            if (me == null) {
                return Backend.notLoggedIn();
            }
            String other = req.param("uid", "");
            long lastId = Long.parseLong(req.param("last_id", "0"));
            String act = req.param("act", "");
            List<Store.Letter> chat = new ArrayList<>();
            synchronized (s.letters) {
                for (Store.Letter l : s.letters) {
                    if (me.uid.equals(l.fromuid) && other.equals(l.touid) || other.equals(l.fromuid) && me.uid.equals(l.touid)) {
                        long pmid = Long.parseLong(l.pmid);
                        if ("gt".equals(act) && pmid <= lastId || "lt".equals(act) && lastId > 0 && pmid >= lastId) {
                            continue;
                        }
                        chat.add(l);
                    }
                }
            }
            if (!"gt".equals(act) && chat.size() > PAGE) {
                chat = chat.subList(chat.size() - PAGE, chat.size());
            }
            JSONArray items = new JSONArray();
            for (Store.Letter l : chat) {
                if (me.uid.equals(l.touid)) {
                    l.read = true;
                }
                items.add(letter(s, l));
            }
            return Backend.ok(items);
        };
        b.on("letter_chat_list", chatList);
        b.on("letter_chat_list", chatList);
        // POST API_GET_USER_NOTIFY_LETTER {uid, pmid} -> LetterListBean: one row per user the
        // viewer exchanged letters with (msgfromid = that user), with the newest letter, newest
        // first; only conversations with a letter after the pmid given (0: all). news 1: a letter
        // from him is unread.
        b.on("get_user_notify_letter", req -> {
            Store.User me = req.user();
            if (me == null) {
                return Backend.notLoggedIn();
            }
            long after = Long.parseLong(req.param("pmid", "0"));
            Map<String, Store.Letter> newest = new LinkedHashMap<>();
            Set<String> unread = new LinkedHashSet<>();
            synchronized (s.letters) {
                for (Store.Letter l : s.letters) {
                    String other = me.uid.equals(l.fromuid) ? l.touid : me.uid.equals(l.touid) ? l.fromuid : null;
                    if (other != null) {
                        newest.remove(other);
                        newest.put(other, l);
                        if (!l.read && me.uid.equals(l.touid)) {
                            unread.add(other);
                        }
                    }
                }
            }
            List<Map.Entry<String, Store.Letter>> rows = new ArrayList<>(newest.entrySet());
            Collections.reverse(rows);
            JSONArray items = new JSONArray();
            for (Map.Entry<String, Store.Letter> r : rows) {
                Store.Letter l = r.getValue();
                if (Long.parseLong(l.pmid) <= after) {
                    continue;
                }
                Store.User u = s.users.get(r.getKey());
                JSONObject o = new JSONObject(true);
                o.put("pmid", l.pmid);
                o.put("msgfromid", r.getKey());
                o.put("msgfrom", u == null ? "" : u.uname);
                o.put("avatar", u == null ? "" : u.avatar);
                o.put("message", l.message);
                o.put("dateLine", time(l.time));
                o.put("news", unread.contains(r.getKey()) ? 1 : 0);
                items.add(o);
            }
            return Backend.ok(items);
        });
        // GET API_GET_USER_NOTIFY -> UserNotifyBean: the viewer's unread comments, replies, @me,
        // letters (note) and circle messages, and the promoted apps (seed.json "apps")
        b.on("get_user_notify", req -> {
            Store.User me = req.user();
            if (me == null) {
                return Backend.notLoggedIn();
            }
            JSONObject o = new JSONObject(true);
            for (String kind : new String[] {"comment", "reply", "tome", "circle"}) {
                int n = 0;
                synchronized (s.notices) {
                    for (Store.Notice x : s.notices) {
                        n += !x.read && me.uid.equals(x.touid) && kind.equals(x.kind) ? 1 : 0;
                    }
                }
                o.put(kind, String.valueOf(n));
            }
            o.put("note", String.valueOf(unreadLetters(s, me.uid)));
            o.put("appcount", apps.size());
            o.put("app", apps);
            return Backend.ok(o);
        });
        // GET API_GET_USER_NOTIFY_COMMENT|_REPLY|_TOME|_CIRCLE [&lastid=] -> CommentListBean: the
        // viewer's notices of that kind, newest first, the page after the notice lastid; news:
        // not read before this list. The notices are read now.
        for (String kind : new String[] {"comment", "reply", "tome", "circle"}) {
            b.on("get_user_notify_" + kind, req -> {
                Store.User me = req.user();
                if (me == null) {
                    return Backend.notLoggedIn();
                }
                long before = Long.parseLong(req.param("lastid", String.valueOf(Long.MAX_VALUE)));
                List<Store.Notice> list = new ArrayList<>();
                synchronized (s.notices) {
                    for (Store.Notice n : s.notices) {
                        if (me.uid.equals(n.touid) && kind.equals(n.kind) && Long.parseLong(n.id) < before) {
                            list.add(n);
                        }
                    }
                }
                Collections.reverse(list);
                JSONArray items = new JSONArray();
                for (Store.Notice n : list.subList(0, Math.min(PAGE, list.size()))) {
                    Store.User from = s.users.get(n.fromuid);
                    JSONObject o = new JSONObject(true);
                    o.put("lastid", n.id);
                    o.put("itemid", n.itemid);
                    o.put("typeid", n.typeid);
                    o.put("user_name", from == null ? "" : from.uname);
                    o.put("avatar", from == null ? "" : from.avatar);
                    o.put("link_event", n.link_event);
                    o.put("subject", n.subject);
                    o.put("host_pic", n.host_pic);
                    o.put("timeline", time(n.time));
                    o.put("news", !n.read);
                    o.put("visible", n.visible);
                    n.read = true;
                    items.add(o);
                }
                JSONObject o = Backend.ok(items);
                o.put("info", items.isEmpty() ? "暂无消息" : "");
                return o;
            });
        }
        // POST API_PUSH_INFO {token, system, versions} when the push service registered the
        // device, {system, "" = msgtoid, pushid, versions} when a notification was opened
        b.on("push_info", req -> {
            Map<String, String> info = new LinkedHashMap<>(req.params);
            info.remove("act");
            Store.User me = req.user();
            if (me != null) {
                info.put("uid", me.uid);
            }
            s.pushInfos.add(info);
            JSONObject o = Backend.ok(null);
            o.put("info", "推送信息已保存");
            return o;
        });
    }

    /** The uids uid follows. */
    static Set<String> following(Store s, String uid) {
        Set<String> f = s.follows.get(uid);
        if (f == null) {
            return Collections.emptySet();
        }
        synchronized (f) {
            return new LinkedHashSet<>(f);
        }
    }

    /** The uids that follow uid. */
    static Set<String> fans(Store s, String uid) {
        Set<String> out = new LinkedHashSet<>();
        for (Map.Entry<String, Set<String>> e : s.follows.entrySet()) {
            if (e.getValue().contains(uid)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** 0: uid doesn't follow other; 1: follows him; 2: they follow each other. */
    static int relation(Store s, String uid, String other) {
        if (!following(s, uid).contains(other)) {
            return 0;
        }
        return following(s, other).contains(uid) ? 2 : 1;
    }

    /** The letters to uid not read yet (the "note" counter). */
    static int unreadLetters(Store s, String uid) {
        int n = 0;
        synchronized (s.letters) {
            for (Store.Letter l : s.letters) {
                n += !l.read && uid.equals(l.touid) ? 1 : 0;
            }
        }
        return n;
    }

    /** A letter as LetterDetailBeanItem reads it. */
    private static JSONObject letter(Store s, Store.Letter l) {
        Store.User from = s.users.get(l.fromuid);
        JSONObject o = new JSONObject(true);
        o.put("pmid", l.pmid);
        o.put("msgfromid", l.fromuid);
        o.put("from_avatar", from == null ? "" : from.avatar);
        o.put("message", l.message);
        o.put("dateline", time(l.time));
        return o;
    }

    private static long lastStamp;

    /** The time now in ms, later than any it answered before (follow times order the lists). */
    private static synchronized long stamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return lastStamp;
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}
