/*
 * Holds notification fields as text, plus a list of UserNotifyApp entries with a separate count;
 * it is the payload that UserNotifyBean carries as data.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

public class UserNotifyData {

    private String comment;

    private String reply;

    private String tome;

    private String note;

    private String circle;

    /**
     * Stored independently of app, and no code here keeps it equal to the list's size.
     */
    private int appcount;

    /**
     * Starts as null rather than an empty list, so getApp returns null until setApp is called.
     */
    private List<UserNotifyApp> app = null;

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

    public int getAppcount() {
        return appcount;
    }

    public void setAppcount(int appcount) {
        this.appcount = appcount;
    }

    public List<UserNotifyApp> getApp() {
        return app;
    }

    public void setApp(List<UserNotifyApp> app) {
        this.app = app;
    }

}
