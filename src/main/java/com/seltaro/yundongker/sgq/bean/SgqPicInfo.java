/*
 * Holds the address and size of one circle post image as strings.
 */
package com.seltaro.yundongker.sgq.bean;

/**
 * 圈子帖子的一张图片; width、height 是数字字符串
 */
public class SgqPicInfo extends BaseSerializableBean {
    private static final long serialVersionUID = 87175332806714899L;

    private String url;
    /**
     * Parse before layout math; for example, Integer.parseInt("640") yields 640.
     */
    private String width;
    private String height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
