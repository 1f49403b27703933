/*
 * Runs the step-editing screen of a course-making flow, where the user adds, replaces, recolors,
 * reorders and saves a course's steps; a step is either a picture step or a plain colored step
 * with text. onInitData queues a background query for the course and its steps on a single-thread
 * executor, and MyHandler applies the result on the main thread. Photos from the camera or the
 * album are processed on the same executor by ImageLoadUtil.standardAndCache, and the handler
 * turns the returned path map into new or edited steps. The navigation buttons write course and
 * steps through saveStepsInfo before starting another screen. stepsList, course,
 * currentEditingStep and the inherited file field are shared between the callbacks, the background
 * tasks and the result handling.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltaro.photoaibum.PhotoAlbumActivity;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseCourseMakeActivity;
import com.seltaro.yundongker.adapters.BackgroundColorAdapter;
import com.seltaro.yundongker.adapters.CourseMakeStepsAdapter;
import com.seltaro.yundongker.db.domain.Course;
import com.seltaro.yundongker.db.domain.CourseColor;
import com.seltaro.yundongker.db.domain.CourseStep;
import com.seltaro.yundongker.interfaces.CourseStepTypeSelectListener;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.PicUtil;
import com.seltaro.yundongker.utils.StorageUtils;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.widgets.ListViewHasEditText;
import com.seltaro.yundongker.widgets.RelativeLayoutKeyboardListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the step list's touch callbacks through CourseMakeStepsAdapter.OnStepTouchListener,
 * and as the item-click listener of the color palette grid.
 */
public class ActivityCourseMakeStep extends BaseCourseMakeActivity implements CourseMakeStepsAdapter.OnStepTouchListener,
		AdapterView.OnItemClickListener {

	private final int SAVE_REPEATNUMBER = 1;
	/**
	 * What codes for MyHandler: the two DB codes report the outcome of findLocalCourseSteps, and
	 * the two photo codes report the end of the asynHandlePhotos overloads. All four values must
	 * stay distinct.
	 */
	private final static int SUCCESS_DB_FIND = 0, FAIL_DB_FIND = 2;
	private final static int COMPLETE_HANDLE_PHOTOS_ADD = 3, COMPLETE_HANDLE_PHOTOS_EDIT = 4;

	/**
	 * onActivityResult dispatches on these codes. The two CHANGE codes replace the picture of the
	 * existing step at currentEditingStep instead of appending new steps.
	 */
	private final int REQUEST_CODE_CAMERA = 1000;// 拍照
	private final int REQUEST_CODE_GALLERY = 1001;// 相册
	private final int REQUEST_CODE_TEXT = 1002;// 填写文字
	private final int REQUEST_CODE_SORT = 1005;// 步骤排序
	private final int REQUEST_CODE_CHANGE_FROM_CAMERA = 1003;// 拍照编辑
	private final int REQUEST_CODE_CHANGE_FROM_ALBUM = 1004;// 相册编辑

	private ImageButton ibt_bg, bt_titlebackgroundEdit;
	private Button bt_titleContentEdit;
	private Button bt_save;
	private Button bt_back;
	private Button bt_next;
	private Button bt_sort;

	/**
	 * Palette colors loaded from courseDao. Grid position N in the popup maps to index N of this
	 * list in onItemClick.
	 */
	private List<Integer> titileColors;
	private TextView tv_courseTitle, tv_stepTitle;
	private View viewCourseTitleBar, viewTop, viewBottom;
	private RelativeLayoutKeyboardListener rl_keyboradListener;

	private ListViewHasEditText lv_steps;
	private CourseMakeStepsAdapter courseMakeStepsAdapter;
	/**
	 * Starts empty so the adapter has a list before loading finishes. The field is later replaced
	 * by the background load and by the reload after sorting, and each replacement is passed to
	 * the adapter through notifyDataSetChanged. A step's list index is the position that the
	 * adapter callbacks report.
	 */
	private ArrayList<CourseStep> stepsList = new ArrayList<CourseStep>();

	private Course course;

	private ProgressBar progressBar;
	private InputMethodManager imm;

	private PopupWindow mPopupWindowEditStep, mPopupWindowColors;
	private ArrayList<String> returnImagePathes;
	private String tempFileName = "tempFile";
	/**
	 * A value of -1 means no step is being edited. The field is set to the touched position just
	 * before the camera or album is opened for a picture change, and the CHANGE result branches
	 * refuse the result while it is still -1. It is not reset after use.
	 */
	private int currentEditingStep = -1;
	/**
	 * Runs one task at a time, in submission order. Because the initial load is queued first,
	 * photo tasks queued later run only after course has been assigned.
	 */
	private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	private Dialog progressDialog;

	/**
	 * Created during construction on the main thread, so it binds to the main looper and its
	 * messages run on the UI thread.
	 */
	public MyHandler myHandler = new MyHandler(this);

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_coursemake_steps;
	}

	@Override
	protected void onInitView() {
		rl_keyboradListener = (RelativeLayoutKeyboardListener) findViewById(R.id.rl_keyboardlistener);
		viewTop = findViewById(R.id.include_title);
		viewBottom = findViewById(R.id.include_bottommenu);
		viewCourseTitleBar = findViewById(R.id.rl_course_title);
		tv_stepTitle = (TextView) viewTop.findViewById(R.id.text_layout_common_top_title);
		progressBar = (ProgressBar) viewTop.findViewById(R.id.progress_bar);
		tv_stepTitle.setText(R.string.course_make_title_stepadd);

		tv_courseTitle = (TextView) viewCourseTitleBar.findViewById(R.id.tv_course_title);
		bt_titlebackgroundEdit = (ImageButton) viewCourseTitleBar.findViewById(R.id.ibt_title_bgmark);
		bt_titleContentEdit = (Button) viewCourseTitleBar.findViewById(R.id.bt_title_edit);

		bt_back = (Button) viewBottom.findViewById(R.id.bt_back);
		bt_next = (Button) viewBottom.findViewById(R.id.bt_next);
		bt_save = (Button) viewBottom.findViewById(R.id.bt_save);
		ibt_bg = (ImageButton) viewBottom.findViewById(R.id.ibt_bg);
		bt_sort = (Button) viewBottom.findViewById(R.id.bt_sort);
		// Sorting is only enabled from Honeycomb (API 11) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			bt_sort.setEnabled(true);
		} else {
			bt_sort.setEnabled(false);
		}
		lv_steps = (ListViewHasEditText) findViewById(R.id.lv_steps);
		initColorPopView();
	}

	// 初始化调色板
	private void initColorPopView() {
		View popupView = getLayoutInflater().inflate(R.layout.nx_layout_colors, null);
		// The popup spans the full screen width and is focusable. Giving it a non-null background
		// drawable lets outside touches dismiss it on older platforms.
		mPopupWindowColors = new PopupWindow(popupView, DeviceUtil.getScrrenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowColors.setTouchable(true);
		mPopupWindowColors.setOutsideTouchable(true);
		mPopupWindowColors.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindowColors.setAnimationStyle(R.style.nx_colors_pop);
		popupView.setFocusableInTouchMode(true);
		mPopupWindowColors.update();

		GridView gv_colors = (GridView) popupView.findViewById(R.id.gv_bg_selector);
		// The popup shows five columns, with five 10dp gaps taken out of the screen width.
		// Example: a 1080px screen where 10dp is 30px gives (1080 - 150) / 5 = 186px per color
		// cell.
		int colorItemWidth = (DeviceUtil.getScrrenWidth(mContext) - DensityUtil.dip2px(mContext,
				10) * 5) / 5;

		// This palette query runs synchronously on the main thread during view setup.
		List<CourseColor> courseColors = courseDao.findCourseColors();
		titileColors = initColorAdapter(courseColors);

		gv_colors.setAdapter(new BackgroundColorAdapter(mContext, titileColors, colorItemWidth));
		gv_colors.setOnItemClickListener(this);
	}

	@Override
	protected void onInitData() {
		ImageLoadUtil.getImageLoader(mContext).clearMemoryCache();

		imm = (InputMethodManager) getSystemService(mContext.INPUT_METHOD_SERVICE);
		returnImagePathes = new ArrayList<String>();

		courseMakeStepsAdapter = new CourseMakeStepsAdapter(mContext, stepsList);
		lv_steps.setItemsCanFocus(true);
		courseMakeStepsAdapter.setOnAddStepListener(this);
		lv_steps.setAdapter(courseMakeStepsAdapter);

		// Loading is asynchronous, so stepsList and course are only usable after MyHandler
		// receives SUCCESS_DB_FIND.
		findLocalCourseSteps(courseID);
		showFloatLayout();
	}

	private void showFloatLayout() {
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		viewTop.setOnClickListener(this);
		viewCourseTitleBar.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		ibt_bg.setOnClickListener(this);
		bt_sort.setOnClickListener(this);
		bt_titlebackgroundEdit.setOnClickListener(this);
		bt_titleContentEdit.setOnClickListener(this);

		// While the soft keyboard is up, the bottom menu is hidden and the adapter is told that
		// the layout changed. The menu reappears when the keyboard goes down.
		rl_keyboradListener.setOnSoftKeyboardChangedListener(new RelativeLayoutKeyboardListener.OnSoftKeyboardChangedListener() {

			@Override
			public void onSoftKeyboardUp(int left, int top, int right, int bottom) {
				courseMakeStepsAdapter.setLayoutChanged(true);
				viewBottom.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSoftKeyboardDown(int left, int top, int right, int bottom) {
				viewBottom.setVisibility(View.VISIBLE);
			}

			@Override
			public void onmLayout(boolean changed, int left, int top, int right, int bottom) {
			}
		});
	}

	@Override
	public void onNextStepEnable(boolean nextEnable) {
		bt_next.setEnabled(nextEnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title:
			hideInputMethod();
			break;
		case R.id.rl_course_title:
			hideInputMethod();
			break;
		case R.id.ibt_title_bgmark:
			// hideInputMethod returns false when it had to close the keyboard, so the first tap
			// only dismisses the keyboard and a second tap saves and navigates.
			if (hideInputMethod()) {
				saveStepsInfo(stepsList);
				ActivityHandover.startCourseMakeActivity(ActivityCourseMakeStep.this, courseID,
						ActivityCourseMakeTitle.class, true);
			}
			break;
		case R.id.bt_title_edit:
			if (hideInputMethod()) {
				saveStepsInfo(stepsList);
				ActivityHandover.startCourseMakeActivity(ActivityCourseMakeStep.this, courseID,
						ActivityCourseMakeTitle.class, true);
			}
			break;
		case R.id.bt_back:
			saveStepsInfo(stepsList);
			ActivityHandover.startCourseMakeActivity(ActivityCourseMakeStep.this, courseID,
					ActivityCourseMakeTitle.class, true);
			break;
		case R.id.bt_next:
			saveStepsInfo(stepsList);
			ActivityHandover.startCourseMakeActivity(ActivityCourseMakeStep.this, courseID,
					ActivityCourseMakePrograma.class, true);
			break;
		case R.id.bt_save:
			if (saveStepsInfo(stepsList)) {
				ToastUtil.show(mContext, R.string.course_make_stepsave_successful);
			} else {
				ToastUtil.show(mContext, R.string.course_make_stepsave_fail);
			}
			break;
		case R.id.ibt_bg:
			showPopWindowColors();
			break;
		case R.id.bt_sort:
			// Sorting needs at least two steps. With zero or one step the user gets a toast, and
			// nothing is saved or opened.
			if (1 >= stepsList.size()) {
				ToastUtil.show(mContext, R.string.course_make_step_sort_impossibility);
				return;
			}
			// The sort screen receives only the course id and works from stored data, so the steps
			// are saved first. The REQUEST_CODE_SORT result branch then reloads them from the
			// database.
			saveStepsInfo(stepsList);
			Intent intent = new Intent(mContext, ActivityCourseMakeStepSort.class);
			intent.putExtra("coursemake_id", courseID);
			ActivityHandover.startActivityForResult((Activity) mContext, intent, REQUEST_CODE_SORT);
			break;
		}
	}

	@Override
	public void onClickAddStep() {
		// Adding is capped at 99 steps. Once the list holds 99 or more, the add popup is not
		// shown.
		if (99 <= stepsList.size()) {
			ToastUtil.show(mContext, R.string.course_make_error_step_max);
		} else {

			// The previous popup is passed in and the returned popup is stored, so that each
			// choice below can dismiss the one that is on screen.
			mPopupWindowEditStep = AlertDialogUtil.showPopWindowSelectPic(mContext, lv_steps,
					mPopupWindowEditStep, true, new CourseStepTypeSelectListener() {
						@Override
						public void onPopupViewOpen() {
							// 弹出选择框时隐藏键盘
							if (rl_keyboradListener.isKeyBoardUp()) {
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}

						@Override
						public void onPopupViewDissmiss() {
						}

						@Override
						public void onClickPhoto() {
							// getUniqueFile also stores the target in this.file, which the
							// REQUEST_CODE_CAMERA result branch checks for existence.
							PicUtil.getPicFromCamera((Activity) mContext, REQUEST_CODE_CAMERA,
									getUniqueFile());
							mPopupWindowEditStep.dismiss();
						}

						@Override
						public void onClickGallery() {
							Intent intent = new Intent(mContext, PhotoAlbumActivity.class);
							ActivityHandover.startActivityForResult((Activity) mContext, intent, REQUEST_CODE_GALLERY);
							mPopupWindowEditStep.dismiss();
						}

						@Override
						public void onClickAddText() {
							Intent intent = new Intent(mContext, ActivityCourseMakeStepDes.class);
							intent.putExtra("coursemake_id", courseID);
							// Passes the current text-step background color so that a new text
							// step matches the steps already in the list.
							intent.putExtra("coursemake_step_color", course.getCourseTextStepColor());
							ActivityHandover.startActivityForResult((Activity) mContext, intent, REQUEST_CODE_TEXT);
							mPopupWindowEditStep.dismiss();
						}
					});
		}
	}

	@Override
	public void onClickEditStep(final int position) {
		CourseStep courseStep = stepsList.get(position);
		if (null != courseStep) {
			// Type 0 is a step without a picture, which is the state onStepPicDelete leaves
			// behind. For type 0 the popup only offers photo or album to give the step a picture.
			if (0 == courseStep.getStepType()) {
				mPopupWindowEditStep = AlertDialogUtil.showPopWindowSelectPic(mContext, lv_steps,
						mPopupWindowEditStep, false, new CourseStepTypeSelectListener() {
							@Override
							public void onPopupViewOpen() {
								// 弹出选择框时隐藏键盘
								if (rl_keyboradListener.isKeyBoardUp()) {
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								}
							}

							@Override
							public void onPopupViewDissmiss() {
							}

							@Override
							public void onClickPhoto() {
								currentEditingStep = position;
								PicUtil.getPicFromCamera((Activity) mContext,
										REQUEST_CODE_CHANGE_FROM_CAMERA, getUniqueFile());
								mPopupWindowEditStep.dismiss();
							}

							@Override
							public void onClickGallery() {
								currentEditingStep = position;
								Intent intent = new Intent(mContext, PhotoAlbumActivity.class);
								ActivityHandover.startActivityForResult((Activity) mContext, intent,
										REQUEST_CODE_CHANGE_FROM_ALBUM);
								mPopupWindowEditStep.dismiss();
							}

							@Override
							public void onClickAddText() {
							}
						});
			} else if (1 == courseStep.getStepType()) {
				this.resetListViewItems();

				// Item views are looked up by an Integer tag equal to their position. Only rows
				// that are currently laid out can be found, so an off-screen position yields null.
				View view = lv_steps.findViewWithTag(position);
				if (null != view) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onStepPicChanged(final int position) {
		mPopupWindowEditStep = AlertDialogUtil.showPopWindowSelectPic(mContext, lv_steps,
				mPopupWindowEditStep, false, new CourseStepTypeSelectListener() {
					@Override
					public void onPopupViewOpen() {
						// 弹出选择框时隐藏键盘
						if (rl_keyboradListener.isKeyBoardUp()) {
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}

					@Override
					public void onPopupViewDissmiss() {
					}

					@Override
					public void onClickPhoto() {
						currentEditingStep = position;
						PicUtil.getPicFromCamera((Activity) mContext,
								REQUEST_CODE_CHANGE_FROM_CAMERA, getUniqueFile());
						mPopupWindowEditStep.dismiss();
					}

					@Override
					public void onClickGallery() {
						currentEditingStep = position;
						Intent intent = new Intent(mContext, PhotoAlbumActivity.class);
						ActivityHandover.startActivityForResult((Activity) mContext, intent,
								REQUEST_CODE_CHANGE_FROM_ALBUM);
						mPopupWindowEditStep.dismiss();
					}

					@Override
					public void onClickAddText() {
					}
				});
	}

	@Override
	public void onStepPicDelete(int position) {
		CourseStep courseStep = stepsList.get(position);
		if (null != courseStep) {
			// Turns the step back into a type 0 step by clearing both picture paths and giving it
			// a background color.
			courseStep.setStepType(0);
			courseStep.setStepPicPath(null);
			courseStep.setStandardStepPicPath(null);

			// The fallback is plain RGB white. ibt_bg's tag holds the current text-step color
			// written by onStepsContainText. If the tag is missing, or is not an Integer, the
			// fallback is kept.
			int backgroundColor = 0xFFFFFF;
			if (null != ibt_bg.getTag()) {
				try {
					backgroundColor = (Integer) ibt_bg.getTag();// 步骤界面的背景色
				} catch (Exception e) {
				}
			}
			courseStep.setStepColor(backgroundColor);
			courseMakeStepsAdapter.notifyDataSetChanged(stepsList);
		}
	}

	@Override
	public void onStepPicEditCancel(int position) {
		View view = lv_steps.findViewWithTag(position);
		if (null != view) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, but super is still called for every request.
		if (Activity.RESULT_OK == resultCode) {
			if (REQUEST_CODE_GALLERY == requestCode) {
				if (checkDataNull(data)) {
					if (null != returnImagePathes) {
						returnImagePathes.clear();
					}
					// The album returns a list of selected paths. If that list is empty or
					// missing, an error toast is shown and no step is added.
					returnImagePathes = data.getStringArrayListExtra("coursemake_imagePathes");
					if (null != returnImagePathes && 0 != returnImagePathes.size()) {
						asynHandlePhotos(returnImagePathes);
					} else {
						ToastUtil.show(mContext, R.string.course_make_getpic_error);
					}
				}

			} else if (REQUEST_CODE_TEXT == requestCode) {
				if (checkDataNull(data)) {
					CourseStep courseStep = (CourseStep) data.getSerializableExtra("coursemake_course_step");
					addStepView(courseStep);
				}

			} else if (REQUEST_CODE_CAMERA == requestCode) {
				// file is the one set by getUniqueFile just before the camera was launched. If the
				// camera wrote nothing to it, no step is added.
				if (null != file && file.exists()) {
					returnImagePathes = new ArrayList<String>();
					returnImagePathes.add(file.getAbsolutePath());
					asynHandlePhotos(returnImagePathes);
				} else {
					ToastUtil.show(mContext, R.string.course_make_getpic_error);
				}

			} else if (REQUEST_CODE_CHANGE_FROM_ALBUM == requestCode) {// 编辑图片（相册）
				if (checkDataNull(data)) {
					returnImagePathes = data.getStringArrayListExtra("coursemake_imagePathes");
					if (null != returnImagePathes && 0 != returnImagePathes.size()) {
						// Only the first selected path is used when a picture is being replaced.
						String imagePath = returnImagePathes.get(0);
						if (-1 != currentEditingStep) {
							StepItem stepItem = new StepItem(currentEditingStep, imagePath, "");
							asynHandlePhotos(stepItem);
						} else {
							ToastUtil.show(mContext, R.string.course_make_getpic_error);
						}
					} else {
						ToastUtil.show(mContext, R.string.course_make_getpic_error);
					}
				}
			} else if (REQUEST_CODE_CHANGE_FROM_CAMERA == requestCode) {// 编辑图片（拍照）
				if (null != file && file.exists()) {
					if (-1 != currentEditingStep) {
						StepItem stepItem = new StepItem(currentEditingStep, file.getAbsolutePath(), "");
						asynHandlePhotos(stepItem);
					} else {
						ToastUtil.show(mContext, R.string.course_make_getpic_error);
					}
				} else {
					ToastUtil.show(mContext, R.string.course_make_getpic_error);
				}

			} else if (REQUEST_CODE_SORT == requestCode) {
				// Takes the order saved by the sort screen and gives the adapter the newly loaded
				// list.
				stepsList = (ArrayList<CourseStep>) courseDao.findCourseSteps(courseID);
				courseMakeStepsAdapter.notifyDataSetChanged(stepsList);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the overlay views of every visible row, using position tags from the first to the last
	 * visible position inclusive.
	 */
	private void resetListViewItems() {
		int firstPosition = lv_steps.getFirstVisiblePosition();
		int lastposition = lv_steps.getLastVisiblePosition();
		for (int i = firstPosition; i <= lastposition; i++) {
			View view = lv_steps.findViewWithTag(i);
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	private File getUniqueFile() {
		// A fresh name built from the current time in milliseconds keeps each capture in the cache
		// directory separate.
		tempFileName = System.currentTimeMillis() + "_backgroud";
		this.file = new File(StorageUtils.getCacheDirectory(mContext), tempFileName);
		return this.file;
	}

	/**
	 * Returns true for non-null data. Null data shows a toast and returns false, so the caller
	 * skips that result.
	 */
	private boolean checkDataNull(Intent data) {
		boolean b = false;
		if (null != data) {
			b = true;
		} else {
			ToastUtil.show(mContext, R.string.course_make_onactivityresult_null);
		}
		return b;
	}

	private String getCourseId() {
		String courseId = null;
		Intent intent = getIntent();
		if (null != intent) {
			courseId = intent.getStringExtra("coursemake_id");
		}
		return courseId;
	}

	/**
	 * Rebuilds the palette popup if it is missing and hides the keyboard before showing it at the
	 * bottom of the screen. A second tap while the popup is showing does nothing.
	 */
	private void showPopWindowColors() {
		if (null == mPopupWindowColors) {
			initColorPopView();
		}
		if (!mPopupWindowColors.isShowing()) {
			if (rl_keyboradListener.isKeyBoardUp()) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			mPopupWindowColors.showAtLocation(lv_steps, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chosen color goes to the adapter, which applies it to the steps. The course is
		// updated when the adapter answers through onStepsContainText.
		courseMakeStepsAdapter.notifyDataSetChanged(stepsList, titileColors.get(position));
		mPopupWindowColors.dismiss();
	}

	/**
	 * The adapter reports whether any text step exists and which background color it uses. The
	 * color button shows that color, keeps it as its tag for onStepPicDelete, and writes it into
	 * course, so the next save stores it.
	 */
	@Override
	public void onStepsContainText(boolean hasTextStep, int textBackgroudColor, boolean sortEnable) {
		bt_sort.setVisibility(sortEnable ? Button.VISIBLE : Button.INVISIBLE);
		if (hasTextStep) {
			ibt_bg.setVisibility(View.VISIBLE);
			// Adding 0xFF000000 gives the RGB value full opacity. For example, 0x336699 becomes
			// 0xFF336699.
			ibt_bg.setImageDrawable(new ColorDrawable(0xFF000000 + textBackgroudColor));
			ibt_bg.setTag(textBackgroudColor);

			course.setCourseTextStepColor(textBackgroudColor);
		} else {
			ibt_bg.setVisibility(View.GONE);
			ibt_bg.setTag(null);
		}
	}

	/**
	 * Appends a text step returned by the text editor. Nothing happens before the course has
	 * loaded, and a null step is only logged.
	 */
	private void addStepView(CourseStep courseStep) {
		if (null != course) {
			if (null != courseStep) {
				// The new index is the current size, so the step lands at the end. For example, a
				// list of 3 steps gives index 3.
				courseStep.setStepIndex(stepsList.size());
				courseStep.setCourseUserID(course.getCourseUserID());
				stepsList.add(courseStep);
				courseMakeStepsAdapter.notifyDataSetChanged(stepsList, courseStep.getStepColor());

				// 滚动到最后一个步骤
				lv_steps.post(new Runnable() {
					@Override
					public void run() {
						lv_steps.smoothScrollToPosition(stepsList.size() - 1);
					}
				});
			} else {
				LogUtil.i(TAG, "编辑文字返回信息为空");
			}
		}
	}

	/**
	 * Each map entry is an original photo path mapped to its standardized path. One picture step
	 * is appended per entry with a non-empty key, and the indices continue from the list size. For
	 * example, two photos added to 4 existing steps get indices 4 and 5.
	 */
	private void addStepView(HashMap<String, String> imgPathes) {
		if (null != imgPathes) {
			for (Map.Entry<String, String> pathesEntry : imgPathes.entrySet()) {
				if (!TextUtils.isEmpty(pathesEntry.getKey())) {

					CourseStep courseStep = new CourseStep();
					courseStep.setCourseUserID(course.getCourseUserID());
					courseStep.setCourseID(courseID);
					courseStep.setStepIndex(stepsList.size());
					courseStep.setStepPicPath("file://" + pathesEntry.getKey());
					courseStep.setStandardStepPicPath(pathesEntry.getValue());
					courseStep.setStepType(1);
					courseStep.setStepSynchron(false);
					stepsList.add(courseStep);
				}
			}
			courseMakeStepsAdapter.notifyDataSetChanged(stepsList);

			lv_steps.post(new Runnable() {
				@Override
				public void run() {
					lv_steps.setSelection(stepsList.size() - 1);
				}
			});
		}
	}

	/**
	 * Turns the step at stepIndex into a picture step with the new paths and the synchron flag
	 * cleared. An empty imgPath leaves the step unchanged.
	 */
	private void editStepView(int stepIndex, String imgPath, String imgStandardPath) {
		if (!TextUtils.isEmpty(imgPath)) {
			CourseStep courseStep = stepsList.get(stepIndex);
			if (null != courseStep) {
				courseStep.setStepType(1);
				courseStep.setStepPicPath("file://" + imgPath);
				courseStep.setStandardStepPicPath(imgStandardPath);
				courseStep.setStepSynchron(false);
				courseMakeStepsAdapter.notifyDataSetChanged(stepsList);
			} else {
				LogUtil.i(TAG, "没有正在编辑的步骤啊");
			}
		}
	}

	/**
	 * Runs synchronously on the calling thread. The step count is written to the course before
	 * both are stored together. A null list stores nothing and reports success; a null course
	 * stores nothing and reports failure.
	 */
	private boolean saveStepsInfo(List<CourseStep> stepsList) {
		progressBar.setVisibility(View.VISIBLE);
		boolean saveResult = null != course;
		if (null != stepsList && null != course) {
			course.setCourseStepNumber(stepsList.size());
			saveResult = courseDao.addCourse(course, stepsList);
		}
		progressBar.setVisibility(View.GONE);
		return saveResult;
	}

	/**
	 * Both queries run on the executor thread and assign the activity's fields directly. The
	 * handler reads those fields only after receiving the message, and it reports success only
	 * when both course and steps are non-null.
	 */
	private void findLocalCourseSteps(final String courseId) {
		progressBar.setVisibility(View.VISIBLE);
		Runnable findRunnable = new Runnable() {

			@Override
			public void run() {
				course = courseDao.findCourse(courseId);
				stepsList = (ArrayList<CourseStep>) courseDao.findCourseSteps(courseId);

				if (null != stepsList && null != course) {
					myHandler.sendEmptyMessage(SUCCESS_DB_FIND);
				} else {
					myHandler.sendEmptyMessage(FAIL_DB_FIND);
				}
			}
		};
		singleThreadExecutor.execute(findRunnable);
	}

	/**
	 * Replaces one step's picture. The item must carry a path and a real index. The single path is
	 * standardized, and the result map, keyed by that original path, fills in the standardized
	 * path before the item is posted to the handler.
	 */
	private void asynHandlePhotos(final StepItem stepItem) {
		if (null != stepItem && !TextUtils.isEmpty(stepItem.getStepPath()) && -1 != stepItem.getStepIndex()) {
			showTransparencyFull(mContext);
			Runnable photosRunnable = new Runnable() {

				@Override
				public void run() {
					List<String> photoPathes = new ArrayList<String>();
					photoPathes.add(stepItem.getStepPath());

					HashMap<String, String> resultPathes = ImageLoadUtil.standardAndCache(mContext,
							photoPathes, course.getCourseUserID());

					stepItem.setStepStandardPath(resultPathes.get(stepItem.getStepPath()));
					Message obtainMessage = myHandler.obtainMessage();
					obtainMessage.what = COMPLETE_HANDLE_PHOTOS_EDIT;
					obtainMessage.obj = stepItem;
					myHandler.sendMessage(obtainMessage);
				}
			};
			singleThreadExecutor.execute(photosRunnable);
		}
	}

	/**
	 * Standardizes every picked photo in one call and posts the whole original-to-standardized
	 * path map to the handler, which appends the steps. An empty or null list starts nothing.
	 */
	private void asynHandlePhotos(final List<String> photoPathes) {
		if (null != photoPathes && 0 != photoPathes.size()) {
			showTransparencyFull(mContext);
			Runnable photosRunnable = new Runnable() {

				@Override
				public void run() {
					HashMap<String, String> resultPathes = ImageLoadUtil.standardAndCache(mContext,
							photoPathes, course.getCourseUserID());
					Message obtainMessage = myHandler.obtainMessage();
					obtainMessage.what = COMPLETE_HANDLE_PHOTOS_ADD;
					obtainMessage.obj = resultPathes;
					myHandler.sendMessage(obtainMessage);
				}
			};
			singleThreadExecutor.execute(photosRunnable);
		}
	}

	/**
	 * Shows a full-screen dialog with alpha 0, which cannot be seen but covers the activity and
	 * absorbs touches while photos are processed. Outside touches do not close it, but the back
	 * key can. Any failure while showing it is only printed.
	 */
	public void showTransparencyFull(Context context)
	{
		progressBar.setVisibility(View.VISIBLE);
		try
		{
			progressDialog = new Dialog(context, R.style.promptDialogOrder);
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true); 
			WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
			lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			lp.alpha = 0f; // 透明度
			progressDialog.getWindow().setAttributes(lp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * Cancels the blocking dialog only if it is currently showing.
	 */
	private void closeTransparencyFull()
	{
		if(progressDialog != null && progressDialog.isShowing())
		{
			try
			{
				progressDialog.cancel();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Hook used by the base class to persist the screen's data.
	 */
	@Override
	protected void saveData() {
		saveStepsInfo(stepsList);
	}

	/**
	 * Static, and holding only a weak reference, so that queued messages do not keep a finished
	 * activity alive. A message that arrives after the activity has been collected is dropped.
	 */
	static class MyHandler extends Handler {

		WeakReference<ActivityCourseMakeStep> mActivity;

		MyHandler(ActivityCourseMakeStep activity) {
			mActivity = new WeakReference<ActivityCourseMakeStep>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityCourseMakeStep theActivity = mActivity.get();
			if (null != theActivity) {
				switch (msg.what) {
				case SUCCESS_DB_FIND:
					// These fields were assigned on the executor thread before this message was
					// sent.
					Course course = theActivity.course;
					ArrayList<CourseStep> stepsList = theActivity.stepsList;

					theActivity.courseMakeStepsAdapter.notifyDataSetChanged(stepsList);
					theActivity.tv_courseTitle.setText(course.getCourseTitle());
					// 背景类型 2 为纯色背景
					if (2 == course.getCourseTitleBgtype()) {
						theActivity.bt_titlebackgroundEdit.setImageDrawable(new ColorDrawable(
								0xFF000000 + course.getCourseTitleBgcolor()));
					} else {
						// For other background types, the title background picture is loaded from
						// its stored path, with a default drawable as the placeholder.
						ImageLoadUtil.displayImage(theActivity, course.getCourseTitleBgpicpath(),
								theActivity.bt_titlebackgroundEdit,
								ImageLoadUtil.getEconomyViewOption(R.drawable.nx_bg_coursemake_step_pic_default_net));
					}
					theActivity.progressBar.setVisibility(View.GONE);
					break;
				case FAIL_DB_FIND:
					theActivity.progressBar.setVisibility(View.GONE);
					break;
				case COMPLETE_HANDLE_PHOTOS_EDIT:
					// The blocking dialog is closed before the guard, so it goes away even when
					// the item is unusable.
					theActivity.closeTransparencyFull();
					theActivity.progressBar.setVisibility(View.GONE);
					StepItem stepItem = (StepItem) msg.obj;
					if (null != stepItem && -1 != stepItem.getStepIndex()
							&& !TextUtils.isEmpty(stepItem.getStepPath())) {
						theActivity.editStepView(stepItem.getStepIndex(), stepItem.getStepPath(),
								stepItem.getStepStandardPath());
					}
					break;
				// The path map is handed to addStepView, which appends one picture step per entry.
				case COMPLETE_HANDLE_PHOTOS_ADD:
					theActivity.closeTransparencyFull();
					theActivity.progressBar.setVisibility(View.GONE);
					@SuppressWarnings("unchecked")
					HashMap<String, String> imgPathes = (HashMap<String, String>) (msg.obj);
					if (null != imgPathes) {
						theActivity.addStepView(imgPathes);
					}
					break;
				}
			}
		}
	}

	/**
	 * Carries one picture replacement from the result branch, through the executor, to the
	 * handler: the step index, the original path, and the standardized path filled in on the
	 * background thread.
	 */
	private class StepItem {
		private int stepIndex;
		private String stepPath;
		private String stepStandardPath;

		public StepItem(int stepIndex, String stepPath, String stepStandardPath) {
			this.stepIndex = stepIndex;
			this.stepPath = stepPath;
			this.stepStandardPath = stepStandardPath;
		}

		public int getStepIndex() {
			return stepIndex;
		}

		public void setStepIndex(int stepIndex) {
			this.stepIndex = stepIndex;
		}

		public String getStepPath() {
			return stepPath;
		}

		public void setStepPath(String stepPath) {
			this.stepPath = stepPath;
		}

		public String getStepStandardPath() {
			return stepStandardPath;
		}

		public void setStepStandardPath(String stepStandardPath) {
			this.stepStandardPath = stepStandardPath;
		}
	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {
	}

	@Override
	protected void onResume() {
		// Asks AlertDialogUtil for the guide popup, anchored on the root layout, half a second
		// after each resume.
		rl_keyboradListener.postDelayed(new Runnable() {

			@Override
			public void run() {
				AlertDialogUtil.showPopWindowGuide(mContext, rl_keyboradListener,
						R.drawable.nx_floatlayout_coursemake_steps);
			}
		}, 500);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true when the keyboard is already down. When it is up, it toggles the keyboard
	 * closed and returns false, so callers skip their action for this tap.
	 */
	private boolean hideInputMethod() {
		boolean hide = true;
		if (rl_keyboradListener.isKeyBoardUp()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			hide = false;
		}
		return hide;
	}

	@Override
	public void onHideKeyBoard() {
		hideInputMethod();
	}

	/**
	 * Any exception from the superclass touch handling is swallowed, and the event is then
	 * reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean onTouchEvent = true;
		try {
			onTouchEvent = super.onTouchEvent(event);
		} catch (Exception e) {
		}
		return onTouchEvent;
	}

	/**
	 * Exceptions thrown while dispatching a touch are printed and not rethrown, and the event is
	 * then reported as consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchTouchEvent = true;
		try {
			dispatchTouchEvent = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dispatchTouchEvent;
	}

}
