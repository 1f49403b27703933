/*
 * Shows LetterListBean items as letter rows, each with an avatar, the sender, the time, the
 * message text and a red dot when the item's news flag is 1. Each row view is inflated once. Its
 * children are cached in a ViewHolder kept in the tag, and every field is set again on later
 * binds.
 */
package com.seltaro.yundongker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.LetterListBean.Item;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;

import java.util.List;

public class LetterListAdapter extends BaseAdapter {
    /**
     * The list is stored as passed; a null list gives zero rows.
     */
    private Context context;
    private List<Item> dataList = null;

    public LetterListAdapter(Context c, List<Item> lis) {
        this.context = c;
        this.dataList = lis;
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
        // Only a fresh row gets a holder; the shared line below reads it back from the tag on both
        // paths.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nx_layout_letter_list_item,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.img = (RoundedImageView) convertView.findViewById(R.id.img_letter_list_pic);
            holder.dot = convertView.findViewById(R.id.view_red_dot);
            holder.name = (TextView) convertView.findViewById(R.id.text_letter_list_name);
            holder.timeLine = (TextView) convertView.findViewById(R.id.text_letter_list_timeline);
            holder.content = (TextView) convertView.findViewById(R.id.text_letter_list_msg);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The position must be a valid index into the list.
        Item item = dataList.get(position);

        ImageLoadUtil.displayAvatar(context, item.getAvatar(), holder.img);
        holder.name.setText(item.getMsgfrom());
        holder.timeLine.setText(item.getDateLine());
        holder.content.setText(item.getMessage());
        // Any flag other than 1 hides the dot; INVISIBLE keeps its space, so the text does not
        // shift between rows.
        if (item.getNews() == 1) {// 0没新信,1有新信
            holder.dot.setVisibility(View.VISIBLE);
        } else {
            holder.dot.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        RoundedImageView img;
        View dot;
        TextView name;
        TextView timeLine;
        TextView content;
    }
}
