/*
 * Binds one list row per feed entry: an avatar, a linked subject line, a time, and a nested block
 * of sub-rows built from the entry's own list. getView reuses each row through a ViewHolder stored
 * as the view's tag, clears the nested block, and then fills it in one of two ways. Entries of
 * type 1 get rows of up to four user avatars, each opening that user's home. Other entries get
 * rows of up to two square cards, each styled by ShowBgUtil and opening a detail screen or showing
 * the item's message. The adapter reads the list it was given by position and does not change it.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.FragmentTabDynamicBean;
import com.seltaro.yundongker.beans.FragmentTabDynamicBean.DynamicItem;
import com.seltaro.yundongker.beans.FragmentTabDynamicBean.DynamicItem.DynamiacItemListItem;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;
import com.seltaro.yundongker.utils.TextViewHelperDynamic;
import com.seltaro.yundongker.utils.ToastUtil;

import java.util.ArrayList;

public class FragmentDynamicAdapter extends BaseAdapter {
	/**
	 * Type ids are matched against DynamicItem.getTypeid(). 1 selects the avatar layout. 3 and 5
	 * show the ask label and open QA detail. 6 opens its cards through gotoSgqDetail. 2 and 4 have
	 * no branch of their own, so they fall through to course detail.
	 */
	private static final int DYNAMIC_TYPE_USER = 1;
	private static final int DYNAMIC_TYPE_GUIDE = 2;
	private static final int DYNAMIC_TYPE_QA = 3;
	private static final int DYNAMIC_TYPE_GUIDE_COMMENT = 4;
	private static final int DYNAMIC_TYPE_QA_COMMENT = 5;
	private static final int DYNAMIC_TYPE_YDQ = 6;
	/**
	 * Used to inflate layouts, load images and convert dp values. It is also cast to Activity for
	 * link text and every navigation call, so it must be an Activity at runtime.
	 */
	private Context context;
	/**
	 * Kept by reference as passed in. getCount and getView read it directly, so changes the caller
	 * makes to this list show up on the next bind.
	 */
	private ArrayList<DynamicItem> dataList;

	public FragmentDynamicAdapter(Context c,
			ArrayList<FragmentTabDynamicBean.DynamicItem> dataList) {
		this.context = c;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {

		// A null list reports zero rows, so the list view never calls getView and never reaches
		// dataList.get.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {

		// Rows are read straight from dataList inside getView, not through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once, and its four fixed child views are cached in a ViewHolder
		// tagged on it. A recycled row gets the same holder back from getTag, so findViewById runs
		// only on first creation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nx_fragment_tab_dynamic_item, null);
			holder.img_fragment_tab_dynamic_avatar = (ImageView) convertView
					.findViewById(R.id.img_fragment_tab_dynamic_avatar);
			holder.tv_fragment_tab_dynamic_subject = (TextView) convertView
					.findViewById(R.id.tv_fragment_tab_dynamic_subject);
			holder.tv_fragment_tab_dynamic_time = (TextView) convertView
					.findViewById(R.id.tv_fragment_tab_dynamic_time);
			holder.ll_fragment_tab_dynamic_items = (LinearLayout) convertView
					.findViewById(R.id.ll_fragment_tab_dynamic_items);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// These values are captured as finals because the click listeners created below read them
		// after getView returns.
		final DynamicItem di = dataList.get(position);
		final String msgfromid = di.getMsgfromid();
		final int type = di.getTypeid();
		if (di != null) {
			ImageLoadUtil.displayAvatar(context, di.getAvatar(),
					holder.img_fragment_tab_dynamic_avatar);
			// The subject comes from TextViewHelperDynamic built on getLink_event().
			// LinkMovementMethod is set so that any clickable spans in that text react to taps.
			holder.tv_fragment_tab_dynamic_subject.setText(TextViewHelperDynamic
					.getResult((Activity) context, di.getLink_event()));
			holder.tv_fragment_tab_dynamic_subject
					.setMovementMethod(LinkMovementMethod.getInstance());
			holder.tv_fragment_tab_dynamic_time.setText(di.getTimeline());
			// A tap on the entry's avatar opens the home of the message sender (msgfromid), not of
			// any user in the sub-list.
			holder.img_fragment_tab_dynamic_avatar
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							GoToOtherActivity.goToUserHome((Activity) context,
									msgfromid);
						}
					});
			// A recycled row still holds the sub-rows of whatever entry it showed before. Without
			// this, old and new sub-rows would pile up in the same block.
			holder.ll_fragment_tab_dynamic_items.removeAllViews();

			if (di.getList() != null) {
				int size = di.getList().size();
				// user entries show avatars four per row, other entries show cards two per row
				if (di.getTypeid() == DYNAMIC_TYPE_USER) {
					// The divisor is 4.0 so the division rounds up and a short last row is kept.
					// For example, size 10 gives ceil(2.5) = 3 rows, and size 0 gives no rows and
					// an empty block.
					int itemCout = (int) Math.ceil(size / 4.0);
					for (int i = 0; i < itemCout; i++) {
						View view = LayoutInflater
								.from(context)
								.inflate(
										R.layout.nx_fragment_tab_dynamic_item_user_item,
										null);
						ImageView img_user_avatar_one = (ImageView) view
								.findViewById(R.id.img_user_avatar_one);
						ImageView img_user_avatar_two = (ImageView) view
								.findViewById(R.id.img_user_avatar_two);
						ImageView img_user_avatar_three = (ImageView) view
								.findViewById(R.id.img_user_avatar_three);
						ImageView img_user_avatar_four = (ImageView) view
								.findViewById(R.id.img_user_avatar_four);
						// All four slots start hidden, and only slots that get an item are made
						// visible, so a short last row leaves its unused slots blank.
						img_user_avatar_one.setVisibility(View.GONE);
						img_user_avatar_two.setVisibility(View.GONE);
						img_user_avatar_three.setVisibility(View.GONE);
						img_user_avatar_four.setVisibility(View.GONE);

						// This is the index in di.getList() of this row's first avatar. Row i
						// covers items i*4 through i*4+3.
						final int start_pos = i * 4;
						// Only the last row can be short. lastCout = size - (itemCout-1)*4 is
						// between 1 and 4 whenever size > 0. For size 10 it is 10 - 8 = 2, so only
						// slots one and two show, holding items 8 and 9.
						if (i == itemCout - 1) {
							int lastCout = size - (itemCout - 1) * 4;
							if (lastCout > 0) {
								img_user_avatar_one.setVisibility(View.VISIBLE);
								DynamiacItemListItem item1 = di.getList().get(
										start_pos);
								final String uid1 = item1.getUid();
								// Images in the last row load with
								// ImageLoadUtil.getDefaultOptions(). The full rows below use
								// getAvatarOptions().
								ImageLoadUtil.displayImage(context,
										item1.getAvatar(), img_user_avatar_one,
										ImageLoadUtil.getDefaultOptions());
								// Each slot's listener captures its own uid, so a tap opens the
								// home of the user shown in that slot.
								img_user_avatar_one
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												GoToOtherActivity
														.goToUserHome(
																(Activity) context,
																uid1);

											}
										});
							}
							if (lastCout > 1) {
								img_user_avatar_two.setVisibility(View.VISIBLE);
								DynamiacItemListItem item2 = di.getList().get(
										start_pos + 1);
								final String uid2 = item2.getUid();
								ImageLoadUtil.displayImage(context,
										item2.getAvatar(), img_user_avatar_two,
										ImageLoadUtil.getDefaultOptions());
								img_user_avatar_two
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												GoToOtherActivity
														.goToUserHome(
																(Activity) context,
																uid2);
											}
										});
							}
							if (lastCout > 2) {
								img_user_avatar_three
										.setVisibility(View.VISIBLE);
								DynamiacItemListItem item3 = di.getList().get(
										start_pos + 2);
								final String uid3 = item3.getUid();
								ImageLoadUtil.displayImage(context,
										item3.getAvatar(),
										img_user_avatar_three,
										ImageLoadUtil.getDefaultOptions());
								img_user_avatar_three
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												GoToOtherActivity
														.goToUserHome(
																(Activity) context,
																uid3);
											}
										});
							}
							if (lastCout > 3) {
								img_user_avatar_four.setVisibility(View.VISIBLE);
								DynamiacItemListItem item4 = di.getList().get(
										start_pos + 3);
								final String uid4 = item4.getUid();
								ImageLoadUtil.displayImage(context,
										item4.getAvatar(),
										img_user_avatar_four,
										ImageLoadUtil.getDefaultOptions());
								img_user_avatar_four
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												GoToOtherActivity
														.goToUserHome(
																(Activity) context,
																uid4);

											}
										});
							}
						} else {
							// Every row before the last is full, so all four indices start_pos to
							// start_pos+3 exist in the list.
							img_user_avatar_one.setVisibility(View.VISIBLE);
							img_user_avatar_two.setVisibility(View.VISIBLE);
							img_user_avatar_three.setVisibility(View.VISIBLE);
							img_user_avatar_four.setVisibility(View.VISIBLE);
							DynamiacItemListItem item1 = di.getList().get(
									start_pos);
							DynamiacItemListItem item2 = di.getList().get(
									start_pos + 1);
							DynamiacItemListItem item3 = di.getList().get(
									start_pos + 2);
							DynamiacItemListItem item4 = di.getList().get(
									start_pos + 3);
							final String uid1 = item1.getUid();
							final String uid2 = item2.getUid();
							final String uid3 = item3.getUid();
							final String uid4 = item4.getUid();
							ImageLoadUtil.displayImage(context,
									item1.getAvatar(), img_user_avatar_one,
									ImageLoadUtil.getAvatarOptions());
							ImageLoadUtil.displayImage(context,
									item2.getAvatar(), img_user_avatar_two,
									ImageLoadUtil.getAvatarOptions());
							ImageLoadUtil.displayImage(context,
									item3.getAvatar(), img_user_avatar_three,
									ImageLoadUtil.getAvatarOptions());
							ImageLoadUtil.displayImage(context,
									item4.getAvatar(), img_user_avatar_four,
									ImageLoadUtil.getAvatarOptions());
							img_user_avatar_one
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											GoToOtherActivity.goToUserHome(
													(Activity) context, uid1);

										}
									});
							img_user_avatar_two
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											GoToOtherActivity.goToUserHome(
													(Activity) context, uid2);

										}
									});
							img_user_avatar_three
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											GoToOtherActivity.goToUserHome(
													(Activity) context, uid3);
										}
									});
							img_user_avatar_four
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											GoToOtherActivity.goToUserHome(
													(Activity) context, uid4);
										}
									});
						}
						// Sub-rows are appended in order, so the block reads top to bottom in the
						// same order as di.getList().
						holder.ll_fragment_tab_dynamic_items.addView(view);
					}
				} else {
					// Two cards per row, rounded up. For example, size 5 gives 3 rows, and the
					// last row holds one card.
					int itemCout = (int) Math.ceil(size / 2.0);
					for (int i = 0; i < itemCout; i++) {
						View view = LayoutInflater
								.from(context)
								.inflate(
										R.layout.nx_fragment_tab_dynamic_item_course_qa_item,
										null);

						// Each card is half of the screen width minus 85 dp. It is used for both
						// width and height, so every card is square. For example, if dip2px
						// returned 255 on a 1080 px screen, each card would be (1080 - 255) / 2 =
						// 412 px.
						int width = (DeviceUtil.getScrrenWidth(context) - DensityUtil
								.dip2px(context, 85)) / 2;
						// Each card gets its own LayoutParams because their margins differ.
						LayoutParams ll1 = new LayoutParams(width, width);
						LayoutParams ll2 = new LayoutParams(width, width);

						int margin = DensityUtil.dip2px(context, 10);
						// Both cards get a 10 dp top margin. Only the left card gets a right
						// margin, which makes the 10 dp gap between the two.
						ll1.setMargins(0, margin, margin, 0);
						ll2.setMargins(0, margin, 0, 0);

						final FrameLayout fl_course_qa_item_one = (FrameLayout) view
								.findViewById(R.id.fl_course_qa_item_one);
						fl_course_qa_item_one.setLayoutParams(ll1);
						final TextView text_course_qa_item_one = (TextView) view
								.findViewById(R.id.text_course_qa_item_one);
						final TextView text_ask_string_one = (TextView) view
								.findViewById(R.id.text_ask_string_one);

						final FrameLayout fl_course_qa_item_two = (FrameLayout) view
								.findViewById(R.id.fl_course_qa_item_two);
						fl_course_qa_item_two.setLayoutParams(ll2);
						final TextView text_course_qa_item_two = (TextView) view
								.findViewById(R.id.text_course_qa_item_two);
						final TextView text_ask_string_two = (TextView) view
								.findViewById(R.id.text_ask_string_two);

						// Both cards start hidden, and only cards that get an item are shown. A
						// one-item last row therefore leaves the right card empty.
						fl_course_qa_item_one.setVisibility(View.GONE);
						fl_course_qa_item_two.setVisibility(View.GONE);

						final int start_pos = i * 2;
						if (i == itemCout - 1) {
							// lastCout = size - (itemCout-1)*2 is 1 or 2. For size 5 it is 5 - 4 =
							// 1, so only the left card shows item 4.
							int lastCout = size - (itemCout - 1) * 2;
							if (lastCout > 0) {
								fl_course_qa_item_one.setVisibility(View.VISIBLE);
								final DynamiacItemListItem item1 = di.getList()
										.get(start_pos);
								text_course_qa_item_one.setText(item1
										.getSubject());
								// The ask label appears only on QA and QA-comment entries. Every
								// other type hides it.
								if (type == DYNAMIC_TYPE_QA
										|| type == DYNAMIC_TYPE_QA_COMMENT) {
									text_ask_string_one
											.setVisibility(View.VISIBLE);
								} else {
									text_ask_string_one
											.setVisibility(View.GONE);
								}
								// setBg applies the item's background from its bg_type, bg_color
								// and bg_img, and then calls back one of the two methods. Each
								// method recolors both the subject and the ask label together, to
								// white 0xffffffff or black 0xff000000.
								ShowBgUtil.setBg(context,
										text_course_qa_item_one,
										fl_course_qa_item_one,
										item1.getBg_type(),
										item1.getBg_color(), item1.getBg_img(),
										new ShowBgUtil.SetBg() {

											@Override
											public void textNeedColorWhite() {
												text_course_qa_item_one
														.setTextColor(0xffffffff);
												text_ask_string_one
														.setTextColor(0xffffffff);
											}

											@Override
											public void textNeedColorBlack() {

												text_course_qa_item_one
														.setTextColor(0xff000000);
												text_ask_string_one
														.setTextColor(0xff000000);
											}
										});

								// The item's getVisible() flag decides the outcome of a tap. When
								// true, type 6 opens gotoSgqDetail and other types go through
								// goToQaOrCourse with the item id. When false, no screen opens and
								// the item's getMsg() is shown as a toast.
								fl_course_qa_item_one
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												if (item1.getVisible()) {
													if (di.getTypeid() == DYNAMIC_TYPE_YDQ) {
														GoToOtherActivity
																.gotoSgqDetail(
																		(Activity) context,
																		item1.getItemid());
													} else {
														goToQaOrCourse(
																(Activity) context,
																type,
																item1.getItemid());
													}
												} else {
													ToastUtil
															.show(context,
																	item1.getMsg());
												}
											}
										});
							}
							// The second card of the last row exists only when the list length is
							// even.
							if (lastCout > 1) {

								fl_course_qa_item_two.setVisibility(View.VISIBLE);
								final DynamiacItemListItem item2 = di.getList()
										.get(start_pos + 1);
								text_course_qa_item_two.setText(item2
										.getSubject());
								if (di.getTypeid() == DYNAMIC_TYPE_QA
										|| di.getTypeid() == DYNAMIC_TYPE_QA_COMMENT) {
									text_ask_string_two
											.setVisibility(View.VISIBLE);
								} else {
									text_ask_string_two
											.setVisibility(View.GONE);
								}

								ShowBgUtil.setBg(context,
										text_course_qa_item_two,
										fl_course_qa_item_two,
										item2.getBg_type(),
										item2.getBg_color(), item2.getBg_img(),
										new ShowBgUtil.SetBg() {

											@Override
											public void textNeedColorWhite() {
												text_course_qa_item_two
														.setTextColor(0xffffffff);
												text_ask_string_two
														.setTextColor(0xffffffff);
											}

											@Override
											public void textNeedColorBlack() {

												text_course_qa_item_two
														.setTextColor(0xff000000);
												text_ask_string_two
														.setTextColor(0xff000000);
											}
										});

								fl_course_qa_item_two
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												if (item2.getVisible()) {
													if (di.getTypeid() == DYNAMIC_TYPE_YDQ) {
														GoToOtherActivity
																.gotoSgqDetail(
																		(Activity) context,
																		item2.getItemid());
													} else {
														goToQaOrCourse(
																(Activity) context,
																type,
																item2.getItemid());
													}
												} else {
													ToastUtil
															.show(context,
																	item2.getMsg());
												}
											}
										});
							}
						} else {

							// Full rows always have both items, at start_pos and start_pos+1,
							// since only the last row can hold a single card.
							fl_course_qa_item_one.setVisibility(View.VISIBLE);
							fl_course_qa_item_two.setVisibility(View.VISIBLE);
							final DynamiacItemListItem item1 = di.getList().get(
									start_pos);
							final DynamiacItemListItem item2 = di.getList().get(
									start_pos + 1);
							text_course_qa_item_one.setText(item1.getSubject());
							if (di.getTypeid() == DYNAMIC_TYPE_QA
									|| di.getTypeid() == DYNAMIC_TYPE_QA_COMMENT) {
								text_ask_string_one.setVisibility(View.VISIBLE);
							} else {
								text_ask_string_one.setVisibility(View.GONE);
							}

							// Card one and card two each get their own setBg callback, so a
							// background choice for one card never recolors the other card's text.
							ShowBgUtil.setBg(context,
									text_course_qa_item_one,
									fl_course_qa_item_one, item1.getBg_type(),
									item1.getBg_color(), item1.getBg_img(),
									new ShowBgUtil.SetBg() {

										@Override
										public void textNeedColorWhite() {
											text_course_qa_item_one
													.setTextColor(0xffffffff);
											text_ask_string_one
													.setTextColor(0xffffffff);
										}

										@Override
										public void textNeedColorBlack() {

											text_course_qa_item_one
													.setTextColor(0xff000000);
											text_ask_string_one
													.setTextColor(0xff000000);
										}
									});

							text_course_qa_item_two.setText(item2.getSubject());
							if (di.getTypeid() == DYNAMIC_TYPE_QA
									|| di.getTypeid() == DYNAMIC_TYPE_QA_COMMENT) {
								text_ask_string_two.setVisibility(View.VISIBLE);
							} else {
								text_ask_string_two.setVisibility(View.GONE);
							}

							ShowBgUtil.setBg(context,
									text_course_qa_item_two,
									fl_course_qa_item_two, item2.getBg_type(),
									item2.getBg_color(), item2.getBg_img(),
									new ShowBgUtil.SetBg() {

										@Override
										public void textNeedColorWhite() {
											text_course_qa_item_two
													.setTextColor(0xffffffff);
											text_ask_string_two
													.setTextColor(0xffffffff);
										}

										@Override
										public void textNeedColorBlack() {

											text_course_qa_item_two
													.setTextColor(0xff000000);
											text_ask_string_two
													.setTextColor(0xff000000);
										}
									});

							// The same tap rules apply here as on the short last row. Each
							// listener captures its own item, so the visible flag, id and message
							// all belong to the card that was tapped.
							fl_course_qa_item_one
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (item1.getVisible()) {
												if (di.getTypeid() == DYNAMIC_TYPE_YDQ) {
													GoToOtherActivity
															.gotoSgqDetail(
																	(Activity) context,
																	item1.getItemid());
												} else {
													goToQaOrCourse(
															(Activity) context,
															type,
															item1.getItemid());
												}
											} else {
												ToastUtil.show(context,
														item1.getMsg());
											}
										}
									});
							fl_course_qa_item_two
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (item2.getVisible()) {
												if (di.getTypeid() == DYNAMIC_TYPE_YDQ) {
													GoToOtherActivity
															.gotoSgqDetail(
																	(Activity) context,
																	item2.getItemid());
												} else {
													goToQaOrCourse(
															(Activity) context,
															type,
															item2.getItemid());
												}
											} else {
												ToastUtil.show(context,
														item2.getMsg());
											}
										}
									});
						}
						// Each two-card sub-row is appended in list order, in the same way as the
						// avatar rows.
						holder.ll_fragment_tab_dynamic_items.addView(view);
					}
				}

			}
		}

		// On recycled rows the sub-rows are rebuilt on every bind, while the four cached views are
		// only updated.
		return convertView;
	}

	/**
	 * Caches the four views that every row has. Sub-row views are not cached because they are
	 * inflated again on each bind.
	 */
	class ViewHolder {
		ImageView img_fragment_tab_dynamic_avatar;
		TextView tv_fragment_tab_dynamic_subject;
		TextView tv_fragment_tab_dynamic_time;
		LinearLayout ll_fragment_tab_dynamic_items;
	}

	/**
	 * QA and QA-comment types open QA detail with a null third argument. Any other type opens
	 * course detail. Type 6 never reaches this method because its listeners branch off first, and
	 * type 1 rows have no card listeners.
	 */
	private void goToQaOrCourse(Activity act, int type, String id) {
		if (type == DYNAMIC_TYPE_QA || type == DYNAMIC_TYPE_QA_COMMENT) {
			GoToOtherActivity.goToQaDetail(act, id, null);
		} else {
			GoToOtherActivity.goToCourseDetail((Activity) context, id);
		}
	}

}
