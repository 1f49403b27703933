/*
 * Shows the user's published courses as square grid cells, each with its subject text on a
 * background drawn by ShowBgUtil. Each item is drawn in one of two ways. A local course gets an
 * upload-status layer; tapping it while upload is not running restarts the sync. A server course
 * gets a look, edit and delete layer whose visibility follows the item's showPop flag, and every
 * action clears that flag first. Deleting asks for confirmation, sends a GET request, and on
 * status 1 removes the item from the caller's list, which the adapter holds by reference.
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
 * 我发布的教程（格子）。还在上传的本地教程显示上传状态层（失败时点一下重传）；已发布的教程点开后
 * 显示查看/编辑/删除操作层，层的显隐跟随每项的 showPop。
 */
public class DisplayCoursePublishedAdapter extends BaseAdapter {

    private Context context;

    private List<PublishedCourseBean.Item> dataList = null;

    public DisplayCoursePublishedAdapter(Context c, List<PublishedCourseBean.Item> lis) {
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
            holder.error = convertView.findViewById(R.id.rl_course_error);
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
        // A recycled cell is reused for both states, so each init hides the other state's layer.
        if (bean.isLocalCourse()) {
            initError(bean, holder);
        } else {
            initNormal(bean, holder);
        }

        return convertView;
    }

    class ViewHolder {
        TextView content;
        TextView bottom;
        View pop;
        View error;
        View imgBg;
    }

    /**
     * 本地教程：同步中不可点；否则点一下重新发布（release "yes"）。
     */
    private void initError(final PublishedCourseBean.Item bean, ViewHolder holder) {
        // GONE, not INVISIBLE, so the hidden action layer takes no space under the error layer.
        holder.pop.setVisibility(View.GONE);
        holder.error.setVisibility(View.VISIBLE);
        final TextView text = (TextView) holder.error.findViewById(R.id.text_course_error);
        final View img = holder.error.findViewById(R.id.img_course_error);
        final View progress = holder.error.findViewById(R.id.progress_course_error);
        final View parent = holder.error.findViewById(R.id.ll_course_error);

        // The item's sync flag decides the state. A running sync shows progress and leaves the
        // cell inert.
        if (bean.isSynchro_running()) {
            text.setText(R.string.uploading);
            img.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            parent.setClickable(false);
        } else {
            text.setText(R.string.click_to_reupload);
            img.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            parent.setClickable(true);
            // The handler is rebound on each bind, because a recycled cell may still hold the
            // handler for another item.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The uploading look is shown and the cell is disabled at once, so a second
                    // tap does not start another sync. The item's sync flag is not changed here,
                    // so a later rebind draws the cell from the flag again.
                    text.setText(R.string.uploading);
                    img.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    parent.setClickable(false);
                    // These local courses were being published, so they are re-sent as "yes".
                    GoToOtherActivity.synchonCourse(context, bean.getHand_id(), "yes");
                }
            });
        }
    }

    /**
     * 已发布教程的操作层：查看进入详情，编辑进入重新编辑，删除确认后删服务器上的教程。
     */
    private void initNormal(final PublishedCourseBean.Item bean, ViewHolder holder) {
        // The error layer is hidden, because a recycled cell may have shown a local course before.
        holder.error.setVisibility(View.GONE);
        // INVISIBLE when the flag is off keeps the layer's space, and the flag, not the view's
        // last state, decides visibility.
        if (bean.isShowPop()) {
            holder.pop.setVisibility(View.VISIBLE);
        } else {
            holder.pop.setVisibility(View.INVISIBLE);
        }
        // Tapping the layer outside its buttons only closes it.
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
        holder.pop.findViewById(R.id.text_pop_display_course_edit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(bean);
                // Opens the course for editing by its hand_id, passing true to the editor.
                GoToOtherActivity.editCourse(context, bean.getHand_id(), true);
            }
        });
        holder.pop.findViewById(R.id.text_pop_display_course_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(bean);
                // Only OK sends the delete request. Cancel leaves the item in place.
                AlertDialogUtil.showDefaultDialog(context, context.getString(R.string.delete_course_tips_title), new OnDialogClickListener() {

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
    }

    /**
     * 删除服务器上的教程：状态 1 时从列表移除，否则提示服务器返回的信息。
     */
    private void onDeleteItem(final PublishedCourseBean.Item bean) {
        // The hand_id is appended with '&' after the query that the endpoint constant already
        // carries.
        String url = RequestApi.API_DELETE_COURSE + "&hand_id=" + bean.getHand_id();
        AsyncHttpUtil.getInstance(context).doGet(context, url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.e("adapter", " rsp   " + responseString);
                // An empty body and an unparsable body show different toasts here. A network
                // failure shows the generic failure toast.
                if (TextUtils.isEmpty(responseString)) {
                    ToastUtil.show(context, R.string.http_rsp_is_null);
                } else {
                    BaseJsonBean result = JsonParseUtil.getBean(responseString, BaseJsonBean.class);
                    if (result == null) {
                        ToastUtil.show(context, R.string.http_rsp_parse_error);
                    } else if (result.getStatus() == 1) {
                        // The item is removed from the caller's list in place, so the caller's
                        // list matches the grid.
                        dataList.remove(bean);
                        notifyDataSetChanged();
                    } else {
                        // Any status other than 1 shows the server's info text and keeps the item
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
     * Clears the item's flag and redraws the grid, so the next bind hides this item's action
     * layer.
     */
    private void reset(PublishedCourseBean.Item bean) {
        bean.setShowPop(false);
        notifyDataSetChanged();
    }
}
