/*
 * Holds one circle's header details: id, name, description, logo, an owner flag and a list of
 * manager users. The owner flag is a string checked against CIRCEL_OWNER, and toString gives a
 * debug view of the other fields.
 */
package com.seltaro.yundongker.sgq.bean;

import java.util.ArrayList;

public class SgqListCircleInfo extends BaseSerializableBean{
    
    /**1  说明是圈主  */
    public static final String CIRCEL_OWNER = "1";

    private static final long serialVersionUID = 1994783735669465439L;
    
    /**是否是圈主，1 是，0不是*/
    private String is_owner;
    private String cate_id;
    private String cate_des;
    private String cate_name;
    private String cate_logo;
    /**
     * Each manager is a SgqUserInfo; the list may be null or empty, and toString prints it through
     * ArrayList.toString.
     */
    private ArrayList<SgqUserInfo> manager;
    
    /**
     * Test ownership with CIRCEL_OWNER.equals(getIs_owner()), which also gives false when the flag
     * is null.
     */
    public String getIs_owner() {
        return is_owner;
    }
    public void setIs_owner(String is_owner) {
        this.is_owner = is_owner;
    }
    public String getCate_id() {
        return cate_id;
    }
    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }
    public String getCate_des() {
        return cate_des;
    }
    public void setCate_des(String cate_des) {
        this.cate_des = cate_des;
    }
    public String getCate_name() {
        return cate_name;
    }
    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
    public String getCate_logo() {
        return cate_logo;
    }
    public void setCate_logo(String cate_logo) {
        this.cate_logo = cate_logo;
    }
    public ArrayList<SgqUserInfo> getManager() {
        return manager;
    }
    public void setManager(ArrayList<SgqUserInfo> manager) {
        this.manager = manager;
    }
    @Override
    public String toString() {
        // Prints cate_id, cate_des, cate_name, cate_logo and manager; is_owner is not included, so
        // log it separately when checking ownership.
        return "SgqListCircleInfo [cate_id=" + cate_id + ", cate_des="
                + cate_des + ", cate_name=" + cate_name + ", cate_logo="
                + cate_logo + ", manager=" + manager + "]";
    }
    
}
