/*
 * Holds one slide of the home carousel: a picture, a title, an int type, an item string and a list
 * of CateInfo in gcate, each read and written through plain accessors.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @name 首页轮播广告; type 决定点开去哪里, item 是目标的id
 */
public class SlideAdInfo implements Serializable {
	private static final long serialVersionUID = -2425969776685687397L;

	private String host_pic;
	private String item;
	private String title;
	/**
	 * Primitive, so an unset type reads as 0.
	 */
	private int type;
	/**
	 * Declared as ArrayList rather than List, so setGcate accepts only an ArrayList; null until
	 * set.
	 */
	private ArrayList<CateInfo> gcate;

	public String getHost_pic() {
		return host_pic;
	}

	public void setHost_pic(String host_pic) {
		this.host_pic = host_pic;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<CateInfo> getGcate() {
		return gcate;
	}

	public void setGcate(ArrayList<CateInfo> gcate) {
		this.gcate = gcate;
	}
}
