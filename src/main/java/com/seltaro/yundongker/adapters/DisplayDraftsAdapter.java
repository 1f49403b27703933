/*
 * Binds course items into square grid tiles. Each tile shows the item's subject over a background
 * that ShowBgUtil applies, and ShowBgUtil's callbacks switch the tile text between white and the
 * dark text color. Items marked local get an upload status panel whose retry click passes the
 * item's hand_id to GoToOtherActivity.synchonCourse. All other items get a menu whose visibility
 * follows the item's showPop flag, and each menu action first clears that flag through reset,
 * which redraws the grid. Delete asks for confirmation in a dialog, then calls the server and
 * removes the row from the list given to the constructor.
 */
package com.seltaro.yundongker.adapters;

import android.content.Context;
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

import java.util.List;

import org.apache.http.Header;

public class DisplayDraftsAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference and not copied, so a removal here also changes the caller's list; a null
     * list counts as empty in getCount.
     */
    private List<PublishedCourseBean.Item> dataList = null;

    public DisplayDraftsAdapter(Context c, List<PublishedCourseBean.Item> lis) {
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
            // The view is inflated without a parent, so it has no list layout params until the
            // next lines set them.
            convertView = LayoutInflater.from(context).inflate(R.layout.nx_layout_course_display_item_frame, null);
            // Tiles are square and half the screen width; a width of 1080 gives a 540 by 540 tile.
            int w = DeviceUtil.getScrrenWidth(context) / 2;
            convertView.setLayoutParams(new AbsListView.LayoutParams(w, w));
            // The tag holds the holder object itself, so fields filled in after this line are
            // still there when getTag returns the holder later.
            convertView.setTag(holder);
            holder.imgBg = convertView.findViewById(R.id.rl_layout_course_display_item_bg);
            holder.content = (TextView) convertView.findViewById(R.id.text_layout_display_course_item_content);
            holder.bottom = (TextView) convertView.findViewById(R.id.text_layout_display_course_item_bottom);
            holder.pop = convertView.findViewById(R.id.rl_course_display_pop);
            holder.error = convertView.findViewById(R.id.rl_course_error);
        }

        // This runs for fresh and recycled views alike, so the values below are set again on each
        // call and replace what the previous item left.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final PublishedCourseBean.Item bean = dataList.get(position);
        holder.content.setText(bean.getSubject());
        // The stats line stays hidden on every tile in this adapter; INVISIBLE still keeps its
        // space in the layout.
        holder.bottom.setVisibility(View.INVISIBLE);
        // Final copies let the anonymous callback below reach the two text views.
        final TextView content = holder.content;
        final TextView bottom = holder.bottom;


        // Background type, color and image come from the bean; the callback that ShowBgUtil
        // invokes gives both the subject and the stats text either white or the text color.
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
        // Both branches set the visibility of the menu panel and the error panel, so a recycled
        // tile does not keep the other mode's panel.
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
     * Shows either the in-progress state or a retry prompt for a local item, depending on
     * isSynchro_running.
     */
    private void initError(final PublishedCourseBean.Item bean, ViewHolder holder) {
        holder.pop.setVisibility(View.GONE);
        holder.error.setVisibility(View.VISIBLE);
        final TextView text = (TextView) holder.error.findViewById(R.id.text_course_error);
        final View img = holder.error.findViewById(R.id.img_course_error);
        final View progress = holder.error.findViewById(R.id.progress_course_error);
        final View parent = holder.error.findViewById(R.id.ll_course_error);

        if (bean.isSynchro_running()) {
            text.setText(R.string.uploading);
            img.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            // A non-clickable view ignores touch clicks even if a retry listener from an earlier
            // bind is still attached to this recycled view.
            parent.setClickable(false);
        } else {
            text.setText(R.string.click_to_reupload);
            img.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            parent.setClickable(true);
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click changes only these views and not the bean, so the next redraw
                    // again shows whatever isSynchro_running reports.
                    text.setText(R.string.uploading);
                    img.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    parent.setClickable(false);
                    GoToOtherActivity.synchonCourse(context, bean.getHand_id(), "no");
                }
            });

        }
    }

    /**
     * Normal mode hides the error panel and wires the item menu to this bean.
     */
    private void initNormal(final PublishedCourseBean.Item bean, ViewHolder holder) {
        holder.pop.setVisibility(View.VISIBLE);
        holder.error.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the tile layout the same whether or not the menu shows.
        if (bean.isShowPop()) {
            holder.pop.setVisibility(View.VISIBLE);
        } else {
            holder.pop.setVisibility(View.INVISIBLE);
        }
        // A tap on the menu's own background only closes it.
        holder.pop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(bean);
            }
        });
        // Look and edit both open the course editor with the same arguments.
        holder.pop.findViewById(R.id.text_pop_display_course_look).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(bean);
                GoToOtherActivity.editCourse(context, bean.getHand_id(), false);
            }
        });
        holder.pop.findViewById(R.id.text_pop_display_course_edit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(bean);
                GoToOtherActivity.editCourse(context, bean.getHand_id(), false);
            }
        });
        holder.pop.findViewById(R.id.text_pop_display_course_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset(bean);
                // reset runs before the dialog appears, so the menu is already closed whichever
                // button the user picks.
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
     * Deletes the course on the server. The local row is removed once the server answers status 1.
     * On failure the list stays unchanged and nothing is shown to the user.
     */
    private void onDeleteItem(final PublishedCourseBean.Item bean) {
        // The hand_id is joined with '&', so API_DELETE_COURSE must already end in a query string.
        String url = RequestApi.API_DELETE_COURSE + "&hand_id=" + bean.getHand_id();
        AsyncHttpUtil.getInstance(context).doGet(context, url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.e("adapter", " rsp   " + responseString);
                BaseJsonBean result = JsonParseUtil.getBean(responseString, BaseJsonBean.class);
                if (result != null && result.getStatus() == 1) {
                    // remove(Object) matches by equals and not by position, so rows that shifted
                    // since the tap do not cause the wrong row to go.
                    dataList.remove(bean);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {

            }
        });
    }

    /**
     * Builds a views, praises, collects and comments line, with the flag string between parts and
     * none after the last. Each count falls back to 0 with a stack trace when it is null or not a
     * number, so "12", "3", "x", "5" give 12, 3, 0 and 5, each followed by its label.
     */
    @SuppressWarnings("unused")
    private String getBottom(String pupolar, String praise, String collect, String comment) {
        StringBuffer sb = new StringBuffer();
        String flag = context.getString(R.string.flag);
        int view = 0;
        int laud = 0;
        int c = 0;
        int cment = 0;
        try {
            view = Integer.parseInt(pupolar);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            laud = Integer.parseInt(praise);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            c = Integer.parseInt(collect);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            cment = Integer.parseInt(comment);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        sb.append(view).append(context.getString(R.string.pupolar)).append(flag);
        sb.append(laud).append(context.getString(R.string.praise)).append(flag);
        sb.append(c).append(context.getString(R.string.collect)).append(flag);
        sb.append(cment).append(context.getString(R.string.commnet));
        return sb.toString();
    }

    /**
     * Clears the menu flag on one item, then redraws all tiles so that its menu hides.
     */
    private void reset(PublishedCourseBean.Item bean) {
        bean.setShowPop(false);
        notifyDataSetChanged();
    }
}
