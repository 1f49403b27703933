/*
 * Holds one row of the NIXI cache: the request url, the json returned for it and a save time, with
 * plain accessors.
 */
package com.seltaro.yundongker.db;

/**
 * 数据库 NIXI 缓存的一行: 请求地址、返回的 json 和保存时间
 */
public class Bean {
	private String url;
	private String json;
	private String time;

	public Bean() {
	}

	/**
	 * Leaves time null; it is filled only through setTime.
	 */
	public Bean(String url, String json) {
		this.url = url;
		this.json = json;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
