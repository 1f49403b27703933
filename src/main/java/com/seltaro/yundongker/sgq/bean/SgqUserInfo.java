/*
 * Holds a circle user's uid, name, avatar and daren value as strings with getters and setters.
 */
package com.seltaro.yundongker.sgq.bean;

/**
 * 圈子里的用户（点赞的人、圈主）
 */
public class SgqUserInfo extends BaseSerializableBean {
    /**
     * A fixed id keeps the class's serialization identity stable when fields change.
     */
    private static final long serialVersionUID = -8402309764579377199L;

    private String uid;
    private String uname;
    private String avatar;
    private String daren;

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

    public String getDaren() {
        return daren;
    }

    public void setDaren(String daren) {
        this.daren = daren;
    }
}
