/*
 * Binds published question items into square grid tiles that show the subject and a stats line,
 * which getBottom builds from the view, collect and comment counts. ShowBgUtil applies each item's
 * background, and its callbacks set both texts to white or dark. A menu, shown while showPop is
 * set, either opens the question detail or deletes the question after a confirm dialog. Deletion
 * sends a GET and removes the row on status 1. An empty reply, an unparsable reply and a rejected
 * request each get their own toast, while a network failure shows nothing.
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
import com.seltaro.yundongker.beans.PublishedQABean;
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

public class DisplayQaPublishedAdapter extends BaseAdapter {
    private Context context;

    /**
     * The caller's list is held by reference, so removals change it too; null counts as empty.
     */
    private List<PublishedQABean.Item> dataList = null;

    public DisplayQaPublishedAdapter(Context c, List<PublishedQABean.Item> lis) {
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

        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nx_layout_course_display_qa_item_frame, null);
            // Tiles are square and half the screen width; a width of 1080 gives a 540 by 540 tile.
            int w = DeviceUtil.getScrrenWidth(context) / 2;
            convertView.setLayoutParams(new AbsListView.LayoutParams(w, w));
            holder.parent = convertView.findViewById(R.id.rl_layout_course_display_item_bg);
            holder.content = (TextView) convertView.findViewById(R.id.text_layout_display_course_item_content);
            holder.bottom = (TextView) convertView.findViewById(R.id.text_layout_display_course_item_bottom);
            holder.pop = convertView.findViewById(R.id.rl_course_display_pop);

            // The tag is set once, after every holder field is filled in.
            convertView.setTag(holder);

        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final PublishedQABean.Item bean = dataList.get(position);
        // temp is a final alias of the holder, so the anonymous callback can reach its text views.
        final ViewHolder temp;
        // Background, subject and stats are bound only for a non-null entry.
        if (bean != null) {
            temp = holder;
            ShowBgUtil.setBg(context, holder.content, holder.parent, bean.getBg_type(), bean.getBg_color(), bean.getBg_img(), new ShowBgUtil.SetBg() {

                @Override
                public void textNeedColorWhite() {
                    int color = context.getResources().getColor(R.color.white);
                    temp.bottom.setTextColor(color);
                    temp.content.setTextColor(color);
                }

                @Override
                public void textNeedColorBlack() {
                    int color = context.getResources().getColor(R.color.text_color);
                    temp.bottom.setTextColor(color);
                    temp.content.setTextColor(color);
                }
            });

            // For example, a view count of "120", a collect count of "7" and a null comment count
            // give 120, 7 and 0, each followed by its label.
            holder.bottom.setText(getBottom(bean.getView(), bean.getCollect_num(), bean.getComment_num()));
            holder.content.setText(bean.getSubject());
        }
        // A null entry in the list keeps the menu hidden.
        if (bean != null && bean.isShowPop()) {
            holder.pop.setVisibility(View.VISIBLE);
        } else {
            holder.pop.setVisibility(View.INVISIBLE);
        }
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
                // The context is cast to Activity, so this adapter must be built with an Activity
                // or this click throws ClassCastException.
                GoToOtherActivity.goToQaDetail((Activity) context, bean.getId(), null);
            }
        });
        holder.pop.findViewById(R.id.text_pop_display_course_delete).setOnClickListener(new View.OnClickListener() {

            // Unlike look, delete does not call reset, so the menu stays open behind the dialog
            // and after it closes.
            @Override
            public void onClick(View v) {
                AlertDialogUtil.showDefaultDialog(context, context.getString(R.string.delete_qa_tips_title), new OnDialogClickListener() {

                    @Override
                    public void onClickOk() {
                        onDeleteItem(bean);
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
        View parent;
    }

    private void onDeleteItem(final PublishedQABean.Item item) {
        // The question id is joined with '&', so API_DELETE_QUESTION must already end in a query
        // string.
        String url = RequestApi.API_DELETE_QUESTION + "&question_id=" + item.getId();
        AsyncHttpUtil.getInstance(context).doGet(context, url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.e("adapter", " rsp   " + responseString);
                // An empty reply and a reply that JsonParseUtil cannot turn into a bean each get
                // their own toast message.
                if (TextUtils.isEmpty(responseString)) {
                    ToastUtil.show(context, R.string.http_rsp_is_null);
                } else {
                    BaseJsonBean bean = JsonParseUtil.getBean(responseString, BaseJsonBean.class);
                    if (bean == null) {
                        ToastUtil.show(context, R.string.http_rsp_parse_error);
                    } else {
                        if (bean.getStatus() == 1) {
                            // remove(Object) matches by equals and not by position, so later
                            // shifts in the grid do not matter.
                            dataList.remove(item);
                            notifyDataSetChanged();
                        } else {
                            // For any status other than 1, the server's own info text is shown.
                            ToastUtil.show(context, bean.getInfo());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {

            }
        });
    }

    /**
     * Formats a views, attention and comments line, with the flag string between parts and none
     * after the last. Any parse failure, null or non-digit text included, silently yields 0 for
     * that count, with nothing logged.
     */
    private String getBottom(String popular, String attention, String comment) {
        StringBuffer sb = new StringBuffer();
        String flag = context.getString(R.string.flag);
        int a = 0, b = 0, c = 0;
        try {
            a = Integer.parseInt(popular);
        } catch (Exception e) {
        }
        try {
            b = Integer.parseInt(attention);
        } catch (Exception e) {
        }
        try {
            c = Integer.parseInt(comment);
        } catch (Exception e) {
        }
        sb.append(a).append(context.getString(R.string.pupolar)).append(flag);
        sb.append(b).append(context.getString(R.string.attention)).append(flag);
        sb.append(c).append(context.getString(R.string.commnet));
        return sb.toString();
    }

    /**
     * Clears one item's menu flag and redraws all tiles so that its menu hides.
     */
    private void reset(PublishedQABean.Item bean) {
        bean.setShowPop(false);
        notifyDataSetChanged();
    }
}
