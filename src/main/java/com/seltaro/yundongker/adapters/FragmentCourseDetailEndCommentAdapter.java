/*
 * Binds a list of CourseComment objects to rows showing author name, time, avatar and text. A
 * comment that replies to someone gets a prefix with a clickable reply label naming that user.
 * Tapping the avatar or the reply name opens that user's home through GoToOtherActivity, so the
 * context must be an Activity. A delete button is shown only to a logged-in user who owns the
 * course or who wrote the comment; ownership is checked against the public course_owner_id field
 * the caller sets. Deletion itself is left to the CourseDetailCallBack, which receives the row
 * position.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.CourseComment;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.TextViewFixTouchConsume;

import java.util.List;

public class FragmentCourseDetailEndCommentAdapter extends BaseAdapter {

	private Context context;
	private List<CourseComment> dataList = null;
	/**
	 * Set by the caller after construction and compared with the logged-in user id on each bind;
	 * rows already bound keep their old delete-button state until they are bound again.
	 */
	public String course_owner_id = "";
	private CourseDetailCallBack mCallBack;

	public FragmentCourseDetailEndCommentAdapter(Context context, List<CourseComment> list, CourseDetailCallBack callBack) {
		this.context = context;
		this.dataList = list;
		this.mCallBack = callBack;
	}

	/**
	 * Implemented by the host; receives the adapter position of the row whose delete button was
	 * tapped, and the adapter does not change dataList itself.
	 */
	public interface CourseDetailCallBack {
		void deleteComment(int position);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.nx_fragment_course_detail_end_comment_item, null);

			holder.tv_course_detail_comment = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_course_detail_comment); // 评论内容
			holder.tv_course_detail_comment_delete = (TextView) convertView.findViewById(R.id.tv_course_detail_comment_delete); // 评论删除键
			holder.tv_course_detail_comment_uname = (TextView) convertView.findViewById(R.id.tv_course_detail_comment_uname); // 评论用户
			holder.tv_course_detail_comment_timeline = (TextView) convertView.findViewById(R.id.tv_course_detail_comment_timeline); // 评论时间
			holder.iv_course_detail_comment_avatar = (ImageView) convertView.findViewById(R.id.iv_course_detail_comment_avatar); // 评论头像
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The fields below are bound only for a non-null item; a recycled row whose item is null
		// keeps its previous content.
		final CourseComment item = dataList.get(position);
		if (item != null) {
			// 评论用户
			holder.tv_course_detail_comment_uname.setText(item.getUser_name());
			// 评论时间
			holder.tv_course_detail_comment_timeline.setText(item.getAdd_time());

			// A comment with no target user id is shown as plain text.
			if (TextUtils.isEmpty(item.getTouid())) {
				holder.tv_course_detail_comment.setText(item.getComment());
			} else {
				SpannableString spanableInfo = new SpannableString("回复" + item.getTouname() + ":" + item.getComment());
				// The span starts after the two-character prefix and covers exactly the target
				// name: for the name "Li" it spans indices 2 to 4, leaving the colon and comment
				// unclickable. An empty name leaves start equal to end, so nothing is clickable.
				int start = 2;
				int end = start;
				if (!TextUtils.isEmpty(item.getTouname()))
					end = start + item.getTouname().length();
				spanableInfo.setSpan(new ClickableSpan() {
					public void onClick(View tv) {
						LogUtil.i("GoToUserHome", "onClick");
						GoToOtherActivity.goToUserHome((Activity) context, item.getTouid());
					}

					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(R.color.blue));
						ds.setUnderlineText(false);// 去掉下划线
					}
				}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_course_detail_comment.setText(spanableInfo);
				// A ClickableSpan only receives taps when the TextView has a movement method, here
				// the one supplied by TextViewFixTouchConsume.
				holder.tv_course_detail_comment.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			}

			// 评论头像
			ImageLoadUtil.displayAvatar(context, item.getAvatar(), holder.iv_course_detail_comment_avatar);

			// Avatar taps open the comment author's home, while the reply span opens the target
			// user's home.
			holder.iv_course_detail_comment_avatar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					GoToOtherActivity.goToUserHome((Activity) context, item.getUser_id());
				}
			});
		}

		if (!UserInfoUtil.userHasLogin(context)) {
			holder.tv_course_detail_comment_delete.setVisibility(View.GONE);
		} else {

			// The course-owner check comes first, so the owner sees delete on every comment;
			// anyone else sees it only on their own comments.
			String loginUid = SharedPreUtil.getUserId(context);
			// 登录了，判断是不是自己的课程或者自己的评论，是的话要显示删除按钮，否则隐藏删除按钮
			if (!TextUtils.isEmpty(loginUid) && course_owner_id.equals(loginUid)) {
				holder.tv_course_detail_comment_delete.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(loginUid) && item.getUser_id().equals(loginUid)) {
				holder.tv_course_detail_comment_delete.setVisibility(View.VISIBLE);
			} else {
				holder.tv_course_detail_comment_delete.setVisibility(View.GONE);
			}
		}
		// Set on every bind so a recycled row reports its current position; while the button is
		// GONE it cannot be tapped.
		holder.tv_course_detail_comment_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.deleteComment(position);
			}
		});

		return convertView;
	}

	/**
	 * Holds the five row views, looked up once per inflated row and stored with setTag.
	 */
	class ViewHolder {
		TextViewFixTouchConsume tv_course_detail_comment;

		TextView tv_course_detail_comment_delete;

		TextView tv_course_detail_comment_uname;
		TextView tv_course_detail_comment_timeline;

		ImageView iv_course_detail_comment_avatar;

	}

}
