/*
 * Shows comment entries as rows with author, time, avatar and text, and adds a tappable
 * reply-target name in front of reply comments. Tapping the avatar or the highlighted name opens
 * that user's home screen. The delete control appears only for a logged-in user who either owns
 * the work or wrote the comment. Its tap goes back by position to the OpusDetailCallBack passed at
 * construction. The owner ID is a public field that callers set; while it is empty, only authors
 * see delete.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.OpusCommentInfo;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.TextViewFixTouchConsume;

import java.util.ArrayList;

public class ActivityOpusDetailCommentAdapter extends BaseAdapter{

	private ArrayList<OpusCommentInfo> dataList = null;
	private Context context;
	private OpusDetailCallBack mCallBack;
	/**
	 * Compared with the logged-in user ID to decide whether delete is shown. Left as "", it never
	 * matches a non-empty ID.
	 */
	public String opus_owner_id = "";
	
	public ActivityOpusDetailCommentAdapter(Context c,
			ArrayList<OpusCommentInfo> lis, OpusDetailCallBack callBack) {
		context = c;
		dataList = lis;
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
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if(contentView == null){
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.nx_fragment_course_detail_end_comment_item, null);
			holder.tv_course_detail_comment = (TextViewFixTouchConsume) contentView.findViewById(R.id.tv_course_detail_comment);
			holder.tv_course_detail_comment_delete = (TextView) contentView.findViewById(R.id.tv_course_detail_comment_delete);
			holder.tv_course_detail_comment_uname = (TextView) contentView.findViewById(R.id.tv_course_detail_comment_uname);
			holder.tv_course_detail_comment_timeline = (TextView) contentView.findViewById(R.id.tv_course_detail_comment_timeline);
			holder.iv_course_detail_comment_avatar = (ImageView) contentView.findViewById(R.id.iv_course_detail_comment_avatar);
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		final OpusCommentInfo item = dataList.get(position);
		if(item != null){
			holder.tv_course_detail_comment_uname.setText(item.getUname());
			holder.tv_course_detail_comment_timeline.setText(item.getAdd_time());
			// An empty reply-target ID marks a plain comment with no link.
			if(TextUtils.isEmpty(item.getTouid())){
				holder.tv_course_detail_comment.setText(item.getComment());
			}else{
				// The text is "回复", then the target name, then ":", then the comment. The prefix
				// is two characters long, so the name starts at index 2.
				SpannableString spanableInfo = new SpannableString("回复" +
			            item.getTouname() + ":"+item.getComment());        
			    int start = 2; 
			    // Example: the name "Tom" gives end = 5, so the span covers indexes 2 to 4. An
			    // empty name leaves start equal to end, so the span covers nothing.
			    int end = 2;
			    if (!TextUtils.isEmpty(item.getTouname())){
			        end = 2 + item.getTouname().length();
			    }
			    spanableInfo.setSpan(new ClickableSpan() {    
			        @Override
			        public void updateDrawState(TextPaint ds) {
			            // Keeps the parent link styling, then changes the color to blue and
			            // removes the underline.
			            super.updateDrawState(ds);
			            ds.setColor(context.getResources().getColor(R.color.blue));    
			            ds.setUnderlineText(false);
			        }
			            	
			        @Override
			        public void onClick(View arg0) {
			            LogUtil.i("GoToUserHome", "onClick");
			            GoToOtherActivity.goToUserHome((Activity)context, item.getTouid());
			        }    
			    }, start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      
			    holder.tv_course_detail_comment.setText(spanableInfo);
			    // A ClickableSpan gets taps only when the TextView has a link movement method, so
			    // this line is needed for the name to open the profile.
			    holder.tv_course_detail_comment.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			}
			ImageLoadUtil.displayAvatar(context, item.getAvatar(), holder.iv_course_detail_comment_avatar);
			holder.iv_course_detail_comment_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					GoToOtherActivity.goToUserHome((Activity)context, item.getUid());
				}
			});
		}
		// Logged-out users never see delete.
		if(!UserInfoUtil.userHasLogin(context)){
			holder.tv_course_detail_comment_delete.setVisibility(View.GONE);
		}else{
			String loginUid = SharedPreUtil.getUserId(context);
			if(!TextUtils.isEmpty(loginUid) && opus_owner_id.equals(loginUid)){ //登陆者是作品主
				holder.tv_course_detail_comment_delete.setVisibility(View.VISIBLE);
			}else if(!TextUtils.isEmpty(loginUid) && item.getUid().equals(loginUid)){
				holder.tv_course_detail_comment_delete.setVisibility(View.VISIBLE);
			}else{
				holder.tv_course_detail_comment_delete.setVisibility(View.GONE);
			}
		}
		// The listener is set on every row, whether or not delete is visible. It reports only the
		// position, so the callback must resolve it against the same list this adapter shows.
		holder.tv_course_detail_comment_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.deleteComment(position);
			}
		});
		return contentView;
	}
	
	class ViewHolder{
		TextViewFixTouchConsume tv_course_detail_comment;
		TextView tv_course_detail_comment_delete;
		TextView tv_course_detail_comment_uname;
		TextView tv_course_detail_comment_timeline;
		ImageView iv_course_detail_comment_avatar;
	}
	
	/**
	 * Implemented by the host. It receives the list position of the comment whose delete control
	 * was tapped.
	 */
	public interface OpusDetailCallBack{
		void deleteComment(int position);
	}
	
}
