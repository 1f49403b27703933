/*
 * One image with its original and thumbnail paths plus a selection flag; it is serializable so it
 * can travel inside a PhotoAibum extra.
 */
package com.seltaro.photoaibum.entities;

import java.io.Serializable;

/**
 * 相册中的一张图片：原图路径、缩略图路径（没有缩略图时与原图相同）和是否已选中。
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private String thumbPath;
	/**
	 * Starts false; only setSelect changes it.
	 */
	private boolean select;

	public PhotoItem(String path, String thumbPath) {
		this.path = path;
		this.thumbPath = thumbPath;
	}

	public String getPath() {
		return path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
