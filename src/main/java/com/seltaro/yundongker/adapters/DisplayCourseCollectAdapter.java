/*
 * Shows the user's collected courses as square grid cells, each with its subject text on a
 * background drawn by ShowBgUtil. ShowBgUtil also calls back to choose white or dark text. Each
 * item's showPop flag decides whether its action layer, with look and uncollect, is visible. Every
 * action first clears that flag and redraws. Uncollecting asks for confirmation, sends a GET
 * request, and on status 4 removes the item from the caller's list, which the adapter holds by
 * reference, then refreshes the grid.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.PublishedCourseBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.interfaces.OnDialogClickListener;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.util.List;

import org.apache.http.Header;

/**
 * 喜欢（收藏）的教程（格子）。点开后显示查看/取消喜欢操作层，层的显隐跟随每项的 showPop。
 */
public class DisplayCourseCollectAdapter extends BaseAdapter {

    private Context context;

    private List<PublishedCourseBean.Item> dataList = null;

    public DisplayCourseCollectAdapter(Context c, List<PublishedCourseBean.Item> lis) {
        context = c;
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
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nx_layout_course_display_item_frame, null);
            // Square cells half the screen width wide.
            int w = DeviceUtil.getScrrenWidth(context) / 2;
            convertView.setLayoutParams(new AbsListView.LayoutParams(w, w));
            // The tag is set before the holder's fields are filled. That is fine because the tag
            // refers to the same holder object.
            convertView.setTag(holder);
            holder.imgBg = convertView.findViewById(R.id.rl_layout_course_display_item_bg);
            holder.content = (TextView) convertView.findViewById(R.id.text_layout_display_course_item_content);
            holder.bottom = (TextView) convertView.findViewById(R.id.text_layout_display_course_item_bottom);
            holder.pop = convertView.findViewById(R.id.rl_course_display_pop);
            // Someone else's course cannot be edited here, and collected courses are never local.
            holder.pop.findViewById(R.id.text_pop_display_course_edit).setVisibility(View.GONE);
            convertView.findViewById(R.id.rl_course_error).setVisibility(View.GONE);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final PublishedCourseBean.Item bean = dataList.get(position);
        holder.content.setText(bean.getSubject());
        // The bottom text line is never shown in this grid.
        holder.bottom.setVisibility(View.INVISIBLE);
        // These final copies let the ShowBgUtil callback set the text colours on this cell's
        // views.
        final TextView content = holder.content;
        final TextView bottom = holder.bottom;

        ShowBgUtil.setBg(context, holder.content, holder.imgBg, bean.getBg_type(), bean.getBg_color(), bean.getBg_image(), new ShowBgUtil.SetBg() {

            @Override
            public void textNeedColorWhite() {
                content.setTextColor(context.getResources().getColor(R.color.white));
                bottom.setTextColor(context.getResources().getColor(R.color.white));
            }

            @Override
            public void textNeedColorBlack() {
                content.setTextColor(context.getResources().getColor(R.color.text_color));
                bottom.setTextColor(context.getResources().getColor(R.color.text_color));
            }
        });

        // Visibility is taken from the item's flag, not from whatever state the recycled view had.
        // INVISIBLE keeps the space the layer uses.
        if (bean.isShowPop()) {
            holder.pop.setVisibility(View.VISIBLE);
        } else {
            holder.pop.setVisibility(View.INVISIBLE);
        }
        // Tapping the layer outside its buttons only closes it. Like the button handlers below, it
        // is rebound on each bind, because cells are recycled.
        holder.pop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(bean);
            }
        });
        holder.pop.findViewById(R.id.text_pop_display_course_look).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(bean);
                // The cast requires the adapter to be constructed with an Activity context.
                GoToOtherActivity.goToCourseDetail((Activity) context, bean.getHand_id());
            }
        });
        holder.pop.findViewById(R.id.text_pop_display_course_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(bean);
                // Only OK sends the request. Cancel leaves the item and the list unchanged.
                AlertDialogUtil.showDefaultDialog(context, context.getString(R.string.unclollect_course_tips_title), new OnDialogClickListener() {

                    @Override
                    public void onClickOk() {
                        sendUnCollect(bean);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView content;
        TextView bottom;
        View pop;
        View imgBg;
    }

    /**
     * 取消喜欢：喜欢接口是开关，返回状态 4 表示已取消（1 为已喜欢，见课程详情），此时从列表移除。
     */
    private void sendUnCollect(final PublishedCourseBean.Item bean) {
        // The hand_id is appended with '&' after the query that the endpoint constant already
        // carries.
        String url = RequestApi.API_GET_COURSE_COLLECT + "&hand_id=" + bean.getHand_id();
        AsyncHttpUtil.getInstance(context).doGet(context, url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.e("adapter", " rsp   " + responseString);
                // An empty body, an unparsable body and a network failure all show the same
                // generic failure toast.
                if (TextUtils.isEmpty(responseString)) {
                    ToastUtil.show(context, R.string.action_fail);
                } else {
                    BaseJsonBean result = JsonParseUtil.getBean(responseString, BaseJsonBean.class);
                    if (result == null) {
                        ToastUtil.show(context, R.string.action_fail);
                    } else if (4 == result.getStatus()) {
                        // The item is removed from the caller's list in place, so the caller's
                        // list matches the grid.
                        dataList.remove(bean);
                        notifyDataSetChanged();
                    } else {
                        // Any status other than 4 shows the server's info text and keeps the item
                        // in the grid.
                        ToastUtil.show(context, result.getInfo());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                ToastUtil.show(context, R.string.action_fail);
            }
        });
    }

    /**
     * Clears the item's flag and redraws the grid, so a rebind hides its layer even if the cell
     * has been recycled.
     */
    private void reset(PublishedCourseBean.Item bean) {
        bean.setShowPop(false);
        notifyDataSetChanged();
    }
}
