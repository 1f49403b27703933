/*
 * Part of the backend stand-in (see Backend): questions and answers: category lists, question
 * detail, asking, answering. A question (Store.Question) is asked in a course category; its
 * answers are Store.Comments (to_uid/reply_id when one answers an answer). Answering tells the
 * asker (notice kind "comment", typeid 3) or the one answered (kind "reply", typeid 5), and each
 * user it @mentions (kind "tome", typeid 3); asking
 * and answering go to the feed (event typeid 3 and 5, itemid = question id).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class QaApi {

    static final int PAGE = 10;

    static void register(Backend b) {
        Store s = b.store;
        // GET API_GET_QA_LIST [&cate_id=] [&tag_id= (a question topic, seed.json "tags": the questions
        // whose subject names it)] [&last_id=]
        //   -> QAListBean {data: [QaInfo], last_id}; newest first
        b.on("get_qa_list", req -> {
            String cateId = req.param("cate_id", null);
            String tagName = null;
            if (req.param("tag_id", null) != null) {
                for (Object o : s.seedList("tags")) {
                    JSONObject t = (JSONObject) o;
                    if (req.param("tag_id").equals(t.getString("tag_id"))) {
                        tagName = t.getString("tag_name");
                    }
                }
                if (tagName == null) {
                    return Backend.fail(0, "话题不存在");
                }
            }
            List<Store.Question> all;
            synchronized (s.questions) {
                all = new ArrayList<>(s.questions.values());
            }
            Collections.reverse(all);
            String lastId = req.param("last_id", null);
            boolean started = lastId == null;
            JSONArray data = new JSONArray();
            String last = "";
            for (Store.Question q : all) {
                if (!started) {
                    started = q.id.equals(lastId);
                    continue;
                }
                if ((cateId == null || cateId.equals(q.cate_id)) && (tagName == null || q.subject.contains(tagName))) {
                    data.add(info(s, q, req.user()));
                    last = q.id;
                    if (data.size() == PAGE) {
                        break;
                    }
                }
            }
            JSONObject o = Backend.ok(data);
            o.put("last_id", last);
            return o;
        });
        // GET API_GET_QA_DETAIL&question_id= -> QADetailBean {data: QaInfo + comment: [CommentInfo]}; -2: gone
        b.on("get_qa_detail", req -> {
            Store.Question q = s.questions.get(req.param("question_id", ""));
            if (q == null) {
                return Backend.fail(-2, "该问题已被删除");
            }
            q.views++;
            JSONObject data = info(s, q, req.user());
            JSONArray comments = new JSONArray();
            synchronized (q.comments) {
                for (Store.Comment c : q.comments) {
                    comments.add(comment(s, c, req.user()));
                }
            }
            data.put("comment", comments);
            return Backend.ok(data);
        });
        // POST API_PUBLISH_QA_COMMENT {comment, id, [to_id, reply_id]} -> PublishQaCommentBean {data: CommentInfo}
        b.on("publish_qa_comment", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.Question q = s.questions.get(req.param("id", ""));
            if (q == null) {
                return Backend.fail(-2, "该问题已被删除");
            }
            String text = req.param("comment", "").trim();
            if (text.isEmpty() || text.length() > 140) {
                return Backend.fail(0, "回答须为1到140个字");
            }
            Store.Comment c = new Store.Comment();
            c.id = s.nextId();
            c.uid = u.uid;
            c.text = text;
            c.to_uid = req.param("to_id", "");
            c.reply_id = req.param("reply_id", "");
            q.comments.add(c);
            if (!c.to_uid.isEmpty() && !c.to_uid.equals(u.uid)) {
                notice(s, c.to_uid, u, "reply", 5, q,
                        "<color>" + html(u.uname) + "</color> 在问题 " + html(q.subject) + " 回复了你", text);
            }
            if (!q.uid.equals(u.uid) && !q.uid.equals(c.to_uid)) {
                notice(s, q.uid, u, "comment", 3, q,
                        "<color>" + html(u.uname) + "</color> 回答了你的问题 " + html(q.subject), text);
            }
            for (Store.User to : s.mentioned(text, u.uid)) {
                notice(s, to.uid, u, "tome", 3, q,
                        "<color>" + html(u.uname) + "</color> 在问题 " + html(q.subject) + " 提到了你", text);
            }
            event(s, u.uid, 5, q);
            JSONObject o = Backend.ok(comment(s, c, u));
            o.put("info", "回答成功");
            return o;
        });
        // GET API_QA_COMMENT_LAUD&comment_id= -> status 1 liked, 2 like taken back
        b.on("qa_comment_laud", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.Comment c = findComment(s, req.param("comment_id", ""), null);
            if (c == null) {
                return Backend.fail(0, "该回答已被删除");
            }
            if (c.lauds.add(u.uid)) {
                return Backend.ok(null);
            }
            c.lauds.remove(u.uid);
            return Backend.fail(2, "");
        });
        // GET API_QA_COLLECT&question_id= (the detail also sends an empty comment_id) -> 1 followed, 2 no longer
        b.on("qa_collect", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.Question q = s.questions.get(req.param("question_id", ""));
            if (q == null) {
                return Backend.fail(0, "该问题已被删除");
            }
            if (q.collects.add(u.uid)) {
                JSONObject o = Backend.ok(null);
                o.put("info", "关注成功");
                return o;
            }
            q.collects.remove(u.uid);
            return Backend.fail(2, "已取消关注");
        });
        // GET API_DELETE_QA_COMMENT<comment_id>: the answer's author or the asker; 2 = already gone
        b.on("delete_qa_comment", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.Question[] in = new Store.Question[1];
            Store.Comment c = findComment(s, req.param("comment_id", ""), in);
            if (c == null) {
                return Backend.fail(2, "该回答已被删除");
            }
            if (!u.uid.equals(c.uid) && !u.uid.equals(in[0].uid)) {
                return Backend.fail(0, "只能删除自己的回答或自己问题下的回答");
            }
            in[0].comments.remove(c);
            JSONObject o = Backend.ok(null);
            o.put("info", "删除成功");
            return o;
        });
        // POST API_QAMAKE_CREATE {cate_id, subject, bg_type, bg_color | file}
        b.on("qamake_create", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            String subject = req.param("subject", "").trim();
            if (subject.isEmpty()) {
                return Backend.fail(0, "问题不能为空");
            }
            String cateId = req.param("cate_id", "");
            boolean known = false;
            for (Object o : s.seedList("cates")) {
                known |= cateId.equals(((JSONObject) o).getString("cate_id"));
            }
            if (!known) {
                return Backend.fail(0, "请选择分类");
            }
            Store.Question q = new Store.Question();
            q.id = s.nextId();
            q.uid = u.uid;
            q.cate_id = cateId;
            q.subject = subject;
            q.bg_type = req.intParam("bg_type", 2);
            q.bg_color = req.param("bg_color", "");
            q.bg_img = req.files.getOrDefault("file", "");
            s.questions.put(q.id, q);
            event(s, u.uid, 3, q);
            JSONObject o = Backend.ok(null);
            o.put("info", "提问成功");
            return o;
        });
    }

    /** A question as the app's QaInfo reads it, for the one who asks (viewer, may be null). */
    static JSONObject info(Store s, Store.Question q, Store.User viewer) {
        JSONObject o = new JSONObject(true);
        o.put("id", q.id);
        o.put("uid", q.uid);
        Store.User asker = s.users.get(q.uid);
        o.put("user_name", asker == null ? "" : asker.uname);
        o.put("subject", q.subject);
        o.put("bg_type", q.bg_type);
        o.put("bg_color", q.bg_color);
        o.put("bg_img", q.bg_img);
        o.put("timeline", timeline(q.add_time));
        o.put("collect_num", String.valueOf(q.collects.size()));
        o.put("comment_num", String.valueOf(q.comments.size()));
        o.put("is_collect", viewer != null && q.collects.contains(viewer.uid) ? 1 : 0);
        o.put("share", s.baseUrl + "/page?name=qa_" + q.id);
        return o;
    }

    private static JSONObject comment(Store s, Store.Comment c, Store.User viewer) {
        JSONObject o = new JSONObject(true);
        Store.User author = s.users.get(c.uid);
        o.put("id", c.id);
        o.put("user_id", c.uid);
        o.put("user_name", author == null ? "" : author.uname);
        o.put("avatar", author == null ? "" : author.avatar);
        o.put("comment", c.text);
        o.put("timeline", timeline(c.add_time));
        o.put("laud_num", String.valueOf(c.lauds.size()));
        o.put("is_laud", viewer != null && c.lauds.contains(viewer.uid) ? 1 : 0);
        Store.User to = s.users.get(c.to_uid);
        o.put("to_id", c.to_uid);
        o.put("to_name", to == null ? "" : to.uname);
        return o;
    }

    /** The answer with this id, and (into in[0]) the question it answers. */
    private static Store.Comment findComment(Store s, String id, Store.Question[] in) {
        synchronized (s.questions) {
            for (Store.Question q : s.questions.values()) {
                synchronized (q.comments) {
                    for (Store.Comment c : q.comments) {
                        if (c.id.equals(id)) {
                            if (in != null) {
                                in[0] = q;
                            }
                            return c;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static void notice(Store s, String touid, Store.User from, String kind, int typeid, Store.Question q,
            String linkEvent, String text) {
        s.notice(touid, from, kind, typeid, q.id, linkEvent, text, q.bg_img);
    }

    private static void event(Store s, String uid, int typeid, Store.Question q) {
        Store.Event e = new Store.Event();
        e.id = s.nextId();
        e.uid = uid;
        e.typeid = typeid;
        e.itemid = q.id;
        e.subject = q.subject;
        s.events.add(e);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String timeline(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}
