/*
 * Part of the backend stand-in (see Backend): works (opus): list, detail, likes, collects,
 * comments, upload, a user's published and collected works, delete. Store.opus holds them.
 * Lists are newest first, PAGE at a time; the next page is asked with the last item's opus_id
 * (&id=) or, in the collect list, its collect row id (&last_id=).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class OpusApi {
    static final int PAGE = 10;
    static void register(Backend b) {
        Store s = b.store;

        // GET API_OPUS_LIST [&id=<last opus_id>] -> OpusBean {data: [OpusInfo]};
        // GET API_OPUS_LIST&opus_id= -> OpusDetailBean {data: OpusDetailInfo + commentData}, -2 when gone
        b.on("opus_list", req -> {
            Store.User me = req.user();
            String opusId = req.param("opus_id", "");
            if (!opusId.isEmpty()) {
                Store.Opus o = s.opus.get(opusId);
                if (o == null) {
                    return Backend.fail(-2, "作品不存在或已删除");
                }
                o.views++;
                return Backend.ok(detail(s, o, me));
            }
            return Backend.ok(page(s, o -> true, req.param("id", ""), me));
        });

        // POST API_OPUS_LAUD {opus_id} -> status 1 lauded, 0 laud taken back
        b.on("opus_laud", req -> {
            Store.User me = req.user();
            if (me == null) {
                return Backend.notLoggedIn();
            }
            Store.Opus o = s.opus.get(req.param("opus_id", ""));
            if (o == null) {
                return Backend.fail(2, "作品不存在或已删除");
            }
            if (o.lauds.remove(me.uid)) {
                return Backend.fail(0, "已取消赞");
            }
            o.lauds.add(me.uid);
            return Backend.ok(null);
        });

        // POST API_OPUS_COLLECT {opus_id} -> status 1 collected, 0 collect taken back
        b.on("opus_collect", req -> {
            Store.User me = req.user();
            if (me == null) {
                return Backend.notLoggedIn();
            }
            Store.Opus o = s.opus.get(req.param("opus_id", ""));
            if (o == null) {
                return Backend.fail(2, "作品不存在或已删除");
            }
            if (o.collects.remove(me.uid) != null) {
                return Backend.fail(0, "已取消收藏");
            }
            o.collects.put(me.uid, Integer.parseInt(s.nextId()));
            return Backend.ok(null);
        });

        // POST API_OPUS_COMMENT {comment, opus_id[, touid, comment_id]} -> OpusPublishCommentBean {data: OpusCommentInfo}
        b.on("opus_comment", req -> {
            Store.User me = req.user();
            if (me == null) {
                return Backend.notLoggedIn();
            }
            Store.Opus o = s.opus.get(req.param("opus_id", ""));
            if (o == null) {
                return Backend.fail(2, "作品不存在或已删除");
            }
            Store.Comment c = new Store.Comment();
            c.id = s.nextId();
            c.uid = me.uid;
            c.to_uid = req.param("touid", "");
            c.reply_id = req.param("comment_id", "");
            c.text = req.param("comment", "");
            o.comments.add(c);
            JSONObject ok = Backend.ok(comment(s, c));
            ok.put("info", "评论成功");
            return ok;
        });

        // POST API_OPUS_COMMENT_DELETE {comment_id, opus_id}: the comment's writer or the work's owner
        b.on("opus_comment_delete", req -> {
            Store.User me = req.user();
            if (me == null) {
                return Backend.notLoggedIn();
            }
            Store.Opus o = s.opus.get(req.param("opus_id", ""));
            Store.Comment c = null;
            for (Store.Comment x : o == null ? Collections.<Store.Comment>emptyList() : o.comments) {
                if (x.id.equals(req.param("comment_id"))) {
                    c = x;
                }
            }
            if (c == null) {
                return Backend.fail(2, "评论不存在");
            }
            if (!me.uid.equals(c.uid) && !me.uid.equals(o.uid)) {
                return Backend.fail(0, "不能删除别人的评论");
            }
            o.comments.remove(c);
            JSONObject ok = Backend.ok(null);
            ok.put("info", "删除成功");
            return ok;
        });

        // POST API_OPUS_UPLOAD multipart {content, file} -> BaseJsonBean (info is shown)
        b.on("opus_upload", req -> {
            Store.User me = req.user();
            if (me == null) {
                return Backend.notLoggedIn();
            }
            String pic = req.files.get("file");
            if (pic == null) {
                return Backend.fail(0, "请选择图片");
            }
            Store.Opus o = new Store.Opus();
            o.opus_id = s.nextId();
            o.uid = me.uid;
            o.content = req.param("content", "");
            o.pic = pic;
            Store.StoredFile f = s.files.get(pic.substring(pic.lastIndexOf('/') + 1));
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.bytes));
            if (img != null) {
                o.w = String.valueOf(img.getWidth());
                o.h = String.valueOf(img.getHeight());
            }
            s.opus.put(o.opus_id, o);
            JSONObject ok = Backend.ok(null);
            ok.put("info", "上传成功");
            return ok;
        });

        // GET API_OPUS_PUBLISH_OPUS_LIST [&uid=][&id=<last opus_id>] -> OpusBean: a user's works
        // (without uid: the logged-in user's)
        b.on("opus_publish_opus_list", req -> {
            Store.User me = req.user();
            String uid = req.param("uid", me == null ? "" : me.uid);
            if (uid.isEmpty()) {
                return Backend.notLoggedIn();
            }
            return Backend.ok(page(s, o -> uid.equals(o.uid), req.param("id", ""), me));
        });

        // POST API_OPUS_DELETE {opus_id, id=<last loaded opus_id>} -> OpusDeleteBean {data: the
        // work after id in the owner's list, to keep the loaded page as long, or none}
        b.on("opus_delete", req -> {
            Store.User me = req.user();
            if (me == null) {
                return Backend.notLoggedIn();
            }
            Store.Opus o = s.opus.get(req.param("opus_id", ""));
            if (o == null) {
                return Backend.fail(2, "作品不存在或已删除");
            }
            if (!me.uid.equals(o.uid)) {
                return Backend.fail(0, "不能删除别人的作品");
            }
            s.opus.remove(o.opus_id);
            JSONArray after = page(s, x -> me.uid.equals(x.uid), req.param("id", ""), me);
            JSONObject ok = Backend.ok(after.isEmpty() ? null : after.get(0));
            ok.put("info", "删除成功");
            return ok;
        });

        // GET API_OPUS_COLLECT_OPUS_LIST [&uid=][&last_id=<collect row id>] -> OpusBean: the works
        // a user collected, last collected first, each with its collect row id as last_id
        b.on("opus_collect_opus_list", req -> {
            Store.User me = req.user();
            String uid = req.param("uid", me == null ? "" : me.uid);
            if (uid.isEmpty()) {
                return Backend.notLoggedIn();
            }
            int before = req.intParam("last_id", Integer.MAX_VALUE);
            List<Store.Opus> collected = new ArrayList<>();
            synchronized (s.opus) {
                for (Store.Opus o : s.opus.values()) {
                    Integer row = o.collects.get(uid);
                    if (row != null && row < before) {
                        collected.add(o);
                    }
                }
            }
            collected.sort((x, y) -> y.collects.get(uid) - x.collects.get(uid));
            JSONArray data = new JSONArray();
            for (Store.Opus o : collected.subList(0, Math.min(PAGE, collected.size()))) {
                JSONObject item = info(s, o, me);
                item.put("last_id", String.valueOf(o.collects.get(uid)));
                data.add(item);
            }
            return Backend.ok(data);
        });
    }

    /** A page of the works that pass, newest (highest opus_id) first, after the work with opus_id "after" (if any). */
    static JSONArray page(Store s, Predicate<Store.Opus> which, String after, Store.User me) {
        List<Store.Opus> all;
        synchronized (s.opus) {
            all = new ArrayList<>(s.opus.values());
        }
        all.sort((x, y) -> Integer.parseInt(y.opus_id) - Integer.parseInt(x.opus_id));
        JSONArray data = new JSONArray();
        for (Store.Opus o : all) {
            boolean older = after.isEmpty() || Integer.parseInt(o.opus_id) < Integer.parseInt(after);
            if (older && which.test(o) && data.size() < PAGE) {
                data.add(info(s, o, me));
            }
        }
        return data;
    }

    /** OpusInfo as the list adapter reads it. */
    static JSONObject info(Store s, Store.Opus o, Store.User me) {
        Store.User u = s.users.get(o.uid);
        JSONObject j = new JSONObject(true);
        j.put("opus_id", o.opus_id);
        j.put("uid", o.uid);
        j.put("uname", u == null ? "" : u.uname);
        j.put("avatar", u == null ? "" : u.avatar);
        j.put("content", o.content);
        j.put("host_pic", o.pic);
        j.put("width", o.w);
        j.put("height", o.h);
        j.put("add_time", time(o.add_time));
        j.put("view", String.valueOf(o.views));
        j.put("laud", String.valueOf(o.lauds.size()));
        j.put("collect", String.valueOf(o.collects.size()));
        j.put("comment", String.valueOf(o.comments.size()));
        j.put("islaud", me != null && o.lauds.contains(me.uid) ? 1 : 0);
        j.put("iscollect", me != null && o.collects.containsKey(me.uid) ? 1 : 0);
        j.put("url", s.baseUrl + "/page?name=opus&id=" + o.opus_id);
        return j;
    }

    /** OpusDetailInfo: the list fields, the author's region, isguan (1 following, 2 each other) and the comments. */
    static JSONObject detail(Store s, Store.Opus o, Store.User me) {
        JSONObject j = info(s, o, me);
        j.remove("add_time");
        Store.User u = s.users.get(o.uid);
        j.put("region", u == null ? "" : u.region);
        int guan = 0;
        if (me != null && follows(s, me.uid, o.uid)) {
            guan = follows(s, o.uid, me.uid) ? 2 : 1;
        }
        j.put("isguan", guan);
        JSONArray comments = new JSONArray();
        synchronized (o.comments) {
            for (Store.Comment c : o.comments) {
                comments.add(comment(s, c));
            }
        }
        j.put("commentData", comments);
        return j;
    }

    /** OpusCommentInfo; touid/touname name the one replied to. */
    static JSONObject comment(Store s, Store.Comment c) {
        Store.User u = s.users.get(c.uid);
        Store.User to = c.to_uid.isEmpty() ? null : s.users.get(c.to_uid);
        JSONObject j = new JSONObject(true);
        j.put("comment_id", c.id);
        j.put("uid", c.uid);
        j.put("uname", u == null ? "" : u.uname);
        j.put("avatar", u == null ? "" : u.avatar);
        j.put("comment", c.text);
        j.put("touid", c.to_uid);
        j.put("touname", to == null ? "" : to.uname);
        j.put("add_time", time(c.add_time));
        return j;
    }

    static boolean follows(Store s, String uid, String other) {
        Set<String> f = s.follows.get(uid);
        return f != null && f.contains(other);
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}
