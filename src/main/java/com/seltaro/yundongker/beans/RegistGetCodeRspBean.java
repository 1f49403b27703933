package com.seltaro.yundongker.beans;

/**
 * @name 注册、找回密码等获取验证码的请求结果Bean; 只用 status 和 info
 */
public class RegistGetCodeRspBean extends BaseJsonBean {
	/**
	 * Declares no fields of its own; status and info come from BaseJsonBean.
	 */
	private static final long serialVersionUID = -5754883852172176758L;
}
