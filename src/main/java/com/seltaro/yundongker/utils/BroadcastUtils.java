/*
 * Sends the app's notifications to its own screens as broadcasts. Each method builds an Intent for
 * one action string, adds at most one int or String extra, and calls Context.sendBroadcast.
 * Receivers match on the exact action string, so a constant changed here must change on the
 * receiving side too.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.content.Intent;

import com.seltaro.yundongker.sgq.bean.SgqPublishInfo;

/**
 * 应用内广播的发送。每个action都与注册它的接收者保持一致：
 * <li>coursemake_erro / coursemake_finish：BaseCourseMakeActivity，关闭课程制作界面</li>
 * <li>homepage_refresh：FragmentPublishedCourse、FragmentPublishOpus</li>
 * <li>opus_refresh：ActivityOpusList、FragmentPublishOpus</li>
 * <li>to_qa_tab：ActivityMain，切到问答页；qa_tab_selected_index：ActivityTabQAWithTag，选中分类，
 * 两者的位置都放在 "CATE_LIST_SELECTION" 中</li>
 * <li>refresh_publish_sgq：FragmentSgq、FragmentUserSgq，圈子id放在 "cate_id" 中</li>
 */
public class BroadcastUtils {

	private static final String ACTION_COURSEMAKE_ERROR = "com.seltaro.yundongker.coursemake_erro";
	private static final String ACTION_COURSEMAKE_FINISH = "com.seltaro.yundongker.coursemake_finish";
	private static final String ACTION_HOMEPAGE_REFRESH = "com.seltaro.yundongker.homepage_refresh";
	private static final String ACTION_OPUS_REFRESH = "com.seltaro.yundongker.opus_refresh";
	private static final String ACTION_TO_QA_TAB = "com.seltaro.yundongker.to_qa_tab";
	private static final String ACTION_QA_TAB_SELECTED_INDEX = "com.seltaro.yundongker.qa_tab_selected_index";
	private static final String ACTION_REFRESH_PUBLISH_SGQ = "com.seltaro.yundongker.refresh_publish_sgq";

	/** 课程制作出错，关闭所有课程制作界面 */
	public static void sendCourseMakeError(Context context) {
		// No extras are added; receivers react to the action alone.
		context.sendBroadcast(new Intent(ACTION_COURSEMAKE_ERROR));
	}

	/** 课程制作结束，关闭所有课程制作界面 */
	public static void sendCourseMakeFinish(Context context) {
		context.sendBroadcast(new Intent(ACTION_COURSEMAKE_FINISH));
	}

	/** 刷新首页及我发布的列表 */
	public static void sendHomePageRefresh(Context context) {
		context.sendBroadcast(new Intent(ACTION_HOMEPAGE_REFRESH));
	}

	/** 刷新作品列表 */
	public static void sendOpusListRefresh(Context context) {
		context.sendBroadcast(new Intent(ACTION_OPUS_REFRESH));
	}

	/** 问答页选中第index个分类 */
	public static void sendQaTabSelectIndex(Context context, int index) {
		Intent intent = new Intent(ACTION_QA_TAB_SELECTED_INDEX);
		// Receivers read the index as an int under this key; sendToQaTab uses the same key.
		intent.putExtra("CATE_LIST_SELECTION", index);
		context.sendBroadcast(intent);
	}

	/** 让监听action的可滚动界面回到顶部 */
	public static void sendScrollViewScrollToTop(Context context, String action) {
		// The action is sent as given, so the caller chooses which screen reacts; it is not one of
		// the constants here.
		context.sendBroadcast(new Intent(action));
	}

	/** 圈子内容发布成功，刷新对应圈子的列表 */
	public static void sendSgqPublishRefresh(Context context, SgqPublishInfo info) {
		Intent intent = new Intent(ACTION_REFRESH_PUBLISH_SGQ);
		// info must be non-null; the category id is the only data sent.
		intent.putExtra("cate_id", info.getSgq_cate_id());
		context.sendBroadcast(intent);
	}

	/** 切到问答页并选中第index个分类 */
	public static void sendToQaTab(Context context, int index) {
		Intent intent = new Intent(ACTION_TO_QA_TAB);
		intent.putExtra("CATE_LIST_SELECTION", index);
		// Uses the same extra key as sendQaTabSelectIndex, so both receivers read the index the
		// same way.
		context.sendBroadcast(intent);
	}
}
