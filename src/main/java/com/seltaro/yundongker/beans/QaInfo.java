/*
 * Holds one question-and-answer item as plain fields, with a getter and a setter for each and no
 * logic beyond storing what callers set. It extends BaseJsonBean and is Java-serializable, so an
 * instance can be written out and read back whole.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

public class QaInfo extends BaseJsonBean implements Serializable{
    /**
     * Fixed version stamp for Java serialization; changing it makes streams written with the old
     * value fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = -1545074558744493046L;
    /**
     * Defaults to 0 until set, as bg_type does.
     */
    private int is_collect;
    /**
     * _id and id are separate fields with their own setters; setting one never changes the other.
     */
    private String _id;
    private String bg_img;
    private String bg_color;
    private int bg_type;
    private String id;
    private String if_show;
    private String subject;
    private String uid;
    private String user_name;
    private String timeline;
    /**
     * Counts are kept as text, so a caller doing arithmetic must parse them first, and
     * Integer.parseInt throws NumberFormatException on a null or non-numeric value.
     */
    private String collect_num;
    private String comment_num;
    private String share;
    
    public int getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}

	public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getBg_img() {
        return bg_img;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public int getBg_type() {
        return bg_type;
    }

    public void setBg_type(int bg_type) {
        this.bg_type = bg_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIf_show() {
        return if_show;
    }

    public void setIf_show(String if_show) {
        this.if_show = if_show;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }

    public String getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(String collect_num) {
        this.collect_num = collect_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getShare() {
        return share;
    }

    
    public void setShare(String share) {
        this.share = share;
    }

    /**
     * Labels the output CourseQaInfo and leaves out is_collect and share, so neither appears in
     * any log line built from this string.
     */
    @Override
    public String toString() {
        return "CourseQaInfo [_id=" + _id + ", bg_img=" + bg_img + ", bg_color=" + bg_color + ", bg_type=" + bg_type
                + ", id=" + id + ", if_show=" + if_show + ", subject=" + subject + ", uid=" + uid + ", user_name="
                + user_name + ", timeline=" + timeline + ", collect_num=" + collect_num + ", comment_num="
                + comment_num + "]";
    }
   
}
