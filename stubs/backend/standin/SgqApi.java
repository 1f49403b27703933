/*
 * Part of the backend stand-in (see Backend): circles (学员专区): choose, read, post, comment, like, manage, apply, edit.
 * Its starting data is seed.json's "circle_users" (the circles' managers), "circles" and
 * "circle_posts"; "sensitive_words" are refused in a post. Rules as the app shows them: circle 1
 * (官方) is in every member's circles and only an official manager (is_guanfang_manager "1") posts
 * there; circle 2 (综合区) shows every circle's posts and takes none of its own; a member has at
 * most 24 circles; a post is deleted by its author, a manager of its circle or an official
 * manager; a circle's managers mark best (精选); its owner edits it. Lists page by last_id (the
 * last item's id), 10 a page; status -3 means no (more) items (an empty circle's first page
 * answers its header alone).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

class SgqApi {

    static final int PAGE = 10;
    static final int MAX_CIRCLES = 24;
    /** The status the app's upload service reads as "contains sensitive words". */
    static final int TOUCHY_WORD = -12001;

    static void register(Backend b) {
        Store s = b.store;
        seed(s);

        // GET SGQ_GET_CIRCEL_CATE -> SgqCateBean: every circle, is_select "1" for the user's own
        b.on("sgq_get_circel_cate", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            List<String> mine = s.userCircles.getOrDefault(u.uid, Collections.emptyList());
            JSONArray list = new JSONArray();
            for (Store.Circle c : circles(s)) {
                list.add(cateInfo(c, mine.contains(c.cate_id) ? "1" : "0"));
            }
            return Backend.ok(list);
        });
        // GET SGQ_GET_USER_CIRCLE -> SgqUserCateBean {inCircle, unCircle}
        b.on("sgq_get_user_circle", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            JSONObject data = new JSONObject(true);
            putCircles(s, u.uid, data);
            return Backend.ok(data);
        });
        // POST SGQ_CHOICE_CIRCLE {circle[]} (ActivityTabSgqInit: {circleList[]}): the user's circles
        // in this order; circle 1 always among them
        b.on("sgq_choice_circle", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            String ids = req.param("circle[]", req.param("circleList[]", ""));
            List<String> chosen = new ArrayList<>();
            for (String id : ids.split(",")) {
                if (s.circles.containsKey(id) && !chosen.contains(id)) {
                    chosen.add(id);
                }
            }
            if (chosen.isEmpty()) {
                return Backend.fail(0, "请选择要关注的圈子");
            }
            if (!chosen.contains("1")) {
                chosen.add(0, "1");
            }
            if (chosen.size() > MAX_CIRCLES) {
                return Backend.fail(0, "最多只能添加" + MAX_CIRCLES + "个圈子");
            }
            s.userCircles.put(u.uid, chosen);
            JSONArray list = new JSONArray();
            for (String id : chosen) {
                list.add(cateInfo(s.circles.get(id), "1"));
            }
            return info(Backend.ok(list), "圈子保存成功");
        });
        // GET SGQ_CIRCLE_LIST &cate_id=&order=new|best|hot[&last_id=] -> SgqListBean {about, list}
        b.on("sgq_circle_list", req -> {
            Store.Circle c = s.circles.get(req.param("cate_id", ""));
            if (c == null) {
                return Backend.fail(0, "圈子不存在");
            }
            Store.User u = req.user();
            List<Store.CirclePost> page = page(feed(s, c.cate_id, req.param("order", "new")), req.param("last_id", null));
            JSONObject data = new JSONObject(true);
            data.put("about", about(s, c, u));
            if (page.isEmpty() && req.param("last_id", null) != null) {
                return Backend.fail(-3, "没有更多了");
            }
            // an empty circle: the header without a list
            if (!page.isEmpty()) {
                data.put("list", items(s, page, u));
            }
            return Backend.ok(data);
        });
        // GET SGQ_CIRCLE_DETAIL &itemid= -> SgqDetailBean: the post with all its comments and lauds
        b.on("sgq_circle_detail", req -> {
            Store.CirclePost p = s.circlePosts.get(req.param("itemid", ""));
            if (p == null) {
                return Backend.fail(0, "该内容已被删除");
            }
            return Backend.ok(item(s, p, req.user(), true));
        });
        // POST SGQ_CIRCLE_ACTION {itemid, act=laud|collect|best}: toggles; status 1 on, 0 off.
        Backend.Handler action = req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.CirclePost p = s.circlePosts.get(req.param("itemid", ""));
            if (p == null) {
                return Backend.fail(-2, "该内容已被删除");
            }
            String act = req.param("act", "");
            synchronized (p) {
                if ("laud".equals(act)) {
                    if (p.lauds.remove(u.uid)) {
                        return Backend.fail(0, "已取消赞");
                    }
                    p.lauds.add(u.uid);
                    return info(Backend.ok(user(s, u.uid)), "赞成功");
                }
                if ("collect".equals(act)) {
                    if (p.collects.remove(u.uid) != null) {
                        return Backend.fail(0, "已取消收藏");
                    }
                    p.collects.put(u.uid, System.currentTimeMillis());
                    return info(Backend.ok(null), "收藏成功");
                }
                if ("best".equals(act)) {
                    if (!s.circles.get(p.cate_id).managers.contains(u.uid)) {
                        return Backend.fail(-2, "只有圈子管理员可以设置精选");
                    }
                    p.best = !p.best;
                    p.best_time = System.currentTimeMillis();
                    return p.best ? info(Backend.ok(null), "已设为精选") : Backend.fail(0, "已取消精选");
                }
            }
            return Backend.fail(-2, "未知操作");
        };
        b.on("sgq_circle_action", action);
        // POST SGQ_CIRCLE_SEND_COMMENT {content, itemid[, touid, subject]} -> SgqCommentBean
        b.on("sgq_circle_send_comment", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.CirclePost p = s.circlePosts.get(req.param("itemid", ""));
            String text = req.param("content", "").trim();
            if (p == null) {
                return Backend.fail(-2, "该内容已被删除");
            }
            if (text.isEmpty()) {
                return Backend.fail(-2, "评论不能为空");
            }
            Store.Comment c = new Store.Comment();
            c.id = s.nextId();
            c.uid = u.uid;
            c.to_uid = s.users.containsKey(req.param("touid", "")) ? req.param("touid") : "";
            c.text = text;
            synchronized (p) {
                p.comments.add(c);
            }
            if (!c.to_uid.isEmpty() && !c.to_uid.equals(u.uid)) {
                notice(s, c.to_uid, u, "circle", p, "<color>" + u.uname + "</color> 回复了你", text);
            }
            if (!p.uid.equals(u.uid) && !p.uid.equals(c.to_uid)) {
                notice(s, p.uid, u, "circle", p, "<color>" + u.uname + "</color> 评论了你的运动圈", text);
            }
            for (Store.User to : s.mentioned(text, u.uid)) {
                notice(s, to.uid, u, "tome", p, "<color>" + u.uname + "</color> 在运动圈提到了你", text);
            }
            return info(Backend.ok(comment(s, c)), "评论成功");
        });
        // POST SGQ_CIRCLE_DELETE_COMMENT {comment_id, itemid}: by its author, the post's author, a
        // manager of the circle or an official manager
        b.on("sgq_circle_delete_comment", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.CirclePost p = s.circlePosts.get(req.param("itemid", ""));
            if (p == null) {
                return Backend.fail(-2, "该内容已被删除");
            }
            synchronized (p) {
                for (Store.Comment c : p.comments) {
                    if (c.id.equals(req.param("comment_id"))) {
                        if (!c.uid.equals(u.uid) && !mayDelete(s, p, u)) {
                            return Backend.fail(-2, "没有权限删除这条评论");
                        }
                        p.comments.remove(c);
                        return info(Backend.ok(null), "删除成功");
                    }
                }
            }
            return Backend.fail(-2, "该评论已被删除");
        });
        // POST SGQ_CIRCLE_DEL {itemid[, circle_id, order, last_id | uid, last_id]}: by the post's
        // author, a manager of its circle or an official manager; answers the item that follows
        // last_id in that list, to refill the page
        b.on("sgq_circle_del", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.CirclePost p = s.circlePosts.get(req.param("itemid", ""));
            if (p == null) {
                return Backend.fail(-2, "该内容已被删除");
            }
            if (!p.uid.equals(u.uid) && !mayDelete(s, p, u)) {
                return Backend.fail(-2, "没有权限删除这条运动圈");
            }
            List<Store.CirclePost> list = null;
            if (req.param("circle_id") != null && s.circles.containsKey(req.param("circle_id"))) {
                list = feed(s, req.param("circle_id"), req.param("order", "new"));
            } else if (req.param("uid") != null) {
                list = published(s, req.param("uid"));
            }
            s.circlePosts.remove(p.id);
            s.events.removeIf(e -> e.typeid == 6 && p.id.equals(e.itemid));
            synchronized (s.notices) {
                for (Store.Notice n : s.notices) {
                    n.visible &= !(n.typeid == 6 && p.id.equals(n.itemid));
                }
            }
            JSONArray refill = new JSONArray();
            if (list != null && req.param("last_id", null) != null) {
                for (Store.CirclePost next : page(list, req.param("last_id", null))) {
                    if (next != p) {
                        refill.add(item(s, next, u, false));
                        break;
                    }
                }
            }
            return info(Backend.ok(refill), "删除成功");
        });
        // POST (multipart) SGQ_CIRCLE_ADD {circle_id, subject, "0".."8" = pictures}
        b.on("sgq_circle_add", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.Circle c = s.circles.get(req.param("circle_id", ""));
            String subject = req.param("subject", "").trim();
            if (c == null || "2".equals(c.cate_id) || "1".equals(c.cate_id) && !"1".equals(u.is_guanfang_manager)) {
                return Backend.fail(-2, "不能发布到这个圈子");
            }
            if (subject.isEmpty() && req.files.isEmpty()) {
                return Backend.fail(-2, "请填写发送内容");
            }
            if (req.files.size() > 9) {
                return Backend.fail(-2, "最多只能发布9张图片");
            }
            for (Object w : s.seedList("sensitive_words")) {
                if (subject.contains((String) w)) {
                    return Backend.fail(TOUCHY_WORD, "含有敏感词汇");
                }
            }
            Store.CirclePost p = new Store.CirclePost();
            p.id = s.nextId();
            p.uid = u.uid;
            p.cate_id = c.cate_id;
            p.subject = subject;
            for (int i = 0; i < 9; i++) {
                if (req.files.containsKey(String.valueOf(i))) {
                    p.pics.add(pic(s, req.files.get(String.valueOf(i))));
                }
            }
            s.circlePosts.put(p.id, p);
            Store.Event e = new Store.Event();
            e.id = s.nextId();
            e.uid = u.uid;
            e.itemid = p.id;
            e.typeid = 6;
            e.subject = subject;
            e.bg_img = p.pics.isEmpty() ? "" : p.pics.get(0)[0];
            s.events.add(e);
            return info(Backend.ok(null), "发布成功");
        });
        // GET SGQ_CIRCLE_USER_HOME_PUBLISH [&uid=][&last_id=]: a user's posts, newest first
        b.on("sgq_circle_user_home_publish", req -> {
            String uid = req.param("uid", req.user() == null ? "" : req.user().uid);
            if (uid.isEmpty()) {
                return Backend.notLoggedIn();
            }
            return list(s, page(published(s, uid), req.param("last_id", null)), req.user());
        });
        // GET SGQ_CIRCLE_USER_HOME_COLLECT [&uid=][&last_id=]: the posts a user collected, newest
        // collect first
        b.on("sgq_circle_user_home_collect", req -> {
            String uid = req.param("uid", req.user() == null ? "" : req.user().uid);
            if (uid.isEmpty()) {
                return Backend.notLoggedIn();
            }
            List<Store.CirclePost> collected = new ArrayList<>();
            synchronized (s.circlePosts) {
                for (Store.CirclePost p : s.circlePosts.values()) {
                    if (p.collects.containsKey(uid)) {
                        collected.add(p);
                    }
                }
            }
            collected.sort(Comparator.comparing((Store.CirclePost p) -> p.collects.get(uid)).reversed());
            return list(s, page(collected, req.param("last_id", null)), req.user());
        });
        // GET SGQ_COMPETITION_OPUS_VOTES &opus_id=: one vote per user while the contest runs
        b.on("sgq_competition_opus_votes", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.CirclePost work = null;
            synchronized (s.circlePosts) {
                for (Store.CirclePost p : s.circlePosts.values()) {
                    if ("competition".equals(p.source) && p.opus_id.equals(req.param("opus_id"))) {
                        work = p;
                    }
                }
            }
            if (work == null) {
                return Backend.fail(-2, "作品不存在");
            }
            if (work.ended) {
                return Backend.fail(-2, "活动已结束");
            }
            if (!work.votes.add(u.uid)) {
                return Backend.fail(-2, "您已经投过票了");
            }
            return info(Backend.ok(null), "投票成功");
        });
        // POST (multipart) SGQ_APPLY_CIRCLE {circle_name, description, reason, file}: kept for review
        b.on("sgq_apply_circle", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.CircleApply a = new Store.CircleApply();
            a.uid = u.uid;
            a.circle_name = req.param("circle_name", "").trim();
            a.description = req.param("description", "").trim();
            a.reason = req.param("reason", "").trim();
            a.pic = req.files.get("file");
            if (a.circle_name.isEmpty() || a.description.isEmpty() || a.reason.isEmpty() || a.pic == null) {
                return Backend.fail(-2, "请填写完整的申请信息");
            }
            for (Store.Circle c : circles(s)) {
                if (c.cate_name.equals(a.circle_name)) {
                    return Backend.fail(-2, "已有同名的圈子");
                }
            }
            s.circleApplies.add(a);
            return info(Backend.ok(null), "申请已提交，请等待审核");
        });
        // POST (multipart) SGQ_EDIT_CIRCLE {circle_id, description[, flie = new logo]} -> SgqListCircleBean;
        // "flie" is the app's spelling
        b.on("sgq_edit_circle", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.Circle c = s.circles.get(req.param("circle_id", ""));
            if (c == null) {
                return Backend.fail(-2, "圈子不存在");
            }
            if (!c.owner.equals(u.uid)) {
                return Backend.fail(-2, "只有圈主可以修改圈子信息");
            }
            if (req.param("description", "").trim().isEmpty()) {
                return Backend.fail(-2, "圈子描述不能为空");
            }
            c.des = req.param("description").trim();
            if (req.files.containsKey("flie")) {
                c.logo = req.files.get("flie");
            }
            return info(Backend.ok(about(s, c, u)), "修改成功");
        });
    }

    /** Adds the user's circles (inCircle, in the user's order) and the others (unCircle) to data. */
    static void putCircles(Store s, String uid, JSONObject data) {
        List<String> mine = s.userCircles.getOrDefault(uid, Collections.emptyList());
        JSONArray in = new JSONArray();
        JSONArray un = new JSONArray();
        for (String id : mine) {
            in.add(cateInfo(s.circles.get(id), "1"));
        }
        for (Store.Circle c : circles(s)) {
            if (!mine.contains(c.cate_id)) {
                un.add(cateInfo(c, "0"));
            }
        }
        data.put("inCircle", in);
        data.put("unCircle", un);
    }

    private static void seed(Store s) {
        try {
            for (Object o : s.seedList("circle_users")) {
                JSONObject j = (JSONObject) o;
                Store.User u = new Store.User();
                u.uid = j.getString("uid");
                u.uname = j.getString("uname");
                u.is_guanfang_manager = j.getString("is_guanfang_manager") == null ? "0" : j.getString("is_guanfang_manager");
                s.users.putIfAbsent(u.uid, u);
            }
            String logo = s.saveResource("picture.png");
            for (Object o : s.seedList("circles")) {
                JSONObject j = (JSONObject) o;
                Store.Circle c = new Store.Circle();
                c.cate_id = j.getString("cate_id");
                c.cate_name = j.getString("cate_name");
                c.des = j.getString("des");
                c.owner = j.getString("owner");
                c.logo = logo;
                c.managers.addAll(j.getJSONArray("managers").toJavaList(String.class));
                s.circles.put(c.cate_id, c);
            }
            for (Object o : s.seedList("circle_posts")) {
                JSONObject j = (JSONObject) o;
                Store.CirclePost p = new Store.CirclePost();
                p.id = s.nextId();
                p.uid = j.getString("uid");
                p.cate_id = j.getString("cate_id");
                p.subject = j.getString("subject");
                for (Object name : j.getJSONArray("pics")) {
                    p.pics.add(pic(s, s.saveResource((String) name)));
                }
                if (j.containsKey("source")) {
                    p.source = j.getString("source");
                    p.c_id = j.getString("c_id");
                    p.c_name = j.getString("c_name");
                    p.opus_id = j.getString("opus_id");
                }
                s.circlePosts.put(p.id, p);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Store.Circle> circles(Store s) {
        synchronized (s.circles) {
            return new ArrayList<>(s.circles.values());
        }
    }

    /** A served picture as {url, width, height}, its size read from the stored file. */
    private static String[] pic(Store s, String url) {
        String w = "", h = "";
        try {
            Store.StoredFile f = s.files.get(url.substring(url.lastIndexOf('/') + 1));
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.bytes));
            w = String.valueOf(img.getWidth());
            h = String.valueOf(img.getHeight());
        } catch (Exception e) {
            // not an image the JDK reads: no size
        }
        return new String[] {url, w, h};
    }

    /** A circle's posts (circle 2: all posts) in the order asked: new, best (精选 only) or hot. */
    private static List<Store.CirclePost> feed(Store s, String cateId, String order) {
        order = order.split(",")[0];
        List<Store.CirclePost> list = new ArrayList<>();
        synchronized (s.circlePosts) {
            for (Store.CirclePost p : s.circlePosts.values()) {
                if (("2".equals(cateId) || p.cate_id.equals(cateId)) && (!"best".equals(order) || p.best)) {
                    list.add(p);
                }
            }
        }
        Collections.reverse(list);
        if ("best".equals(order)) {
            list.sort(Comparator.comparingLong((Store.CirclePost p) -> p.best_time).reversed());
        } else if ("hot".equals(order)) {
            list.sort(Comparator.comparingInt((Store.CirclePost p) -> p.lauds.size() + p.comments.size()).reversed());
        }
        return list;
    }

    private static List<Store.CirclePost> published(Store s, String uid) {
        List<Store.CirclePost> list = new ArrayList<>();
        synchronized (s.circlePosts) {
            for (Store.CirclePost p : s.circlePosts.values()) {
                if (p.uid.equals(uid)) {
                    list.add(0, p);
                }
            }
        }
        return list;
    }

    /** The page after the item last_id (the first page without it). */
    private static List<Store.CirclePost> page(List<Store.CirclePost> list, String lastId) {
        int from = 0;
        if (lastId != null) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(lastId)) {
                    from = i + 1;
                }
            }
        }
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    private static JSONObject list(Store s, List<Store.CirclePost> page, Store.User viewer) {
        if (page.isEmpty()) {
            return Backend.fail(-3, "暂无内容");
        }
        JSONObject data = new JSONObject(true);
        data.put("list", items(s, page, viewer));
        return Backend.ok(data);
    }

    private static JSONArray items(Store s, List<Store.CirclePost> page, Store.User viewer) {
        JSONArray list = new JSONArray();
        for (Store.CirclePost p : page) {
            list.add(item(s, p, viewer, false));
        }
        return list;
    }

    /**
     * A post as SgqListItemInfo reads it. A list shows the three newest comments, newest first;
     * the detail all of them, oldest first. Lauders are newest first.
     */
    static JSONObject item(Store s, Store.CirclePost p, Store.User viewer, boolean detail) {
        String me = viewer == null ? "" : viewer.uid;
        JSONObject o = new JSONObject(true);
        Store.User author = s.users.get(p.uid);
        o.put("item_id", p.id);
        o.put("last_id", p.id);
        o.put("cate_id", p.cate_id);
        o.put("circle_name", s.circles.containsKey(p.cate_id) ? s.circles.get(p.cate_id).cate_name : "");
        o.put("source", p.source);
        o.put("uid", p.uid);
        o.put("uname", author == null ? "" : author.uname);
        o.put("avatar", author == null ? "" : author.avatar);
        o.put("daren", author == null ? "0" : String.valueOf(author.daren));
        o.put("subject", p.subject);
        o.put("add_time", time(p.add_time));
        synchronized (p) {
            o.put("is_jingxuan", p.best ? "1" : "0");
            o.put("laud_num", String.valueOf(p.lauds.size()));
            o.put("is_laud", p.lauds.contains(me) ? "1" : "0");
            o.put("is_collect", p.collects.containsKey(me) ? "1" : "0");
            o.put("comment_num", String.valueOf(p.comments.size()));
            // the stand-in keeps one size: the small pictures are the big ones
            for (String key : new String[] {"pic", "s_pic"}) {
                JSONArray pics = new JSONArray();
                for (String[] pic : p.pics) {
                    JSONObject j = new JSONObject(true);
                    j.put("url", pic[0]);
                    j.put("width", pic[1]);
                    j.put("height", pic[2]);
                    pics.add(j);
                }
                o.put(key, pics);
            }
            JSONArray lauds = new JSONArray();
            for (String uid : p.lauds) {
                lauds.add(0, user(s, uid));
            }
            o.put("laud_list", lauds);
            JSONArray comments = new JSONArray();
            for (Store.Comment c : p.comments) {
                if (detail) {
                    comments.add(comment(s, c));
                } else {
                    comments.add(0, comment(s, c));
                }
            }
            o.put("comment", detail ? comments : new JSONArray(comments.subList(0, Math.min(3, comments.size()))));
            if ("competition".equals(p.source)) {
                o.put("c_id", p.c_id);
                o.put("c_name", p.c_name);
                o.put("opus_id", p.opus_id);
                o.put("votes", String.valueOf(p.votes.size()));
                o.put("is_vote", p.votes.contains(me) ? "1" : "0");
                o.put("event_status", p.ended ? "1" : "0");
            }
        }
        return o;
    }

    private static JSONObject comment(Store s, Store.Comment c) {
        JSONObject o = new JSONObject(true);
        Store.User author = s.users.get(c.uid);
        Store.User to = s.users.get(c.to_uid);
        o.put("id", c.id);
        o.put("uid", c.uid);
        o.put("uname", author == null ? "" : author.uname);
        o.put("avatar", author == null ? "" : author.avatar);
        o.put("content", c.text);
        o.put("to_uid", c.to_uid);
        o.put("to_uname", to == null ? "" : to.uname);
        o.put("add_time", time(c.add_time));
        return o;
    }

    /** A user as SgqUserInfo reads it (a lauder, a manager). */
    private static JSONObject user(Store s, String uid) {
        Store.User u = s.users.get(uid);
        JSONObject o = new JSONObject(true);
        o.put("uid", uid);
        o.put("uname", u == null ? "" : u.uname);
        o.put("avatar", u == null ? "" : u.avatar);
        o.put("daren", u == null ? "0" : String.valueOf(u.daren));
        return o;
    }

    private static JSONObject cateInfo(Store.Circle c, String isSelect) {
        JSONObject o = new JSONObject(true);
        o.put("cate_id", c.cate_id);
        o.put("cate_name", c.cate_name);
        o.put("cate_pic", c.logo);
        o.put("discribtion", c.des);
        o.put("is_select", isSelect);
        return o;
    }

    /** A circle's header as SgqListCircleInfo reads it, for the viewer (may be null). */
    private static JSONObject about(Store s, Store.Circle c, Store.User viewer) {
        JSONObject o = new JSONObject(true);
        o.put("is_owner", viewer != null && c.owner.equals(viewer.uid) ? "1" : "0");
        o.put("cate_id", c.cate_id);
        o.put("cate_name", c.cate_name);
        o.put("cate_des", c.des);
        o.put("cate_logo", c.logo);
        JSONArray managers = new JSONArray();
        for (String uid : c.managers) {
            managers.add(user(s, uid));
        }
        o.put("manager", managers);
        return o;
    }

    /** A manager of the post's circle or an official manager (the post's author aside). */
    private static boolean mayDelete(Store s, Store.CirclePost p, Store.User u) {
        return s.circles.get(p.cate_id).managers.contains(u.uid) || "1".equals(u.is_guanfang_manager);
    }

    private static void notice(Store s, String touid, Store.User from, String kind, Store.CirclePost p,
            String linkEvent, String text) {
        s.notice(touid, from, kind, 6, p.id, linkEvent, text, p.pics.isEmpty() ? "" : p.pics.get(0)[0]);
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private static JSONObject info(JSONObject answer, String info) {
        answer.put("info", info);
        return answer;
    }
}
