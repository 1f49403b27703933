/*
 * Callback for a picture-source chooser: camera, gallery, and its show/hide events.
 */
package com.seltaro.yundongker.sgq.interfaces;

public interface PictureSelectTypeListener {

    /**
     * 点击打开相机
     */
    void onClickPhoto();

    /**
     * 点击打开相册
     */
    void onClickGallery();

    /**
     * 开始显示时
     */
    void onOpen();

    /**
     * 隐藏时监听
     */
    void onDissmiss();
}
