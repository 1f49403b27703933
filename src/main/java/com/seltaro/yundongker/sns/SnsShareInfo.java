/*
 * Carries share data from the caller to SnsShareActivity as a Serializable extra. SnsShareActivity
 * reads three values: the app name as the chooser title, and the course or Q&A name plus the web
 * link as the shared text.
 */
package com.seltaro.yundongker.sns;

import java.io.Serializable;

/**
 * 分享内容：由 GoToOtherActivity.goToShare 放入 Bundle（"INTENT_KEY_SNS_INFO"）交给 SnsShareActivity
 */
public class SnsShareInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appName;
	private String sharePicUrl;
	private String shareWebUrl;
	private String uname;
	private String courseQaName;
	/** 1 问答，2 课程，3 作品 */
	private int shareType;

	/**
	 * Every field is set once here and there are no setters, so an instance is fixed after
	 * construction.
	 */
	public SnsShareInfo(String appName, String sharePicUrl, String shareWebUrl, String uname,
			String courseQaName, int shareType) {
		this.appName = appName;
		this.sharePicUrl = sharePicUrl;
		this.shareWebUrl = shareWebUrl;
		this.uname = uname;
		this.courseQaName = courseQaName;
		this.shareType = shareType;
	}

	public String getAppName() {
		return appName;
	}

	public String getShareWebUrl() {
		return shareWebUrl;
	}

	public String getCourseQaName() {
		return courseQaName;
	}
}
