/*
 * Binds collected question items into square grid tiles that show the subject plus a collect count
 * and a comment count, each beside an icon. ShowBgUtil applies the item's background, and its
 * callbacks switch both icons and all three texts between white and dark variants. A menu, visible
 * while the item's showPop flag is set, either opens the question detail or, after a confirm
 * dialog, removes the item from the collection. Removal calls the server and drops the row only
 * when the reply has status 2; any other outcome shows an action-failed toast.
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
import android.widget.ImageView;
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

public class DisplayQaCollectAdapter extends BaseAdapter {
    private Context context;

    /**
     * The caller's list is held by reference, so removals here show up there too; null counts as
     * empty.
     */
    private List<PublishedQABean.Item> dataList = null;

    public DisplayQaCollectAdapter(Context c, List<PublishedQABean.Item> lis) {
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

    class ViewHolder {
        View bg;
        TextView content, left, right;
        ImageView imgLeft, imgRight;
        View pop;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nx_layout_common_course_img_item, null);
            // Tiles are square and half the screen width; a width of 720 gives a 360 by 360 tile.
            int w = DeviceUtil.getScrrenWidth(context) / 2;
            convertView.setLayoutParams(new AbsListView.LayoutParams(w, w));
            convertView.setTag(holder);
            holder.bg = convertView.findViewById(R.id.rl_layout_course_display_item_bg);
            holder.content = (TextView) convertView.findViewById(R.id.text_layout_display_course_item_content);
            holder.pop = convertView.findViewById(R.id.rl_course_display_pop);
            holder.left = (TextView) convertView.findViewById(R.id.text_common_course_item_left);
            holder.right = (TextView) convertView.findViewById(R.id.text_common_course_item_right);
            holder.imgLeft = (ImageView) convertView.findViewById(R.id.img_common_course_item_left);
            holder.imgRight = (ImageView) convertView.findViewById(R.id.img_common_course_item_right);

            convertView.setTag(holder);
        }

        // Recycled views keep the holder from their first inflate, and everything below rebinds it
        // for the current position.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final PublishedQABean.Item item = dataList.get(position);
        holder.content.setText(item.getSubject());
        holder.left.setText(item.getCollect_num());
        holder.right.setText(item.getComment_num());
        final ImageView imgLeft = holder.imgLeft;
        final ImageView imgRight = holder.imgRight;
        final TextView left = holder.left;
        final TextView right = holder.right;
        final TextView content = holder.content;


        ShowBgUtil.setBg(context, holder.content, holder.bg, item.getBg_type(), item.getBg_color(), item.getBg_img(), new ShowBgUtil.SetBg() {

            @Override
            public void textNeedColorWhite() {
                // The icons switch together with the text, so both use the same variant, white or
                // dark.
                imgLeft.setBackgroundResource(R.drawable.nx_attention_white);
                imgRight.setBackgroundResource(R.drawable.nx_comment_white);
                int color = context.getResources().getColor(R.color.white);
                left.setTextColor(color);
                right.setTextColor(color);
                content.setTextColor(color);
            }

            @Override
            public void textNeedColorBlack() {
                imgLeft.setBackgroundResource(R.drawable.nx_attention_normal);
                imgRight.setBackgroundResource(R.drawable.nx_comment_normal);
                int color = context.getResources().getColor(R.color.text_color);
                left.setTextColor(color);
                right.setTextColor(color);
                content.setTextColor(color);
            }
        });

        // The menu follows the item's showPop flag; INVISIBLE keeps the tile layout the same
        // either way.
        if (item.isShowPop()) {
            holder.pop.setVisibility(View.VISIBLE);
        } else {
            holder.pop.setVisibility(View.INVISIBLE);
        }
        // A tap on the menu background only closes it.
        holder.pop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(item);
            }
        });
        holder.pop.findViewById(R.id.text_pop_display_course_look).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(item);
                // The context is cast to Activity, so this adapter must be built with an Activity
                // or this click throws ClassCastException.
                GoToOtherActivity.goToQaDetail((Activity) context, item.getId(), null);
            }
        });
        holder.pop.findViewById(R.id.text_pop_display_course_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu closes before the confirm dialog appears.
                reset(item);
                AlertDialogUtil.showDefaultDialog(context, context.getString(R.string.unclollect_qa_tips_title), new OnDialogClickListener() {

                    @Override
                    public void onClickOk() {
                        sendUnCollect(item);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * A null item sends no request.
     */
    private void sendUnCollect(final PublishedQABean.Item item) {
        if (item != null) {
            // The question id is joined with '&', so the endpoint constant must already carry a
            // query string.
            String url = RequestApi.API_QA_COLLECT + "&question_id=" + item.getId();
            AsyncHttpUtil.getInstance(context).doGet(context, url, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtil.e("", "onSuccess --- " + responseString);
                    // An empty body, a body that parses to no bean and a reply with any status
                    // other than 2 all end in the same action-failed toast.
                    if (TextUtils.isEmpty(responseString)) {
                        ToastUtil.show(context, R.string.action_fail);
                    } else {
                        BaseJsonBean bean = JsonParseUtil.getBean(responseString, BaseJsonBean.class);
                        if (bean == null) {
                            ToastUtil.show(context, R.string.action_fail);
                        } else {
                            // Status 2 counts as success here, while the delete calls in the other
                            // two adapters expect 1.
                            if (2 == bean.getStatus()) {
                                // remove(Object) matches by equals, so positions that shifted
                                // since the tap do not matter.
                                dataList.remove(item);
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.show(context, R.string.action_fail);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                    // Network errors show the same toast as a rejected request.
                    ToastUtil.show(context, R.string.action_fail);
                }
            });
        }
    }

    /**
     * Clears one item's menu flag and redraws every tile.
     */
    private void reset(PublishedQABean.Item item) {
        item.setShowPop(false);
        notifyDataSetChanged();
    }
}
