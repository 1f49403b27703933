/*
 * Groups shared string keys and integer message codes as compile-time constants, with nested
 * interfaces collecting the keys for user home, main tab, profile editing, course detail, private
 * messages, course making, data loading and category selection. Every field is implicitly public
 * static final, so the compiler inlines each value into the classes that use it, and changing a
 * value means recompiling those classes too. What has to match is the string value, not the
 * constant name, and several names share one value, such as "index", "up", "down" and "act".
 */
package com.seltaro.yundongker.sgq.constants;

public interface Parameters
{
	public static final String USER_NAME = "user_name";
	public static final String USER_ID = "user_id";
	
	public static final String USER_RESET_PWD_ACCOUNT = "reset_pwd_account";
	/**
	 * The name reads REST, but the value is "reset_pwd_code", the partner of
	 * USER_RESET_PWD_ACCOUNT above; code must refer to it by this spelling.
	 */
	public static final String USER_REST_PWD_CODE = "reset_pwd_code";
	
	/**
	 * The Message interface below holds separate constants with the same values as RSQ_PARAMS_ACT,
	 * VALUE_UP and VALUE_DOWN here, so editing one copy leaves the other unchanged.
	 */
	public static final String RSQ_PARAMS_ACT = "act";
	public static final String RSQ_PARAMS_PAGE = "page";	
	public static final String RSQ_PARAMS_LASTID = "last_id";
	
	public static final String CATE_GROUP_ID = "cate_group_id";
	public static final String CATE_ID = "cate_id";
	public static final String CATE_CHILD_ID = "cate_child_id";
	
	public static final String ARRAY_SHOW_IMG_IMGS = "array_show_img_imgs";	
	public static final String ARRAY_SHOW_IMG_IMGS_CURRENT = "array_show_img_imgs_current";
	public static final String ARRAY_SHOW_IMG_TEXTS = "array_show_img_texts";
	
	public static final String CIRCLE_NAME = "circle_name";
	public static final String CIRCLE_PIC = "circle_pic";
	public static final String CIRCLE_DES = "circle_des";
	public static final String CIRCLE_ID = "circle_id";
	
	public static final String TOPIC_ID = "topic_id";
	public static final String LOGIN_WX_USERINFO = "wx_userinfo";
	/**
	 * Shares the value "index" with UserHome.VIEWPAGER_INDEX and TabMain.TAB_INDEX, so a lookup by
	 * any of the three names reads the same key.
	 */
	public static final String VIEWPAGER_INDEX = "index";
	
	public static final String FIRST_SELECT_SGQ_CATE_IS_SHOWED = "first_select_sgq_cate_is_showed";
	
	public static final String VALUE_UP = "up";
	public static final String VALUE_DOWN = "down";
	public static final String SYSTEM_RSQ_PARAMS = "system";
	/**
	 * The name is spelled PALTFORM and its value is "android"; referring code must use this
	 * spelling.
	 */
	public static final String SYSTEM_PALTFORM = "android";
	
	/**课程数据*/
	public static final String COURSE_DETAIL_DATA = "course_detail_data";
	public static final String COURSE_LIST_DATA_URL = "course_list_data_url";
	public static final String EVENT_ID = "event_id";
	public static final String COURSE_ID = "course_id";
	/**课程在某些列表中的位置*/
	public static final String COURSE_DETAIL_POSITION = "course_detail_position";
	//下载参数
	public static final String DOWNLOAD_FILE_PATH = "download_file_path";
	public static final String KEY_TO_COURSE_COMMENT = "key_to_course_comment";
	
	/**
	 * 活动状态
	 */
	public static final String EVENT_STATUS = "event_status";

	
	/**
	 * Nested interfaces are implicitly static, so these keys are read as Parameters.UserHome.X
	 * without any instance, and they do not clash with same-named top-level fields such as
	 * VIEWPAGER_INDEX.
	 */
	public interface UserHome
	{
		public static final String VIEWPAGER_INDEX = "index";
		public static final String VIEWPAGER_INDEX_FORCEREFRESH = "forcerefresh";
		public static final String VIEWPAGER_INDEX_COURSETYPE = "coursetype";
		public static final String FRAGMENT_IS_PUBLISH = "fragment_is_publish";
		public static final String USER_LIST_TYPE= "list_type";
		public static final String USER_SELF = "is_self";
	}
	
	public interface TabMain
	{
		public static final String TAB_INDEX = "index";
	}
	
	public interface EditUserInfo
	{
		/**
		 * The avatar key resolves to the plain string "file".
		 */
		public static final String RSQ_PARAMS_AVATAR = "file";	
		//更新一些特殊化参数参数
		public static final String RSQ_PARAMS_FIELD = "field";
		public static final String RSQ_PARAMS_VALUE = "value";
		public static final String RSQ_PARAMS_NICK = "uname";
		/**
		 * RSQ_PARAMS_NICK resolves to "uname" and RSQ_PARAMS_SIGNED to "title"; neither string
		 * follows its constant name, so trace them by value.
		 */
		public static final String RSQ_PARAMS_SIGNED = "title";
		public static final String RSQ_PARAMS_GENDER = "gender";
		public static final String RSQ_PARAMS_REGION = "region";
		
		public static final String USER_NICK = "user_nick";
		public static final String USER_SEX = "user_sex";
		public static final String USER_LOCATION = "user_location";
		public static final String USER_SIGNED = "user_signed";
	}
	
	/**
	 * 课程详情参数
	 *
	 */
	public interface Course
	{
		public static final String RSQ_PARAMS_COURSE_TO_UID = "touid";
		public static final String RSQ_PARAMS_COURSE_COMMENT = "comment";
		public static final String RSQ_PARAMS_COURSE_COMMENT_ID = "comment_id";
		/**
		 * RSQ_PARAMS_COURSE_ID resolves to "hand_id" and RSQ_PARAMS_COURSE_TO_UID to "touid".
		 */
		public static final String RSQ_PARAMS_COURSE_ID = "hand_id";
	}
	
	/**
	 * 私信
	 *
	 */
	public interface Message
	{
		public static final String VALUE_UP = "up";
		public static final String VALUE_DOWN = "down";
		public static final String RSQ_PARAMS_ACT = "act";
		public static final String RSQ_PARAMS_TO_UID = "uid";
		public static final String RSQ_PARAMS_DATELINE = "dateline";
		public static final String RSQ_PARAMS_MSG = "msg";
	}
	
	/**
	 * 做课程
	 *
	 */
	public interface CourseMake
	{
		//做课程主要数据
		public static final String COURSEMAKE_USERID = "coursemake_uid";
		public static final String COURSEMAKE_CLASSIFYID = "coursemake_classify_id";
		//分类数据
		public static final String COURSEMAKE_CLASSIFYONEID = "coursemake_classifyone_id";
		public static final String COURSEMAKE_CLASSIFYTWOID = "coursemake_classifytwo_id";
		public static final String COURSEMAKE_CLASSIFYONENAME = "coursemake_classifyone_name";
		public static final String COURSEMAKE_CLASSIFYTWONAME = "coursemake_classifytwo_name";
		
		public static final String COURSEMAKE_COURSE_SYNCHRONINFO = "coursemake_synchroninfo";
		public static final String COURSEMAKE_COURSE = "coursemake_course";
		public static final String COURSEMAKE_EDIT_PUBLISH = "coursemake_edit_publish";
		public static final String COURSEMAKE_ERROR_MSG = "coursemake_error_msg";
		
		//做课程信息参数
		public static final String COURSEMAKE_COURSEID = "coursemake_id";
		public static final String COURSEMAKE_STEPS = "coursemake_steps";
		
		//保存
		public static final String COURSEMAKE_SAVE_TYPE = "coursemake_release";
		public static final String COURSEMAKE_SAVE_DELETE_TASK = "coursemake_delete_draft";
		
		//返回标记
		public static final String RETURN_COURSEMAKE_STEP = "coursemake_course_step";
		public static final String RETURN_COURSEMAKE_STEPS = "coursemake_course_steps";
		public static final String RETURN_IMAGES_PATHES = "coursemake_imagePathes";
		public static final String RETURN_COURSEMAKE_STEP_INDEX = "coursemake_course_step_index";
		
		//其他参数
		public static final String COURSEMAKE_TYPE = "coursemake_repeatedit";	
		public static final String COURSEMAKE_TASK_FROM_USERHOME = "is_task_from_userhome";
	}
	
	/**
	 * These codes run from 9000 to 9111 and are all distinct, so a receiver switching on them can
	 * tell each case apart; a new code must not reuse any of these values.
	 */
	public interface LoadData
	{
		/**
		 * 缓存中读出数据
		 */
		public static final int MSG_DATA_FROM_CACHE = 9000;
		/**
		 * 从服务器获取数据
		 */
		public static final int MSG_DATA_FROM_SERVER = 9001;
		
		/**
		 * 数据开始
		 */
		public static final int MSG_DATA_START = 9002;
		
		/**
		 * 数据结束
		 */
		public static final int MSG_DATA_FINISH = 9003;
		
		/**
		 * 缓存数据时间过长
		 */
		public static final int MSG_DATA_FROM_CACHE_TIME_OUT = 9005;
		
		public static final int MSG_DATA_FROM_SERVER_LOAD_MORE =9006; 
		
		/**
		 * 数据错误
		 */
		public static final int MSG_DATA_ERROR = 9111;
	}
	
	public interface Sgq
	{
		/**
		 * Four category keys, each value equal to the lower-case form of its name.
		 */
		public static final String CATE_SAVE_TYPE = "cate_save_type";
		public static final String ALL_CATES = "all_cates";
		public static final String UNSELECT_CATES = "unselect_cates";
		public static final String SELECT_CATES = "select_cates";
	}
}
