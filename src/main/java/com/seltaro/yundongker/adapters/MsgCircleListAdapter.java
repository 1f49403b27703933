/*
 * Shows CommentListBean items as notification rows. Each row has an avatar, the user name, the
 * time, an event line passed through TextUtil.replaceCommentColor, an optional subject and an
 * optional image. Each row view is inflated once, and its children are cached in a ViewHolder kept
 * in the tag. Because rows are recycled, every optional view gets its visibility set on each bind.
 */
package com.seltaro.yundongker.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.CommentListBean.Item;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;

import java.util.List;

public class MsgCircleListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is stored as passed; a null list gives zero rows.
     */
    private List<Item> dataList = null;

    public MsgCircleListAdapter(Context con, List<Item> lis) {
        this.context = con;
        dataList = lis;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ydk_layout_msg_circle_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.img = (RoundedImageView) convertView.findViewById(R.id.img_comment_list_pic);
            holder.dot = convertView.findViewById(R.id.view_red_dot);
            holder.name = (TextView) convertView.findViewById(R.id.text_comment_list_name);
            holder.timeline = (TextView) convertView.findViewById(R.id.text_commnet_list_timeline);
            holder.event = (TextView) convertView.findViewById(R.id.text_comment_list_event);
            holder.msg = (TextView) convertView.findViewById(R.id.text_commnet_list_msg);
            holder.circle_image = (ImageView) convertView.findViewById(R.id.iv_circle_image);
            convertView.setTag(holder);
        }

        // Reached by both fresh and recycled rows, so the tag always holds the holder created
        // above.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Item bean = dataList.get(position);
        // The dot is set in both cases, so a recycled row never keeps the previous item's dot.
        if (bean.isNews()) {
            holder.dot.setVisibility(View.VISIBLE);
        } else {
            holder.dot.setVisibility(View.INVISIBLE);
        }
        ImageLoadUtil.displayAvatar(context, bean.getAvatar(), holder.img);
        holder.name.setText(bean.getUser_name());
        holder.timeline.setText(bean.getTimeline());
        holder.event.setText(TextUtil.replaceCommentColor(bean.getLink_event()));
        // An empty or null subject removes the message line with GONE, so the row shrinks;
        // otherwise the line is made visible again, because a recycled row may have hidden it.
        if (TextUtils.isEmpty(bean.getSubject())) {
            holder.msg.setVisibility(View.GONE);
        } else {
            holder.msg.setVisibility(View.VISIBLE);
            holder.msg.setText(bean.getSubject());
        }
        // The same rule applies to the image: with no host_pic URL the view is removed; otherwise
        // it is shown and loaded with the default options.
        if (TextUtils.isEmpty(bean.getHost_pic())) {
            holder.circle_image.setVisibility(View.GONE);
        } else {
            holder.circle_image.setVisibility(View.VISIBLE);
            ImageLoadUtil.displayImage(context, bean.getHost_pic(), holder.circle_image,ImageLoadUtil.getDefaultOptions());
        }
        return convertView;
    }

    class ViewHolder {
        RoundedImageView img;
        View dot;
        TextView name;
        TextView timeline;
        TextView event;
        TextView msg;
        ImageView circle_image;
    }
}
