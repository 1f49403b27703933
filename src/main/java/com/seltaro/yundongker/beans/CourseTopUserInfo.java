/*
 * Bean for the user info shown at the top of a course list: id, name, avatar, the hand_daren text,
 * two counters and the follow relation. All values are Strings, including the counters and the
 * relation code.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 课程列表页顶部用户信息
 */
public class CourseTopUserInfo extends BaseJsonBean {

	private static final long serialVersionUID = 6290897612340374695L;
	private String user_id;
	private String user_name;
	private String avatar;
	private String hand_daren;
	/**
	 * course_num and ydq_num are kept as String and must be parsed before use as numbers.
	 */
	private String course_num;
	private String ydq_num;
	/**
	 * 二维关系： 0未关注、1已关注、2相互关注
	 */
	private String status_guan;
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getHand_daren() {
		return hand_daren;
	}
	public void setHand_daren(String hand_daren) {
		this.hand_daren = hand_daren;
	}
	public String getCourse_num() {
		return course_num;
	}
	public void setCourse_num(String course_num) {
		this.course_num = course_num;
	}
	public String getYdq_num() {
		return ydq_num;
	}
	public void setYdq_num(String ydq_num) {
		this.ydq_num = ydq_num;
	}
	public String getStatus_guan() {
		return status_guan;
	}
	public void setStatus_guan(String status_guan) {
		this.status_guan = status_guan;
	}
	@Override
	public String toString() {
		return "CourseTopUserInfo [user_id=" + user_id + ", user_name="
				+ user_name + ", avatar=" + avatar + ", hand_daren="
				+ hand_daren + ", course_num=" + course_num + ", ydq_num="
				+ ydq_num + ", status_guan=" + status_guan + "]";
	}
}
