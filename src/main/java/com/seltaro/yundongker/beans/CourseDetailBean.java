/*
 * Response wrapper for course detail: data holds a CourseDetail with the course, author, counters,
 * steps and comments. Counters are kept as Strings, so a caller must parse them before doing any
 * arithmetic.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @name 课程详情bean
 */
public class CourseDetailBean extends BaseJsonBean implements Serializable{

	private static final long serialVersionUID = 1642313635338554560L;
	
	/**
	 * Null until set; every getter of CourseDetail needs this to be non-null first.
	 */
	private CourseDetail data;

	public CourseDetail getData() {
		return data;
	}

	public void setData(CourseDetail data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "CourseDetailBean [data=" + data + "]";
	}

	/**
	 * Non-static inner class, so each CourseDetail holds a reference to an enclosing
	 * CourseDetailBean and must be created as outer.new CourseDetail().
	 */
	public class CourseDetail implements Serializable{

		private static final long serialVersionUID = 3007161279153903235L;
		
		/**
		 * 更多身份
		 */
		private String hand_daren;
		/**
		 * 跳转链接
		 */
		private String url;
		/**
		 * 课程id
		 */
		private String hand_id;
		/**
		 * 用户id
		 */
		private String user_id;
		/**
		 * 主题
		 */
		private String subject;
		/**
		 * 添加时间
		 */
		private String add_time;
		/**
		 * 背景图片
		 */
		private String bg_image;
		/**
		 * 背景颜色
		 */
		private String bg_color;
		/**
		 * 步骤文字颜色
		 */
		private String step_color;
		/**
		 * 步骤样式 1单列 2双列
		 */
		private int bg_type;
		/**
		 * 用户昵称
		 */
		private String user_name;
		/**
		 * 头像地址
		 */
		private String face_pic;
		/**
		 * 浏览数量
		 */
		private String view;
		/**
		 * 收藏
		 */
		private String collect;
		/**
		 * 点赞
		 */
		private String laud;
		/**
		 * 评论数量
		 */
		private String comment_count;
		/**
		 * 地区
		 */
		private String region;
		/**
		 * 是否推荐
		 */
		private int tui;
		/**
		 * 是否已赞过 true,false
		 */
		private boolean is_laud;
		/**
		 * 是否已收藏 true,false
		 */
		private boolean is_collect;
		/**
		 * 关注状况 0未注 1 关注
		 */
		private String status_guan;
		/**
		 * 课程数量
		 */
		private String course_num;
		/**
		 * 问题数量
		 */
		private String question_num;
		/**
		 * 课程分类
		 */
		private String cate_id;
		/**
		 * 适合人群
		 */
		private ArrayList<String> crowd;
		/**
		 * 步骤信息集合
		 */
		private List<CourseStepInfo> step;
		/**
		 * 课程评论集合
		 */
		private List<CourseComment> comments;
		/**
		 * 茶点话题数量
		 */
		private String circle_num;

		public String getHand_daren() {
			return hand_daren;
		}

		public void setHand_daren(String hand_daren) {
			this.hand_daren = hand_daren;
		}

		/**
		 * Returns the link string exactly as stored, with no check of its form.
		 */
		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getHand_id() {
			return hand_id;
		}

		public void setHand_id(String hand_id) {
			this.hand_id = hand_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}

		/**
		 * Image and colour values are plain Strings, passed through unparsed.
		 */
		public String getBg_image() {
			return bg_image;
		}

		public void setBg_image(String bg_image) {
			this.bg_image = bg_image;
		}

		public String getBg_color() {
			return bg_color;
		}

		public void setBg_color(String bg_color) {
			this.bg_color = bg_color;
		}

		public String getStep_color() {
			return step_color;
		}

		public void setStep_color(String step_color) {
			this.step_color = step_color;
		}

		/**
		 * Raw value; 1 and 2 are the documented styles, but any other int, including the default 0
		 * when never set, is returned unchanged.
		 */
		public int getBg_type() {
			return bg_type;
		}

		public void setBg_type(int bg_type) {
			this.bg_type = bg_type;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public String getFace_pic() {
			return face_pic;
		}

		public void setFace_pic(String face_pic) {
			this.face_pic = face_pic;
		}

		/**
		 * The view, collect, laud and comment_count counters are Strings, so "12" must be parsed
		 * to 12 before it is incremented.
		 */
		public String getView() {
			return view;
		}

		public void setView(String view) {
			this.view = view;
		}

		public String getCollect() {
			return collect;
		}

		public void setCollect(String collect) {
			this.collect = collect;
		}

		public String getLaud() {
			return laud;
		}

		public void setLaud(String laud) {
			this.laud = laud;
		}

		public String getComment_count() {
			return comment_count;
		}

		public void setComment_count(String comment_count) {
			this.comment_count = comment_count;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		/**
		 * Unlike is_laud and is_collect, this flag is an int, so a caller compares against a
		 * number rather than a boolean.
		 */
		public int getTui() {
			return tui;
		}

		public void setTui(int tui) {
			this.tui = tui;
		}

		/**
		 * A primitive boolean, so it reads false when the value was never set.
		 */
		public boolean isIs_laud() {
			return is_laud;
		}

		public void setIs_laud(boolean is_laud) {
			this.is_laud = is_laud;
		}

		public boolean isIs_collect() {
			return is_collect;
		}

		public void setIs_collect(boolean is_collect) {
			this.is_collect = is_collect;
		}

		/**
		 * String rather than int: compare with "0" or "1", since an int comparison cannot be
		 * written against it.
		 */
		public String getStatus_guan() {
			return status_guan;
		}

		public void setStatus_guan(String status_guan) {
			this.status_guan = status_guan;
		}

		/**
		 * Course and question totals are Strings, like the other counters.
		 */
		public String getCourse_num() {
			return course_num;
		}

		public void setCourse_num(String course_num) {
			this.course_num = course_num;
		}

		public String getQuestion_num() {
			return question_num;
		}

		public void setQuestion_num(String question_num) {
			this.question_num = question_num;
		}

		public String getCate_id() {
			return cate_id;
		}

		public void setCate_id(String cate_id) {
			this.cate_id = cate_id;
		}

		/**
		 * Returns the stored list itself, so a caller's changes show up in this bean; null if
		 * never set.
		 */
		public ArrayList<String> getCrowd() {
			return crowd;
		}

		public void setCrowd(ArrayList<String> crowd) {
			this.crowd = crowd;
		}

		/**
		 * The step list as stored; it is null, not empty, when never set, so check before
		 * iterating.
		 */
		public List<CourseStepInfo> getStep() {
			return step;
		}

		public void setStep(List<CourseStepInfo> step) {
			this.step = step;
		}

		/**
		 * Same rule as getStep: the stored list or null.
		 */
		public List<CourseComment> getComments() {
			return comments;
		}

		public void setComments(List<CourseComment> comments) {
			this.comments = comments;
		}

		public String getCircle_num() {
			return circle_num;
		}

		public void setCircle_num(String circle_num) {
			this.circle_num = circle_num;
		}

		@Override
		public String toString() {
			return "CourseDetail [hand_daren=" + hand_daren + ", url=" + url
					+ ", hand_id=" + hand_id + ", user_id=" + user_id
					+ ", subject=" + subject + ", add_time=" + add_time
					+ ", bg_image=" + bg_image + ", bg_color=" + bg_color
					+ ", step_color=" + step_color + ", bg_type=" + bg_type
					+ ", user_name=" + user_name + ", face_pic=" + face_pic
					+ ", view=" + view + ", collect=" + collect + ", laud="
					+ laud + ", comment_count=" + comment_count + ", region="
					+ region + ", tui=" + tui + ", is_laud=" + is_laud
					+ ", is_collect=" + is_collect + ", status_guan="
					+ status_guan + ", course_num=" + course_num
					+ ", question_num=" + question_num + ", cate_id=" + cate_id
					+ ", crowd=" + crowd + ", step=" + step + ", comment="
					+ comments + "]";
		}

	}

}
