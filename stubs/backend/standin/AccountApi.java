/*
 * Part of the backend stand-in (see Backend): accounts: log in, register with SMS code, passwords, bindings, log out, profile.
 * Phone numbers and passwords come AES-encrypted with the clear "key" beside them (Req.decrypt).
 * The stand-in sends no SMS: regist_get_authcode makes a six-digit code per mobile, keeps it in
 * Store.smsCodes and prints it as "[sms] <mobile> <code>".
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

class AccountApi {

    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        Store s = b.store;
        // POST API_LOGIN {mobile, password, key, token, system, versions} -> UserInfoBean
        b.on("login", req -> {
            Store.User u = byMobile(s, req.decrypt("mobile"));
            if (u == null) {
                return Backend.fail(0, "该手机号尚未注册");
            }
            if (!req.decrypt("password").equals(u.password)) {
                return Backend.fail(0, "密码错误");
            }
            req.login(u);
            return Backend.ok(userInfo(s, u));
        });
        // POST API_LOGIN_BY_THIRD {type qq|sina, openid, token, device_token, gender, avatar, uname[, region, title]}:
        // the account of that openid, made at its first login
        b.on("login_by_third", req -> {
            boolean qq = "qq".equals(req.param("type"));
            String openid = req.param("openid");
            if (openid == null || openid.isEmpty()) {
                return Backend.fail(0, "授权失败");
            }
            Store.User u = byOpenid(s, qq, openid);
            if (u == null) {
                u = s.addUser(null, null, req.param("uname", ""));
                u.utype = qq ? 1 : 2;
                u.gender = req.intParam("gender", 2);
                u.avatar = req.param("avatar", "");
                u.region = req.param("region", "");
                u.title = req.param("title", "");
                if (qq) {
                    u.qqid = openid;
                    u.qq_name = u.uname;
                } else {
                    u.weiboid = openid;
                    u.weibo_name = u.uname;
                }
            }
            if (qq) {
                u.qq_token = req.param("token");
            } else {
                u.weibo_token = req.param("token");
            }
            req.login(u);
            return Backend.ok(userInfo(s, u));
        });
        // POST API_REGIST_GET_AUTHCODE {mobile, key[, password, device_token]}: a code for registering;
        // forget=1: for resetting the password of a registered mobile; forget=2: for binding the
        // mobile to the logged-in account
        b.on("regist_get_authcode", req -> {
            String mobile = req.decrypt("mobile");
            Store.User owner = byMobile(s, mobile);
            String forget = req.param("forget", "");
            if ("1".equals(forget)) {
                if (owner == null) {
                    return Backend.fail(0, "该手机号尚未注册");
                }
            } else if ("2".equals(forget)) {
                Store.User me = req.user();
                if (me == null) {
                    return Backend.notLoggedIn();
                }
                if (owner != null && owner != me) {
                    return Backend.fail(0, "该手机号已被其他帐号使用");
                }
            } else if (owner != null) {
                return Backend.fail(0, "该手机号已注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.smsCodes.put(mobile, code);
            System.out.println("[sms] " + mobile + " " + code);
            return info(Backend.ok(null), "验证码已发送");
        });
        // POST API_REGIST_WITH_AUTHCODE {mobile, key, code, password, token, ...}: checks the code;
        // registers the mobile (and logs it in), or for a registered one only confirms the code
        // (the password reset follows); isbind=1 binds the mobile and password to the logged-in account
        b.on("regist_with_authcode", req -> {
            String mobile = req.decrypt("mobile");
            String code = s.smsCodes.get(mobile);
            if (code == null || !code.equals(req.param("code"))) {
                return Backend.fail(0, "验证码错误");
            }
            Store.User owner = byMobile(s, mobile);
            if ("1".equals(req.param("isbind"))) {
                Store.User me = req.user();
                if (me == null) {
                    return Backend.notLoggedIn();
                }
                if (owner != null && owner != me) {
                    return Backend.fail(0, "该手机号已被其他帐号使用");
                }
                me.mobile = mobile;
                me.password = req.decrypt("password");
                s.smsCodes.remove(mobile);
                return info(Backend.ok(null), "手机号绑定成功");
            }
            if (owner != null) {
                return info(Backend.ok(null), "验证成功");
            }
            Store.User u = s.addUser(mobile, req.decrypt("password"), "");
            s.smsCodes.remove(mobile);
            req.login(u);
            return info(Backend.ok(null), "注册成功");
        });
        // POST API_REGIST_UOLOAD_USER_INFO {uname, file}: the logged-in user's nickname and avatar;
        // the avatar keeps one address per user (the app drops its cached copy of that address)
        b.on("regist_uoload_user_info", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            String uname = req.param("uname", "");
            if (!uname.isEmpty()) {
                u.uname = uname;
            }
            String url = req.files.get("file");
            if (url == null) {
                return Backend.fail(0, "请上传头像");
            }
            String name = "avatar" + u.uid + ".jpg";
            s.files.put(name, s.files.remove(url.substring(url.lastIndexOf('/') + 1)));
            u.avatar = s.baseUrl + "/files/" + name;
            return info(Backend.ok(null), "保存成功");
        });
        // POST API_GET_UER_INFO_BY_MOBILE {mobile, key} -> UserInfoBean
        b.on("get_uer_info_by_mobile", req -> {
            Store.User u = byMobile(s, req.decrypt("mobile"));
            return u == null ? Backend.fail(0, "用户不存在") : Backend.ok(userInfo(s, u));
        });
        // POST API_RESET_PASSWORD {mobile, key, code, password}
        b.on("reset_password", req -> {
            String mobile = req.decrypt("mobile");
            String code = s.smsCodes.get(mobile);
            if (code == null || !code.equals(req.param("code"))) {
                return Backend.fail(0, "验证码错误");
            }
            Store.User u = byMobile(s, mobile);
            if (u == null) {
                return Backend.fail(0, "该手机号尚未注册");
            }
            u.password = req.decrypt("password");
            s.smsCodes.remove(mobile);
            return info(Backend.ok(null), "密码重置成功");
        });
        // POST API_MODIFY_PASSWORD {mobile, password, key, newpassword, newpassword2}
        b.on("modify_password", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            if (u.password == null || !u.password.equals(req.decrypt("password"))) {
                return Backend.fail(0, "原密码错误");
            }
            String newPassword = req.decrypt("newpassword");
            if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(req.decrypt("newpassword2"))) {
                return Backend.fail(0, "两次输入的新密码不一致");
            }
            u.password = newPassword;
            return info(Backend.ok(null), "密码修改成功");
        });
        // POST API_USER_BIND_ACCOUNT {openid, token, type qq|sina, name, act=bind|unbind}
        Backend.Handler bind = req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            boolean qq = "qq".equals(req.param("type"));
            String openid = req.param("openid");
            if (openid == null || openid.isEmpty()) {
                return Backend.fail(0, "授权失败");
            }
            Store.User owner = byOpenid(s, qq, openid);
            if (owner != null && owner != u) {
                return Backend.fail(0, qq ? "该QQ已绑定其他帐号" : "该微博已绑定其他帐号");
            }
            if (qq) {
                u.qqid = openid;
                u.qq_token = req.param("token");
                u.qq_name = req.param("name", "");
            } else {
                u.weiboid = openid;
                u.weibo_token = req.param("token");
                u.weibo_name = req.param("name", "");
            }
            return info(Backend.ok(null), "绑定成功");
        };
        Backend.Handler unbind = req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            boolean qq = "qq".equals(req.param("type"));
            // the app may send an empty openid (login clears its saved tokens): the type decides
            if ((qq ? u.qqid : u.weiboid) == null) {
                return Backend.fail(0, "未绑定该帐号");
            }
            if (qq) {
                u.qqid = null;
                u.qq_token = null;
                u.qq_name = "";
            } else {
                u.weiboid = null;
                u.weibo_token = null;
                u.weibo_name = "";
            }
            return info(Backend.ok(null), "解除绑定成功");
        };
        b.on("user_bind_account", req -> "unbind".equals(req.param("act")) ? unbind.handle(req) : bind.handle(req));
        // GET API_LOGOUT
        b.on("logout", req -> {
            req.logout();
            return Backend.ok(null);
        });
        // POST API_UPDATE_USER_INFO {uid, field mobile|uname|title|gender|region, value}
        b.on("update_user_info", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Backend.notLoggedIn();
            }
            String value = req.param("value", "");
            switch (req.param("field", "")) {
            case "mobile":
                u.mobile = value;
                break;
            case "uname":
                u.uname = value;
                break;
            case "title":
                u.title = value;
                break;
            case "region":
                u.region = value;
                break;
            case "gender":
                u.gender = Integer.parseInt(value);
                break;
            default:
                return Backend.fail(0, "unknown field " + req.param("field"));
            }
            return info(Backend.ok(null), "保存成功");
        });
    }

    /** A user's follow, fan, course, question and collect counts as UserInfoBean.Info reads them. */
    static void putCounts(Store s, Store.User u, JSONObject o) {
        int fans = 0;
        for (java.util.Set<String> f : s.follows.values()) {
            fans += f.contains(u.uid) ? 1 : 0;
        }
        o.put("guan_num", String.valueOf(s.follows.getOrDefault(u.uid, java.util.Collections.emptySet()).size()));
        o.put("fen_num", String.valueOf(fans));
        int courses = 0, collects = 0, questions = 0, followed = 0;
        synchronized (s.courses) {
            for (Store.Course c : s.courses.values()) {
                courses += c.released && u.uid.equals(c.uid) ? 1 : 0;
                collects += c.collects.contains(u.uid) ? 1 : 0;
            }
        }
        synchronized (s.questions) {
            for (Store.Question q : s.questions.values()) {
                questions += u.uid.equals(q.uid) ? 1 : 0;
                followed += q.collects.contains(u.uid) ? 1 : 0;
            }
        }
        o.put("course_count", String.valueOf(courses));
        o.put("question_count", String.valueOf(questions));
        o.put("collect_count", String.valueOf(collects));
        o.put("guan_question", String.valueOf(followed));
    }

    /**
     * A user as UserInfoBean.Info reads it (the app stores it at login). Counts come from what
     * the stand-in holds; the message counters are the user's unread notices by kind; inCircle and
     * unCircle the user's circles and the others.
     */
    static JSONObject userInfo(Store s, Store.User u) {
        JSONObject o = new JSONObject(true);
        o.put("uid", u.uid);
        o.put("mobile", u.mobile == null ? "" : u.mobile);
        o.put("uname", u.uname);
        o.put("avatar", u.avatar);
        o.put("region", u.region);
        o.put("title", u.title);
        o.put("gender", u.gender);
        o.put("utype", u.utype);
        o.put("daren", u.daren);
        o.put("is_guanfang_manager", u.is_guanfang_manager);
        o.put("bindMobile", u.mobile != null && !u.mobile.isEmpty());
        o.put("bindQQ", u.qqid != null);
        o.put("bindWeibo", u.weiboid != null);
        o.put("qqid", u.qqid);
        o.put("qq_name", u.qq_name);
        o.put("weiboid", u.weiboid);
        o.put("weibo_name", u.weibo_name);
        putCounts(s, u, o);
        int comment = 0, reply = 0, tome = 0, circle = 0;
        synchronized (s.notices) {
            for (Store.Notice n : s.notices) {
                if (!n.read && u.uid.equals(n.touid)) {
                    comment += "comment".equals(n.kind) ? 1 : 0;
                    reply += "reply".equals(n.kind) ? 1 : 0;
                    tome += "tome".equals(n.kind) ? 1 : 0;
                    circle += "circle".equals(n.kind) ? 1 : 0;
                }
            }
        }
        o.put("comment", String.valueOf(comment));
        o.put("reply", String.valueOf(reply));
        o.put("tome", String.valueOf(tome));
        o.put("note", String.valueOf(SocialApi.unreadLetters(s, u.uid)));
        o.put("circle", String.valueOf(circle));
        SgqApi.putCircles(s, u.uid, o);
        return o;
    }

    static Store.User byMobile(Store s, String mobile) {
        for (Store.User u : s.users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    static Store.User byOpenid(Store s, boolean qq, String openid) {
        for (Store.User u : s.users.values()) {
            if (openid.equals(qq ? u.qqid : u.weiboid)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject info(JSONObject answer, String info) {
        answer.put("info", info);
        return answer;
    }
}
