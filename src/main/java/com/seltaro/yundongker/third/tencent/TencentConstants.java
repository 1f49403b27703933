package com.seltaro.yundongker.third.tencent;

/**
 * QQ 相关常量：用户信息 JSON（TencentNxUtil.getUserInfo 的回调结果）中的键
 */
public class TencentConstants {
	/** 昵称 */
	public static final String KEY_USER_NICK = "nickname";
	/** 头像地址 */
	public static final String KEY_USER_PIC = "figureurl";
	/** 性别 */
	public static final String KEY_USER_GENDER = "gender";
}
