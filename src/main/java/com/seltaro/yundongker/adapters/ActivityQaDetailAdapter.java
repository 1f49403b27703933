/*
 * Binds each CommentInfo in the list to one comment row of a question detail screen, filling the
 * name, text, floor label, laud state and avatar, and wiring the clicks. For a reply, the target's
 * name is shown as a blue tappable span that opens that user's home page, and the avatar opens the
 * author's home page. Laud and delete taps go back to the host through QaDetailCallBack with the
 * row position, and the adapter changes no data itself. The public qa_owner_id, set from outside,
 * decides both the owner tag and the owner's delete rights.
 */
package com.seltaro.yundongker.adapters;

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
import com.seltaro.yundongker.activities.ActivityQaDetail;
import com.seltaro.yundongker.beans.CommentInfo;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.TextViewFixTouchConsume;

import java.util.List;

public class ActivityQaDetailAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list reference from the constructor, so changes made to that list show up
	 * once the adapter is notified; null gives an empty list.
	 */
	private List<CommentInfo> dataList = null;
	private Context context;
	/**
	 * Id of the question's owner, read on every bind, so a new value only affects rows bound after
	 * it is set. Null or empty means no row gets the owner tag and nobody gets the owner's delete
	 * rights.
	 */
	public String qa_owner_id;

	private QaDetailCallBack mCallBack;

	public interface QaDetailCallBack {
		void laud(int position, String commentId);

		void deleteComment(int position);
	}

	/**
	 * callBack must be non-null before any laud or delete tap, because the click handlers call it
	 * without a check. c must be an ActivityQaDetail, because both home-page handlers cast it to
	 * that type.
	 */
	public ActivityQaDetailAdapter(Context c, List<CommentInfo> lis,
			QaDetailCallBack callBack) {
		this.context = c;
		this.dataList = lis;
		this.mCallBack = callBack;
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

		// Views are inflated and looked up only for a new row; a recycled row reuses the
		// ViewHolder stored as its tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nx_qa_detail_comment_item, null);
			holder.tv_qa_detail_comment_uname = (TextView) convertView
					.findViewById(R.id.tv_qa_detail_comment_uname);
			holder.tv_qa_detail_comment = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.tv_qa_detail_comment);
			holder.tv_qa_detail_comment_about = (TextView) convertView
					.findViewById(R.id.tv_qa_detail_comment_about);
			holder.tv_qa_detail_comment_delete = (TextView) convertView
					.findViewById(R.id.tv_qa_detail_comment_delete);

			holder.iv_qa_detail_comment_avatar = (ImageView) convertView
					.findViewById(R.id.iv_qa_detail_comment_avatar);
			holder.iv_qa_detail_comment_laud = (ImageView) convertView
					.findViewById(R.id.iv_qa_detail_comment_laud);
			holder.iv_qa_detail_comment_laud_count = (ImageView) convertView
					.findViewById(R.id.iv_qa_detail_comment_laud_count);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		final CommentInfo item = dataList.get(position);

		if (item != null) {
			holder.tv_qa_detail_comment_uname.setText(item.getUser_name());

			if (TextUtils.isEmpty(item.getTo_id())) {
				// 这里直接设置文字内容
				holder.tv_qa_detail_comment.setText(item.getComment());
			} else {
				// 回复：xxx：......，xxx部分需要设置点击事件，点击后会跳转到个人主页界面
				SpannableString spanableInfo = new SpannableString(
						"回复" + item.getTo_name() + ":" + item.getComment());
				// The clickable range starts after the two prefix characters and covers the target
				// name. For to_name "Tom" and comment "hi", the text is "回复Tom:hi" and the span
				// covers indices 2 to 5, which is "Tom".
				int start = 2;
				int end = start;
				if (!TextUtils.isEmpty(item.getTo_name())) {
					end += item.getTo_name().length();
				}

				spanableInfo.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(
								R.color.blue));
						ds.setUnderlineText(false); // 去掉下划线
					}

					@Override
					public void onClick(View view) {
						LogUtil.i("GoToUserHome", "onClick");
						GoToOtherActivity.goToUserHome(
								(ActivityQaDetail) context, item.getTo_id());
					}
				}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_qa_detail_comment.setText(spanableInfo);
				// A ClickableSpan gets no taps unless the TextView has a link movement method;
				// this one comes from TextViewFixTouchConsume.
				holder.tv_qa_detail_comment
						.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
								.getInstance());
			}

			// Both branches set the icon, so a recycled row never shows the previous comment's
			// laud state.
			if (TextUtil.isLaud(item.getIs_laud())) {
				holder.iv_qa_detail_comment_laud
						.setImageResource(R.drawable.nx_laud_white);
			} else {
				holder.iv_qa_detail_comment_laud
						.setImageResource(R.drawable.nx_laud_normal);
			}

			// Floor numbers start at one: position 0 gives "1楼 · ", and a comment by the owner
			// becomes "1楼 · 楼主 · " followed by the timeline.
			String text = (position + 1) + "楼 · ";
			if (!TextUtils.isEmpty(qa_owner_id)
					&& qa_owner_id.equals(item.getUser_id())) {
				text = text + "楼主 · " + item.getTimeline();
			} else {
				text = text + item.getTimeline();
			}
			// The count is appended and its icon shown only when the count parses above zero, for
			// example "2楼 · <timeline> · 5". laud_num must be an integer string, since parseInt
			// throws on anything else.
			if (!TextUtils.isEmpty(item.getLaud_num())
					&& Integer.parseInt(item.getLaud_num()) > 0) {
				text = text + " · " + item.getLaud_num();
				holder.tv_qa_detail_comment_about.setText(text);
				holder.iv_qa_detail_comment_laud_count
						.setVisibility(View.VISIBLE);
			} else {
				holder.tv_qa_detail_comment_about.setText(text);
				holder.iv_qa_detail_comment_laud_count.setVisibility(View.GONE);
			}

			ImageLoadUtil.displayAvatar(context, item.getAvatar(),
					holder.iv_qa_detail_comment_avatar);

			// 点击头像时跳转到该用户的个人主页
			holder.iv_qa_detail_comment_avatar
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GoToOtherActivity.goToUserHome(
									(ActivityQaDetail) context,
									item.getUser_id());
						}
					});

			// 点击点赞按钮时的回调
			holder.iv_qa_detail_comment_laud
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the position and comment id; the adapter changes neither
							// is_laud nor laud_num itself.
							mCallBack.laud(position, item.getId());
						}
					});
			/*
			 * 处理删除按钮时的逻辑 1，只有本人才能删除本人的评论，不能删除别人的。2，只要是楼主，就可以删除所有评论
			 */
			if (!UserInfoUtil.userHasLogin(context)) {
				holder.tv_qa_detail_comment_delete.setVisibility(View.GONE);
			} else {
				// An empty stored id hides the button even when the user is logged in, because
				// both checks below need a non-empty id.
				String loginUid = SharedPreUtil.getUserId(context);
				if (!TextUtils.isEmpty(loginUid) && loginUid.equals(qa_owner_id)) {
					// 是楼主，一定可以删除所有评论
					holder.tv_qa_detail_comment_delete
							.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(loginUid)
						&& item.getUser_id().equals(loginUid)) {
					// 是评论者，可以删除自己的评论
					holder.tv_qa_detail_comment_delete
							.setVisibility(View.VISIBLE);
				} else {
					holder.tv_qa_detail_comment_delete.setVisibility(View.GONE);
				}
			}

			// The listener is set on every row, but a GONE view receives no clicks, so only rows
			// that show the button can ask for a delete.
			holder.tv_qa_detail_comment_delete
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mCallBack.deleteComment(position);
						}
					});
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView tv_qa_detail_comment_uname;
		TextViewFixTouchConsume tv_qa_detail_comment;
		TextView tv_qa_detail_comment_about;
		TextView tv_qa_detail_comment_delete; // 删除按钮

		ImageView iv_qa_detail_comment_avatar;
		ImageView iv_qa_detail_comment_laud;
		ImageView iv_qa_detail_comment_laud_count;
	}
}
