/*
 * Part of the backend stand-in (see Backend): making courses: create, add steps, save or publish, drafts, a user's published and collected courses.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class MakeApi {

    /** Items per page of the course lists on a user's home. */
    static final int PAGE = 10;

    static void register(Backend b) {
        Store s = b.store;
        // POST API_COURSEMAKE_CREATE {subject, title_bgtype 1 (picture host_pic) | 2 (colour host_color)}
        // -> CourseMakeRespon {status, info, hand_id}: the course starts as the user's draft.
        b.on("coursemake_create", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            Store.Course c = new Store.Course();
            c.hand_id = s.nextId();
            c.uid = u.uid;
            c.subject = req.param("subject", "");
            setBackground(c, req, "host_color");
            s.courses.put(c.hand_id, c);
            JSONObject o = Backend.ok(null);
            o.put("info", "教程已创建");
            o.put("hand_id", c.hand_id);
            return o;
        });
        // POST API_COURSEMAKE_ADDSTEP {hand_id, <step index>=picture, ...}
        // -> CourseMakeUPImageResult {data: [{name: step index, filepath}]}
        b.on("coursemake_addstep", req -> {
            Store.Course c = own(s, req, req.param("hand_id"));
            if (c == null) {
                return req.user() == null ? Backend.notLoggedIn() : Backend.fail(0, "教程不存在");
            }
            JSONArray items = new JSONArray();
            for (Map.Entry<String, String> f : req.files.entrySet()) {
                JSONObject item = new JSONObject(true);
                item.put("name", f.getKey());
                item.put("filepath", f.getValue());
                items.add(item);
            }
            return Backend.ok(items);
        });
        // POST API_COURSEMAKE_SAVE {hand_id, release yes|no, step [{pic, content}], gcate, crowd
        // (tags split by spaces), step_color, subject, bg_color | title_bgtype 1 + host_pic}
        b.on("coursemake_save", req -> {
            Store.Course c = own(s, req, req.param("hand_id"));
            if (c == null) {
                return req.user() == null ? Backend.notLoggedIn() : Backend.fail(0, "教程不存在");
            }
            List<Store.Step> steps = new ArrayList<>();
            JSONArray json = JSON.parseArray(req.param("step", "[]"));
            for (int i = 0; i < json.size(); i++) {
                JSONObject o = json.getJSONObject(i);
                Store.Step step = new Store.Step();
                step.pic = o.getString("pic") == null ? "" : o.getString("pic");
                step.des = o.getString("content") == null ? "" : o.getString("content");
                int[] size = imageSize(s, step.pic);
                if (size != null) {
                    step.w = String.valueOf(size[0]);
                    step.h = String.valueOf(size[1]);
                }
                steps.add(step);
            }
            synchronized (c) {
                c.steps.clear();
                c.steps.addAll(steps);
                c.cate_id = req.param("gcate", c.cate_id);
                c.crowd = req.param("crowd", c.crowd);
                c.step_color = color(req.param("step_color", c.step_color));
                c.subject = req.param("subject", c.subject);
                setBackground(c, req, "bg_color");
                boolean release = "yes".equals(req.param("release"));
                if (release && !c.released) {
                    // 发布：进入动态
                    Store.Event e = new Store.Event();
                    e.id = s.nextId();
                    e.uid = c.uid;
                    e.itemid = c.hand_id;
                    e.subject = c.subject;
                    e.typeid = 2;
                    s.events.add(e);
                }
                c.released = release;
            }
            return Backend.ok(null);
        });
        // GET API_DELETE_COURSE&hand_id=
        b.on("delete_course", req -> {
            Store.Course c = own(s, req, req.param("hand_id"));
            if (c == null) {
                return req.user() == null ? Backend.notLoggedIn() : Backend.fail(0, "教程不存在");
            }
            s.courses.remove(c.hand_id);
            s.events.removeIf(e -> e.typeid == 2 && c.hand_id.equals(e.itemid));
            return Backend.ok(null);
        });
        // POST API_GET_COURSE_DRAFT_DETAIL {uid}; the next page: GET ...&id=<last hand_id>
        // -> PublishedCourseBean: the logged-in user's unreleased courses, newest first
        b.on("get_course_draft_detail", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            List<Store.Course> list = new ArrayList<>();
            for (Store.Course c : newestFirst(s)) {
                if (!c.released && u.uid.equals(c.uid)) {
                    list.add(c);
                }
            }
            return Backend.ok(page(list, req.param("id")));
        });
        // GET API_GET_COURSE_DRAFT_DETAIL_EDIT&id= -> CourseDetailBean of one's own draft, to edit it
        b.on("get_course_draft_detail_edit", req -> {
            Store.Course c = own(s, req, req.param("id"));
            if (c == null) {
                return req.user() == null ? Backend.notLoggedIn() : Backend.fail(0, "教程不存在");
            }
            JSONObject d = new JSONObject(true);
            d.put("hand_id", c.hand_id);
            d.put("user_id", c.uid);
            d.put("subject", c.subject);
            d.put("add_time", String.valueOf(c.add_time));
            d.put("bg_type", c.bg_type);
            d.put("bg_color", c.bg_color);
            d.put("bg_image", c.bg_image);
            d.put("step_color", c.step_color);
            d.put("cate_id", c.cate_id);
            d.put("crowd", c.crowd.isEmpty() ? new ArrayList<String>() : Arrays.asList(c.crowd.split(" ")));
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
            return Backend.ok(d);
        });
        // POST API_GET_USER_PUBLISHED_COURSE {uid[, last_id = hand_id of the last item]}
        b.on("get_user_published_course", req -> {
            String uid = req.param("uid", "");
            List<Store.Course> list = new ArrayList<>();
            for (Store.Course c : newestFirst(s)) {
                if (c.released && uid.equals(c.uid)) {
                    list.add(c);
                }
            }
            return Backend.ok(page(list, req.param("last_id")));
        });
        // POST API_GET_USER_COLLECT_COURSE {uid[, last_id = add_times of the last item]}
        b.on("get_user_collect_course", req -> {
            String uid = req.param("uid", "");
            long before = Long.MAX_VALUE;
            if (req.param("last_id") != null) {
                before = Long.parseLong(req.param("last_id"));
            }
            JSONArray items = new JSONArray();
            for (Store.Course c : newestFirst(s)) {
                if (c.released && c.collects.contains(uid) && c.add_time < before && items.size() < PAGE) {
                    items.add(item(c));
                }
            }
            return Backend.ok(items);
        });
    }

    /** The course of that id if the session user made it, else null. */
    private static Store.Course own(Store s, Req req, String handId) {
        Store.User u = req.user();
        Store.Course c = handId == null ? null : s.courses.get(handId);
        return u == null || c == null || !u.uid.equals(c.uid) ? null : c;
    }

    /** Title background: picture (title_bgtype 1, file host_pic) or colour (the given key). */
    private static void setBackground(Store.Course c, Req req, String colorKey) {
        String pic = req.files.get("host_pic");
        if ("1".equals(req.param("title_bgtype")) && pic != null) {
            c.bg_type = 1;
            c.bg_image = pic;
        } else if (req.param(colorKey) != null) {
            c.bg_type = 2;
            c.bg_color = color(req.param(colorKey));
        }
    }

    /** A colour as six hex digits (the app sends Integer.toHexString, without leading zeros). */
    private static String color(String hex) {
        if (hex == null || hex.isEmpty()) {
            return "";
        }
        String h = hex.replace("#", "").toLowerCase();
        while (h.length() < 6) {
            h = "0" + h;
        }
        return h.substring(h.length() - 6);
    }

    private static List<Store.Course> newestFirst(Store s) {
        List<Store.Course> list;
        synchronized (s.courses) {
            list = new ArrayList<>(s.courses.values());
        }
        java.util.Collections.reverse(list);
        return list;
    }

    /** One page of items after the course with the given hand_id (from the start when null). */
    private static JSONArray page(List<Store.Course> list, String afterId) {
        int from = 0;
        if (afterId != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).hand_id.equals(afterId)) {
                    from = i + 1;
                }
            }
        }
        JSONArray items = new JSONArray();
        for (int i = from; i < list.size() && items.size() < PAGE; i++) {
            items.add(item(list.get(i)));
        }
        return items;
    }

    /** A course as PublishedCourseBean.Item reads it. */
    private static JSONObject item(Store.Course c) {
        JSONObject o = new JSONObject(true);
        o.put("hand_id", c.hand_id);
        o.put("subject", c.subject);
        o.put("bg_type", c.bg_type);
        o.put("bg_color", c.bg_color);
        o.put("bg_image", c.bg_image);
        o.put("add_times", String.valueOf(c.add_time));
        return o;
    }

    /** Width and height of a picture the stand-in serves, or null. */
    private static int[] imageSize(Store s, String url) {
        String prefix = s.baseUrl + "/files/";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        Store.StoredFile f = s.files.get(url.substring(prefix.length()));
        try {
            BufferedImage img = f == null ? null : ImageIO.read(new ByteArrayInputStream(f.bytes));
            return img == null ? null : new int[] {img.getWidth(), img.getHeight()};
        } catch (Exception e) {
            return null;
        }
    }
}
