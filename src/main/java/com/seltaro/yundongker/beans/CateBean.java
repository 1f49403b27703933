/*
 * Bean holding the gcate list of CateInfo entries; this is the type of AllCateBean's data.
 */
package com.seltaro.yundongker.beans;

import java.util.ArrayList;

/**
 * @name 节目类型主题
 */
public class CateBean extends BaseJsonBean {

	private static final long serialVersionUID = 4679612005863842047L;
	
	/**
	 * Package-private with no initialiser, so it is null until set.
	 */
	ArrayList<CateInfo> gcate;

	public ArrayList<CateInfo> getGcate() {
		return gcate;
	}

	public void setGcate(ArrayList<CateInfo> gcate) {
		this.gcate = gcate;
	}
	
}
