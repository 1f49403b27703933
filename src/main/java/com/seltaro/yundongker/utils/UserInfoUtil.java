/*
 * Reads and clears the logged-in user's stored data and converts user fields for display. Login
 * state, identity and login type come from SharedPreUtil. Clearing either wipes that store alone
 * or also the Tencent and Weibo token keepers. Gender, mobile and expert flags become strings or
 * view visibility, and circle-category selections go to SgqCateSynSaveService as a started
 * service. getWeiboUserGender produces the codes 0, 1 and 2 that getUserSex turns into text.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.UserInfoBean;
import com.seltaro.yundongker.sgq.bean.SgqCateInfo;
import com.seltaro.yundongker.sgq.services.SgqCateSynSaveService;
import com.seltaro.yundongker.third.tencent.TencentTokenKeeper;
import com.seltaro.yundongker.third.weibo.WeiboTokenKeeper;

import java.util.ArrayList;

/**
 * 用户信息转换类
 */
public class UserInfoUtil {

	/**
	 * 判断当前用户是否为自己
	 * 
	 * @param uid
	 * @return
	 */
	public static boolean isMySelf(Context c, String uid) {
		UserInfoBean.Info userInfo = SharedPreUtil.getUserInfo(c);
		// equals is called on the stored uid, so that uid must be non-null; a null uid argument
		// returns false.
		return userInfo.getUid().equals(uid);
	}

	/**
	 * 获取用户性别
	 * 
	 * @param type
	 * @return
	 */
	public static String getUserSex(Context c, int type) {
		String sex = null;
		// Codes 0, 1 and 2 each pick a string resource; any other code returns null.
		switch (type) {
		case 0:
			sex = c.getString(R.string.wemen);
			break;
		case 1:
			sex = c.getString(R.string.man);
			break;
		case 2:
			sex = c.getString(R.string.defualt_sex);
			break;
		default:
			break;
		}
		return sex;
	}

	/**
	 * 用户是否已经登录
	 * 
	 * @param c
	 * @return
	 */
	public static boolean userHasLogin(Context c) {
		UserInfoBean.Info userInfo = SharedPreUtil.getUserInfo(c);
		String id = userInfo.getUid();
		if (!TextUtils.isEmpty(id)) {
			int userId = 0;
			try {
				// A uid that isn't a number leaves userId at 0, so 'abc', '0' and '-3' all count
				// as logged out; only a positive integer counts as logged in.
				userId = Integer.parseInt(id);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (userId > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将微博的用户性别转化为本地标识
	 * 
	 * @param sex
	 * @return
	 */
	public static int getWeiboUserGender(String sex) {
		int gender;
		// Empty gives 2 and 'm' gives 1; any other text, including 'M', gives 0.
		if (TextUtils.isEmpty(sex)) {
			gender = 2;
		} else if ("m".equals(sex)) {
			gender = 1;
		} else {
			gender = 0;
		}
		return gender;
	}

	/**
	 * 获取用户登录类型
	 * 
	 * @param c
	 * @return
	 */
	public static String getUserLoginType(Context c) {
		int a = SharedPreUtil.getUserLoginType(c);
		// Codes outside 0 to 2 keep this phone label as the default.
		String type = c.getString(R.string.bind_phone);
		switch (a) {
		case 0:
			type = c.getString(R.string.bind_phone);// mobile
			break;
		case 1:
			type = c.getString(R.string.bind_qq);// qq
			break;
		case 2:
			type = c.getString(R.string.bind_weibo);// weibo
			break;

		default:
			break;
		}
		return type;
	}

	
	/**
	 * 清除所有用户信息
	 */
	public static void clearAllUserInfo(Context context) {
		SharedPreUtil.clear(context);
		TencentTokenKeeper.clear(context);
		WeiboTokenKeeper.clear(context);
	}

	public static void clearUserOnly(Context context){
		// Unlike clearAllUserInfo, this keeps the Tencent and Weibo tokens.
		SharedPreUtil.clear(context);
	}
	
	public static String getDisplayMobile(String phoneNumber){
		String display_mobile;
		// Numbers shorter than 11 characters return null instead of a masked string.
		if (phoneNumber.length() < 11) {
			return null;
		}else {
			// 1.使用11位电话号码
			// 2.只取最后11位，防止有用户自己瞎填
			int start = phoneNumber.length() - 11;
			phoneNumber = phoneNumber.substring(start);
			String first_s = phoneNumber.substring(0, 3);
			String last_s = phoneNumber.substring(7);

			// Example: '8613812345678' has 13 characters, so start is 2, leaving '13812345678',
			// which is shown as '138****5678'.
			display_mobile = first_s + "****" + last_s;
		}
		return display_mobile;
	}
	
	
	/**
	 * 是否是达人
	 */
	public static boolean isDaren(String daren){
		// Only the exact string '1' counts; null or '01' gives false.
		return !TextUtils.isEmpty(daren) && "1".equals(daren);
	}
	/**
	 * 达人显示vip v是vip,有v表示是达人,无v就是普通用户
	 */
	public static void initDarenVip(String daren,ImageView vip){
		// Written as "1".equals, so a null daren hides the icon instead of throwing.
		if ("1".equals(daren)) {	
			vip.setVisibility(View.VISIBLE);
		}else {
			vip.setVisibility(View.GONE);
		}
	}
	/**
	 * 保存圈子数据
	 * @param context
	 * @param userinfo
	 */
	public static void saveCircleCate(Context context,UserInfoBean.Info userinfo) {
		//保存圈子数据 已选cate
		Intent intentCateSgq = new Intent(context, SgqCateSynSaveService.class);
		// startService returns at once, so the save happens later in the service, while the
		// first-selection flag below is written right away.
		intentCateSgq.putExtra("cate_save_type", 2);
		intentCateSgq.putExtra("select_cates", userinfo.getInCircle());
		intentCateSgq.putExtra("unselect_cates", userinfo.getUnCircle());
		context.startService(intentCateSgq);
		
		//存储第一次选择状态
		if (userinfo.getInCircle()!=null && userinfo.getInCircle().size()>0) {
			SharedPreUtil.saveFirstCateSelectStatus(context, true);
		} else {
			SharedPreUtil.saveFirstCateSelectStatus(context, false);
		}
		
	}
	/**
	 * 保存圈子数据
	 * @param context
	 * @param selectList
	 * @param unSelectList
	 */
	public static void saveCircleCate(Context context,ArrayList<SgqCateInfo> selectList,ArrayList<SgqCateInfo> unSelectList) {
		//保存圈子数据 已选cate
		Intent intentCateSgq = new Intent(context, SgqCateSynSaveService.class);
		// Sends the same service request as the other overload, but leaves the first-selection
		// flag unchanged.
		intentCateSgq.putExtra("cate_save_type", 2);
		intentCateSgq.putExtra("select_cates",  selectList);
		intentCateSgq.putExtra("unselect_cates", unSelectList);
		context.startService(intentCateSgq);
		
	}
	
	
}
