/*
 * Holds one post shown in lists and in the detail bean, covering circle posts, course assignments
 * and online-study entries, told apart by source (SOURCE_CIRCLE, SOURCE_COMPETITION or
 * SOURCE_STUDY). Every scalar is a String, counts, flags and times included, so flags are compared
 * with ONE_IS_TRUE or ZERO_IS_FALSE and counts are parsed before arithmetic. Nested lists hold
 * comments, large and small pictures and likers. The members are plain getters and setters with no
 * validation, copying or defaults.
 */
package com.seltaro.yundongker.sgq.bean;

import java.util.ArrayList;

public class SgqListItemInfo extends BaseSerializableBean{
    /**表示为 true*/
    public static final String ONE_IS_TRUE = "1";
    /**表示为 false*/
    public static final String ZERO_IS_FALSE = "0";
    /**圈子*/
    public static final String SOURCE_CIRCLE = "circle";
    /**课程作业*/
    public static final String SOURCE_COMPETITION = "competition";
    /**在线学习*/
    public static final String SOURCE_STUDY = "study";

    private static final long serialVersionUID = -8009302924453703596L;
    
    /**
     * As text, "10" sorts before "9", so parse sort as a number before ordering items by it.
     */
    private String sort; //圈主置顶--后台返回需要根据这个字段，进行排序
    
    //----------------圈子、 课程、在线学习-----------
   
    /**
     * 如果是圈子，则表示圈子id；
     * 如果是课程，则表示作业课程id；
     * 如果是“在线学习”，表示不传递id，empty
     */
    private String circle_name;
    /**
     * 发布圈子的来源标识
     * circle  圈子tag=circle  
     * competition 表示课程作业tag=competition  
     * study 表示在线学习tag=study
     */
    private String source;
    
    
    //----------------圈子、 课程、在线学习-----------
    private String id;
    private String uid;
    private String uname;
    private String avatar;
    private String content_type;
    private String subject;
    /**
     * A flag string; compare it with ONE_IS_TRUE.equals(...), which gives false for null instead
     * of throwing.
     */
    private String is_jingxuan;
    private String jingxuan_time;
    private String cate_id;
    /**
     * A count as text: to add a like, parse "12", add one and store "13"; a non-numeric value
     * makes Integer.parseInt throw NumberFormatException.
     */
    private String laud_num;
    /**
     * A flag string in the ONE_IS_TRUE / ZERO_IS_FALSE form; update it together with laud_num so
     * the two stay consistent.
     */
    private String is_laud;
    /**
     * Same "1"/"0" flag form as is_laud.
     */
    private String is_collect;
    /**
     * A count as text, handled like laud_num; it is stored apart from the comment list and need
     * not equal its size.
     */
    private String comment_num;
    private String add_time;
    private String comment_id;
    private String item_id;
    
    private ArrayList<SgqCommentInfo> comment;//回复
    private ArrayList<SgqPicInfo> pic;//大图
    /**
     * Kept apart from pic; nothing here makes the two lists the same length or order.
     */
    private ArrayList<SgqPicInfo> s_pic;//小图
    private ArrayList<SgqUserInfo> laud_list;//点赞信息
    
    
    //-------- 课程作业 新添加的字段----------
    private String c_id;
    private String c_name;
    private String hand_id;
    private String hand_subject;
    private String opus_id;//这是需要关注的字段
    /**
     * A separate counter from laud_num, also text that must be parsed before arithmetic.
     */
    private String votes;//点赞数
    /**
     * A flag string that pairs with votes, like is_laud with laud_num.
     */
    private String is_vote;

    /**
     * 1 表示这个已经结束了
     */
    private String event_status;
    
    /**
     * 毕秀收藏新添加字段，收藏的时间
     */
    private String collect_time;
    
    /**
     * 1 这个是达人馆item，0是普通item
     */
    private String daren;
    
    /**如果是第一页不需要传递值，如果是分页加载需要这个值    */
    private String last_id;
    
    public String getSort() {
        return sort;
    }
    public void setSort(String sort) {
        this.sort = sort;
    }
    /**
     * What this holds depends on source, as the field's note says, so read getSource first.
     */
    public String getCircle_name() {
        return circle_name;
    }
    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }
    /**
     * Null until set; compare with SOURCE_CIRCLE.equals(getSource()) and the like, so a missing
     * value does not throw.
     */
    public String getSource() {
        return source;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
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
    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public String getContent_type() {
        return content_type;
    }
    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    /**
     * Returns null when the flag was never set, which equals neither ONE_IS_TRUE nor
     * ZERO_IS_FALSE.
     */
    public String getIs_jingxuan() {
        return is_jingxuan;
    }
    public void setIs_jingxuan(String is_jingxuan) {
        this.is_jingxuan = is_jingxuan;
    }
    public String getJingxuan_time() {
        return jingxuan_time;
    }
    public void setJingxuan_time(String jingxuan_time) {
        this.jingxuan_time = jingxuan_time;
    }
    public String getCate_id() {
        return cate_id;
    }
    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }
    /**
     * Example: laud_num "5" with is_laud "1" means the five likes include the current one; undoing
     * it should give "4" and "0".
     */
    public String getLaud_num() {
        return laud_num;
    }
    public void setLaud_num(String laud_num) {
        this.laud_num = laud_num;
    }
    public String getIs_laud() {
        return is_laud;
    }
    public void setIs_laud(String is_laud) {
        this.is_laud = is_laud;
    }
    public String getAdd_time() {
        return add_time;
    }
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
    public String getComment_id() {
        return comment_id;
    }
    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }
    public String getItem_id() {
        return item_id;
    }
    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }
    /**
     * Returns the stored list itself; adding or removing through it changes this item's comments.
     */
    public ArrayList<SgqCommentInfo> getComment() {
        return comment;
    }
    public void setComment(ArrayList<SgqCommentInfo> comment) {
        this.comment = comment;
    }
    /**
     * The same list reference is returned, so changes through it show up on this item.
     */
    public ArrayList<SgqPicInfo> getPic() {
        return pic;
    }
    public void setPic(ArrayList<SgqPicInfo> pic) {
        this.pic = pic;
    }
    public ArrayList<SgqPicInfo> getS_pic() {
        return s_pic;
    }
    public void setS_pic(ArrayList<SgqPicInfo> s_pic) {
        this.s_pic = s_pic;
    }
    /**
     * Kept apart from laud_num; the list's size and the count string are not kept in step here.
     */
    public ArrayList<SgqUserInfo> getLaud_list() {
        return laud_list;
    }
    public void setLaud_list(ArrayList<SgqUserInfo> laud_list) {
        this.laud_list = laud_list;
    }

    /**
     * A count as text; parse it before changing it and write the new value back as a string.
     */
    public String getComment_num() {
        return comment_num;
    }
    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }
    public String getIs_collect() {
        return is_collect;
    }
    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }
    
    public String getC_id() {
        return c_id;
    }
    public void setC_id(String c_id) {
        this.c_id = c_id;
    }
    public String getC_name() {
        return c_name;
    }
    public void setC_name(String c_name) {
        this.c_name = c_name;
    }
    public String getHand_id() {
        return hand_id;
    }
    public void setHand_id(String hand_id) {
        this.hand_id = hand_id;
    }
    public String getHand_subject() {
        return hand_subject;
    }
    public void setHand_subject(String hand_subject) {
        this.hand_subject = hand_subject;
    }
    public String getOpus_id() {
        return opus_id;
    }
    public void setOpus_id(String opus_id) {
        this.opus_id = opus_id;
    }
    /**
     * Returned exactly as stored; null when never set.
     */
    public String getVotes() {
        return votes;
    }
    public void setVotes(String votes) {
        this.votes = votes;
    }
    public String getIs_vote() {
        return is_vote;
    }
    public void setIs_vote(String is_vote) {
        this.is_vote = is_vote;
    }
    public String getCollect_time() {
        return collect_time;
    }
    public void setCollect_time(String collect_time) {
        this.collect_time = collect_time;
    }
    public String getDaren() {
        return daren;
    }
    public void setDaren(String daren) {
        this.daren = daren;
    }
    public String getEvent_status() {
        return event_status;
    }
    public void setEvent_status(String event_status) {
        this.event_status = event_status;
    }
    /**
     * Stays null for a first-page request; a later page needs it set.
     */
    public String getLast_id() {
        return last_id;
    }
    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }
    @Override
    public String toString() {
        // Prints the scalar fields, plus comment, pic and laud_list through their own toString;
        // s_pic is not included.
        return "SgqListItemInfo [id=" + id + ", uid=" + uid + ", uname="
                + uname + ", avatar=" + avatar + ", content_type="
                + content_type + ", subject=" + subject + ", is_jingxuan="
                + is_jingxuan + ", jingxuan_time=" + jingxuan_time
                + ", cate_id=" + cate_id + ", laud_num=" + laud_num
                + ", is_laud=" + is_laud + ", is_collect=" + is_collect
                + ", comment_num=" + comment_num + ", add_time=" + add_time
                + ", comment_id=" + comment_id + ", item_id=" + item_id
                + ", source=" + source + ", circle_name=" + circle_name
                + ", comment=" + comment + ", pic=" + pic
                + ", laud_list=" + laud_list + ", c_id=" + c_id + ", c_name="
                + c_name + ", hand_id=" + hand_id + ", hand_subject="
                + hand_subject + ", opus_id=" + opus_id + ", votes=" + votes
                + ", is_vote=" + is_vote + ", event_status=" + event_status
                + ", collect_time=" + collect_time + ", daren=" + daren
                + ", sort=" + sort + ", last_id=" + last_id + "]";
    }
    
}
