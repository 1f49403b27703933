/*
 * Runs the first step of building a course, where the user edits its title and picks a background
 * color or image for it. initTheData decides where the course comes from: a new in-memory Course,
 * a locally stored one, or server detail data that is turned into local Course and CourseStep
 * rows. Text edits and background picks update the shared course field, which saveData and
 * onClickComplete write through courseDao. On completion, a course without an ID is first created
 * on the server by a POST, and the returned ID is stored before ActivityCourseMakeStep opens.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseContentEditActivity;
import com.seltaro.yundongker.beans.CourseDetailBean;
import com.seltaro.yundongker.beans.CourseMakeRespon;
import com.seltaro.yundongker.beans.CourseStepInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.db.domain.Course;
import com.seltaro.yundongker.db.domain.CourseStep;
import com.seltaro.yundongker.logic.LoadDataCallBackNet;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 创建教程时编辑标题界面
 */
public class ActivityCourseMakeTitle extends BaseContentEditActivity
{
	/**
	 * Working copy of the course being edited; stays null when no user is logged in or a load
	 * fails, and most handlers below do nothing while it is null.
	 */
	private Course course;
	private String userID = "";
	/** 是否是重新编辑 */
	private boolean isEditTask = false;
	/** 待编辑教程是否是已经发布(线上)的 */
	private boolean isEditPublish = true;

	/**
	 * Form field names for the create request in makeCourseID; the value of each constant, not its
	 * Java name, is what the server receives.
	 */
	private interface PostKey
	{
		String subject = "subject";
		String subject_bgtype = "title_bgtype";
		String title_bgcolor = "host_color";
		String title_bgpic = "host_pic";
	}

	@Override
	protected void initCourseId()
	{
		// Without the "coursemake_id" extra, courseID stays empty and initTheData takes the
		// new-course path.
		Intent intent = getIntent();
		if (intent != null)
		{
			courseID = intent.getStringExtra("coursemake_id");
			isEditTask = intent.getBooleanExtra("coursemake_repeatedit", false);
			isEditPublish = intent.getBooleanExtra("coursemake_edit_publish", true);
		}
	}

	@Override
	protected void initTheView()
	{
		setHint(getString(R.string.course_make_title_hint), getString(R.string.course_make_title_hint_limit));
	}

	@Override
	protected void initTheData()
	{
		userID = SharedPreUtil.getUserId(mContext);
		// Loaded here for every path; the server-detail path loads it again once the converted
		// course is ready.
		initCourseResourse(RequestApi.API_RESOURSE);
		if (TextUtils.isEmpty(courseID))
		{
			createNewCourse();
		}
		else
		{
			// Looked up before the edit branches because each branch below depends on whether a
			// local copy already exists.
			course = courseDao.findCourse(courseID);
			if (isEditTask)
			{
				String url;
				// A published course is always fetched from the server again, even when a local
				// copy exists, so the server version replaces it.
				if (isEditPublish)
				{
					url = RequestApi.API_GET_COURSE_DETAIL + "&id=" + courseID;
					getCourseDetailData(url);
				}
				else
				{
					if (course == null)
					{
						// 获取教程草稿数据
						url = RequestApi.API_GET_COURSE_DRAFT_DETAIL_EDIT + "&id=" + courseID;
						getCourseDetailData(url);
					}
					else
					{
						initCourseCover(course);
					}
				}
			}
			else
			{
				// A plain continuation with no local row cannot go on, so the error path runs.
				if (course != null)
				{
					initCourseCover(course);
				}
				else
				{
					onCourseMakeError();
				}
			}
		}
	}

	private void createNewCourse()
	{
		// A new course needs an owner, so an empty stored user ID is treated as an error.
		if (!TextUtils.isEmpty(userID))
		{
			course = new Course();
			course.setCourseUserID(userID);
		}
		else
		{
			onCourseMakeError();
		}
	}

	private void initCourseCover(Course course)
	{
		// An empty title counts as an invalid course here and ends in onCourseMakeError.
		if (course != null && !TextUtils.isEmpty(course.getCourseTitle()))
		{
			et_content.setText(course.getCourseTitle());
			// Background type 2 means a solid color and any other value means an image, matching
			// onBackgroundColorsReturn and onBackgroundImageReturn.
			if (2 == course.getCourseTitleBgtype())
			{
				// The stored color holds 24 RGB bits, so the opaque alpha byte is added, e.g.
				// 0x336699 becomes 0xff336699.
				ShowBgUtil.setTextBg(mContext, et_content, (0xff000000) + course.getCourseTitleBgcolor());
			}
			else
			{
				// The image is requested at screen width by screen width and is set as the
				// background only when loading completes, so the field keeps its old background
				// until then.
				ImageLoadUtil.loadImage(mContext, course.getCourseTitleBgpicpath(), new ImageSize(DeviceUtil.getScrrenWidth(mContext),
					DeviceUtil.getScrrenWidth(mContext)), new ImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						et_content.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{

					}
				});
				// White text is set at once, before the image arrives, so it can be read on the
				// picture.
				et_content.setTextColor(getResources().getColor(R.color.white));
			}
			LogUtil.i(TAG, "返回修改封面信息");
		}
		else
		{
			onCourseMakeError();
		}
	}

	/** 获取教程详情数据 */
	private void getCourseDetailData(String url)
	{
		setProgressVisible(true);
		// The request skips the database and the cache (needSave2DB false, cacheTime 0,
		// loadFromNet true) so the edit screen always shows the server's current data.
		LoadDataRequest request = getAsyncRequest(mContext, url, HttpType.GET, null, new LoadDataCallBackNet()
		{
			@Override
			protected void onLoadDataFailed(String reason)
			{
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext, reason);
				setProgressVisible(false);
				onCourseMakeError();
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody)
			{
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				doCourseDetailResult(responseBody);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0L;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);

	}

	/** 处理教程详情返回结果 */
	private void doCourseDetailResult(String responseBody)
	{
		// Every path that does not return early falls through to onCourseMakeError, including an
		// empty body, a parse failure, status 1 with a failed conversion, and any other status.
		setProgressVisible(false);
		if (!TextUtils.isEmpty(responseBody))
		{
			CourseDetailBean cdb = JsonParseUtil.getBean(responseBody, CourseDetailBean.class);
			if (cdb != null)
			{
				switch (cdb.getStatus())
				{
					// Status 1 is success; any other status shows the server's info text before
					// the error path.
					case 1:
						CourseDetailBean.CourseDetail courseDetail = cdb.getData();
						boolean createSuccess = convertDetailToLocalCourse(courseDetail);
						if (createSuccess)
						{
							initCourseCover(course);
							initCourseResourse(RequestApi.API_RESOURSE);
							return;
						}
						break;
					default:
						ToastUtil.show(mContext, cdb.getInfo());
						break;
				}
			}
		}
		onCourseMakeError();
	}

	/**
	 * 创建CourseBean 以及 CourseStep 表
	 * 
	 * @param courseDetail
	 * @return 执行成功返回true  , 否则返回false
	 */
	private boolean convertDetailToLocalCourse(CourseDetailBean.CourseDetail courseDetail)
	{
		// Returns false when the fetched course ID or owner differs from the current courseID or
		// logged-in user, so another user's course is never stored locally.
		if (!courseDetail.getHand_id().equals(courseID) || !courseDetail.getUser_id().equals(userID)) { return false; }// 不是当前登录人的教程则不显示
		// The step text color is parsed once with 0xffffff as the fallback and then shared by the
		// course and every step.
		int textColor = TextUtil.hex2Int6(courseDetail.getStep_color(), 0xffffff);
		List<CourseStepInfo> steps = courseDetail.getStep();
		List<String> tags = courseDetail.getCrowd();
		// Replaces any course loaded from the database earlier, so the server data wins.
		course = new Course();
		course.setCourse_edit(true);
		course.setCourseUserID(null == courseDetail.getUser_id() ? "" : courseDetail.getUser_id());
		course.setCourseID(null == courseDetail.getHand_id() ? "" : courseDetail.getHand_id());
		course.setCourseSynchronstep(2);
		course.setCourseTitle(null == courseDetail.getSubject() ? "" : courseDetail.getSubject());
		course.setCourseTitleBgtype(courseDetail.getBg_type());
		course.setCourseTitleBgcolor(TextUtil.hex2Int6(courseDetail.getBg_color(), 0xffffff));
		course.setCourseTitleBgpicpath(null == courseDetail.getBg_image() ? "" : courseDetail.getBg_image());
		course.setTitleBgSynchroning(true);
		// 此处将原先的颜色全部覆盖为新的颜色
		course.setCourseTextStepColor(textColor);
		course.setCourseStepNoSynchronNumber(0);
		course.setCourseCategoryID(null == courseDetail.getCate_id() ? "" : courseDetail.getCate_id());
		course.setCourseTagCategory(null == courseDetail.getCate_id() ? "" : courseDetail.getCate_id());
		if (tags != null && tags.size() != 0)
		{
			String courseTag = assemblyTags(tags);
			course.setCourseTag(courseTag);
		}
		// Published courses get sync type 1 and drafts get 0.
		course.setSynchronsType(isEditPublish ? 1 : 0);
		course.setSynchroning(false);
		List<CourseStep> courseSteps = new ArrayList<CourseStep>();
		// Step indexes come from list positions, and null entries are skipped without renumbering,
		// e.g. [A, null, B] gives indexes 0 and 2 and a step count of 2.
		for (int j = 0; steps != null && j < steps.size(); j++)
		{
			CourseStepInfo step = steps.get(j);
			if (step != null)
			{
				CourseStep courseStep = new CourseStep();
				courseStep.setCourseUserID(userID);
				courseStep.setCourseID(courseID);
				courseStep.setStepIndex(j);
				courseStep.setStepDes(null == step.getContent() ? "" : step.getContent());
				String imgPath = step.getPic();
				// Steps without a picture get type 0 and steps with one get type 1.
				if (TextUtils.isEmpty(imgPath))
				{
					courseStep.setStepType(0);
				}
				else
				{
					courseStep.setStepType(1);
				}
				courseStep.setStepColor(textColor);
				courseStep.setStepPicPath(null == step.getPic() ? "" : step.getPic());
				courseStep.setStandardStepPicPath(null == step.getPic() ? "" : step.getPic());
				courseStep.setStepSynchron(true);
				courseSteps.add(courseStep);
			}
		}
		course.setCourseStepNumber(courseSteps.size());
		// If the combined insert fails, rows under courseID are deleted so no partial course is
		// left behind.
		boolean result = courseDao.addCourse(course, courseSteps);
		if (result) { return true; }
		courseDao.deleteCourse(courseID);
		return false;
	}

	/**
	 * Precondition: the list is not empty, which the caller checks. Tags are joined with a fixed
	 * separator string, e.g. ["a","b","c"] gives "a", the separator, "b", the separator, "c".
	 */
	private String assemblyTags(List<String> tags)
	{
		String courseTag = tags.get(0);
		if (tags.size() > 1)
		{
			for (int i = 1; i < tags.size(); i++)
			{
				courseTag = courseTag + "3452345324589023459283453" + tags.get(i);
			}
		}
		return courseTag;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onClickCancle()
	{
		// A course that has no server ID yet has nothing saved, so the screen closes with no
		// confirmation.
		if (course == null || TextUtils.isEmpty(course.getCourseID()))
		{
			finish();
		}
		else
		{
			exitCourseMakeingAlert();
		}
	}

	@Override
	protected void onClickComplete()
	{
		if (course != null)
		{
			String courseTitle = course.getCourseTitle();
			// Titles must have at least 3 characters before the next step.
			if (!TextUtils.isEmpty(courseTitle) && courseTitle.length() >= 3)
			{
				if (TextUtils.isEmpty(courseID))
				{
					// No ID yet, so the server must create the course first; the step screen opens
					// from the response handler.
					makeCourseID(course);
				}
				else
				{
					// The course already has an ID, so the local row is updated before the step
					// screen opens.
					courseDao.addCourse(course);
					ActivityHandover.startCourseMakeActivity(this, courseID, ActivityCourseMakeStep.class, true);
				}
			}
			else
			{
				ToastUtil.show(mContext, R.string.course_make_error_title_length);
			}
		}
		else
		{
			LogUtil.i(TAG, "第一步异常创建course失败");
			onCourseMakeError();
		}
	}

	private void makeCourseID(Course course)
	{
		RequestParams params = new RequestParams();
		params.put(PostKey.subject, course.getCourseTitle());
		if (1 == course.getCourseTitleBgtype())
		{
			try
			{
				params.put(PostKey.subject_bgtype, "1");
				File file = new File(course.getCourseTitleBgpicpath().substring("file://".length()));
				params.put(PostKey.title_bgpic, file);
			}
			catch (FileNotFoundException e)
			{
				// If the image file cannot be opened, the request falls back to sending the
				// background color as type 2.
				params.put(PostKey.subject_bgtype, "2");
				params.put(PostKey.title_bgcolor, TextUtil.intToHex(course.getCourseTitleBgcolor()));
				e.printStackTrace();
			}
		}
		else
		{
			params.put(PostKey.subject_bgtype, "2");
			params.put(PostKey.title_bgcolor, TextUtil.intToHex(course.getCourseTitleBgcolor()));
		}
		setProgressVisible(true);
		AsyncHttpUtil.getInstance(this).doPost(mContext, RequestApi.API_COURSEMAKE_CREATE, params, new TextHttpResponseHandler()
		{
			// Holds the default unknown-error text; success with an info field or a failure
			// callback overwrites it, and onFinish shows whatever is left.
			String reason = getString(R.string.course_make_error_unknown);

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody)
			{
				if (!TextUtils.isEmpty(responseBody))
				{
					CourseMakeRespon respon = JsonParseUtil.getBean(responseBody, CourseMakeRespon.class);
					if (respon != null)
					{
						reason = respon.getInfo();
						// Only status 1 stores the returned ID and moves on; other statuses just
						// leave the server's info for the toast.
						if (1 == respon.getStatus())
						{
							// Sets the title-background sync flag to true before the course is
							// stored with its new server ID.
							course.setTitleBgSynchroning(true);
							course.setCourseID(respon.getHand_id());
							courseDao.addCourse(course);
							ActivityHandover.startCourseMakeActivity((Activity) mContext, course.getCourseID(), ActivityCourseMakeStep.class, true);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String reason, Throwable throwable)
			{
				this.reason = reason;
			}

			@Override
			public void onFinish()
			{
				setProgressVisible(false);
				// The toast appears on success and on failure alike, showing the server info or
				// the failure reason.
				ToastUtil.show(mContext, reason);
				super.onFinish();
			}
		});
	}

	@Override
	protected void afterEditTextChanged(String content)
	{
		// Keeps the title in the course in step with the text field, so onClickComplete and
		// saveData read the latest text.
		if (content != null && course != null)
		{
			course.setCourseTitle(content);
		}
	}

	@Override
	protected void onTheRegistReceiver()
	{

	}

	@Override
	protected void onTheUnRegistReceiver()
	{

	}

	@Override
	protected void onBackgroundImageReturn(File file)
	{
		if (course != null)
		{
			// 背景色图片还未同步
			course.setTitleBgSynchroning(false);
			course.setCourseTitleBgtype(1);
			course.setCourseTitleBgpicpath("file://" + file.getAbsolutePath());
			et_content.setTextColor(getResources().getColor(R.color.course_make_white));
			// Decodes the image synchronously on the calling thread so the background shows at
			// once.
			et_content.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageLoadUtil.getImageLoader(mContext).loadImageSync(
				"file://" + file.getAbsolutePath())));
		}
	}

	@Override
	protected void onBackgroundColorsReturn(int colorValue)
	{
		if (course != null)
		{
			course.setCourseTitleBgtype(2);
			course.setCourseTitleBgcolor(colorValue);
			ShowBgUtil.setTextBg(mContext, et_content, colorValue);
		}
	}

	@Override
	protected void saveData()
	{
		LogUtil.e(TAG, "保存教程信息");
		if (course != null)
		{
			// Only courses that already have a server ID are written, so an unsubmitted new course
			// is never stored locally.
			if (!TextUtils.isEmpty(course.getCourseID()))
			{
				courseDao.addCourse(course);
			}
		}
	}

	@Override
	protected void onResume()
	{
		// The 500 ms delay lets the layout settle before the guide popup anchors to
		// rl_kb_listener.
		rl_kb_listener.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				boolean show = AlertDialogUtil.showPopWindowGuide(mContext, rl_kb_listener, R.drawable.nx_floatlayout_coursemake_title);
				if (show && rl_kb_listener.isKeyBoardUp())
				{
					// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; the keyboard is hidden only
					// when the guide was actually shown, so the keyboard does not cover it.
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 2);
				}
			}
		}, 500);
		super.onResume();
	}

	@Override
	public void onmLayout(boolean changed, int l, int t, int r, int b)
	{

	}
}
