/*
 * Holds the source line of a circle post's detail. All six values are strings with setters,
 * including vote_num, so any count must be parsed before arithmetic.
 */
package com.seltaro.yundongker.sgq.bean;

/**
 * 圈子帖子详情的来源行（圈子、课程作业或在线学习）
 */
public class SgqDetailSourceInfo extends BaseSerializableBean {
    /**
     * A fixed id keeps the class's serialization identity stable when fields change.
     */
    private static final long serialVersionUID = -2340667592087863786L;

    private String source;
    private String source_id;
    private String source_name;
    private String is_vote;
    /**
     * A count held as text, for example "12"; Integer.parseInt turns it into 12 before it can be
     * added to.
     */
    private String vote_num;
    private String event_status;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public void setIs_vote(String is_vote) {
        this.is_vote = is_vote;
    }

    public String getVote_num() {
        return vote_num;
    }

    public void setVote_num(String vote_num) {
        this.vote_num = vote_num;
    }

    public void setEvent_status(String event_status) {
        this.event_status = event_status;
    }
}
