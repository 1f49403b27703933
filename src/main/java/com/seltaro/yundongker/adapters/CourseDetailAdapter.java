/*
 * Turns an ordered list of course-detail beans into list rows for an Android adapter view.
 * getItemViewType maps each bean's runtime class to one of seven row types, and getView branches
 * on that type to inflate or recycle a row, filling the shared ViewHolder and binding the bean's
 * fields. Clicks on avatars, tags and reply names open other screens through GoToOtherActivity,
 * while follow and delete actions go back to the caller's CourseDetailCallBack along with the row
 * position. The user_id field is written when a user row is bound and is read afterwards by
 * setAttention and by comment rows to decide on the delete button, so the user row must be bound
 * before either of them runs.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.CourseComment;
import com.seltaro.yundongker.beans.CourseCommentMore;
import com.seltaro.yundongker.beans.CourseCommentTitle;
import com.seltaro.yundongker.beans.CourseDetailTitle;
import com.seltaro.yundongker.beans.CourseStepInfo;
import com.seltaro.yundongker.beans.CourseTags;
import com.seltaro.yundongker.beans.CourseTopUserInfo;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;
import com.seltaro.yundongker.widgets.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情adapter
 */
public class CourseDetailAdapter extends BaseAdapter
{
    /**
     * Log tag used by getCount and getView, which log the list size and each bound position.
     */
    private static final String TAG = "CourseDetailAdapter";

    /**
     * Course author's id, taken from the last CourseTopUserInfo row bound in getView; it stays
     * null until a user row has been bound, and both setAttention and the comment rows' delete
     * check compare against it.
     */
    private String                  user_id;

    /**
     * One holder class serves every inflated row type; each branch fills only the fields for its
     * own layout and leaves the rest null, so a holder may only be read by the branch of the row
     * type that created it.
     */
    class ViewHolder
    {
        RoundedImageView avatar;
        ImageView        vip;
        TextView         uname;
        TextView         course_num, ydq_num;
        ImageView        attention;
        View             view_bottom_line;

        TextView         tv_detail_step;
        ImageView        iv_detail_step;
        View             view_detail_step_line;

        TextView         tv_course_tag_one;
        TextView         tv_course_tag_two;
        TextView         tv_course_tag_three;
        TextView         tv_course_tag_four;
        View             view_course_tag_two_interval;
        View             view_course_tag_three_interval;
        View             view_course_tag_four_interval;

        /**
         * Comment text view; paired below with its LocalLinkMovementMethod so the clickable
         * reply-name span in reply comments receives touches.
         */
        TextViewFixTouchConsume tv_course_detail_comment;
        TextView         tv_course_detail_comment_delete;
        TextView         tv_course_detail_comment_uname;
        TextView         tv_course_detail_comment_timeline;
        ImageView        iv_course_detail_comment_avatar;
    }

    private Context                            context;
    /**
     * Held by reference as passed in, and each entry's class decides its row type; a null list
     * makes getCount return 0, so no row is requested.
     */
    private List<BaseJsonBean>                 dataList;
    /**
     * Receives follow and delete actions; getView calls it without a null check, so a callback
     * must be supplied when those rows can be clicked.
     */
    private CourseDetailCallBack               mCallBack;
    /**
     * Row type ids 0 to 6; the adapter framework needs them to stay within 0 to getViewTypeCount()
     * - 1, and a convertView is only recycled into a row of the same id.
     */
    private final int COURSE_DETAIL_ITEM_TYPE_USER            = 0;
    private final int COURSE_DETAIL_ITEM_TYPE_TITLE           = 1;
    private final int COURSE_DETAIL_ITEM_TYPE_STEP            = 2;
    private final int COURSE_DETAIL_ITEM_TYPE_TAGS            = 3;
    private final int COURSE_DETAIL_ITEM_TYPE_COMMENT_TITLE   = 4;
    private final int COURSE_DETAIL_ITEM_TYPE_COMMENT         = 5;
    private final int COURSE_DETAIL_ITEM_TYPE_COMMENT_MORE    = 6;

    /**
     * Implemented by the host screen, which does the actual follow or delete work; the position it
     * gets is an index into dataList as it was when the row was last bound.
     */
    public interface CourseDetailCallBack
    {
        // 关注or取消关注某人
        void attentionUser(int position, ImageView attention);

        // 删除评论
         void deleteComment(int position);
    }

    /**
     * The context is later cast to Activity for every navigation call, so it must be an Activity
     * and not an application context.
     */
    public CourseDetailAdapter(Context context, List<BaseJsonBean> dataList, CourseDetailCallBack mCallBack)
    {
        this.context = context;
        this.dataList = dataList;
        this.mCallBack = mCallBack;
    }

    @Override
    public int getCount()
    {
        // Logs the size on every call, and the framework calls this often while laying out the
        // list.
        LogUtil.i(TAG, (dataList == null ? 0 : dataList.size())+"");
        return dataList == null ? 0 : dataList.size();
    }
    
    /**
     * 获取指定位置子条目的类型
     */
    public int getItemViewType(int position)
    {
        // A bean whose class matches none of the checks below keeps this default and is sent to
        // the user-row branch of getView.
        int viewType = COURSE_DETAIL_ITEM_TYPE_USER;
        
        // dataList is not null-checked here; the method is only reached for positions below
        // getCount(), which is 0 when the list is null.
        BaseJsonBean bjb = dataList.get(position);
        // The checks run in this order, so a bean whose class extends one of these bean classes is
        // given the first type it matches.
        if(bjb instanceof CourseTopUserInfo){//用户信息
            viewType = COURSE_DETAIL_ITEM_TYPE_USER;
        }else if(bjb instanceof CourseStepInfo){//课程步骤信息
            viewType = COURSE_DETAIL_ITEM_TYPE_STEP;
        }else if(bjb instanceof CourseTags){//课程标签
            viewType = COURSE_DETAIL_ITEM_TYPE_TAGS;
        }else if(bjb instanceof CourseCommentTitle){//课程评论Title
            viewType = COURSE_DETAIL_ITEM_TYPE_COMMENT_TITLE;
        }else if(bjb instanceof CourseComment){//课程评论
            viewType = COURSE_DETAIL_ITEM_TYPE_COMMENT;
        }else if(bjb instanceof CourseCommentMore){//课程评论更多
            viewType = COURSE_DETAIL_ITEM_TYPE_COMMENT_MORE;
        }else if(bjb instanceof CourseDetailTitle){//课程标题
            viewType = COURSE_DETAIL_ITEM_TYPE_TITLE;
        }
       return viewType;
    }
    
    @Override
    public int getViewTypeCount()
    {
        // Must equal the number of distinct ids returned by getItemViewType (0 through 6); adding
        // a row type means raising this value, or recycled views may be handed to the wrong
        // branch.
        return 7;
    }
 
    @Override
    public Object getItem(int position)
    {
        // Returns no bean, so callers that need the data for a position read dataList directly.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id, so ids change whenever entries are inserted or
        // removed.
        return position;
    }

    /**
     * Suppresses the warning for Resources.getColor(int), used for the comment title text and the
     * reply-name span colour.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LogUtil.i(TAG, position+"");
        
        // Because convertView is only recycled within one view type, each branch can cast getTag()
        // to ViewHolder knowing that its own layout filled it.
        int type = getItemViewType(position);
        if(type == COURSE_DETAIL_ITEM_TYPE_USER){
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with no parent, so the root's layout_* attributes in the XML are not
                // applied to this row.
                convertView = LayoutInflater.from(context).inflate(R.layout.nx_layout_fans_list_item, null);
                viewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.img_fans_common_list_pic);
                viewHolder.attention = (ImageView) convertView.findViewById(R.id.img_fans_common_list_attention);
                viewHolder.vip = (ImageView) convertView.findViewById(R.id.iv_sgq_detail_avatar_vip);
                viewHolder.uname = (TextView) convertView.findViewById(R.id.text_fans_common_list_name);
                viewHolder.course_num = (TextView) convertView.findViewById(R.id.text_fans_common_list_course);
                viewHolder.ydq_num = (TextView) convertView.findViewById(R.id.text_fans_common_list_qusetion);
                viewHolder.view_bottom_line = convertView.findViewById(R.id.view_bottom_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
    
            final CourseTopUserInfo  ctuf = (CourseTopUserInfo) dataList.get(position);
    
            if (ctuf != null)
            {
                // Stored before setAttention runs a few lines below, because that method reads
                // user_id to decide whether to hide the follow icon.
                user_id = ctuf.getUser_id();
                viewHolder.uname.setText(ctuf.getUser_name());
                ImageLoadUtil.displayImage(context, ctuf.getAvatar(), viewHolder.avatar, ImageLoadUtil.getAvatarOptions());
                UserInfoUtil.initDarenVip(ctuf.getHand_daren(), viewHolder.vip);
                String args = context.getString(R.string.user_index_course_num);
                // The count is followed by a string resource suffix, so a count of 12 shows as
                // "12" and then the suffix text.
                viewHolder.course_num.setText(ctuf.getCourse_num() + args);
    
                viewHolder.avatar.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Opens the author's home page; the Activity cast is why the adapter must
                        // be built with an Activity context.
                        GoToOtherActivity.goToUserHome((Activity) context, ctuf.getUser_id());
                    }
                });
    
                args = context.getString(R.string.user_index_question_num);
                viewHolder.ydq_num.setText(ctuf.getYdq_num() + args);
    
                // Must come after the user_id assignment above so the self-check in setAttention
                // compares against this row's author.
                setAttention(ctuf.getStatus_guan(), viewHolder.attention);
               // The ImageView is passed to the host with the click so it can change the icon once
               // the follow state changes.
               final ImageView attention = viewHolder.attention;
                viewHolder.attention.setOnClickListener(new OnClickListener()
                {
    
                    @Override
                    public void onClick(View v)
                    {
                        // A new listener is set on each bind, so a recycled row reports its
                        // current position and not the position it was first created for.
                        mCallBack.attentionUser(position, attention);
                    }
                });
    
                viewHolder.view_bottom_line.setVisibility(View.VISIBLE);
            }
        }else if(type == COURSE_DETAIL_ITEM_TYPE_TITLE){
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                // Title rows reuse the step layout but show only the centred text, never the step
                // image.
                convertView = LayoutInflater.from(context).inflate(R.layout.ydk_detail_step_item, null);
                viewHolder.tv_detail_step = (TextView) convertView.findViewById(R.id.tv_detail_step);
                viewHolder.iv_detail_step = (ImageView) convertView.findViewById(R.id.iv_detail_step);
                viewHolder.view_detail_step_line = convertView.findViewById(R.id.view_detail_step_line);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            CourseDetailTitle     cdt = (CourseDetailTitle) dataList.get(position);
            // Visibility is set on every bind, so the state of the text and image is not carried
            // over from an earlier bind of a recycled row.
            viewHolder.tv_detail_step.setVisibility(View.VISIBLE);
            viewHolder.iv_detail_step.setVisibility(View.GONE);
            if (cdt != null)
            {
               viewHolder.tv_detail_step.setText(cdt.getTitle());
               viewHolder.tv_detail_step.setGravity(Gravity.CENTER);
               // TextView.setTextSize(float) takes sp, so the title shows at 18sp.
               viewHolder.tv_detail_step.setTextSize(18);
            }
            
            // The divider's existing layout params are changed in place to give a 10dp right
            // margin; the object is not reassigned.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.view_detail_step_line.getLayoutParams();
            lp.rightMargin = DensityUtil.dip2px(context, 10);
        }else if(type == COURSE_DETAIL_ITEM_TYPE_STEP){
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.ydk_detail_step_item, null);
                viewHolder.tv_detail_step = (TextView) convertView.findViewById(R.id.tv_detail_step);
                viewHolder.iv_detail_step = (ImageView) convertView.findViewById(R.id.iv_detail_step);
                viewHolder.view_detail_step_line = convertView.findViewById(R.id.view_detail_step_line);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            CourseStepInfo     csi = (CourseStepInfo) dataList.get(position);
            if (csi != null)
            {
                // The divider line runs flush to the left edge (0dp) for the last step and is
                // indented by 10dp for every other step; the params are changed in place on each
                // bind.
                LinearLayout.LayoutParams last_line_lp = (LinearLayout.LayoutParams) viewHolder.view_detail_step_line.getLayoutParams();
                if (csi.isLastStep())
                {
                    last_line_lp.leftMargin = DensityUtil.dip2px(context, 0);
                }
                else
                {
                    last_line_lp.leftMargin = DensityUtil.dip2px(context, 10);
                }
                if (TextUtils.isEmpty(csi.getContent()))
                {
                    // The text view is hidden here and shown again below when a recycled row
                    // is bound to a step that has content.
                    viewHolder.tv_detail_step.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.tv_detail_step.setVisibility(View.VISIBLE);
                    viewHolder.tv_detail_step.setText(csi.getContent());
                }
                
                String step_pic = csi.getPic();
                if (TextUtils.isEmpty(step_pic))
                {
                    viewHolder.iv_detail_step.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.iv_detail_step.setVisibility(View.VISIBLE);
                    
                    // 有宽高时按屏幕宽度等比缩放，否则撑满屏幕宽度、高度取屏幕高度的2/3
                    int w = 0, h = 0;
                    // Both sizes are scaled so the image fills the screen width; for example w
                    // "600", h "400" on a 1080px-wide screen gives scale 1.8, so 1080x720.
                    // Integer.valueOf throws NumberFormatException on non-numeric strings.
                    if (!TextUtils.isEmpty(csi.getW()) && !TextUtils.isEmpty(csi.getH()))
                    {
                        int width = Integer.valueOf(csi.getW());
                        int height = Integer.valueOf(csi.getH());
                        
                        double scale = DeviceUtil.getScrrenWidth(context) / Double.valueOf(width);
                        w = (int) (width * scale);
                        h = (int) (height * scale);
                    }
                    else
                    {
                        w = DeviceUtil.getScrrenWidth(context);
                        // Integer math multiplies before dividing, so a 1920px screen height gives
                        // 1920*2/3 = 1280.
                        h = DeviceUtil.getScrrenHeight(context) * 2/3;
                    }
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);
                    // New params replace the image's params on every bind, so a recycled row takes
                    // on this step's size.
                    viewHolder.iv_detail_step.setLayoutParams(ll);
                    
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    int margin = DensityUtil.dip2px(context, 10);
                    lp.setMargins(margin, 0, margin, margin);
                    // The image is loaded asynchronously into the resized view using the loader's
                    // default options.
                    ImageLoadUtil.displayImage(context, step_pic, viewHolder.iv_detail_step, ImageLoadUtil.getDefaultOptions());
                }
            }
        }else if(type == COURSE_DETAIL_ITEM_TYPE_TAGS){
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.ydk_detail_tags, null);
                viewHolder.tv_course_tag_one = (TextView) convertView.findViewById(R.id.tv_course_tag_one);
                viewHolder.tv_course_tag_two = (TextView) convertView.findViewById(R.id.tv_course_tag_two);
                viewHolder.tv_course_tag_three = (TextView) convertView.findViewById(R.id.tv_course_tag_three);
                viewHolder.tv_course_tag_four = (TextView) convertView.findViewById(R.id.tv_course_tag_four);
                viewHolder.view_course_tag_two_interval = convertView.findViewById(R.id.view_course_tag_two_interval);
                viewHolder.view_course_tag_three_interval = convertView.findViewById(R.id.view_course_tag_three_interval);
                viewHolder.view_course_tag_four_interval = convertView.findViewById(R.id.view_course_tag_four_interval);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // Hiding all four tags and their separators before anything is shown means a recycled
            // row never keeps tags left over from an earlier course.
            CourseTags     ct = (CourseTags) dataList.get(position);
            
            // 默认都不显示
            viewHolder.tv_course_tag_one.setVisibility(View.INVISIBLE);
            viewHolder.tv_course_tag_two.setVisibility(View.INVISIBLE);
            viewHolder.tv_course_tag_three.setVisibility(View.INVISIBLE);
            viewHolder.tv_course_tag_four.setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps each slot's space in the layout, so the visible
            // tags stay in their fixed positions.
            viewHolder.view_course_tag_two_interval.setVisibility(View.INVISIBLE);
            viewHolder.view_course_tag_three_interval.setVisibility(View.INVISIBLE);
            viewHolder.view_course_tag_four_interval.setVisibility(View.INVISIBLE);
            if (ct != null)
            {
                final ArrayList<String> tags = ct.getTags();
                // At most four tags are shown, and any beyond index 3 are ignored; with two tags,
                // for example, slots one and two are shown while three and four stay invisible.
                if(tags!=null&&tags.size() > 0){
                    int tagSize = tags.size();
                    // 肯定最少显示一个
                    viewHolder.tv_course_tag_one.setVisibility(View.VISIBLE);
                    viewHolder.tv_course_tag_one.setText(tags.get(0));
                    viewHolder.tv_course_tag_one.setOnClickListener(new OnClickListener()
                    {
                        
                        @Override
                        public void onClick(View v)
                        {
                            // The listener closes over this bind's tags list, so a click opens the
                            // tag shown in the slot at that moment.
                            GoToOtherActivity.onClickTag((Activity)context, tags.get(0));
                        }
                    });
                    
                    // Each extra tag also shows the separator view in front of it, which is why
                    // the separators only go from two to four.
                    if (tagSize > 1)
                    {
                        viewHolder.tv_course_tag_two.setText(tags.get(1));
                        viewHolder.tv_course_tag_two.setVisibility(View.VISIBLE);
                        viewHolder.view_course_tag_two_interval.setVisibility(View.VISIBLE);
                        viewHolder.tv_course_tag_two.setOnClickListener(new OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                GoToOtherActivity.onClickTag((Activity)context, tags.get(1));
                            }
                        });
                    }
                    if (tagSize > 2)
                    {
                        viewHolder.tv_course_tag_three.setText(tags.get(2));
                        viewHolder.tv_course_tag_three.setVisibility(View.VISIBLE);
                        viewHolder.view_course_tag_three_interval.setVisibility(View.VISIBLE);
                        viewHolder.tv_course_tag_three.setOnClickListener(new OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                GoToOtherActivity.onClickTag((Activity)context, tags.get(2));
                            }
                        });
                    }
                    if (tagSize > 3)
                    {                
                        viewHolder.tv_course_tag_four.setText(tags.get(3));
                        viewHolder.tv_course_tag_four.setVisibility(View.VISIBLE);
                        viewHolder.view_course_tag_four_interval.setVisibility(View.VISIBLE);
                        viewHolder.tv_course_tag_four.setOnClickListener(new OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                GoToOtherActivity.onClickTag((Activity)context, tags.get(3));
                            }
                        });
                    }
                }
            }
        } else if(type == COURSE_DETAIL_ITEM_TYPE_COMMENT_TITLE) {
            // Comment title rows build fresh views on every call and ignore convertView, so no
            // holder is used and nothing is recycled.
            LinearLayout ll_title = new LinearLayout(context);
            ll_title.setBackgroundResource(R.color.blue);
    
            TextView commentTitle = new TextView(context);
            LinearLayout.LayoutParams ll_comment1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10dp margin on all four sides; since the container and the text share the blue
            // background, the colour extends past the text.
            int margin = DensityUtil.dip2px(context, 10);
            ll_comment1.leftMargin = margin;
            ll_comment1.bottomMargin = margin;
            ll_comment1.rightMargin = margin;
            ll_comment1.topMargin = margin;
            commentTitle.setLayoutParams(ll_comment1);
            commentTitle.setBackgroundResource(R.color.blue);
            commentTitle.setGravity(Gravity.CENTER);
            commentTitle.setTextColor(context.getResources().getColor(R.color.white));
            // 15sp, centred white text on blue.
            commentTitle.setTextSize(15);
    
            final CourseCommentTitle cct = (CourseCommentTitle) dataList.get(position);
            if (cct != null)
            {
                commentTitle.setText(cct.getHeader());
            }
    
            ll_title.addView(commentTitle);
            convertView = ll_title;
        } else if(type == COURSE_DETAIL_ITEM_TYPE_COMMENT){
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                // Comment rows have their own layout and holder fields; only the comment-related
                // fields in ViewHolder are filled here.
                convertView = LayoutInflater.from(context).inflate(R.layout.nx_fragment_course_detail_end_comment_item, null);
                viewHolder.tv_course_detail_comment = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_course_detail_comment);
                viewHolder.tv_course_detail_comment_delete = (TextView) convertView.findViewById(R.id.tv_course_detail_comment_delete);
                viewHolder.tv_course_detail_comment_uname = (TextView) convertView.findViewById(R.id.tv_course_detail_comment_uname);
                viewHolder.tv_course_detail_comment_timeline = (TextView) convertView.findViewById(R.id.tv_course_detail_comment_timeline);
                viewHolder.iv_course_detail_comment_avatar = (ImageView) convertView.findViewById(R.id.iv_course_detail_comment_avatar);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
    
            final CourseComment item = (CourseComment) dataList.get(position);
            if (item != null)
            {
                viewHolder.tv_course_detail_comment_uname.setText(item.getUser_name());
                viewHolder.tv_course_detail_comment_timeline.setText(item.getAdd_time());
    
                // Without a touid the comment is shown as plain text; otherwise it is a reply, and
                // the name it answers becomes a clickable prefix.
                if (TextUtils.isEmpty(item.getTouid())){
                    viewHolder.tv_course_detail_comment.setText(item.getComment());
                }else{                        
                    // For example touname "Li" and comment "hi" give "回复Li:hi"; with start 2 and
                    // end 4, the span covers exactly "Li".
                    SpannableString spanableInfo = new SpannableString("回复" + item.getTouname() +":" + item.getComment());
                    // 2 is the length of the "回复" prefix, so the span starts right after it; an
                    // empty touname leaves end equal to start, which gives a zero-length span.
                    int end = 2;
                    int start = end;
                    if (!TextUtils.isEmpty(item.getTouname()))
                    {
                        end += item.getTouname().length();
                    }
                    // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later inserted at
                    // either of its ends.
                    spanableInfo.setSpan(new ClickableSpan()
                    {
                        @Override
                        public void updateDrawState(TextPaint ds)
                        {
                            super.updateDrawState(ds);
                            // Draws the name in blue without the default link underline.
                            ds.setColor(context.getResources().getColor(R.color.blue));
                            ds.setUnderlineText(false);
                        }
    
                        @Override
                        public void onClick(View arg0)
                        {
                            LogUtil.i("GoToUserHome", "onClick");
                            GoToOtherActivity.goToUserHome((Activity) context, item.getTouid());
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    
                    viewHolder.tv_course_detail_comment.setText(spanableInfo);
                    // Without a movement method the ClickableSpan would not receive clicks; the
                    // plain branch above does not set one.
                    viewHolder.tv_course_detail_comment.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                }
    
                // The commenter's avatar opens that commenter's home page, which is separate from
                // the reply-name span that opens the replied-to user's page.
                ImageLoadUtil.displayAvatar(context, item.getAvatar(), viewHolder.iv_course_detail_comment_avatar);
                viewHolder.iv_course_detail_comment_avatar.setOnClickListener(new OnClickListener()
                {
    
                    @Override
                    public void onClick(View v)
                    {
                        GoToOtherActivity.goToUserHome((Activity) context, item.getUser_id());
                    }
                });
    
            }
    
            // 删除评论
            if (!UserInfoUtil.userHasLogin(context))
            {
                // Logged-out viewers never see the delete button.
                viewHolder.tv_course_detail_comment_delete.setVisibility(View.GONE);
            }
            else
            {
                // Delete is shown when the logged-in id equals the course author's id (user_id) or
                // the comment author's id; for example, the author sees it on every comment, while
                // other users see it only on their own.
                String loginUid = SharedPreUtil.getUserId(context);
                // 优先判断课程作者
                if (!TextUtils.isEmpty(loginUid) && user_id.equals(loginUid))
                {
                    // The course author check runs first, so the author can delete any comment
                    // whatever its writer.
                    viewHolder.tv_course_detail_comment_delete.setVisibility(View.VISIBLE);
                }
                else if (!TextUtils.isEmpty(loginUid) && item.getUser_id().equals(loginUid))
                {
                    viewHolder.tv_course_detail_comment_delete.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.tv_course_detail_comment_delete.setVisibility(View.GONE);
                }
            }
            
            // The listener is attached whether or not the button is visible; the host gets the
            // position and is responsible for updating dataList and refreshing the list.
            viewHolder.tv_course_detail_comment_delete.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View arg0)
                { 
                    mCallBack.deleteComment(position);
                }
            });
        }else if(type == COURSE_DETAIL_ITEM_TYPE_COMMENT_MORE){
            // Built fresh like the comment title row, with a white background and no recycling.
            LinearLayout ll_title = new LinearLayout(context);
            ll_title.setBackgroundResource(R.color.white);
    
            TextView commentMore = new TextView(context);
            LinearLayout.LayoutParams ll_comment1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 15dp margin on all sides and 18sp text in the app's text colour mark this as the
            // footer for loading more comments.
            int margin = DensityUtil.dip2px(context, 15);
            ll_comment1.leftMargin = margin;
            ll_comment1.bottomMargin = margin;
            ll_comment1.rightMargin = margin;
            ll_comment1.topMargin = margin;
            commentMore.setLayoutParams(ll_comment1);
            commentMore.setGravity(Gravity.CENTER);
            commentMore.setTextColor(context.getResources().getColor(R.color.text_color));
            commentMore.setTextSize(18);
    
            CourseCommentMore ccd = (CourseCommentMore) dataList.get(position);
            if (ccd != null)
            {
                commentMore.setText(ccd.getComment_more());
            }
    
            ll_title.addView(commentMore);
            convertView = ll_title;
        }
        return convertView;
    }

    // 关注按钮状态
    private void setAttention(String atten_status, ImageView img)
    {
        // Hides the follow icon when user_id is the logged-in user; INVISIBLE keeps its space so
        // the row layout does not shift.
        if (UserInfoUtil.isMySelf(context, user_id))
        {
            img.setVisibility(View.INVISIBLE);
        }
        else
        {
            img.setVisibility(View.VISIBLE);
            // "1" shows the following icon, "2" shows mutual following, and an empty or
            // unrecognised status falls back to the not-following icon.
            if (TextUtils.isEmpty(atten_status))
            {
                img.setImageResource(R.drawable.nx_unattention);
            }
            else if ("1".equals(atten_status))
            {
                img.setImageResource(R.drawable.nx_attention);
            }
            else if ("2".equals(atten_status))
            {
                img.setImageResource(R.drawable.nx_attention_eachother);
            }
            else
            {
                img.setImageResource(R.drawable.nx_unattention);
            }
        }
    }

}
