/*
 * Builds every endpoint address as a public static final String when the class is first
 * initialized, reading the server root once at that moment. Static fields initialize top to
 * bottom, so SERVER, declared first, is set before any constant that concatenates it. Because
 * SERVER comes from a method call, none of these constants is a compile-time constant: other
 * classes read them at run time instead of inlining them, and they cannot serve as switch case
 * labels or annotation values. Setting the system property after RequestApi has loaded changes
 * none of the addresses.
 */
package com.seltaro.yundongker.constants;

/**
 * 服务器接口地址。
 * <p>
 * 服务器根地址是一个设置项：系统属性 yundongker.server，默认指向本机 http://127.0.0.1:8080。
 * 每个接口都是 SERVER + "/api?act=名称"，名称为常量名去掉 API_ 前缀后的小写形式(SGQ_ 前缀保留)，
 * 如 API_LOGIN -> act=login，SGQ_CIRCLE_LIST -> act=sgq_circle_list。地址已带查询串，
 * 调用处直接追加 "&key=value"；请求时 AsyncHttpUtil 还会追加版本、平台等公共参数。
 */
public class RequestApi {

	/** 服务器根地址 */
	public static final String SERVER = System.getProperty("yundongker.server", "http://127.0.0.1:8080");

	/**
	 * Names are kept in ASCII order within the API_ block and again within the SGQ_ block, so a
	 * new endpoint belongs at its sorted place.
	 */
	public static final String API_ADVERT_INFO = SERVER + "/api?act=advert_info";
	public static final String API_COUNT_COMMON_INFO = SERVER + "/api?act=count_common_info";
	public static final String API_COURSEMAKE_ADDSTEP = SERVER + "/api?act=coursemake_addstep";
	public static final String API_COURSEMAKE_CREATE = SERVER + "/api?act=coursemake_create";
	public static final String API_COURSEMAKE_SAVE = SERVER + "/api?act=coursemake_save";
	public static final String API_DELETE_COURSE = SERVER + "/api?act=delete_course";
	public static final String API_DELETE_COURSE_COMMENT = SERVER + "/api?act=delete_course_comment";
	/** 删除问答评论，调用处直接追加评论id */
	public static final String API_DELETE_QA_COMMENT = SERVER + "/api?act=delete_qa_comment&comment_id=";
	/**
	 * From here the values again end right after the act name, so a caller appends "&key=value" to
	 * them, whereas API_DELETE_QA_COMMENT above already ends in its key and takes only the value.
	 */
	public static final String API_DELETE_QUESTION = SERVER + "/api?act=delete_question";
	/**
	 * get_allcate and get_all_cate are two distinct act values that differ only by an underscore,
	 * so swapping these two constants sends a different request.
	 */
	public static final String API_GET_ALLCATE = SERVER + "/api?act=get_allcate";
	public static final String API_GET_ALL_CATE = SERVER + "/api?act=get_all_cate";
	public static final String API_GET_APPINFO = SERVER + "/api?act=get_appinfo";
	public static final String API_GET_COURSE_BY_CATE = SERVER + "/api?act=get_course_by_cate";
	public static final String API_GET_COURSE_BY_TAG = SERVER + "/api?act=get_course_by_tag";
	public static final String API_GET_COURSE_COLLECT = SERVER + "/api?act=get_course_collect";
	/**
	 * Detail, detail comment, draft detail and draft detail edit each map to their own act, so
	 * choosing among them picks a different server action rather than a parameter.
	 */
	public static final String API_GET_COURSE_DETAIL = SERVER + "/api?act=get_course_detail";
	public static final String API_GET_COURSE_DETAIL_COMMENT = SERVER + "/api?act=get_course_detail_comment";
	public static final String API_GET_COURSE_DRAFT_DETAIL = SERVER + "/api?act=get_course_draft_detail";
	public static final String API_GET_COURSE_DRAFT_DETAIL_EDIT = SERVER + "/api?act=get_course_draft_detail_edit";
	public static final String API_GET_COURSE_LAUD = SERVER + "/api?act=get_course_laud";
	public static final String API_GET_COURSE_LAUD_LIST = SERVER + "/api?act=get_course_laud_list";
	public static final String API_GET_COURSE_TAG_DETAIL_LIST = SERVER + "/api?act=get_course_tag_detail_list";
	public static final String API_GET_DISCOVER_HOT = SERVER + "/api?act=get_discover_hot";
	public static final String API_GET_DYNAMIC = SERVER + "/api?act=get_dynamic";
	public static final String API_GET_EXPERT_LIST = SERVER + "/api?act=get_expert_list";
	public static final String API_GET_HOME_LIST = SERVER + "/api?act=get_home_list";
	public static final String API_GET_QA_DETAIL = SERVER + "/api?act=get_qa_detail";
	public static final String API_GET_QA_LIST = SERVER + "/api?act=get_qa_list";
	public static final String API_GET_SEARCH_HOT_TAG = SERVER + "/api?act=get_search_hot_tag";
	public static final String API_GET_SEARCH_RESULT_COURSE = SERVER + "/api?act=get_search_result_course";
	public static final String API_GET_SEARCH_RESULT_USER = SERVER + "/api?act=get_search_result_user";
	public static final String API_GET_TOPIC_LIST = SERVER + "/api?act=get_topic_list";
	/**
	 * The act text is written out literally rather than derived, so get_uer_info_by_mobile goes
	 * out exactly as spelled; editing the string changes the request, while renaming the constant
	 * does not.
	 */
	public static final String API_GET_UER_INFO_BY_MOBILE = SERVER + "/api?act=get_uer_info_by_mobile";
	public static final String API_GET_USER_COLLECT_COURSE = SERVER + "/api?act=get_user_collect_course";
	public static final String API_GET_USER_GUAN_LIST = SERVER + "/api?act=get_user_guan_list";
	public static final String API_GET_USER_INFO_BY_UID = SERVER + "/api?act=get_user_info_by_uid";
	/**
	 * Six constants share the get_user_notify stem; the bare one and each suffixed one (circle,
	 * comment, letter, reply, tome) are separate acts.
	 */
	public static final String API_GET_USER_NOTIFY = SERVER + "/api?act=get_user_notify";
	public static final String API_GET_USER_NOTIFY_CIRCLE = SERVER + "/api?act=get_user_notify_circle";
	public static final String API_GET_USER_NOTIFY_COMMENT = SERVER + "/api?act=get_user_notify_comment";
	public static final String API_GET_USER_NOTIFY_LETTER = SERVER + "/api?act=get_user_notify_letter";
	public static final String API_GET_USER_NOTIFY_REPLY = SERVER + "/api?act=get_user_notify_reply";
	public static final String API_GET_USER_NOTIFY_TOME = SERVER + "/api?act=get_user_notify_tome";
	public static final String API_GET_USER_PUBLISHED_COURSE = SERVER + "/api?act=get_user_published_course";
	public static final String API_INIT_APP = SERVER + "/api?act=init_app";
	public static final String API_LETTER_CHAT_LIST = SERVER + "/api?act=letter_chat_list";
	public static final String API_LOGIN = SERVER + "/api?act=login";
	public static final String API_LOGIN_BY_THIRD = SERVER + "/api?act=login_by_third";
	public static final String API_LOGOUT = SERVER + "/api?act=logout";
	public static final String API_MODIFY_PASSWORD = SERVER + "/api?act=modify_password";
	/**
	 * The nine OPUS_ constants each name a separate opus_ act, covering collecting, commenting,
	 * deleting, lauding, listing and upload.
	 */
	public static final String API_OPUS_COLLECT = SERVER + "/api?act=opus_collect";
	public static final String API_OPUS_COLLECT_OPUS_LIST = SERVER + "/api?act=opus_collect_opus_list";
	public static final String API_OPUS_COMMENT = SERVER + "/api?act=opus_comment";
	public static final String API_OPUS_COMMENT_DELETE = SERVER + "/api?act=opus_comment_delete";
	public static final String API_OPUS_DELETE = SERVER + "/api?act=opus_delete";
	public static final String API_OPUS_LAUD = SERVER + "/api?act=opus_laud";
	public static final String API_OPUS_LIST = SERVER + "/api?act=opus_list";
	public static final String API_OPUS_PUBLISH_OPUS_LIST = SERVER + "/api?act=opus_publish_opus_list";
	public static final String API_OPUS_UPLOAD = SERVER + "/api?act=opus_upload";
	public static final String API_POST_ATTENTION_USER = SERVER + "/api?act=post_attention_user";
	public static final String API_POST_PUBLISH_COURSE_COMMENT = SERVER + "/api?act=post_publish_course_comment";
	public static final String API_PUBLISH_QA_COMMENT = SERVER + "/api?act=publish_qa_comment";
	public static final String API_PUSH_INFO = SERVER + "/api?act=push_info";
	public static final String API_QAMAKE_CREATE = SERVER + "/api?act=qamake_create";
	public static final String API_QA_COLLECT = SERVER + "/api?act=qa_collect";
	public static final String API_QA_COMMENT_LAUD = SERVER + "/api?act=qa_comment_laud";
	/**
	 * The three REGIST_ constants are separate acts, and this class imposes no order between them.
	 */
	public static final String API_REGIST_GET_AUTHCODE = SERVER + "/api?act=regist_get_authcode";
	public static final String API_REGIST_UOLOAD_USER_INFO = SERVER + "/api?act=regist_uoload_user_info";
	public static final String API_REGIST_WITH_AUTHCODE = SERVER + "/api?act=regist_with_authcode";
	public static final String API_RESET_PASSWORD = SERVER + "/api?act=reset_password";
	public static final String API_RESOURSE = SERVER + "/api?act=resourse";
	public static final String API_SEND_LETTER = SERVER + "/api?act=send_letter";
	public static final String API_UPDATE_USER_INFO = SERVER + "/api?act=update_user_info";
	public static final String API_USER_BIND_ACCOUNT = SERVER + "/api?act=user_bind_account";
	public static final String API_USER_FEED_BACK = SERVER + "/api?act=user_feed_back";
	/** 申请圈子条例(网页，在WebView中打开) */
	public static final String SGQ_APPLYAPPLICATION = SERVER + "/page?name=sgq_apply_rules";
	/**
	 * The naming rule does not cover SGQ_APPLYAPPLICATION above, whose /page address carries
	 * sgq_apply_rules. From here each SGQ_ value is again an /api?act= address whose act is the
	 * whole lowercased name, for example SGQ_APPLY_CIRCLE gives act=sgq_apply_circle.
	 */
	public static final String SGQ_APPLY_CIRCLE = SERVER + "/api?act=sgq_apply_circle";
	public static final String SGQ_CHOICE_CIRCLE = SERVER + "/api?act=sgq_choice_circle";
	public static final String SGQ_CIRCLE_ACTION = SERVER + "/api?act=sgq_circle_action";
	public static final String SGQ_CIRCLE_ADD = SERVER + "/api?act=sgq_circle_add";
	public static final String SGQ_CIRCLE_DEL = SERVER + "/api?act=sgq_circle_del";
	public static final String SGQ_CIRCLE_DELETE_COMMENT = SERVER + "/api?act=sgq_circle_delete_comment";
	public static final String SGQ_CIRCLE_DETAIL = SERVER + "/api?act=sgq_circle_detail";
	public static final String SGQ_CIRCLE_LIST = SERVER + "/api?act=sgq_circle_list";
	public static final String SGQ_CIRCLE_SEND_COMMENT = SERVER + "/api?act=sgq_circle_send_comment";
	public static final String SGQ_CIRCLE_USER_HOME_COLLECT = SERVER + "/api?act=sgq_circle_user_home_collect";
	public static final String SGQ_CIRCLE_USER_HOME_PUBLISH = SERVER + "/api?act=sgq_circle_user_home_publish";
	public static final String SGQ_COMPETITION_OPUS_VOTES = SERVER + "/api?act=sgq_competition_opus_votes";
	public static final String SGQ_EDIT_CIRCLE = SERVER + "/api?act=sgq_edit_circle";
	/**
	 * Spelled circel in both the constant and the act, so the request goes out as
	 * sgq_get_circel_cate exactly.
	 */
	public static final String SGQ_GET_CIRCEL_CATE = SERVER + "/api?act=sgq_get_circel_cate";
	public static final String SGQ_GET_USER_CIRCLE = SERVER + "/api?act=sgq_get_user_circle";
}
