/*
 * Static navigation helpers that pack their arguments into Intent extras and open the app's
 * screens, mostly through ActivityHandover.startActivity; goHomeDesk and goToShare call
 * startActivity on the Activity directly. Each target screen reads its data from the extras under
 * these string keys, so a key spelled differently here leaves that screen without its data.
 * Several targets share keys: USER_INDEX_UID for user pages, COURSE_ID for course pages, and
 * COMMON_URL with COMMON_TITLE for list and web screens that load a prebuilt request URL.
 * toUserMsgDetail maps a message type onto the other helpers. Two methods start a background
 * service through one action string instead of opening a screen, and goToLetterDetail writes the
 * contact id into the YunDongKer application class.
 */
package com.seltaro.yundongker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityAttentionList;
import com.seltaro.yundongker.activities.ActivityCourseByTag;
import com.seltaro.yundongker.activities.ActivityCourseDetailCommentList;
import com.seltaro.yundongker.activities.ActivityCourseDetailNew;
import com.seltaro.yundongker.activities.ActivityCourseMakeTitle;
import com.seltaro.yundongker.activities.ActivityFansList;
import com.seltaro.yundongker.activities.ActivityLaudList;
import com.seltaro.yundongker.activities.ActivityLogin;
import com.seltaro.yundongker.activities.ActivityMsgLetterDetail;
import com.seltaro.yundongker.activities.ActivityOpusDetail;
import com.seltaro.yundongker.activities.ActivityQAByTag;
import com.seltaro.yundongker.activities.ActivityQaDetail;
import com.seltaro.yundongker.activities.ActivitySearch;
import com.seltaro.yundongker.activities.ActivityTabCateCourse;
import com.seltaro.yundongker.activities.ActivityUserIndex;
import com.seltaro.yundongker.activities.ActivityUserIndexOther;
import com.seltaro.yundongker.activities.ActivityWebView;
import com.seltaro.yundongker.application.YunDongKer;
import com.seltaro.yundongker.beans.CateInfo;
import com.seltaro.yundongker.beans.QaInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.sgq.activity.ActivitySgqDetail;
import com.seltaro.yundongker.sgq.activity.ActivitySgqPublish;
import com.seltaro.yundongker.sns.SnsShareActivity;
import com.seltaro.yundongker.sns.SnsShareInfo;

import java.io.Serializable;
import java.util.List;

public class GoToOtherActivity {
	
	/**
	 * 跳转到用户首页
	 * 
	 * @param act
	 * @param userId
	 */
	public static void goToUserHome(Activity act,String userId) {
		
		// A null or empty id shows a toast saying the user may have been deleted, and no screen
		// opens.
		if(TextUtils.isEmpty(userId)){
			
			ToastUtil.show(act, R.string.user_may_delete);
			
		}else{
			
			// The id is compared with the uid saved in shared preferences. A match opens the
			// user's own index page; any other id opens the page for other users. Both branches
			// pass the id under USER_INDEX_UID.
			String id = SharedPreUtil.getUserInfo(act).getUid();
			if(id.equals(userId)){
				Intent intent = new Intent(act, ActivityUserIndex.class);
				intent.putExtra("USER_INDEX_UID", userId);
				ActivityHandover.startActivity(act, intent);
			}else{
				Intent intent = new Intent(act, ActivityUserIndexOther.class);
				intent.putExtra("USER_INDEX_UID", userId);
				ActivityHandover.startActivity(act, intent);
			}
			
		}
		
	}
	
	/**
	 * 跳转到我的用户首页
	 * @param act
	 */
	public static void goToUserHome(Activity act) {
		// The stored uid is passed to the overload above, so a non-empty uid always takes the
		// own-user branch and an empty one ends on the toast.
		String id = SharedPreUtil.getUserInfo(act).getUid();
		goToUserHome(act, id);
	}
	
	public static void goToLogin(Activity act){
		Intent intent=new Intent(act,ActivityLogin.class);
		ActivityHandover.startActivity(act, intent);
	}
	
	/**
	 * 粉丝列表
	 * 
	 * @param act
	 */
	public static void goToFansList(Activity act,
			String userId) {
		// The fans screen reads whose fans to list from USER_INDEX_UID. Unlike goToUserHome, this
		// method does not check for an empty id.
		Intent intent = new Intent(act, ActivityFansList.class);
		intent.putExtra("USER_INDEX_UID", userId);
		ActivityHandover.startActivity(act, intent);
	}

	
	/**
	 * 关注列表
	 * 
	 * @param act
	 */
	public static void goToAttentionList(Activity act,
			String userid) {
		Intent intent = new Intent(act, ActivityAttentionList.class);
		intent.putExtra("USER_INDEX_UID", userid);
		ActivityHandover.startActivity(act, intent);
	}
	
	/**
	 * 跳转到课程点赞列表
	 * 
	 * @param act
	 * @param id
	 */
	public static void goToLaudList(Activity act,String id) {
		// The course id goes under COURSE_ID, the same key the course detail screens read.
		Intent intent = new Intent(act, ActivityLaudList.class);
		intent.putExtra("COURSE_ID", id);
		ActivityHandover.startActivity(act, intent);
	}

	
	/**
	 * 跳转到问答详情
	 * @param act
	 * @param qaId
	 * @param qa
	 */
	public static void goToQaDetail(Activity act,String qaId,QaInfo qa) {
		Intent intent = new Intent(act, ActivityQaDetail.class);
		intent.putExtra("QA_ID", qaId);
		// toUserMsgDetail passes null for qa, so this extra may hold null; in that case QA_ID is
		// the only identifier set.
		intent.putExtra("COURSE_QA_INFO", qa);
		ActivityHandover.startActivity(act, intent);
	}
	
	/**
	 * 跳转到课程详情
	 * 
	 * @param act
	 */
	public static void goToCourseDetail(Activity act,String cid) {
	
		// The Intent is built before the check but started only when cid is non-empty. An empty id
		// does nothing and gives no feedback.
		Intent courseDetailIntent = new Intent(act,
				ActivityCourseDetailNew.class);
		
		if (!TextUtils.isEmpty(cid)) {
			courseDetailIntent.putExtra("COURSE_ID", cid);
			ActivityHandover.startActivity(act, courseDetailIntent);
		}

	}
	
	/**
	 * 跳转到课程详情
	 * @param act
	 * @param cid
	 * @param commentToTop 是否直接定位到评论区域
	 */
	public static void goToCourseDetail(Activity act,String cid,boolean commentToTop) {
		
		Intent courseDetailIntent = new Intent(act,ActivityCourseDetailNew.class);
		
		if (!TextUtils.isEmpty(cid)) {
			// COURSE_SCROLL_TO_END carries the commentToTop flag. The two-argument overload does
			// not set this extra, so the target uses its own default there.
			courseDetailIntent.putExtra("COURSE_SCROLL_TO_END", commentToTop);
			courseDetailIntent.putExtra("COURSE_ID", cid);
			ActivityHandover.startActivity(act, courseDetailIntent);
		}
	}
	
	/**
	 * 跳转到标签下的运动课程
	 * 
	 * @param act
	 * @param tag
	 */
	public static void onClickTag(Activity act, String tag) {
		Intent intentTag = new Intent(act, ActivityCourseByTag.class);
		// The tag is encoded with Uri.encode before it is appended as a query parameter, so "yoga
		// mat" is sent as "yoga%20mat". The raw tag is kept as the screen title.
		intentTag.putExtra("COMMON_URL", RequestApi.API_GET_COURSE_BY_TAG
				+ "&tag=" + Uri.encode(tag));
		intentTag.putExtra("COMMON_TITLE", tag);
		ActivityHandover.startActivity(act, intentTag);
	}

	/**
	 * 跳转到课程的话题列表
	 * 
	 * @param act
	 *            id: 为专题id
	 */
	public static void goToCourseTopicDetail(Activity act,String tag,String id) {
			Intent intentTag = new Intent(act, ActivityCourseByTag.class);
			// This opens the same screen as onClickTag but with a different request. The topic id
			// is appended without encoding under id, and tag serves only as the title.
			intentTag.putExtra("COMMON_URL", RequestApi.API_GET_COURSE_TAG_DETAIL_LIST
					+ "&id=" + id);
			intentTag.putExtra("COMMON_TITLE", tag);
			ActivityHandover.startActivity(act, intentTag);

	}
	
	/**
	 * 跳转到问答话题列表
	 * @param act
	 * @param tag
	 * @param id
	 */
	public static void goToQaTopicDetail(Activity act,String tag,String id) {
		Intent intentTag = new Intent(act, ActivityQAByTag.class);
		// The Q&A list sends the topic id as tag_id, appended without encoding.
		intentTag.putExtra("COMMON_URL", RequestApi.API_GET_QA_LIST + "&tag_id=" + id);
		intentTag.putExtra("COMMON_TITLE", tag);
		ActivityHandover.startActivity(act, intentTag);
	}
	
	/**
	 * 
	 * 跳转到课程标签
	 * @param act
	 * @param cate_list
	 * @param index
	 */
	public static void goToCoursesTab(Activity act,
			List<CateInfo> cate_list, int index) {
		Intent intent = new Intent(act, ActivityTabCateCourse.class);
		// The list is cast so it matches the Serializable putExtra overload, so callers must pass
		// a Serializable List such as ArrayList. index selects the tab that is shown first.
		intent.putExtra("CATE_LIST", (Serializable) cate_list);
		intent.putExtra("CATE_LIST_SELECTION", index);
		ActivityHandover.startActivity(act, intent);
	}
	
	/**
	 * 消息中心的跳转
	 * 
	 * @param act
	 * @param type
	 * @param code
	 *            (用户id、课程id、问答id或圈子id)
	 */
	public static void toUserMsgDetail(Activity act, int type, String code) {

		// Message types: 1 opens a user, 2 and 4 a course, 3 and 5 a Q&A, 6 a
		// circle item. Unknown types do nothing.
		switch (type) {
		case 1:
			// Here code is used as a user id, so an empty code ends on the deleted-user toast.
			goToUserHome(act, code);
			break;
		case 2:
		case 4:
			goToCourseDetail(act, code);
			break;
		case 3:
		case 5:
			goToQaDetail(act, code, null);
			break;
		case 6:
			gotoSgqDetail(act, code);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 搜索页面
	 * @param act
	 */
	public static void goToSearch(Activity act){
		Intent search=new Intent(act,ActivitySearch.class);
		ActivityHandover.startActivity(act, search);
	}
	
	/**
	 * 启动服务设置是否发布课程
	 * @param context
	 * @param courseID
	 * @param synchronType
	 */
	public static void synchonCourse(Context context, String courseID,
			String synchronType) {
		// Nothing is sent unless the id is non-empty and the flag is exactly "yes" or "no". Any
		// other value, such as "Yes" or null, is dropped without feedback.
		if ((!TextUtils.isEmpty(courseID))
				&& ("yes".equals(synchronType) || "no".equals(synchronType))) {
			// The service is found by its action string, within this app's package. deleteCourse
			// uses the same action and tells the two requests apart by which extra is present.
			Intent intent = new Intent("com.seltaro.yundongker.coursemake.datahandle");
			intent.setPackage(context.getPackageName());
			intent.putExtra("coursemake_id", courseID);
			intent.putExtra("coursemake_release", synchronType);
			// The call returns at once. The service handles the request, and no result is reported
			// back to this method.
			context.startService(intent);
		}
	}
	
	/**
	 * 删除课程
	 * @param context
	 * @param courseID
	 */
	public static void deleteCourse(Context context, String courseID){
		if(!TextUtils.isEmpty(courseID)){
			Intent intent = new Intent("com.seltaro.yundongker.coursemake.datahandle");
			intent.setPackage(context.getPackageName());
			intent.putExtra("coursemake_id", courseID);
			intent.putExtra("coursemake_delete_draft", true);
			context.startService(intent);
		}
	}

	/**
	 * 编辑自己的课程
	 * @param context
	 * @param hand_id
	 * @param isPublished 是否已经发布,如果已经发布(在正式时,即对于重新编辑)
	 */
	public static void editCourse(Context context, String hand_id,boolean isPublished) {
	
		if(!TextUtils.isEmpty(hand_id)){
			// The editor is always told this is a repeat edit through coursemake_repeatedit, and
			// isPublished is passed through as coursemake_edit_publish. The context is cast to
			// Activity, so callers must pass an Activity.
			Intent intent = new Intent(context, ActivityCourseMakeTitle.class);
			intent.putExtra("coursemake_id", hand_id);
			intent.putExtra("coursemake_edit_publish", isPublished);
			intent.putExtra("coursemake_repeatedit", true);
			ActivityHandover.startActivity((Activity)context, intent);
		}else{
			// An empty id shows a toast instead of opening the editor.
			ToastUtil.show(context, "缺少参数！！");
		}
		
	}
	
	/**
	 * 跳转到私信详情
	 * @param act
	 */
	public static void goToLetterDetail(Activity act,String userid){
		if(!TextUtils.isEmpty(userid)){
			// The id is stored in the application-wide static field before the screen starts, so
			// any code that reads cunrrentContactUserId sees this conversation partner. The same
			// id is also sent as USER_INDEX_UID.
			YunDongKer.cunrrentContactUserId  = userid;
			Intent intent=new Intent(act,ActivityMsgLetterDetail.class);
			intent.putExtra("USER_INDEX_UID", userid);
			ActivityHandover.startActivity(act,intent);
		}
	}
	
	/**
	 * go to home desk
	 * 
	 */
	public static void goHomeDesk(Activity act){
		// ACTION_MAIN with CATEGORY_HOME asks the system for the home launcher. This method does
		// not finish act.
		Intent intent = new Intent(Intent.ACTION_MAIN);  
		intent.addCategory(Intent.CATEGORY_HOME); 
		act.startActivity(intent);
	}
	/**
	 * go to share activity
	 * @param act
	 */
	public static void goToShare(Activity act, String sharePicUrl,
			String shareWebUrl, String uname, String courseQaName,int shareType){
		Intent intent = new Intent(act, SnsShareActivity.class);
		// The share info takes a fixed app name as its first field and goes into a Bundle under
		// INTENT_KEY_SNS_INFO. overridePendingTransition has to follow startActivity so the
		// slide-up animation replaces the default transition.
		SnsShareInfo ssi = new SnsShareInfo("运动客", sharePicUrl,
				shareWebUrl, uname, courseQaName, shareType);
		Bundle b = new Bundle();
		b.putSerializable("INTENT_KEY_SNS_INFO", ssi);
		intent.putExtras(b);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.slide_in_bottom_open, R.anim.slide_in_transparent_close);
	}
	
	/**
	 * 跳转到作品详情
	 * 
	 * @param act
	 */
	public static void goToOpusDetail(Activity act,String opus_Id, String width, String height) {
	
		Intent opusDetailIntent = new Intent(act,ActivityOpusDetail.class);
		
		// OPUS_ID is set only for a non-empty id, but the screen starts either way, always with
		// the width and height strings.
		if (!TextUtils.isEmpty(opus_Id)) {
			opusDetailIntent.putExtra("OPUS_ID", opus_Id);
			
		}
		opusDetailIntent.putExtra("OPUS_WIDTH", width);
		opusDetailIntent.putExtra("OPUS_HEIGHT", height);
		ActivityHandover.startActivity(act, opusDetailIntent);

	}
	
	/**
	 * 跳转到webView
	 * @param act
	 * @param url
	 * @param title
	 */
	public static void gotoWebView(Activity act,String url,String title) {
		Intent intent = new Intent(act, ActivityWebView.class);
		intent.putExtra("COMMON_URL", url);
		intent.putExtra("COMMON_TITLE", title);
		ActivityHandover.startActivity(act, intent);
	}
	
	/**
	 * 跳转到圈子详情
	 * @param act
	 * @param circle_item_id
	 */
	public static void gotoSgqDetail(Activity act, String circle_item_id) {
		Intent intent = new Intent(act, ActivitySgqDetail.class);
		// The circle item id goes under lower-case item_id, unlike the upper-case keys the other
		// screens use.
		intent.putExtra("item_id", circle_item_id);
		ActivityHandover.startActivity(act, intent);
	}
	
	/**
	 * 进入发圈子页面
	 * @param act
	 */
	public static void gotoPublishCircle(Activity act, boolean isOpus, boolean isSourceCourse, String opusSourceId) {
		Intent intent = new Intent(act, ActivitySgqPublish.class);
		// The three opus extras are added only when isOpus is true; otherwise the publish screen
		// opens with no extras.
		if(isOpus){
			intent.putExtra("isOpus", isOpus);
			intent.putExtra("isSourceCourse", isSourceCourse);
			intent.putExtra("opusSourceId", opusSourceId);
		}
		ActivityHandover.startActivity(act, intent);
	}
	
	// ####################################################课程作品相关接口
	/**
	 * 跳转到课程全部评论详情页面
	 * @param course_id
	 * @param owner_id 课程作者id
	 */
	 public static void goToCourseAllComment(Activity act,String course_id,String owner_id) {
		 Intent intent = new Intent(act, ActivityCourseDetailCommentList.class);
		 // owner_id is sent as COURSE_OWNER_ID alongside the course id, and neither value is
		 // checked for empty.
		 intent.putExtra("COURSE_ID", course_id);
		 intent.putExtra("COURSE_OWNER_ID", owner_id);
		 ActivityHandover.startActivity(act, intent);
	}

}
