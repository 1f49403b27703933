/*
 * Runs queued course publish and delete jobs one at a time inside a background service.
 * onStartCommand appends a CourseSynchTask to a linked list and starts it only when the list was
 * empty before. The head task stays in the list while it runs, and handleSynchroResult removes it
 * and calls exeNextTask, which stops the service once the list is empty. A publish job validates
 * the course and shows a foreground notification. It then uploads the unsynchronised step images
 * in batches of five through a chain of asynchronous requests whose progress lives in a
 * RunningPackage, retries leftover images and the final info request a bounded number of times,
 * and posts the course text. A delete job calls the server and then removes the local course.
 */
package com.seltaro.yundongker.servicies;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivitySplash;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.CourseMakeUPImageResult;
import com.seltaro.yundongker.beans.CourseMakeUPImageResultItem;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.db.dao.CourseDao;
import com.seltaro.yundongker.db.domain.Course;
import com.seltaro.yundongker.db.domain.CourseStep;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.utils.BroadcastUtils;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.ImageTools;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CourseSynchronService extends Service {
	
	private static final String TAG = "CourseSynchronService";

	private Context context;
	/**
	 * The head of this list is the task currently running, and it is removed only in
	 * handleSynchroResult; so a size of one right after an add means nothing was running.
	 */
	private LinkedList<CourseSynchTask> tasks;// 任务列表
	private Notification notificationPublish;// 通知栏通知

	/**
	 * Local step and title-background image paths carry this prefix, and it is cut off to get a
	 * filesystem path.
	 */
	protected final String PREFIX_PATH  = "file://";// 本地图片地址前缀
	/**
	 * Steps per image upload request; for example, 12 steps give batches of 5, 5 and 2.
	 */
	private final int BATCH__NUMBER = 5;// 每一次批处理的图片数量
	
	private CourseDao courseDao = null;
	

	@Override
	public void onCreate() {
		context = this;
		courseDao = CourseDao.getInstance(context);
		tasks = new LinkedList<CourseSynchronService.CourseSynchTask>();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// 获取传递过来的三个参数
			String courseID = intent.getStringExtra("coursemake_id");
			String release = intent.getStringExtra("coursemake_release");
			boolean isDeletTask = intent.getBooleanExtra("coursemake_delete_draft", false);
			// A missing course id queues nothing.
			if (TextUtils.isEmpty(courseID)) {
				return super.onStartCommand(intent, Service.START_STICKY, startId);
			}
			// 将任务添加到任务链表中以便之后顺次启动任务
			CourseSynchTask synchTask = new CourseSynchTask();
			synchTask.setCourseID(courseID);
			synchTask.setRelease(release);
			synchTask.setDeleteTask(isDeletTask);
			tasks.add(synchTask);
			if (1 == tasks.size()) {// 如果目前只有刚添加进去的一个任务，则开始执行该任务
				exeNextTask();
			}
		}
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * 启动队列中的下一个任务
	 */
	private synchronized void exeNextTask() {
		if (tasks.size() == 0) {
			stopSelf();
			return;
		}
		
		// The task is only peeked here, not removed, so a later onStartCommand sees a non-empty
		// list and does not start a second task in parallel.
		CourseSynchTask task = tasks.getFirst();
		String taskCourseID = task.getCourseID();
		String taskRelease = task.getRelease();
		Course course = courseDao.findCourse(taskCourseID);
		if(task.isDeleteTask()){
			handleDeleteTask(taskCourseID, course);
		}else{//发布任务
			// Only steps returned by this query are uploaded as images; retransImges runs the same
			// query later to find leftovers.
			List<CourseStep> courseStepsNoSynchro = courseDao.findCourseStep(taskCourseID, 1, false);
			boolean isValidity = checkCourseValidity(taskRelease,course, courseStepsNoSynchro);
			if(isValidity){//数据正常
				creatNotification(taskCourseID, taskRelease);// 创建发布通知
				handleSynchroTask(course, courseStepsNoSynchro, taskRelease);
			}else{
				// An invalid course takes the failure path, which resets its sync state and moves
				// on to the next task, so the queue does not stall here.
				handleSynchroResult(false, course, false, "数据出错");
			}
		}
	}

	/**
	 *创建通知 
	 */
	@SuppressWarnings("deprecation")
	private void creatNotification(String courseID,String release){
		NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// release must be non-null here; only the exact value yes picks the upload title, and any
		// other value picks the save title.
		String contentTitle = "正在" + (release.equals("yes") ? "上传" : "保存") + "教程";
		String contentText = "请勿关闭，保证程序后台运行";
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.nx_icon).setContentTitle(contentTitle)
				.setContentText(contentText).setAutoCancel(true);

		// 定义一个点击之后的操作
		Intent resultIntent = new Intent(this, ActivitySplash.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder
				.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		notificationPublish = mBuilder.build();
		// The course id must parse as an int, because it doubles as the notification id that
		// handleSynchroResult cancels when the task ends.
		Integer intCourseID = Integer.parseInt(courseID);
		startForeground(intCourseID, notificationPublish);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		return super.bindService(service, conn, flags);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * 处理一个删除任务
	 * 
	 * @param courseID
	 *            课程id
	 */
	private void handleDeleteTask(String courseID, Course course) {
		deletCourse(courseID, course);
	}

	/**
	 * 处理发布任务
	 * 
	 * @param course
	 *            课程对象
	 * @param courseSteps
	 *            课程分步操作对象的集合
	 * @param release
	 *            是否发布参数
	 */
	private void handleSynchroTask(Course course,
			List<CourseStep> courseSteps, String release) {
		ArrayList<List<CourseStep>> partList = batcHandle(courseSteps);
		// The chain starts at batch 0 with both retry counters at 0; all later progress is kept in
		// this object across the asynchronous callbacks.
		RunningPackage runningPackage = new RunningPackage(course,
				partList, 0, release, 0, 0);
		uploadCourseInfo(runningPackage);
	}

	/**
	 * 把课程的分步图片按批次分包处理
	 * 
	 * @param courseSteps
	 *            将要发布的图片的课程分步对象的集合
	 * @return
	 */
	private ArrayList<List<CourseStep>> batcHandle(
			List<CourseStep> courseSteps) {
		ArrayList<List<CourseStep>> partList = new ArrayList<List<CourseStep>>();
		// A null or empty list gives an empty batch list, which uploadCourseInfo treats as having
		// no batches left to send.
		if (courseSteps == null || courseSteps.size() == 0) {
			return partList;
		}

		// Ceiling division: 12 steps give remainder 2 and 3 batches, while 10 steps give remainder
		// 0 and 2 batches.
		int remainder = courseSteps.size() % BATCH__NUMBER;// 余数
		int part = 0;// 数组要分的批数目
		if (remainder == 0) {
			part = courseSteps.size() / BATCH__NUMBER;
		} else {
			part = courseSteps.size() / BATCH__NUMBER + 1;
		}

		for (int i = 0; i < part; i++) {// 对分步图片进行分组处理
			List<CourseStep> subParts = null;
			int startSub = 0;
			int endSub = 0;
			// The last batch holds the remainder, or a full five when the count divides evenly;
			// for 12 steps it spans indices 10 to 12.
			if (i == part - 1) {// 最后一组
				startSub = i * BATCH__NUMBER;
				if (remainder == 0)
					endSub = startSub + BATCH__NUMBER;
				else
					endSub = startSub + remainder;
			} else {
				startSub = i * BATCH__NUMBER;
				endSub = (i + 1) * BATCH__NUMBER;
			}
			// subList is copied into a new ArrayList, so each batch is a list separate from
			// courseSteps.
			subParts = new ArrayList<CourseStep>(courseSteps.subList(startSub,
					endSub));
			partList.add(subParts);
		}
		return partList;
	}

	/**
	 * 上传单个课程的信息
	 * 
	 * @param runningPackage
	 *            本次任务运行路径
	 */
	private void uploadCourseInfo(RunningPackage runningPackage) {
		// While batches remain, this sends the next one; otherwise it decides between another
		// image pass and the final info request.
		if (runningPackage.isImgPackageComplete()) {// 本课程的图片还未同步完毕
			// 同步之前先对本批分步图片进行规格处理，已有合格的规格图片则直接使用
			HashMap<Integer, File> upfiles = new HashMap<Integer, File>();
			for (CourseStep courseStep : runningPackage.getNextPart()) {
				String picPath = courseStep.getStepPicPath();
				if (TextUtils.isEmpty(picPath)) {// 该步骤无步骤图片，跳过
					continue;
				}
				String standardPicPath = courseStep
						.getStandardStepPicPath();
				// A standard image made earlier is reused without reprocessing if it still exists,
				// is non-empty and passes the standard check.
				if (!TextUtils.isEmpty(standardPicPath)) {// 已经处理过规格的图片
					File file = new File(standardPicPath);
					if (file != null && file.exists()
							&& 0L != file.length()
							&& ImageTools.checkImageStandard(file
									.getAbsolutePath())) {
						upfiles.put(courseStep.getStepIndex(), file);
						continue;
					}
				}
				// 处理图片规格
				String originalPicPath = null;
				// If the path is shorter than the prefix, substring throws, the exception is
				// swallowed and originalPicPath stays null, so the step contributes no file.
				try {
					originalPicPath = picPath.substring(PREFIX_PATH
							.length());
				} catch (Exception e) {
				}
				if (!TextUtils.isEmpty(originalPicPath)) {// 存在原图则以原图为准进行处理
					// The result is keyed by the original path. The standard path is stored on the
					// step only in memory and reaches the database only after this batch uploads
					// successfully.
					HashMap<String, String> correctPathes = ImageLoadUtil
							.standardAndCache(context, originalPicPath,
									runningPackage.getCourse()
											.getCourseID());
					if (!TextUtils.isEmpty(correctPathes
							.get(originalPicPath))) {
						// 保存已经过处理的图片规格的地址
						courseStep
								.setStandardStepPicPath(correctPathes
										.get(originalPicPath));
						File file = new File(correctPathes
								.get(originalPicPath));
						if (file != null && file.exists()
								&& 0L != file.length()
								&& ImageTools.checkImageStandard(file
										.getAbsolutePath())) {
							upfiles.put(courseStep.getStepIndex(), file);
						}
					}
				}
			}
			// nextIndex is advanced before the request, so that getCurrentPart, which reads
			// nextIndex - 1, returns this batch when the response arrives.
			runningPackage.setNextIndex(runningPackage.getNextIndex() + 1);
			if (upfiles.size() > 0) {// 存在有效的分步图片
				RequestParams params = new RequestParams();
				params.put(PostKey.hand_id, runningPackage.getCourse()
						.getCourseID());
				int j = 0;
				for (Map.Entry<Integer, File> fileEntry : upfiles.entrySet()) {
					j++;
					try {
						// Each file is posted under its step index as the field name; the server's
						// reply echoes that name, and upImgesRunnable matches it back to the step.
						params.put(fileEntry.getKey().toString(),
								fileEntry.getValue());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				LogUtil.e(TAG, params.toString());
				upImgesRunnable(params, runningPackage);
			} else {// 本批次无有效图片，继续处理下一批
				// With no usable image, the next batch is tried at once; the recursion ends when
				// the batches run out.
				uploadCourseInfo(runningPackage);
			}
		} else {// 本课程的所有图片已经同步完毕
			// Once the batches are used up, steps still unsynchronised in the database are fetched
			// again. With a limit of two, the first pass at ring 0 is followed by at most two more
			// passes, at rings 1 and 2.
			List<CourseStep> noSynMixSteps = runningPackage
					.retransImges();
			if (noSynMixSteps != null && noSynMixSteps.size() != 0) {// 存在有未同步的图片
				ArrayList<List<CourseStep>> batcHandle = batcHandle(noSynMixSteps);
				runningPackage.setCurrentImgesRing(runningPackage
						.getCurrentImgesRing() + 1);
				runningPackage.setNextIndex(0);
				runningPackage.setPartSteps(batcHandle);
				uploadCourseInfo(runningPackage);
			} else {
				// Reached when nothing is left to resend or the retry limit is hit; steps still
				// unsynchronised are then sent without an image.
				uploadCourseInfoText(runningPackage);
			}
		}
	}

	/**
	 * 上传课程信息
	 * 
	 * @param runningPackage
	 */
	private void uploadCourseInfoText(RunningPackage runningPackage) {
		Course course = runningPackage.getCourse();
		RequestParams params = new RequestParams();
		// 输入分步信息
		List<CourseStep> findCourseSteps = courseDao.findCourseSteps(course
				.getCourseID());
		List<HashMap<String, String>> steps = null;
		if (findCourseSteps != null && findCourseSteps.size() != 0) {// 存在分步
			steps = new LinkedList<HashMap<String, String>>();
			for (CourseStep step : findCourseSteps) {
				HashMap<String, String> item = new HashMap<String, String>();
				// 获取相应的图片和描述
				String imageUri = "";
				// An image path is sent only for steps whose upload succeeded; for the others the
				// pic value is an empty string.
				if (step.isStepSynchron()) {
					imageUri = step.getStandardStepPicPath();
				}
				String setpDesc = step.getStepDes();
				item.put(PostKey.step_pic, imageUri);
				item.put(PostKey.step_des, setpDesc);
				// 将合成一步的图文对象添加到集合中
				steps.add(item);
			}
		}
		if (steps != null && steps.size() != 0) {
			// Serialised as a JSON array of objects with pic and content keys, in the order the
			// DAO returns the steps.
			String stepsInfoJson = JSON.toJSONString(steps);
			params.put(PostKey.step_json, stepsInfoJson);
		}
		params.put(PostKey.hand_id, course.getCourseID());// 课程id
		params.put(PostKey.release, runningPackage.getRelease());// 发布
		if (!TextUtils.isEmpty(course.getCourseCategoryID())) {
			params.put(PostKey.gcate, course.getCourseCategoryID());// 课程分类id
		}
		if (!TextUtils.isEmpty(course.getCourseTag())) {
			params.put(PostKey.crowd, course.getCourseTag().replace(
					"3452345324589023459283453", " "));// 将标签分隔符替换为空格
		}
		params.put(PostKey.step_color, TextUtil.intToHex(course
				.getCourseTextStepColor()));// 课程步骤的文字颜色
		if (!TextUtils.isEmpty(course.getCourseTitle())) {
			params.put(PostKey.subject, course.getCourseTitle());// 教程标题
		}
		// A background type of 2 sends a colour; any other value takes the picture branch.
		if (2 == course
				.getCourseTitleBgtype()) {// 背景是字体背景颜色
			params.put(PostKey.title_bgcolor, TextUtil.intToHex(course
					.getCourseTitleBgcolor()));
		} else {// 背景是字体背景图片
			// The picture is attached only when isTitleBgSynchroning is false and the stored path,
			// after the prefix is cut off, names an existing non-empty file. subject_bgtype 1 is
			// sent only together with that file.
			if (!course.isTitleBgSynchroning()) {
				String titleBgPath = course.getCourseTitleBgpicpath();
				if (!TextUtils.isEmpty(titleBgPath)) {
					File file = new File(titleBgPath
							.substring(PREFIX_PATH.length()));
					if (file != null && file.exists()
							&& 0L != file.length()) {
						try {
							params
									.put(
											PostKey.subject_bgtype,
											"1");
							params.put(PostKey.title_bgpic, file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		upCourseInfoRunnable(params, runningPackage);
	}

	/**
	 * 上传图片网络请求
	 * 
	 * @param requestParams
	 * @param runningPackage
	 */
	private void upImgesRunnable(RequestParams requestParams,
			final RunningPackage runningPackage) {
		AsyncHttpUtil.getInstance(context).doPost(context,
				RequestApi.API_COURSEMAKE_ADDSTEP, requestParams,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						if (!TextUtils.isEmpty(responseBody)) {
							CourseMakeUPImageResult resultData = JsonParseUtil
									.getBean(responseBody,
											CourseMakeUPImageResult.class);
							// Only a reply with status 1 changes anything. On a failure or an
							// unparsable reply, the batch's steps stay unsynchronised in the
							// database and are picked up again by retransImges.
							if (resultData != null
									&& 1 == resultData.getStatus()) {// 请求成功
								List<CourseMakeUPImageResultItem> itemes = resultData
										.getData();
								if (itemes != null) {
									for (CourseMakeUPImageResultItem resultItem : itemes) {
										List<CourseStep> currentPart = runningPackage
												.getCurrentPart();
										for (CourseStep courseStep : currentPart) {
											String theIndex = courseStep
													.getStepIndex() + "";
											// Matching compares the step index as a string with
											// the item name, the same key that was used as the
											// upload field name.
											if (theIndex
													.equals(resultItem
															.getName())) {
												courseStep
														.setStepSynchron(true);
												// 设置图片地址
												courseStep
														.setStepPicPath(resultItem
																.getFilepath());
												// 设置规格化处理后的图片地址，避免二次处理
												courseStep
														.setStandardStepPicPath(resultItem
																.getFilepath());
											}
										}
									}
									// 将修改后的对象保存到数据库中
									if (itemes.size() != 0) {
										// Persists the whole batch, including the standard paths
										// set on the steps before the request.
										courseDao.addCourseSteps(runningPackage
												.getCurrentPart());
									}
								}
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success and failure alike, so the chain always moves
						// on to the next batch; onFailure does nothing itself.
						uploadCourseInfo(runningPackage);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
					}
				});
	}

	/**
	 * 上传课程信息网络请求
	 * 
	 * @param requestParams
	 * @param runningPackage
	 */
	private void upCourseInfoRunnable(final RequestParams requestParams,
			final RunningPackage runningPackage) {
		AsyncHttpUtil.getInstance(context).doPost(context,
				RequestApi.API_COURSEMAKE_SAVE, requestParams,
				new TextHttpResponseHandler() {
					// Each handler starts with the generic error message and success false, so a
					// retry begins from a clean result.
					private String msg = context
							.getString(R.string.course_make_error_publish);
					private boolean success = false;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						if (!TextUtils.isEmpty(responseBody)) {
							BaseJsonBean resultData = JsonParseUtil.getBean(
									responseBody, BaseJsonBean.class);
							if (resultData != null) {
								if (1 == resultData.getStatus()) {// 请求成功
									success = true;
									msg = "<"
											+ runningPackage.getCourse()
													.getCourseTitle() + ">发布成功";
								} else {
									// A status other than 1 keeps success false and uses the
									// server's info as the message.
									msg = resultData.getInfo();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
					}

					@Override
					public void onFinish() {
						// With a limit of two, the info request is tried at most three times, at
						// rings 0, 1 and 2, and each retry resends the same params.
						if (!success && runningPackage.retransInfo()) {
							runningPackage
									.setCurrentInfoRing(runningPackage
											.getCurrentInfoRing() + 1);
							upCourseInfoRunnable(requestParams,runningPackage);
						} else {
							handleSynchroResult(false,
									runningPackage.getCourse(), success, msg);
							super.onFinish();
						}
					}
				});
	}

	/**
	 * 删除课程
	 */
	private void deletCourse(String courseID, final Course course) {
		// The id is appended with an ampersand, so the base URL is expected to carry a query
		// string already.
		String url = RequestApi.API_DELETE_COURSE
				+ "&hand_id=" + courseID;
		AsyncHttpUtil.getInstance(context)
				.doGet(context, url,new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						LogUtil.e("adapter", " rsp   " + responseBody);
					}
	
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody,
							Throwable error) {}

					@Override
					public void onFinish() {
						// This runs after success and failure alike and always passes success
						// true, so the local course is removed whatever the server replied.
						handleSynchroResult(true,
								course, true, null);
						super.onFinish();
					}
				});
	}

	/**
	 * 教程同步结果
	 * 
	 * @param isDeleteTask
	 *            是否为删除任务
	 * @param course
	 *            课程对象
	 * @param success
	 *            是否成功
	 */
	public void handleSynchroResult(boolean isDeleteTask, Course course,
			boolean success, String info) {
		if (isDeleteTask) {// 删除任务
			LogUtil.e(TAG, "删除任务------------");
			if (course != null) {	
				boolean deleteResult = courseDao.deleteCourse(course.getCourseID());//删除该课程
				LogUtil.e(TAG,"删除任务-----------deleteResult-"+deleteResult);
				// If the row cannot be deleted, dirtyCourse marks it instead.
				if(!deleteResult){
					courseDao.dirtyCourse(course.getCourseID());
				}
			}
		} else {// 发布任务
			LogUtil.e(TAG, "发布任务--success------------"+success);
			if (success) {// 课程发布成功，从数据库中删除该课程，删除失败则标记该课程
				if (course != null) {
					boolean deleteResult = courseDao.deleteCourse(course.getCourseID());//删除该课程
					LogUtil.e(TAG,"发布任务---成功---deleteResult------------"+deleteResult);
					if(!deleteResult){
						courseDao.dirtyCourse(course.getCourseID());
					}
				}
			} else {//发布失败
				if(course != null){
					// A failed or invalid publish leaves the course stored locally with its
					// syncing state reset.
					boolean resetResult=courseDao.resetLocalSyningCourse(course.getCourseID());//重置发布课程的同步状态
					LogUtil.e(TAG,"发布任务---失败---resetResult------------"+resetResult);
				}
			}
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			int notifyID = 0;
			// A null course throws inside the try, as does a non-numeric id; either way notifyID
			// stays 0.
			try{
				notifyID = Integer.parseInt(course.getCourseID());
			}catch(Exception e){}
			mNotificationManager.cancel(notifyID);//删除该课程的发布通知
		}
		BroadcastUtils.sendHomePageRefresh(context);// 通知首页刷新
		// This is the only place a task leaves the list, so each task must reach
		// handleSynchroResult exactly once. A second call would remove the following task, and a
		// missing call would leave the queue stuck.
		tasks.removeFirst();// 任务结束后需要从列表中移除
		exeNextTask();// 移除本任务之后，开始发布列表中的下一个任务
	}

	/**
	 * 初级检查该条数据的有效性
	 * @param course
	 * @param courseSteps
	 * @return
	 */
	private boolean checkCourseValidity(String taskRelease,Course course, List<CourseStep> courseSteps) {
		// Returns false for a null course and for any sync type other than 0 or 1.
		boolean result = false;
		if(course != null){
			// Type 1 requires a title, a category, a tag and a non-zero step count; when any is
			// missing, the course is saved back as type 0.
			if(1 == course.getSynchronsType()){//发布
				if (TextUtils.isEmpty(course.getCourseTitle())
						|| TextUtils.isEmpty(course.getCourseCategoryID())
						|| TextUtils.isEmpty(course.getCourseTag())
						|| 0 == course.getCourseStepNumber()){
					result = false;
					//校正，保存到数据库
					course.setSynchronsType(0);
					courseDao.addCourse(course);
					ToastUtil.show(context, "教程信息不完整！");
				}else{
					result = true;
				}
			}else if(0 == course.getSynchronsType()){//保存
				// Type 0 requires only a title.
				if (TextUtils.isEmpty(course.getCourseTitle())){
					result = false;
					ToastUtil.show(context, "教程信息不完整！");
				}else{
					result = true;
				}
			}
		}
		return result;
	}
	
	@Override
	public void onDestroy() {
		if(courseDao == null){
			courseDao = CourseDao.getInstance(context);
		}
		// Runs on destroy whether or not tasks remain in the list.
		courseDao.resetLocalSyningCourse();//重置正在同步的课程
		super.onDestroy();
	}

	/**
	 * 服务启动任务
	 * 
	 */
	private class CourseSynchTask {

		/**
		 * One entry of the task list; release defaults to no and deleteTask to false when they are
		 * not set.
		 */
		private String courseID;
		private String release = "no";
		private boolean deleteTask = false;
		
		public CourseSynchTask() {
			super();
		}

		public CourseSynchTask(String courseID, String release,
				boolean deleteTask) {
			super();
			this.courseID = courseID;
			this.release = release;
			this.deleteTask = deleteTask;
		}

		public String getCourseID() {
			return courseID;
		}

		public void setCourseID(String courseID) {
			this.courseID = courseID;
		}

		public String getRelease() {
			return release;
		}

		public void setRelease(String release) {
			this.release = release;
		}


		public boolean isDeleteTask() {
			return deleteTask;
		}

		public void setDeleteTask(boolean deleteTask) {
			this.deleteTask = deleteTask;
		}
		
	}
	
	/**
	 * 运行路径控制对象
	 * 
	 */
	private class RunningPackage {
		/**
		 * Holds the state of one publish chain: the image batches, the index of the next batch to
		 * send and the two retry counters. uploadCourseInfo and the request callbacks read and
		 * update it.
		 */
		private Course course;
		private List<List<CourseStep>> partSteps;
		/**
		 * Index of the next batch to send; after a batch is sent, nextIndex - 1 is the batch
		 * waiting for its reply.
		 */
		private int nextIndex;
		private String release;
		private int currentImgesRing;// 当前路径重复次数
		private int currentInfoRing;// 当前路径重复次数

		private final int REPEAT_MAX_IMAGES = 2;// 课程分步图片的同步的最大重复同步次数
		private final int REPEAT_MAX_INFO = 2;
		
		public RunningPackage() {
			super();
		}
		
		public RunningPackage(Course course, List<List<CourseStep>> partSteps,
				int nextIndex, String release,
				int currentImgesRing,int currentInfoRing) {
			super();
			this.course = course;
			this.partSteps = partSteps;
			this.nextIndex = nextIndex;
			this.release = release;
			this.currentImgesRing = currentImgesRing;
			this.currentInfoRing = currentInfoRing;
		}
		/**
		 * Returns the steps still unsynchronised in the database while the image counter is below
		 * its limit, and null otherwise; an empty result also gives null.
		 */
		public List<CourseStep> retransImges() {
			if(currentImgesRing < REPEAT_MAX_IMAGES){
				List<CourseStep> list = courseDao.findCourseStep(course.getCourseID(), 1, false);
				if (list != null && list.size() != 0) {
					return list;
				}
			}
			return null;
		}
		
		public boolean retransInfo(){
			return currentInfoRing < REPEAT_MAX_INFO;
		}
		
		public boolean isImgPackageComplete() {
			// Returns true while nextIndex is below the batch count, that is, while batches remain
			// to be sent.
			return !(nextIndex >= partSteps.size());
		}
		
		public List<CourseStep> getCurrentPart(){
			// Valid only after nextIndex has been advanced past the batch just sent.
			return partSteps.get(nextIndex - 1);
		}
		
		public List<CourseStep> getNextPart(){
			return partSteps.get(nextIndex);
		}
		
		public Course getCourse() {
			return course;
		}
		public void setCourse(Course course) {
			this.course = course;
		}
		public List<List<CourseStep>> getPartSteps() {
			return partSteps;
		}
		public void setPartSteps(List<List<CourseStep>> partSteps) {
			this.partSteps = partSteps;
		}
		public int getNextIndex() {
			return nextIndex;
		}
		public void setNextIndex(int nextIndex) {
			this.nextIndex = nextIndex;
		}
		public String getRelease() {
			return release;
		}
		public void setRelease(String release) {
			this.release = release;
		}
		public int getCurrentImgesRing() {
			return currentImgesRing;
		}
		public void setCurrentImgesRing(int currentImgesRing) {
			this.currentImgesRing = currentImgesRing;
		}

		public int getCurrentInfoRing() {
			return currentInfoRing;
		}

		public void setCurrentInfoRing(int currentInfoRing) {
			this.currentInfoRing = currentInfoRing;
		}
	}
	
	/**
	 * Form field names for the upload requests; fields of an interface are implicitly public
	 * static final constants.
	 */
	private interface PostKey{
		/** 步骤json */
		String step_json = "step";
		/** 图片 */
		String step_pic = "pic";
		/** 描述 */
		String step_des = "content";
		/**  教程id */
		String hand_id = "hand_id";
		/** 发布 */
		String release = "release";
		/** 课程的分类id */
		String gcate = "gcate";
		/** 课程的人群 */
		String crowd = "crowd";
		/** 课程步骤的文字颜色 */
		String step_color = "step_color";
		/** 课程标题 */
		String subject = "subject";
		/** 课程标题背景的色块 */
		String title_bgcolor = "bg_color";
		/** 课程标题背景的图片 */
		String title_bgpic = "host_pic";
		/** 课程标题背景类型 */
		String subject_bgtype = "title_bgtype";
	}
}
