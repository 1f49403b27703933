/*
 * Response wrapper whose data holds an Item with a lastid string and a list of LaudInfo.
 */
package com.seltaro.yundongker.beans;

import java.util.ArrayList;

/**
 * 热门请求结果Bean
 * 
 */
public class LaudListBean extends BaseJsonBean {
	private static final long serialVersionUID = 8364176739598551439L;
	private Item data;

	public Item getData() {
		return data;
	}

	public void setData(Item data) {
		this.data = data;
	}

	/**
	 * 热门数据实体
	 *
	 */
	public class Item {
		
		/**
		 * 用户评论id
		 */
		private String lastid;

		public String getLastid() {
			return lastid;
		}

		/**
		 * Writes the lastid field that getLastid reads, even though the setter name uses last_id.
		 */
		public void setLast_id(String last_id) {
			this.lastid = last_id;
		}

		/**
		 * Null until setList is called.
		 */
		private ArrayList<LaudInfo> list;

		public ArrayList<LaudInfo> getList() {
			return list;
		}

		public void setList(ArrayList<LaudInfo> list) {
			this.list = list;
		}
		
	}
}
