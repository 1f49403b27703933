/*
 * A shared screen for editing text over a square background; subclasses do the actual saving
 * through abstract hooks. onInitView and onInitData each run their subclass hook (initTheView,
 * initTheData) last, after the shared views and the color palette exist. The palette and the soft
 * keyboard are kept mutually exclusive. A background image comes from the camera or the gallery
 * into a fresh cache file, which onActivityResult checks before handing it on. Course resources
 * are fetched from the server only when none are stored, after which the palette is rebuilt.
 */
package com.seltaro.yundongker.activities.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.BackgroundColorAdapter;
import com.seltaro.yundongker.beans.CourseMakeResourse;
import com.seltaro.yundongker.interfaces.CourseStepTypeSelectListener;
import com.seltaro.yundongker.logic.LoadDataCallBackNet;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.PicUtil;
import com.seltaro.yundongker.utils.StorageUtils;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.widgets.RelativeLayoutKeyboardListener;

import java.io.File;
import java.util.List;

/**
 * 带背景的文字编辑界面的基类(教程标题、步骤说明、提问)。
 * <p>
 * 布局 nx_activity_common_coursemake_content_edit：顶栏(取消、标题、进度、完成)，方形的文字输入框，
 * 底部的“背景图片”按钮和“背景颜色”开关，以及开关打开时代替软键盘显示的颜色面板。
 * <li>取消、返回键：{@link #onClickCancle()}；完成：{@link #onClickComplete()}</li>
 * <li>输入变化：{@link #afterEditTextChanged(String)}</li>
 * <li>选中颜色：{@link #onBackgroundColorsReturn(int)}，颜色为不带透明度的RGB值</li>
 * <li>拍照或从图库选取并裁剪为方形的图片：{@link #onBackgroundImageReturn(File)}</li>
 */
public abstract class BaseContentEditActivity extends BaseCourseMakeActivity implements
		RelativeLayoutKeyboardListener.OnSoftKeyboardChangedListener {

	/** 拍照 */
	private final int REQUEST_CODE_CAMERA = 2000;
	/** 图库选取并裁剪 */
	private final int REQUEST_CODE_GALLERY = 2001;
	/** 裁剪拍好的照片 */
	private final int REQUEST_CODE_CROP = 2002;
	/** 背景图片裁剪后的边长(像素) */
	private final int BACKGROUND_PIC_SIZE = 640;

	/** 根布局，监听软键盘的弹出与收起 */
	protected RelativeLayoutKeyboardListener rl_kb_listener;
	/** 顶栏标题 */
	protected TextView tv_title;
	/** 顶栏完成按钮，图标是它的背景 */
	protected ImageView iv_complete;
	/** 文字输入框 */
	protected EditText et_content;
	/** 背景颜色开关：选中时显示颜色面板 */
	protected CheckBox cb_colorSelector;
	/** 背景图片按钮 */
	protected Button bt_picSelector;
	/**
	 * Hides the keyboard before completion and when the palette or the picture popup opens, and
	 * shows it again when the palette closes.
	 */
	protected InputMethodManager imm;

	private ImageView iv_cancle;
	private ProgressBar progressBar;
	private GridView gv_colors;
	private BackgroundColorAdapter colorAdapter;
	/** 颜色面板中的颜色，与面板位置一一对应 */
	private List<Integer> colors;
	private PopupWindow mPopupWindowSelectPic;

	/**
	 * 初始化子类的组件(onInitView之后)
	 */
	protected abstract void initTheView();

	/**
	 * 初始化子类的数据(onInitData之后)
	 */
	protected abstract void initTheData();

	/**
	 * 点击取消或返回键
	 */
	protected abstract void onClickCancle();

	/**
	 * 点击完成
	 */
	protected abstract void onClickComplete();

	/**
	 * 输入框内容变化后
	 */
	protected abstract void afterEditTextChanged(String content);

	/**
	 * 选好了背景图片
	 */
	protected abstract void onBackgroundImageReturn(File file);

	/**
	 * 选好了背景颜色(RGB，不带透明度)
	 */
	protected abstract void onBackgroundColorsReturn(int color);

	/**
	 * 注册子类的广播接收者
	 */
	protected abstract void onTheRegistReceiver();

	/**
	 * 注销子类的广播接收者
	 */
	protected abstract void onTheUnRegistReceiver();

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_common_coursemake_content_edit;
	}

	@Override
	protected void onInitView() {
		rl_kb_listener = (RelativeLayoutKeyboardListener) findViewById(R.id.rl_kb_listener);
		View top = findViewById(R.id.include_top);
		iv_cancle = (ImageView) top.findViewById(R.id.img_layout_common_top_left);
		tv_title = (TextView) top.findViewById(R.id.text_layout_common_top_title);
		progressBar = (ProgressBar) top.findViewById(R.id.progress_up);
		iv_complete = (ImageView) top.findViewById(R.id.img_layout_common_top_right);
		et_content = (EditText) findViewById(R.id.et_strategy_content_editor);
		// The content is a square cover, as wide as the screen.
		et_content.getLayoutParams().height = DeviceUtil.getScrrenWidth(mContext);
		bt_picSelector = (Button) findViewById(R.id.bt_content_bgpic);
		cb_colorSelector = (CheckBox) findViewById(R.id.cb_content_bgcolor);
		gv_colors = (GridView) findViewById(R.id.gv_bg_selector);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Called last, so subclasses can use every view found above.
		initTheView();
	}

	@Override
	protected void onInitData() {
		// Built from the colors stored locally; initCourseResourse rebuilds it once resources
		// arrive.
		colors = initColorAdapter(courseDao.findCourseColors());
		// Five columns with 10dp of spacing counted per column, as in the step screen's palette.
		int colorItemWidth = (DeviceUtil.getScrrenWidth(mContext) - DensityUtil.dip2px(mContext, 10) * 5) / 5;
		colorAdapter = new BackgroundColorAdapter(mContext, colors, colorItemWidth);
		gv_colors.setAdapter(colorAdapter);
		// Runs last, once the palette adapter is set.
		initTheData();
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		iv_cancle.setOnClickListener(this);
		iv_complete.setOnClickListener(this);
		bt_picSelector.setOnClickListener(this);
		cb_colorSelector.setOnClickListener(this);
		rl_kb_listener.setOnSoftKeyboardChangedListener(this);
		gv_colors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same colors list the adapter draws from, which is why
				// initCourseResourse also hands the rebuilt list to the adapter.
				onBackgroundColorsReturn(colors.get(position));
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				afterEditTextChanged(s.toString());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_layout_common_top_left:
			onClickCancle();
			break;
		case R.id.img_layout_common_top_right:
			// The keyboard is closed before the subclass handles completion.
			imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
			onClickComplete();
			break;
		case R.id.bt_content_bgpic:
			showPicSelectPop();
			break;
		case R.id.cb_content_bgcolor:
			// By the time the click arrives the CheckBox has already toggled, so isChecked gives
			// the new state.
			showColorsPanel(cb_colorSelector.isChecked());
			break;
		default:
			break;
		}
	}

	/**
	 * 颜色面板与软键盘二选一：打开面板时收起键盘，关闭面板时弹出键盘
	 */
	private void showColorsPanel(boolean show) {
		if (show) {
			imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
			gv_colors.setVisibility(View.VISIBLE);
		} else {
			gv_colors.setVisibility(View.GONE);
			// Focus returns to the text field before the keyboard is requested, since
			// showSoftInput acts on the focused view.
			et_content.requestFocus();
			imm.showSoftInput(et_content, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void onSoftKeyboardUp(int l, int t, int r, int b) {
		// Typing again closes the palette.
		cb_colorSelector.setChecked(false);
		// setChecked fires no click listener, so showColorsPanel does not run again here and the
		// keyboard stays up.
		gv_colors.setVisibility(View.GONE);
	}

	@Override
	public void onSoftKeyboardDown(int l, int t, int r, int b) {
	}

	@Override
	public void onBackPressed() {
		// Replaces the system back action entirely; only the subclass decides whether to finish.
		onClickCancle();
	}

	@Override
	protected void onRegistReceiver() {
		onTheRegistReceiver();
	}

	@Override
	protected void onUnRegistReceiver() {
		onTheUnRegistReceiver();
	}

	/**
	 * 设置输入框的提示：提示语与字数限制各占一行
	 */
	protected void setHint(String hint, String limitHint) {
		et_content.setHint(hint + "\n" + limitHint);
	}

	/**
	 * 顶栏的进度显示
	 */
	protected void setProgressVisible(boolean visible) {
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 本地还没有课程制作资源(颜色、分类、标签)时从服务器获取并保存，再刷新颜色面板
	 */
	protected void initCourseResourse(String url) {
		// Nothing is fetched when resources are already stored.
		if (!courseDao.isCourseResourseNull()) {
			return;
		}
		setProgressVisible(true);
		ToastUtil.show(mContext, R.string.course_resourse_initing);
		LoadDataRequest request = getAsyncRequest(mContext, url, HttpType.GET, null, new LoadDataCallBackNet() {

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				setProgressVisible(false);
				CourseMakeResourse resourse = JsonParseUtil.getBean(responseBody, CourseMakeResourse.class);
				CourseMakeResourse.ResourseData resourseData = null != resourse ? resourse.getData() : null;
				// Stored only when all three lists came back, as the other resource loaders do.
				if (null != resourseData && 1 == resourse.getStatus()
						&& null != resourseData.getColor_list() && 0 != resourseData.getColor_list().size()
						&& null != resourseData.getGcate_list() && 0 != resourseData.getGcate_list().size()
						&& null != resourseData.getTag_list() && 0 != resourseData.getTag_list().size()) {
					courseDao.updateCourseResourse(resourse);
					// The store is written first, then the palette is rebuilt from it.
					colors = initColorAdapter(courseDao.findCourseColors());
					colorAdapter.notifyDataSetChanged(colors);
				} else {
					// A missing or empty list, a status other than 1, or an unparsable reply
					// leaves the store untouched.
					ToastUtil.show(mContext, R.string.course_make_error_resourseinit_fail);
				}
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				setProgressVisible(false);
				ToastUtil.show(mContext, R.string.course_make_error_resourseinit_fail);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * 背景图片来源选择：拍照或图库
	 */
	private void showPicSelectPop() {
		// The previous popup is passed in and the returned one replaces the field; the photo and
		// gallery callbacks dismiss that popup.
		mPopupWindowSelectPic = AlertDialogUtil.showPopWindowSelectPic(mContext, rl_kb_listener,
				mPopupWindowSelectPic, false, new CourseStepTypeSelectListener() {

					@Override
					public void onPopupViewOpen() {
						// Opening the source popup closes the keyboard.
						imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
					}

					@Override
					public void onPopupViewDissmiss() {
					}

					@Override
					public void onClickPhoto() {
						// The camera writes into a new cache file, remembered in file for
						// onActivityResult.
						PicUtil.getPicFromCamera((Activity) mContext, REQUEST_CODE_CAMERA, getUniqueFile());
						mPopupWindowSelectPic.dismiss();
					}

					@Override
					public void onClickGallery() {
						// The gallery pick is cropped to BACKGROUND_PIC_SIZE on each side and
						// written to a new cache file.
						PicUtil.getPicFromGallery((Activity) mContext, REQUEST_CODE_GALLERY, 1,
								BACKGROUND_PIC_SIZE, BACKGROUND_PIC_SIZE, getUniqueFile());
						mPopupWindowSelectPic.dismiss();
					}

					@Override
					public void onClickAddText() {
					}
				});
	}

	/**
	 * 每次取图都用新文件(缓存目录中按时间命名)，记在file里，界面重建后仍可取回
	 */
	private File getUniqueFile() {
		file = new File(StorageUtils.getCacheDirectory(mContext), System.currentTimeMillis() + "_background.jpg");
		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the current background as it is.
		if (Activity.RESULT_OK == resultCode) {
			if (REQUEST_CODE_CAMERA == requestCode) {
				// The photo is cropped to a square before it is used.
				if (null != file && file.exists()) {
					// The crop is given the same file, and its result returns under
					// REQUEST_CODE_CROP, handled in the branch below.
					PicUtil.getCropImg(this, REQUEST_CODE_CROP, 1, BACKGROUND_PIC_SIZE, BACKGROUND_PIC_SIZE, file);
				} else {
					ToastUtil.show(mContext, R.string.course_make_getpic_error);
				}
			} else if (REQUEST_CODE_GALLERY == requestCode || REQUEST_CODE_CROP == requestCode) {
				// An empty file means nothing was written, so only a non-empty file reaches the
				// subclass.
				if (null != file && file.exists() && 0 != file.length()) {
					onBackgroundImageReturn(file);
				} else {
					ToastUtil.show(mContext, R.string.course_make_getpic_error);
				}
			}
		}
		// The superclass sees every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
