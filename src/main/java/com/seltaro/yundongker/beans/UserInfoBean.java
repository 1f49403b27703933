/*
 * Wraps one user's profile as the data field of a BaseJsonBean. The profile lives in the inner
 * class Info, which stores notification texts, follow and verification flags, bindings to
 * third-party accounts and their tokens, counts kept as strings, and two lists of SgqCateInfo.
 * Both classes only store and return what callers set, and no method computes, validates or
 * converts anything, so every value that is never set stays at its Java default.
 */
package com.seltaro.yundongker.beans;

import com.seltaro.yundongker.sgq.bean.SgqCateInfo;

import java.util.ArrayList;

public class UserInfoBean extends BaseJsonBean {
    /**
     * Fixed serialization version stamp; changing it stops previously written instances from being
     * read back.
     */
    private static final long serialVersionUID = 6860306227188596155L;
    /**
     * Null after the no-arg constructor until setData runs, so callers of getData must handle
     * null.
     */
    private Info data;

    /**
     * Leaves data null; a profile is then supplied through setData.
     */
    public UserInfoBean() {

    }

    /**
     * Stores the given Info as is, including null.
     */
    public UserInfoBean(Info data) {
        super();
        this.data = data;
    }

    public Info getData() {
        return data;
    }

    public void setData(Info data) {
        this.data = data;
    }

    /**
     * Info is a non-static inner class, so each instance holds a hidden reference to a
     * UserInfoBean and is built with outer.new Info(); any tool that creates it by reflection has
     * to supply that outer instance.
     */
    public class Info {

        /**
         * These five text fields share their names with fields in UserNotifyData, but the two
         * classes are separate and nothing copies values between them.
         */
        private String comment;

        private String reply;

        private String tome;

        private String note;

        private String circle;

        /**
         * An int that defaults to 0 when never set, so 0 cannot be told apart from an absent
         * value; the same holds for ifavatar, gender, utype and daren.
         */
        private int guan_status;

        private String weibo_name;

        private String qq_name;

        /**
         * The three binding flags default to false and are set independently of the matching id,
         * name and token fields; for example, bindQQ stays false after setQqid unless setBindQQ is
         * also called.
         */
        private boolean bindWeibo;

        private boolean bindQQ;

        private boolean bindMobile;

        private int ifavatar;

        private int gender;

        /**
         * Held as a String even though ifavatar beside it is an int, so compare it as text.
         */
        private String if_verify;

        private String mobile;

        private String openid;

        private String qq_token;

        private String qqid;

        private String region;

        private String token;

        private String uid;

        private String uname;

        private int utype;

        private String weibo_token;

        private String weiboid;

        /**
         * The counts from guan_num to collect_count, and guan_question, are stored as text;
         * Integer.parseInt throws NumberFormatException when one is null, so check before
         * converting.
         */
        private String guan_num;

        private String fen_num;

        private String course_count;

        private String question_count;

        private String collect_count;
        
        private String guan_question;
        
        private String avatar;
        
        private String title;
        
        /**
         * Stored and returned exactly as given, with no hashing or masking done here.
         */
        private String password;
        private int daren;
        /**
         * Stored as a String, unlike daren above it, so its values are compared as text.
         */
        private String is_guanfang_manager;
        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getReply() {
            return reply;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public String getTome() {
            return tome;
        }

        public void setTome(String tome) {
            this.tome = tome;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getCircle() {
            return circle;
        }

        public void setCircle(String circle) {
            this.circle = circle;
        }

        public int getGuan_status() {
            return guan_status;
        }

        public void setGuan_status(int guan_status) {
            this.guan_status = guan_status;
        }

        public String getWeibo_name() {
            return weibo_name;
        }

        public void setWeibo_name(String weibo_name) {
            this.weibo_name = weibo_name;
        }

        public String getQq_name() {
            return qq_name;
        }

        public void setQq_name(String qq_name) {
            this.qq_name = qq_name;
        }

        public boolean isBindWeibo() {
            return bindWeibo;
        }

        public void setBindWeibo(boolean bindWeibo) {
            this.bindWeibo = bindWeibo;
        }

        public boolean isBindQQ() {
            return bindQQ;
        }

        public void setBindQQ(boolean bindQQ) {
            this.bindQQ = bindQQ;
        }

        public boolean isBindMobile() {
            return bindMobile;
        }

        public void setBindMobile(boolean bindMobile) {
            this.bindMobile = bindMobile;
        }

        public int getIfavatar() {
            return ifavatar;
        }

        public void setIfavatar(int ifavatar) {
            this.ifavatar = ifavatar;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getIf_verify() {
            return if_verify;
        }

        public void setIf_verify(String if_verify) {
            this.if_verify = if_verify;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getQq_token() {
            return qq_token;
        }

        public void setQq_token(String qq_token) {
            this.qq_token = qq_token;
        }

        public String getQqid() {
            return qqid;
        }

        public void setQqid(String qqid) {
            this.qqid = qqid;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public int getUtype() {
            return utype;
        }

        public void setUtype(int utype) {
            this.utype = utype;
        }

        public String getWeibo_token() {
            return weibo_token;
        }

        public void setWeibo_token(String weibo_token) {
            this.weibo_token = weibo_token;
        }

        public String getWeiboid() {
            return weiboid;
        }

        public void setWeiboid(String weiboid) {
            this.weiboid = weiboid;
        }

        public String getGuan_num() {
            return guan_num;
        }

        public void setGuan_num(String guan_num) {
            this.guan_num = guan_num;
        }

        public String getFen_num() {
            return fen_num;
        }

        public void setFen_num(String fen_num) {
            this.fen_num = fen_num;
        }

        public String getCourse_count() {
            return course_count;
        }

        public void setCourse_count(String course_count) {
            this.course_count = course_count;
        }

        public String getQuestion_count() {
            return question_count;
        }

        public void setQuestion_count(String question_count) {
            this.question_count = question_count;
        }

        public String getCollect_count() {
            return collect_count;
        }

        public void setCollect_count(String collect_count) {
            this.collect_count = collect_count;
        }

        public String getGuan_question() {
            return guan_question;
        }

        public void setGuan_question(String guan_question) {
            this.guan_question = guan_question;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public int getDaren() {
			return daren;
		}

		public void setDaren(int daren) {
			this.daren = daren;
		}
		
		public String getIs_guanfang_manager() {
			return is_guanfang_manager;
		}

		public void setIs_guanfang_manager(String is_guanfang_manager) {
			this.is_guanfang_manager = is_guanfang_manager;
		}
		
		/**
		 * Both SgqCateInfo lists are null until their setters run.
		 */
		private ArrayList<SgqCateInfo> inCircle;
	    private ArrayList<SgqCateInfo> unCircle;
		/**
		 * Returns the stored list itself, so adding to or removing from the result changes this
		 * Info's list too; setInCircle likewise keeps the caller's list rather than a copy.
		 */
		public ArrayList<SgqCateInfo> getInCircle() {
			return inCircle;
		}

		public void setInCircle(ArrayList<SgqCateInfo> inCircle) {
			this.inCircle = inCircle;
		}

		/**
		 * Shares its list the same way getInCircle does: the caller and this Info hold one list.
		 */
		public ArrayList<SgqCateInfo> getUnCircle() {
			return unCircle;
		}

		public void setUnCircle(ArrayList<SgqCateInfo> unCircle) {
			this.unCircle = unCircle;
		}
    }
}
