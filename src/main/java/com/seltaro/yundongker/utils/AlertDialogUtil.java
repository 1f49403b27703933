/*
 * Builds the app's confirm dialogs, bottom pickers, preview, guide, menu and comment-input popups,
 * and sends taps back through listener interfaces. Most methods take the caller's previous
 * PopupWindow or Dialog and return it, so the caller keeps that reference and passes it back next
 * time. Some build only when given null and reuse the window afterwards, some rebuild on every
 * call, and only some show what they build; the rest return it for the caller to show. Two static
 * fields keep views from the latest option and laud popups. Most bodies catch exceptions and print
 * them rather than throw.
 */
package com.seltaro.yundongker.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityCourseMakeTitle;
import com.seltaro.yundongker.activities.ActivityQaMakePrograma;
import com.seltaro.yundongker.interfaces.CourseStepTypeSelectListener;
import com.seltaro.yundongker.interfaces.OnDialogClickListener;
import com.seltaro.yundongker.interfaces.OnDynamicTypeDialogClickListener;
import com.seltaro.yundongker.sgq.bean.SgqListCircleInfo;
import com.seltaro.yundongker.sgq.bean.SgqUserInfo;
import com.seltaro.yundongker.sgq.interfaces.OnSgqCommentPopListener;
import com.seltaro.yundongker.sgq.interfaces.OnSgqItemCommentLaudPopListener;
import com.seltaro.yundongker.sgq.interfaces.OnSgqOptionDropClickListener;
import com.seltaro.yundongker.sgq.interfaces.OnYdkDetailCommentPopListener;
import com.seltaro.yundongker.sgq.interfaces.PictureSelectTypeListener;

import java.util.ArrayList;

/**
 * All members are static, so the only state across calls is the two static view fields below;
 * windows and dialogs are owned by the callers that store the returned references.
 */
public class AlertDialogUtil {
	/**
	 * Builds and shows a fresh two-button dialog on each call. Cancel only dismisses; confirm
	 * calls onClickOk before dismissing, so okListener must be non-null by the time confirm is
	 * tapped.
	 */
	public static Dialog showDefaultDialog(Context context, String msg, final OnDialogClickListener okListener) {
		// Created before the try block, so the dialog is returned even if inflating or showing
		// fails, just without its content.
		final Dialog dialog = new Dialog(context, R.style.customAlertDialog);
		try {
			View view = LayoutInflater.from(context).inflate(R.layout.nx_layout_dialog_default, null);
			view.findViewById(R.id.text_dialog_cancel).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			TextView text_dialog_msg = ((TextView) view.findViewById(R.id.text_dialog_msg));
			text_dialog_msg.setText(msg);
			// The listener runs before dismiss(), so code in onClickOk still sees the dialog as
			// showing.
			view.findViewById(R.id.text_dialog_confirm).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							okListener.onClickOk();
							dialog.dismiss();
						}
					});
			dialog.setContentView(view);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	// 课程制作－　选择图片来源
	public static PopupWindow showPopWindowSelectPic(final Context mContext,
			View parent, PopupWindow mPopupWindow, boolean isStepEditing,
			final CourseStepTypeSelectListener onStepTypeClickListener) {
		// Builds the picker on the first call (null window) and reuses it afterwards. Either way
		// it is shown only if it is not already on screen, and the caller must keep the returned
		// window to pass back next time.
		try {
			if (mPopupWindow == null) {
				View popupView = LayoutInflater.from(mContext).inflate(
						R.layout.nx_layout_coursemake_steptype_select_dialog,
						null);
				// Full screen width with a height of half that width, e.g. a 1080 px wide screen
				// gives 1080 x 540. The final true makes the window focusable.
				mPopupWindow = new PopupWindow(popupView,
						DeviceUtil.getScrrenWidth(mContext),
						DeviceUtil.getScrrenWidth(mContext) / 2, true);
				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(true);
				// A background drawable, even one with no bitmap, is set so that with
				// outside-touchable enabled a tap outside the window dismisses it.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext
						.getResources(), (Bitmap) null));
				mPopupWindow.setAnimationStyle(R.style.nx_steptype_pop);
				popupView.setFocusableInTouchMode(true);

				Button bt_camera = (Button) popupView
						.findViewById(R.id.bt_coursemake_steptype_takephoto);
				Button bt_gallery = (Button) popupView
						.findViewById(R.id.bt_coursemake_steptype_gallery);
				Button bt_text = (Button) popupView
						.findViewById(R.id.bt_coursemake_steptype_text);
				Button bt_cancle = (Button) popupView
						.findViewById(R.id.bt_coursemake_steptype_cancle);

				// The add-text option appears only while a step is being edited; the photo and
				// gallery options always show.
				bt_text.setVisibility(isStepEditing ? View.VISIBLE : View.GONE);
				bt_gallery.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onStepTypeClickListener != null) {
							onStepTypeClickListener.onClickGallery();
						}
					}
				});

				bt_camera.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onStepTypeClickListener != null) {
							onStepTypeClickListener.onClickPhoto();
						}
					}
				});

				bt_text.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onStepTypeClickListener != null) {
							onStepTypeClickListener.onClickAddText();
						}
					}
				});

				// The cancel button is bound only here and not rebound on reuse, which works
				// because it dismisses this same window instance every time.
				final PopupWindow popupWindow = mPopupWindow;
				bt_cancle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				// Every way of closing the window, whether cancel, an outside tap or the back key,
				// reaches onPopupViewDissmiss through this listener.
				mPopupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {// 设置dismiss事件，在委托中改变图标状态

							@Override
							public void onDismiss() {
								if (onStepTypeClickListener != null) {
									onStepTypeClickListener.onPopupViewDissmiss();
								}
							}
						});
				mPopupWindow.update();
			} else {
				// On reuse, the gallery, camera and text listeners and the dismiss listener are
				// re-bound so they call the listener passed this time, not the one captured when
				// the window was first built.
				View popupView = mPopupWindow.getContentView();
				Button bt_camera = (Button) popupView
						.findViewById(R.id.bt_coursemake_steptype_takephoto);
				Button bt_gallery = (Button) popupView
						.findViewById(R.id.bt_coursemake_steptype_gallery);
				Button bt_text = (Button) popupView
						.findViewById(R.id.bt_coursemake_steptype_text);
				bt_text.setVisibility(isStepEditing ? View.VISIBLE : View.GONE);
				bt_gallery.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onStepTypeClickListener != null) {
							onStepTypeClickListener.onClickGallery();
						}
					}
				});

				bt_camera.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onStepTypeClickListener != null) {
							onStepTypeClickListener.onClickPhoto();
						}
					}
				});

				bt_text.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onStepTypeClickListener != null) {
							onStepTypeClickListener.onClickAddText();
						}
					}
				});
				mPopupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								if (onStepTypeClickListener != null) {
									onStepTypeClickListener.onPopupViewDissmiss();
								}
							}
						});
			}
			// The open callback runs before showAtLocation, pairing with the dismiss callback;
			// calling again while the window is up changes only the bound listeners and the text
			// button's visibility.
			if (!mPopupWindow.isShowing()) {
				if (onStepTypeClickListener != null) {
					onStepTypeClickListener.onPopupViewOpen();
				}
				mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPopupWindow;
	}

	/** 选择发表类型 */
	public static PopupWindow showPopWindowPublish(final Context mContext,
			PopupWindow mPopupWindowPublish) {
		// Builds the publish menu once and otherwise returns the given window unchanged; it never
		// shows it. The context is cast to Activity in every click, so it must be one. If building
		// fails before the window is created, null is returned.
		if (mPopupWindowPublish == null) {
			try {
				View popupView = LayoutInflater.from(mContext).inflate(
						R.layout.nx_pop_publish, null);
				// Full screen width and a quarter of that as height, e.g. 1080 px wide gives 1080
				// x 270.
				mPopupWindowPublish = new PopupWindow(popupView,
						DeviceUtil.getScrrenWidth(mContext),
						DeviceUtil.getScrrenWidth(mContext) / 4, true);
				mPopupWindowPublish.setTouchable(true);
				mPopupWindowPublish.setOutsideTouchable(true);
				mPopupWindowPublish.setBackgroundDrawable(new BitmapDrawable(
						mContext.getResources(), (Bitmap) null));
				popupView.setFocusableInTouchMode(true);

				LinearLayout ll_publish_course = (LinearLayout) popupView
						.findViewById(R.id.ll_pop_publish_course);
				LinearLayout ll_publish_question = (LinearLayout) popupView
						.findViewById(R.id.ll_pop_publish_qa);
				LinearLayout ll_pop_publish_opus = (LinearLayout) popupView.findViewById(R.id.ll_pop_publish_opus);
				
				final PopupWindow thePopupWindow = mPopupWindowPublish;
				ll_publish_course.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Every publish entry sends a user who is not logged in to login instead.
						// Either way the popup is dismissed after the click.
						if (UserInfoUtil.userHasLogin(mContext)) {
							Intent intent = new Intent(mContext,
									ActivityCourseMakeTitle.class);
							ActivityHandover.startActivity((Activity) mContext,
									intent);
						} else {
							GoToOtherActivity.goToLogin((Activity) mContext);
						}
						thePopupWindow.dismiss();
					}
				});

				ll_publish_question.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (UserInfoUtil.userHasLogin(mContext)) {
							ActivityHandover.startActivity((Activity) mContext,
									new Intent(mContext, ActivityQaMakePrograma.class));
						} else {
							GoToOtherActivity.goToLogin((Activity) mContext);
						}
						thePopupWindow.dismiss();
					}
				});

				ll_pop_publish_opus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (UserInfoUtil.userHasLogin(mContext)) {
							GoToOtherActivity.gotoPublishCircle((Activity) mContext, false, false, null);
						} else {
							GoToOtherActivity.goToLogin((Activity) mContext);
						}
						thePopupWindow.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mPopupWindowPublish;
	}

	/** 显示步骤图 */
	public static PopupWindow showPopWindowStepPic(final Context mContext,
			PopupWindow mPopupWindowPublish, String imgUrl) {
		// Builds the step-image preview once, loading the given URL; later calls reuse the window
		// and load the new URL into the same image view. The window is returned unshown.
		if (mPopupWindowPublish == null) {
			try {
				View popupView = LayoutInflater.from(mContext).inflate(
						R.layout.nx_course_step_image_pop, null);
				// Height is the screen height less 50 dp, converted to pixels so the gap is the
				// same physical size across densities.
				mPopupWindowPublish = new PopupWindow(
						popupView,
						DeviceUtil.getScrrenWidth(mContext),
						DeviceUtil.getScrrenHeight(mContext)
								- DensityUtil.dip2px(mContext, 50), true);
				mPopupWindowPublish.setTouchable(true);
				mPopupWindowPublish.setOutsideTouchable(true);
				// A translucent black background darkens the area behind the image and makes
				// outside taps dismiss the window.
				mPopupWindowPublish
						.setBackgroundDrawable(new ColorDrawable(Color
								.parseColor("#dd000000")));
				popupView.setFocusableInTouchMode(true);

				GestureImageView iv_photo = (GestureImageView) popupView
						.findViewById(R.id.iv_photo);
				final PopupWindow pop = mPopupWindowPublish;
				// Tapping the image closes the preview; the isShowing check keeps a tap on a
				// window that is already closing from dismissing it twice.
				iv_photo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (pop != null && pop.isShowing()) {
							pop.dismiss();
						}
					}
				});

				ImageLoader imageLoader = ImageLoadUtil
						.getImageLoader(mContext);
				// Only failure and cancellation react, replacing the image with the large default
				// drawable; start and completion leave the loader's own display as is.
				imageLoader.displayImage(imgUrl, iv_photo,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								iv_photo.setImageResource(R.drawable.nx_default_big);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								iv_photo.setImageResource(R.drawable.nx_default_big);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A reused preview shows this call's image, with the large default image on failure.
			ImageLoadUtil.displayImage(mContext, imgUrl, (ImageView) mPopupWindowPublish
					.getContentView().findViewById(R.id.iv_photo), ImageLoadUtil.getDefaultOptions());
		}
		return mPopupWindowPublish;
	}

	/**
	 * Shows a new two-choice dialog on each call. winWidth is the width the dialog is sized
	 * against, and onDialogClickListener must be non-null because both buttons call it.
	 */
	public static void showDialogCommon(Context context, String promptTitle,
			String promptOk, String promptCancel, int winWidth,
			final OnDialogClickListener onDialogClickListener) {
		try {
			View view = LayoutInflater.from(context).inflate(
					R.layout.nx_dialog_coursemake_exit, null);
			final Dialog progressDialog = new Dialog(context,
					R.style.promptDialogOrder);
			progressDialog.setContentView(view);

			// The left view shows the cancel text and the right view shows the ok text, whatever
			// their ids suggest; the right view is the one that confirms.
			TextView tv_left = (TextView) view.findViewById(R.id.tv_warning_ok);
			TextView tv_right = (TextView) view
					.findViewById(R.id.tv_warning_cancle);
			TextView tv_proptContent = (TextView) view
					.findViewById(R.id.tv_warning_content);

			tv_proptContent.setText(promptTitle);
			tv_left.setText(promptCancel);
			tv_right.setText(promptOk);

			// Confirm notifies first and then dismisses, while the left button below dismisses
			// first and then calls onClickCancel.
			tv_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onDialogClickListener.onClickOk();
					progressDialog.dismiss();
				}
			});

			tv_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog.dismiss();
					onDialogClickListener.onClickCancel();
				}
			});

			// Window attributes are changed after show(), and the dialog can be closed by the back
			// key or an outside touch without any callback.
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.setCancelable(true);
			WindowManager.LayoutParams lp = progressDialog.getWindow()
					.getAttributes();
			// Integer math on 90 percent of the given width, e.g. winWidth 1080 gives 1080 * 9 /
			// 10 = 972 px, with height wrapping the content.
			int dialogWidth = winWidth * 9 / 10;
			lp.width = dialogWidth;
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.alpha = 1.0f;
			progressDialog.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	} 
	/** 只会显示一次该布局 */
	public static boolean showPopWindowGuide(final Context mContext, View parentView, final int resId) {
		// Returns whether the guide was shown on this call; false means it was already shown, or
		// reading the preferences failed before the flag could be read.
		boolean needShow = false;
		try {
			SharedPreferences floatlayoutSp = mContext.getSharedPreferences("floatlayout_info", Context.MODE_PRIVATE);
			// The key joins the app version name and the layout id as strings, so each guide shows
			// once per app version; an unset key defaults to true, meaning not shown yet.
			needShow = floatlayoutSp.getBoolean(Utils.getAppVersionName(mContext) + resId, true);
			if (needShow) {
				// The guide is one full-screen ImageView with the drawable centered at its natural
				// size rather than scaled.
				ImageView popupView = new ImageView(mContext);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DeviceUtil.getScrrenWidth(mContext), DeviceUtil.getScrrenHeight(mContext));
				popupView.setLayoutParams(lp);
				popupView.setScaleType(ScaleType.CENTER);
				PopupWindow mPopupWindowGuide = new PopupWindow(popupView, DeviceUtil.getScrrenWidth(mContext),
						DeviceUtil.getScrrenHeight(mContext), true);
				mPopupWindowGuide.setTouchable(true);
				mPopupWindowGuide.setOutsideTouchable(true);
				mPopupWindowGuide.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd000000")));
				popupView.setFocusableInTouchMode(true);
				ImageLoadUtil.displayImage(mContext, "drawable://" + resId, popupView, ImageLoadUtil.getFloatLayoutOptions());
				mPopupWindowGuide.update();
				// The shown flag is committed synchronously before the popup appears, so even if
				// showing later throws, the guide will not be offered again for this version.
				Editor editor = floatlayoutSp.edit();
				editor.putBoolean(Utils.getAppVersionName(mContext) + resId, false);
				editor.commit();

				final PopupWindow pop = mPopupWindowGuide;
				popupView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (pop != null && pop.isShowing()) {
							pop.dismiss();
						}
					}
				});
				// Centered on screen with a vertical offset equal to the status bar height.
				mPopupWindowGuide.showAtLocation(parentView, Gravity.CENTER, 0, DeviceUtil.getStatusBarHeight(mContext)); // 状态栏高度
			}
		} catch (Exception e) {
		}
		return needShow;
	}

	/**
	 * Builds the all/friends type menu once and otherwise returns the given window; it never shows
	 * it. The listener must be non-null because both entries call it directly.
	 */
	public static PopupWindow showPopWindowDynamicType(final Context mContext,
			PopupWindow mPopupWindowPublish,
			final OnDynamicTypeDialogClickListener onDialogClickListener) {
		if (mPopupWindowPublish == null) {
			try {
				View popupView = LayoutInflater.from(mContext).inflate(
						R.layout.ydk_dynamic_type_pop, null);
				// A square a third of the screen width on each side, e.g. 1080 px wide gives 360 x
				// 360.
				mPopupWindowPublish = new PopupWindow(popupView,
						DeviceUtil.getScrrenWidth(mContext) / 3,
						DeviceUtil.getScrrenWidth(mContext) / 3, true);
				mPopupWindowPublish.setTouchable(true);
				mPopupWindowPublish.setOutsideTouchable(true);
				mPopupWindowPublish.setBackgroundDrawable(new BitmapDrawable(
						mContext.getResources(), (Bitmap) null));
				popupView.setFocusableInTouchMode(true);

				TextView tv_all = (TextView) popupView
						.findViewById(R.id.tv_dynamic_type_all);
				TextView tv_friend = (TextView) popupView
						.findViewById(R.id.tv_dynamic_type_friend);

				// Neither choice dismisses the window; closing it after a pick is left to the
				// listener or an outside tap.
				tv_all.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onDialogClickListener.onClickTypeAll();
					}
				});

				tv_friend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onDialogClickListener.onClickTypeFriend();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mPopupWindowPublish;
	}

	/**
	 * Reassigned each time the laud popup is built, so it always refers to the icon in the most
	 * recent laud popup.
	 */
	static ImageView iv_sgq_item_laud_icon;
	/**
	 * Reassigned each time the option dropdown is built, pointing at that dropdown's root so its
	 * height can be set from the y offset.
	 */
	static View ll_sgq_option_drop;

	public static PopupWindow showPopWindowForSgqOption(
			final Context mContext, PopupWindow mPopupWindow,
			SgqListCircleInfo sgqCircleInfo, int y, int selectItem,
			final OnSgqOptionDropClickListener onSgqOptionDropClickListener) {
		// Inflates and fills a new dropdown on every call; the passed window is replaced, not
		// reused. The dropdown shows the circle's description, up to three managers and three sort
		// options, and is returned unshown.
		try {
			View popupView = LayoutInflater.from(mContext).inflate(
					R.layout.sgk_sgq_list_item_option_dropdown, null);

			ll_sgq_option_drop = popupView
					.findViewById(R.id.ll_sgq_option_drop);
			View view_sgq_option_cancel = popupView
					.findViewById(R.id.view_sgq_option_cancel);

			RelativeLayout rl_sgq_option_drop_1 = (RelativeLayout) popupView
					.findViewById(R.id.rl_sgq_option_drop_1);
			RelativeLayout rl_sgq_option_drop_2 = (RelativeLayout) popupView
					.findViewById(R.id.rl_sgq_option_drop_2);
			RelativeLayout rl_sgq_option_drop_3 = (RelativeLayout) popupView
					.findViewById(R.id.rl_sgq_option_drop_3);

			TextView tv_sgq_discription = (TextView) popupView
					.findViewById(R.id.tv_sgq_discription);
			
            LinearLayout ll_sgq_info_admins = (LinearLayout) popupView.findViewById(R.id.ll_sgq_info_admins);
            LinearLayout ll_sgq_admin1 = (LinearLayout) popupView.findViewById(R.id.ll_sgq_admin1);
            LinearLayout ll_sgq_admin2 = (LinearLayout) popupView.findViewById(R.id.ll_sgq_admin2);
            LinearLayout ll_sgq_admin3 = (LinearLayout) popupView.findViewById(R.id.ll_sgq_admin3);
            ImageView riv_sgq_admin1 = (ImageView) popupView.findViewById(R.id.riv_sgq_admin1);
            ImageView riv_sgq_admin2 = (ImageView) popupView.findViewById(R.id.riv_sgq_admin2);
            ImageView riv_sgq_admin3 = (ImageView) popupView.findViewById(R.id.riv_sgq_admin3);
            ImageView iv_sgq_admin1_vip = (ImageView) popupView.findViewById(R.id.riv_sgq_admin1_vip);
            ImageView iv_sgq_admin2_vip = (ImageView) popupView.findViewById(R.id.riv_sgq_admin2_vip);
            ImageView iv_sgq_admin3_vip = (ImageView) popupView.findViewById(R.id.riv_sgq_admin3_vip);
            TextView tv_sgq_admin1 = (TextView) popupView.findViewById(R.id.tv_sgq_admin1);
            TextView tv_sgq_admin2 = (TextView) popupView.findViewById(R.id.tv_sgq_admin2);
            TextView tv_sgq_admin3 = (TextView) popupView.findViewById(R.id.tv_sgq_admin3);

			TextView tv_sgq_option_drop_1 = (TextView) popupView
					.findViewById(R.id.tv_sgq_option_drop_1);
			TextView tv_sgq_option_drop_2 = (TextView) popupView
					.findViewById(R.id.tv_sgq_option_drop_2);
			TextView tv_sgq_option_drop_3 = (TextView) popupView
					.findViewById(R.id.tv_sgq_option_drop_3);

			ImageView iv_sgq_discription_modify = (ImageView) popupView
					.findViewById(R.id.iv_sgq_discription_modify);
			View view_sgq_discription_modify = popupView
					.findViewById(R.id.view_sgq_discription_modify);
			// The edit icon and its companion view appear only when is_owner is exactly the string
			// "1"; any other value, null included, hides them.
			if ("1".equals(sgqCircleInfo.getIs_owner())) {
				iv_sgq_discription_modify.setVisibility(View.VISIBLE);
				view_sgq_discription_modify.setVisibility(View.VISIBLE);
			} else {
				iv_sgq_discription_modify.setVisibility(View.GONE);
				view_sgq_discription_modify.setVisibility(View.GONE);
			}
            StringBuilder sb = new StringBuilder();
			// The description reads as category name, a full-width colon, then the category text;
			// a null field appears as the word null.
			sb.append(sgqCircleInfo.getCate_name()).append("：").append(sgqCircleInfo.getCate_des());
			tv_sgq_discription.setText(sb.toString());

			// All three manager slots start INVISIBLE so empty ones still keep their space and the
			// row does not shift.
			ll_sgq_admin1.setVisibility(View.INVISIBLE);
			ll_sgq_admin2.setVisibility(View.INVISIBLE);
			ll_sgq_admin3.setVisibility(View.INVISIBLE);
            
            ArrayList<SgqUserInfo> admins = sgqCircleInfo.getManager();
            // A null manager list or an empty one hides the whole managers row; otherwise each of
            // the first three entries fills its slot.
            if (admins == null) {
                ll_sgq_info_admins.setVisibility(View.GONE);
            } else {
                ll_sgq_info_admins.setVisibility(View.VISIBLE);
                if (admins.size() > 0) {
                    final SgqUserInfo admin1 = admins.get(0);
                    // A null entry leaves its slot invisible but still counts toward the index, so
                    // a null first manager does not move the second into slot one.
                    if (admin1 != null) {
                        ll_sgq_admin1.setVisibility(View.VISIBLE);
                        UserInfoUtil.initDarenVip(admin1.getDaren(), iv_sgq_admin1_vip);
                        ImageLoadUtil.displayImage(mContext, admin1.getAvatar(), riv_sgq_admin1, ImageLoadUtil.getAvatarOptions());
                        tv_sgq_admin1.setText(admin1.getUname());
                        // Tapping a manager opens that user's home page, which needs the context
                        // to be an Activity.
                        ll_sgq_admin1.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								GoToOtherActivity.goToUserHome((Activity) mContext, admin1.getUid());
							}
						});
                    }
                } else {
                    ll_sgq_info_admins.setVisibility(View.GONE);
                }
                if (admins.size() > 1) {
                    final SgqUserInfo admin2 = admins.get(1);
                    if (admin2 != null) {
                        ll_sgq_admin2.setVisibility(View.VISIBLE);
                        UserInfoUtil.initDarenVip(admin2.getDaren(), iv_sgq_admin2_vip);
                        ImageLoadUtil.displayImage(mContext, admin2.getAvatar(), riv_sgq_admin2, ImageLoadUtil.getAvatarOptions());
                        tv_sgq_admin2.setText(admin2.getUname());
                        ll_sgq_admin2.setOnClickListener(new OnClickListener() {
    						
    						@Override
    						public void onClick(View arg0) {
    							GoToOtherActivity.goToUserHome((Activity) mContext, admin2.getUid());
    						}
    					});
                    }
                }
                if (admins.size() > 2) {
                    final SgqUserInfo admin3 = admins.get(2);
                    if (admin3 != null) {
                        ll_sgq_admin3.setVisibility(View.VISIBLE);
                        UserInfoUtil.initDarenVip(admin3.getDaren(), iv_sgq_admin3_vip);
                        ImageLoadUtil.displayImage(mContext, admin3.getAvatar(), riv_sgq_admin3, ImageLoadUtil.getAvatarOptions());
                        tv_sgq_admin3.setText(admin3.getUname());
                        ll_sgq_admin3.setOnClickListener(new OnClickListener() {
    						
    						@Override
    						public void onClick(View arg0) {
    							GoToOtherActivity.goToUserHome((Activity) mContext, admin3.getUid());
    						}
    					});
                    }
                }
            }
            
			// Highlights the current sort option in blue and the others in the normal text color;
			// values outside 1 to 3 keep the colors from the layout.
			switch (selectItem) {
			case 1:
				tv_sgq_option_drop_1.setTextColor(mContext.getResources().getColor(R.color.blue_ydk));
				tv_sgq_option_drop_2.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
				tv_sgq_option_drop_3.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
				break;
			case 2:
				tv_sgq_option_drop_1.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
				tv_sgq_option_drop_2.setTextColor(mContext.getResources().getColor(R.color.blue_ydk));
				tv_sgq_option_drop_3.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
				break;
			case 3:
				tv_sgq_option_drop_1.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
				tv_sgq_option_drop_2.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
				tv_sgq_option_drop_3.setTextColor(mContext.getResources().getColor(R.color.blue_ydk));
				break;
			default:
				break;
			}

			// Full screen width with height wrapping the content, focusable, with a transparent
			// background that lets outside taps dismiss it.
			mPopupWindow = new PopupWindow(popupView,
					DeviceUtil.getScrrenWidth(mContext),
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopupWindow.setAnimationStyle(R.style.sgk_sgq_option_pop);
			popupView.setFocusableInTouchMode(true);

			final PopupWindow pop = mPopupWindow;
			view_sgq_option_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					pop.dismiss();
				}
			});

			// Each option reports its index with its label's string resource, recolors all three
			// so the pick shows if this view is displayed again, and then dismisses.
			rl_sgq_option_drop_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onSgqOptionDropClickListener.clickItem(1,
							R.string.sgk_sgq_option_new);

					tv_sgq_option_drop_1.setTextColor(mContext.getResources().getColor(R.color.blue_ydk));
					tv_sgq_option_drop_2.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
					tv_sgq_option_drop_3.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
					pop.dismiss();
				}
			});

			rl_sgq_option_drop_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onSgqOptionDropClickListener.clickItem(2,R.string.sgk_sgq_option_boutique);
					tv_sgq_option_drop_1.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
					tv_sgq_option_drop_2.setTextColor(mContext.getResources().getColor(R.color.blue_ydk));
					tv_sgq_option_drop_3.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
					pop.dismiss();
				}
			});

			rl_sgq_option_drop_3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onSgqOptionDropClickListener.clickItem(3, R.string.sgk_sgq_option_hot);
					tv_sgq_option_drop_1.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
					tv_sgq_option_drop_2.setTextColor(mContext.getResources().getColor(R.color.ydq_black_text_color));
					tv_sgq_option_drop_3.setTextColor(mContext.getResources().getColor(R.color.blue_ydk));
					pop.dismiss();
				}
			});
			
			// Dismisses before calling clickSgqInfoModify, so the listener can open other UI
			// without the dropdown on top.
			iv_sgq_discription_modify.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					pop.dismiss();
					onSgqOptionDropClickListener.clickSgqInfoModify();
				}
			});

			// The dropdown root fills from y to the bottom edge, e.g. a 1920 px tall screen with y
			// = 400 gives a 1520 px tall area.
			if (ll_sgq_option_drop != null) {
				LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.getScrrenHeight(mContext) - y);
				ll_sgq_option_drop.setLayoutParams(lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPopupWindow;
	}

	public static PopupWindow showPopWindowForSgqItemCommentLaudOption(
			final Context mContext, PopupWindow mPopupWindow,
			final boolean isLauded,
			final OnSgqItemCommentLaudPopListener onSgqItemCommentLaudPopListener) {
		// Builds a new small comment/laud popup on each call with no exception handling, so
		// failures reach the caller; the passed window is ignored and the new one returned
		// unshown.
		View popupView = LayoutInflater.from(mContext).inflate(
				R.layout.sgk_sgq_item_comment_laud_pop, null);

		iv_sgq_item_laud_icon = (ImageView) popupView
				.findViewById(R.id.iv_sgq_item_laud_icon);
		ImageView iv_sgq_item_comment_icon = (ImageView) popupView
				.findViewById(R.id.iv_sgq_item_comment_icon);
		// A fixed 92 x 40 dp size converted to pixels, so both icons keep the same physical size
		// on every density.
		PopupWindow mPopupWindowForItemCommentLaud = new PopupWindow(popupView,
				DensityUtil.dip2px(mContext, 92),
				DensityUtil.dip2px(mContext, 40), true);
		mPopupWindowForItemCommentLaud.setTouchable(true);
		mPopupWindowForItemCommentLaud.setOutsideTouchable(true);
		mPopupWindowForItemCommentLaud.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		mPopupWindowForItemCommentLaud
				.setAnimationStyle(R.style.sgk_sqg_item_comment_laud_pop);
		popupView.setFocusableInTouchMode(true);

		final PopupWindow pop = mPopupWindowForItemCommentLaud;
		iv_sgq_item_comment_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				onSgqItemCommentLaudPopListener.clickComment();
			}
		});

		// isLauded is captured at build time, so the listener gets the state the popup was built
		// with, not any state changed later.
		iv_sgq_item_laud_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				onSgqItemCommentLaudPopListener.clickLaud(isLauded);
			}
		});
		
		// The laud icon shows the lauded image when isLauded is true, and the plain one otherwise.
		if (isLauded) {
			iv_sgq_item_laud_icon.setImageResource(R.drawable.nx_new_laud_icon_lauded);
		} else {
			iv_sgq_item_laud_icon.setImageResource(R.drawable.nx_new_laud_icon);
		}
		return mPopupWindowForItemCommentLaud;
	}

	public static PopupWindow showPopWindowForSgqComment(final Context mContext,
			PopupWindow mPopupWindow,
			final OnSgqCommentPopListener onSgqCommentPopListener) {
		// Builds the circle comment bar once and otherwise returns the given window; it is never
		// shown here.
		if (mPopupWindow == null) {
			try {
				View popupView = LayoutInflater.from(mContext).inflate(
						R.layout.sgk_sgq_comment_input, null);
				ImageView iv_sgq_comment_back = (ImageView) popupView
						.findViewById(R.id.iv_sgq_comment_back);
				ImageView iv_sgq_comment_send = (ImageView) popupView
						.findViewById(R.id.iv_sgq_comment_send);
				final EditText et_sgq_comment_input = (EditText) popupView
						.findViewById(R.id.et_sgq_comment_input);

				// The back button is hidden, leaving only the input and the send button.
				iv_sgq_comment_back.setVisibility(View.GONE);

				// Sends the trimmed input, which may be empty; the input is not cleared and the
				// bar is not dismissed, leaving both to the listener.
				iv_sgq_comment_send.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onSgqCommentPopListener
								.clickPublishComment(et_sgq_comment_input
										.getText().toString().trim());
					}
				});
				// Full screen width and 48 dp tall. Outside-touchable is not enabled here, unlike
				// the other popups.
				mPopupWindow = new PopupWindow(popupView,
						DeviceUtil.getScrrenWidth(mContext),
						DensityUtil.dip2px(mContext, 48), true);
				mPopupWindow.setTouchable(true);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				mPopupWindow
						.setAnimationStyle(R.style.sgk_sqg_item_comment_laud_pop);
				popupView.setFocusableInTouchMode(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mPopupWindow;
	}

	public static void showCustomDilaog(Context context, String title, String ok,
			final OnDialogClickListener okListener) {
		// Shows a new dialog with custom message and confirm text. The window's content is
		// replaced only after show(), because AlertDialog builds its own content when first shown;
		// findViewById then searches the window.
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.nx_layout_dialog_default);
		((TextView) window.findViewById(R.id.text_dialog_msg)).setText(title);
		final View cancel = window.findViewById(R.id.text_dialog_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final TextView confirm = (TextView) window.findViewById(R.id.text_dialog_confirm);
		confirm.setText(ok);
		// Confirm calls onClickOk before dismissing, so okListener must be non-null when it is
		// tapped; cancel only dismisses.
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				okListener.onClickOk();
				dialog.dismiss();
			}
		});
	}
	
	public static Dialog showPicSelectDialog(final Context context, Dialog mDialog, final PictureSelectTypeListener onPictureSelectTypeListener) {
		// Builds the photo-source dialog only when given null, then shows it on every call,
		// whether new or reused.
		if (mDialog == null) {
			try {
				mDialog = new Dialog(context, R.style.nx_steptype_pop);// 样式，自定义 
				LayoutInflater inflater = LayoutInflater.from(context);  
		        final View contentView = inflater.inflate(R.layout.ydk_layout_pic_select_dialog, null);  
		        //定义Dialog布局和参数  
		        mDialog.setContentView(contentView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));  
		        // Anchored to the bottom edge at full screen width, with its height taken from a
		        // dimension resource so it scales with density.
		        Window dialogWindow = mDialog.getWindow();
		        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		        dialogWindow.setGravity(Gravity.BOTTOM); // 显示在底部     
		        int dialogHeight = (int) context.getResources().getDimension(R.dimen.sgk_coursemake_picselect_dialog_height);
		        lp.width = DeviceUtil.getScrrenWidth(context); // 宽度
		        lp.height = dialogHeight; // 高度
		        dialogWindow.setAttributes(lp); 
		        //设置属性  
		        mDialog.setCancelable(true);  
		        mDialog.setCanceledOnTouchOutside(true);  
		        
		        TextView tv_gallery = (TextView) contentView.findViewById(R.id.tv_gallery);
		        TextView tv_camera = (TextView) contentView.findViewById(R.id.tv_camera);
		        TextView tv_cancle = (TextView) contentView.findViewById(R.id.tv_cancle);
		        
		        final Dialog dialog = mDialog;
		        // Camera and gallery notify the listener first and then cancel; cancel() rather
		        // than dismiss() also fires any cancel listener set on the dialog.
		        tv_camera.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (onPictureSelectTypeListener != null) {
							onPictureSelectTypeListener.onClickPhoto();
						}
						try {
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		        tv_gallery.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (onPictureSelectTypeListener != null) {
							onPictureSelectTypeListener.onClickGallery();
						}
						try {
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		        tv_cancle.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// If building fails, it returns at once without showing, giving back the dialog as
				// built so far, or null if it was never created.
				return mDialog;
			}
			
		}
		// Showing is guarded separately, so a failure here still returns the dialog to keep for
		// the next call.
		try {
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDialog;
	}

	public static PopupWindow showPopWindowForCourseDetailPublishComment(
			final Context mContext, PopupWindow mPopupWindow,EditText inputEditText,
			final OnYdkDetailCommentPopListener onYdkDetailCommentPopListener) {
		// Builds the course-detail comment panel once and otherwise returns the given window; it
		// is never shown here.
		if (mPopupWindow == null) {
			try {
				View popupView = LayoutInflater.from(mContext).inflate(
						R.layout.ydk_course_comment_input, null);
				ImageView iv_ydk_detail_comment_back = (ImageView) popupView
						.findViewById(R.id.iv_ydk_detail_comment_back);
				ImageView iv_ydk_detail_comment_send = (ImageView) popupView
						.findViewById(R.id.iv_ydk_detail_comment_send);
				final EditText et_ydk_detail_comment_input = (EditText) popupView
						.findViewById(R.id.et_ydk_detail_comment_input);
				
				// Focus goes to the input as the panel is built, so it is the focused view when
				// the window first appears.
				et_ydk_detail_comment_input.requestFocus();

				// Sends the trimmed input, which may be empty, without clearing it or dismissing
				// the panel; that is left to the listener.
				iv_ydk_detail_comment_send.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onYdkDetailCommentPopListener
								.clickPublishComment(et_ydk_detail_comment_input
										.getText().toString().trim());
					}
				});
				// Full width and 160 dp tall over a translucent black background; focusable, so
				// the input can take text from the soft keyboard.
				mPopupWindow = new PopupWindow(popupView,
						DeviceUtil.getScrrenWidth(mContext),
						DensityUtil.dip2px(mContext, 160), true); //输入窗口上浮
				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xdd000000));
				mPopupWindow.setAnimationStyle(R.style.ydk_detail_comment_pop);
				mPopupWindow.update();
				
				final PopupWindow pop = mPopupWindow;
        		// The back button only dismisses and sends no callback to the listener.
        		iv_ydk_detail_comment_back.setOnClickListener(new OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				pop.dismiss();
        			}
        		});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mPopupWindow;
	}

}
