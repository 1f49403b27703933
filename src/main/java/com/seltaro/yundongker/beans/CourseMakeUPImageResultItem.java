/*
 * Pairs an uploaded file's name with its server path, so upload results can be matched back to the
 * files that were sent.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 上传图片结果: name 是上传时的文件名, filepath 是服务器上的地址
 */
public class CourseMakeUPImageResultItem implements Serializable {
	private static final long serialVersionUID = 680002955011214660L;

	private String filepath;
	private String name;

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
