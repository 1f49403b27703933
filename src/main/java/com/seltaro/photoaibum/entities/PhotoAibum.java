/*
 * A named group of PhotoItems that is serialized into an Intent. getThumbList hands out the live
 * list, which is how loadAibums fills it.
 */
package com.seltaro.photoaibum.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（图片所在的目录）：名称和其中的图片，作为 Intent 的 "aibum" 传给 PhotoActivity。
 */
public class PhotoAibum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private List<PhotoItem> thumbList = new ArrayList<PhotoItem>();

	public PhotoAibum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<PhotoItem> getThumbList() {
		return thumbList;
	}
}
