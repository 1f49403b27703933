/*
 * Persists the logged-in user's profile, account bindings and unread message counters in the
 * private preferences file "user_info", and per-version guide flags in "floatlayout_info".
 * saveUserInfo writes the profile through one editor, while updateUserMsgCount commits the
 * counters through its own editor and then broadcasts whether a red dot should show.
 * resetUserMsgType zeroes a single counter the same way. The generic update and getValue overloads
 * read and write any key, so a stored value's type must match the accessor used. clear wipes only
 * "user_info".
 */
package com.seltaro.yundongker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.seltaro.yundongker.beans.UserInfoBean;

/**
 * Description:用户信息及消息记录工具
 */
public class SharedPreUtil {
	/**
	 * Preference key under which updateWeiboEnable stores its flag.
	 */
	private static final String WEIBO_ENABLE = "WEIBO_ENABLE";
    private static final String defValue = "";

    /** 保存用户信息 */
    public static void saveUserInfo(UserInfoBean.Info bean, Context c) {
        UserInfoUtil.saveCircleCate(c, bean);
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        Editor e = p.edit();
        // String fields are written only when non-empty, so an empty or null value in the bean
        // keeps whatever was stored before instead of clearing it.
        if (!TextUtils.isEmpty(bean.getUid())) {
            e.putString("uid", bean.getUid());
        }
        if (!TextUtils.isEmpty(bean.getMobile())) {
            e.putString("mobile", bean.getMobile());
        }
        if (!TextUtils.isEmpty(bean.getPassword())) {
            e.putString("password", bean.getPassword());
        }
        if (!TextUtils.isEmpty(bean.getUname())) {
            e.putString("uname", bean.getUname());
        }
        if (!TextUtils.isEmpty(bean.getRegion())) {
            e.putString("region", bean.getRegion());
        }
        if (!TextUtils.isEmpty(bean.getIf_verify())) {
            e.putString("if_verify", bean.getIf_verify());
        }
        if (!TextUtils.isEmpty(bean.getGuan_num())) {
            e.putString("guan_num", bean.getGuan_num());
        }
        if (!TextUtils.isEmpty(bean.getFen_num())) {
            e.putString("fen_num", bean.getFen_num());
        }
        if (!TextUtils.isEmpty(bean.getCourse_count())) {
            e.putString("course_count", bean.getCourse_count());
        }
        if (!TextUtils.isEmpty(bean.getQuestion_count())) {
            e.putString("question_count", bean.getQuestion_count());
        }
        if (!TextUtils.isEmpty(bean.getCollect_count())) {
            e.putString("collect_count", bean.getCollect_count());
        }
        if (!TextUtils.isEmpty(bean.getGuan_question())) {
            e.putString("guan_question", bean.getGuan_question());
        }
        if (!TextUtils.isEmpty(bean.getAvatar())) {
            e.putString("avatar", bean.getAvatar());
        }
        if (!TextUtils.isEmpty(bean.getTitle())) {
            e.putString("title", bean.getTitle());
        }
        // Numbers and booleans are always overwritten. The three strings below are written
        // unconditionally, and putString with null removes the key, which getUserInfo then reads
        // back as "".
        e.putInt("gender", bean.getGender());
        e.putInt("utype", bean.getUtype());
        e.putInt("daren", bean.getDaren());
        e.putBoolean("bind_weibo", bean.isBindWeibo());
        e.putBoolean("bind_qq", bean.isBindQQ());
        e.putBoolean("bind_mobile", bean.isBindMobile());
        e.putString("qq_name", bean.getQq_name());
        e.putString("weibo_name", bean.getWeibo_name());

        e.putString("is_guanfang_manager", bean.getIs_guanfang_manager());

        // The counters go through a separate editor that commits and broadcasts before this
        // method's own commit. Note that the bean's note value is stored under "msg_letter".
        updateUserMsgCount(c, TextUtil.parse(bean.getComment()), TextUtil.parse(bean.getReply()),
                TextUtil.parse(bean.getTome()), TextUtil.parse(bean.getNote()), TextUtil.parse(bean.getCircle()));

        // commit writes synchronously and returns a success flag, which is ignored here.
        e.commit();
    }

    /** 获取用户信息 */
    public static UserInfoBean.Info getUserInfo(Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        UserInfoBean b = new UserInfoBean();
        // Info is an inner class, so an enclosing UserInfoBean instance is needed to create it.
        UserInfoBean.Info info = b.new Info();
        info.setUid(p.getString("uid", ""));
        info.setMobile(p.getString("mobile", ""));
        info.setUname(p.getString("uname", ""));
        info.setRegion(p.getString("region", ""));
        info.setIf_verify(p.getString("if_verify", ""));
        info.setGuan_num(p.getString("guan_num", ""));
        info.setFen_num(p.getString("fen_num", ""));
        info.setCourse_count(p.getString("course_count", ""));
        info.setQuestion_count(p.getString("question_count", ""));
        info.setCollect_count(p.getString("collect_count", ""));
        info.setGuan_question(p.getString("guan_question", ""));
        info.setAvatar(p.getString("avatar", ""));
        info.setTitle(p.getString("title", ""));
        // These defaults apply before any save: gender 2, utype 2, daren 0. "ifavatar" is read
        // here but never written by saveUserInfo.
        info.setGender(p.getInt("gender", 2));
        info.setIfavatar(p.getInt("ifavatar", 0));
        info.setUtype(p.getInt("utype", 2));
        info.setDaren(p.getInt("daren", 0));
        info.setPassword(p.getString("password", ""));
        info.setBindMobile(p.getBoolean("bind_mobile", false));
        info.setBindQQ(p.getBoolean("bind_qq", false));
        info.setBindWeibo(p.getBoolean("bind_weibo", false));
        info.setQq_name(p.getString("qq_name", ""));
        info.setWeibo_name(p.getString("weibo_name", ""));
        info.setIs_guanfang_manager(p.getString("is_guanfang_manager", ""));
        return info;
    }

    /** 更新昵称 */
    public static void updateNickName(Context c, String name) {
        // An empty name leaves the stored value unchanged; the commit still runs but writes
        // nothing.
        Editor e = getEditor(c);
        if (!TextUtils.isEmpty(name)) {
            e.putString("uname", name);
        }
        e.commit();
    }

    /** 更新地区 */
    public static void updateRegion(Context c, String region) {
        Editor e = getEditor(c);
        if (!TextUtils.isEmpty(region)) {
            e.putString("region", region);
        }
        e.commit();
    }

    /** 保存性别 */
    public static void updateSex(Context c, int type) {
        Editor e = getEditor(c);
        e.putInt("gender", type);
        e.commit();
    }

    /** 更新个性签名 */
    public static void updateSign(Context c, String name) {
        Editor e = getEditor(c);
        if (!TextUtils.isEmpty(name)) {
            e.putString("title", name);
        }
        e.commit();
    }

    /**
     * Each call opens a fresh editor, whose changes apply only when it is committed.
     */
    private static Editor getEditor(Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.edit();
    }

    /** 清除用户信息 */
    public static void clear(Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // This removes every key in "user_info", including the message counters and the
        // first-category flag. Guide flags in "floatlayout_info" are kept.
        p.edit().clear().commit();
    }

    /** 获取uid */
    public static String getUserId(Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.getString("uid", "");
    }

    /** 获取登录类型 */
    public static int getUserLoginType(Context x) {
        SharedPreferences p = x.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // The default here is 0, while getUserInfo defaults utype to 2 when the key is absent.
        return p.getInt("utype", 0);
    }

    /** 个性签名 */
    public static String getUserTitle(Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.getString("title", "");
    }

    /** 昵称 */
    public static String getUserNick(Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.getString("uname", "");
    }

    /** 手机号 */
    public static String getUserPhone(Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.getString("mobile", "");
    }

    /** 是否绑定微博 */
    public static boolean getIsBindWeibo(Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.getBoolean("bind_weibo", false);
    }

    /** 是否绑定Qq */
    public static boolean getIsBindQQ(Context c) {

        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.getBoolean("bind_qq", false);
    }

    /** 是否绑定手机号 */
    public static boolean getIsBindMobile(Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.getBoolean("bind_mobile", false);
    }

    /**
     * Writes any key of the user file. Reading a key back with an accessor of another type throws
     * ClassCastException.
     */
    public static void update(String key, String value, Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        Editor e = p.edit();
        e.putString(key, value);
        e.commit();
    }

    public static void update(String key, int value, Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        Editor e = p.edit();
        e.putInt(key, value);
        e.commit();
    }

    public static void update(String key, boolean value, Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        Editor e = p.edit();
        e.putBoolean(key, value);
        e.commit();
    }

    public static String getValue(String key, Context c, String defValue) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.getString(key, defValue);
    }

    public static int getValue(String key, Context c, int defValue) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.getInt(key, defValue);
    }

    public static boolean getValue(String key, Context c, boolean defValue) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.getBoolean(key, defValue);
    }

    /** 用于保存引导页面是否显示 */
    public static void saveGuideShowStatus(Context c, int key, boolean isShowed) {
        SharedPreferences p = c.getSharedPreferences("floatlayout_info", Activity.MODE_PRIVATE);
        Editor e = p.edit();
        // The key is prefixed with the app version name, so after a version change every guide
        // reads as not shown. For example, a version name of "2.1" and key 3 give "2.1guide_3".
        e.putBoolean(Utils.getAppVersionName(c) + "guide_" + key, isShowed);
        e.commit();
    }

    /** 用于检测引导页面是否显示 */
    public static boolean guideIsShow(Context c, int key) {
        SharedPreferences p = c.getSharedPreferences("floatlayout_info", Activity.MODE_PRIVATE);
        return p.getBoolean(Utils.getAppVersionName(c) + "guide_" + key, false);
    }

    /**
     * Sums the five counters and broadcasts the show-dot action if any counter is positive,
     * otherwise the hide-dot action. A null context sends nothing. The keys, including
     * "msg_commnet", must match those written by updateUserMsgCount.
     */
    public static void updateUserMsgNotify(Context c) {
        if (c != null) {
            int comment = getValue("msg_commnet", c, 0);
            int reply = getValue("msg_reply", c, 0);
            int tome = getValue("msg_tome", c, 0);
            int letter = getValue("msg_letter", c, 0);
            int circle = getValue("msg_circle", c, 0);
            Intent intent;
            if ((comment + reply + tome + letter + circle) > 0) {
                intent = new Intent("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.BORADCAST_ACTION_USER_SHOW_DOT");
            } else {
                intent = new Intent("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.BORADCAST_ACTION_USER_HIDE_DOT");
            }
            c.sendBroadcast(intent);
        }
    }
    
    /**
     * All five counters are replaced together and committed before the notification, so the
     * broadcast reflects the new totals.
     */
    public static void updateUserMsgCount(Context c, int comment, int reply, int tome, int letter, int circle) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        Editor e = p.edit();
        e.putInt("msg_commnet", comment);
        e.putInt("msg_reply", reply);
        e.putInt("msg_tome", tome);
        e.putInt("msg_letter", letter);
        e.putInt("msg_circle", circle);
        e.commit();
        
        updateUserMsgNotify(c);
    }

    public static void resetUserMsgType(Context c, String type) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        Editor e = p.edit();
        // type must be one of the counter keys such as "msg_reply"; any other key is simply set to
        // the int 0.
        e.putInt(type, 0);
        e.commit();

        updateUserMsgNotify(c);
    }

    /** 微博入口是否开启 */
    public static void updateWeiboEnable(Context c, boolean flag) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        Editor e = p.edit();
        e.putBoolean(WEIBO_ENABLE, flag);
        e.commit();
    }

    /** 微博入口是否开启 */
    public static boolean getWeiboEnable(Context c) {
    	return true;
    }

    /**
     * 保存首次分类选择引导是否已显示
     */
    public static void saveFirstCateSelectStatus(Context c, boolean isShowed) {
        // This flag lives in "user_info", so clear() resets it, unlike the guide flags.
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        Editor e = p.edit();
        e.putBoolean("first_select_sgq_cate_is_showed", isShowed);
        e.commit();
    }

    public static boolean isFirstCateSelectShowed(Context c) {
        SharedPreferences p = c.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return p.getBoolean("first_select_sgq_cate_is_showed", false);
    }
}
