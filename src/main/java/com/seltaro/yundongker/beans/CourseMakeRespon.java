/*
 * Response bean carrying the id of the generated course in hand_id.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 节目生成Bean
 */
public class CourseMakeRespon extends BaseJsonBean{
	
	/**
	 * 生成节目id
	 */
	private String hand_id ="";

	/**
	 * hand_id starts non-null and is only null if a setter stores null.
	 */
	public String getHand_id() {
		return hand_id;
	}

	public void setHand_id(String hand_id) {
		this.hand_id = hand_id;
	}

}
