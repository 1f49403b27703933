/*
 * Holds the state of one post being published: the user, a numeric id for this attempt, the target
 * category, a content type, the text, the picture strings and a status of publishing or failed. It
 * can be built empty and filled through setters, or through the seven-argument constructor.
 * Content type codes are strings from "1" to "4", while status codes are ints, and 0, the empty
 * constructor's default, matches neither status constant. sourceCourse and sourceId mark items
 * from courses or online study and are set only through their setters.
 */
package com.seltaro.yundongker.sgq.bean;

import java.util.ArrayList;

/**
 * 发表说单子—中的相关信息
 */
public class SgqPublishInfo extends BaseSerializableBean{

    private static final long serialVersionUID = -6364257992854668286L;
    
    /**正在发布的状态*/
    public static final int SGQ_PUBLISH_STATUS_PUBLISHING = 1;
    /**发布失败的状态*/
    public static final int SGQ_PUBLISH_STATUS_PUBLISH_FAILED = 2;
    /**发文字*/
    public static final String SGQ_CONTENT_TYPE_TEXT_ONLY = "1";
    /**发图片*/
    public static final String SGQ_CONTENT_TYPE_IMAGE_ONLY = "2";
    /**发图文*/
    public static final String SGQ_CONTENT_TYPE_IMAGE_AND_TEXT = "3";
    /**发布毕秀*/
    public static final String SGQ_CONTENT_TYPE_OPUS = "4";
    
    /**用户的id*/
    private String sgq_user_id; 
    /**发表时要的id值，用来标识该次发布*/
    private int sgq_publish_id; 
    /**圈子分类id*/
    private String sgq_cate_id; 
    /**发布类型：1（发文字）、2（发图片）、3（发图文）4( 发布毕秀作品)*/
    private String sgq_content_type;  
    /**主题内容*/
    private String sgq_subject; 
    /**发布的图片*/
    private ArrayList<String> sgq_pics ; 
    /**生成当前这个实体数据的状态*/
    private int sgq_publish_status; 
    
    /**标记来自课程作业和线上学习的item*/
    private boolean sourceCourse;
    
    /**课程作业和线上学习*/
    private String sourceId;
    
    
    /**
     * Leaves every field at its Java default: the strings and sgq_pics null, sgq_publish_id and
     * sgq_publish_status 0, and sourceCourse false.
     */
    public SgqPublishInfo(){
        super();
    }
    
    /**
     * Sets the seven core fields in one call; sourceCourse and sourceId keep their defaults, false
     * and null, until set separately.
     */
    public SgqPublishInfo(String sgq_user_id, int sgq_publish_id,
            String sgq_cate_id, String sgq_content_type, String sgq_subject,
            ArrayList<String> sgq_pics,int sgq_publish_status) {
        super();
        this.sgq_user_id = sgq_user_id;
        this.sgq_publish_id = sgq_publish_id;
        this.sgq_cate_id = sgq_cate_id;
        this.sgq_content_type = sgq_content_type;
        this.sgq_subject = sgq_subject;
        // Stores the caller's list itself, so later changes to that list show up here.
        this.sgq_pics = sgq_pics;
        this.sgq_publish_status = sgq_publish_status;
    }
    
    
    public String getSgq_user_id() {
        return sgq_user_id;
    }
    public void setSgq_user_id(String sgq_user_id) {
        this.sgq_user_id = sgq_user_id;
    }
    /**
     * The id only labels this attempt; nothing in this class assigns it or checks that it is
     * unique.
     */
    public int getSgq_publish_id() {
        return sgq_publish_id;
    }
    public void setSgq_publish_id(int sgq_publish_id) {
        this.sgq_publish_id = sgq_publish_id;
    }
    public String getSgq_cate_id() {
        return sgq_cate_id;
    }
    public void setSgq_cate_id(String sgq_cate_id) {
        this.sgq_cate_id = sgq_cate_id;
    }
    /**
     * Example: SGQ_CONTENT_TYPE_IMAGE_AND_TEXT is "3"; the code is a String, so compare it with
     * equals.
     */
    public String getSgq_content_type() {
        return sgq_content_type;
    }
    public void setSgq_content_type(String sgq_content_type) {
        this.sgq_content_type = sgq_content_type;
    }
    public String getSgq_subject() {
        return sgq_subject;
    }
    public void setSgq_subject(String sgq_subject) {
        this.sgq_subject = sgq_subject;
    }
    public ArrayList<String> getSgq_pics() {
        return sgq_pics;
    }
    public void setSgq_pics(ArrayList<String> sgq_pics) {
        this.sgq_pics = sgq_pics;
    }

    /**
     * Returns 0 when never set, which matches neither SGQ_PUBLISH_STATUS constant.
     */
    public int getSgq_publish_status() {
        return sgq_publish_status;
    }

    public void setSgq_publish_status(int sgq_publish_status) {
        this.sgq_publish_status = sgq_publish_status;
    }

    /**
     * Defaults to false; nothing here links it to sourceId, so the two are set independently.
     */
    public boolean isSourceCourse() {
        return sourceCourse;
    }

    public void setSourceCourse(boolean sourceCourse) {
        this.sourceCourse = sourceCourse;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

}
