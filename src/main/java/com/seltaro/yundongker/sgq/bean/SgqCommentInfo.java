/*
 * Holds one comment of a circle post as string fields with bean getters and setters, so
 * JsonParseUtil.getBean or parseBean can fill it through its setters. The reply target fields sit
 * beside the author's own uid, uname and avatar.
 */
package com.seltaro.yundongker.sgq.bean;

/**
 * 圈子帖子的一条评论; to_uid、to_uname 是被回复的人, firstComment 只在客户端使用
 */
public class SgqCommentInfo extends BaseSerializableBean {
    /**
     * A fixed id keeps the class's serialization identity stable when fields are added or removed.
     */
    private static final long serialVersionUID = -1814401726121417384L;

    /**
     * Kept as the raw string received; no date parsing happens in this class.
     */
    private String add_time;
    private String avatar;
    private String content;
    private String id;
    private String to_uid;
    private String to_uname;
    private String uid;
    private String uname;
    /**
     * Stays false until setFirstComment is called, because nothing else in this class assigns it.
     */
    private boolean firstComment;

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public String getTo_uname() {
        return to_uname;
    }

    public void setTo_uname(String to_uname) {
        this.to_uname = to_uname;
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

    public boolean isFirstComment() {
        return firstComment;
    }

    public void setFirstComment(boolean firstComment) {
        this.firstComment = firstComment;
    }
}
