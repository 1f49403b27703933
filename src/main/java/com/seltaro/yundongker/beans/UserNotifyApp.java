/*
 * Plain holder for the five text fields of one app entry, which UserNotifyData lists; unlike most
 * beans here it extends nothing and is not Serializable.
 */
package com.seltaro.yundongker.beans;

public class UserNotifyApp {

    private String app_describe;

    private String app_ico;

    private String app_link;

    private String app_name;

    /**
     * The version is plain text, so comparing versions is left to the caller, and ordinary string
     * order puts "10" before "9".
     */
    private String app_versions;

    public String getApp_describe() {
        return app_describe;
    }

    public void setApp_describe(String app_describe) {
        this.app_describe = app_describe;
    }

    public String getApp_ico() {
        return app_ico;
    }

    public void setApp_ico(String app_ico) {
        this.app_ico = app_ico;
    }

    public String getApp_link() {
        return app_link;
    }

    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_versions() {
        return app_versions;
    }

    public void setApp_versions(String app_versions) {
        this.app_versions = app_versions;
    }

}
