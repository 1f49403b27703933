/*
 * Feeds a draggable grid with course steps, built on BaseDynamicGridAdapter, which holds the items
 * and supplies getItem. getView shows each step with a 1-based number and a delete button that
 * passes the row position to OnStepEditListener. A step of type 1 shows its picture and
 * description; any other type shows only coloured text. notifyDataSetChanged(list) swaps the items
 * through the base class's set.
 */
package com.seltaro.yundongker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.db.domain.CourseStep;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;
import com.seltaro.yundongker.widgets.draggridview.BaseDynamicGridAdapter;

import java.util.List;

public class CourseMakeStepSortAdapte extends BaseDynamicGridAdapter {
    public interface OnStepEditListener{
        /**
         * Receives the grid position of the step whose delete icon was tapped.
         */
        public void onStepDelete(int position);
    }
    protected final String PREFIX_PATH = "file://";
    private Context context;
    private LayoutInflater layoutInflater;
    private OnStepEditListener onStepEditListener;

    class ViewHolder {
        ImageView iv_step;
        ImageView iv_delete;
        RelativeLayout rl_mix;// 图文内容
        TextView tv_index;// 序列号
        TextView tv_stepDes;
        TextView tv_step;// 文字
    }


    public CourseMakeStepSortAdapte(Context context,
            List<?> items, int columnCount) {
        super(context, items, columnCount);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every item held by the base adapter must be a CourseStep for this cast to succeed.
        CourseStep courseStep = (CourseStep) getItem(position);
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.nx_layout_coursemake_stepsort_item_mix, null);
            viewHolder.iv_step = (ImageView) convertView.findViewById(R.id.iv_step);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.rl_mix = (RelativeLayout) convertView.findViewById(R.id.rl_mix);
            viewHolder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
            viewHolder.tv_stepDes = (TextView) convertView.findViewById(R.id.tv_step_des);
            viewHolder.tv_step = (TextView) convertView.findViewById(R.id.tv_step);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Shows a 1-based index, so position 0 displays "1".
        viewHolder.tv_index.setText("" + (position + 1));
        // A new listener is attached on each bind, so a recycled view reports its current position
        // rather than the one it was created for.
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(null != onStepEditListener){
                    onStepEditListener.onStepDelete(position);
                }
            }
        });
        // 1 为图文步骤，其余为纯文字步骤
        if (1 == courseStep.getStepType()) {
            viewHolder.rl_mix.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps both layouts occupying their space, so the cell
            // size does not change between step types.
            viewHolder.tv_step.setVisibility(View.INVISIBLE);
            ImageLoadUtil.displayImage(context, courseStep.getStepPicPath(), viewHolder.iv_step, 
                    ImageLoadUtil.getEconomyViewOption(R.drawable.nx_bg_coursemake_step_pic_default_net));
            // A null description is shown as an empty string.
            viewHolder.tv_stepDes.setText(courseStep.getStepDes()==null?"":courseStep.getStepDes());
        } else {
            viewHolder.rl_mix.setVisibility(View.INVISIBLE);
            viewHolder.tv_step.setVisibility(View.VISIBLE);
            // The background for a text-only step is derived from its stored colour.
            ShowBgUtil.setTextBg(context, viewHolder.tv_step, courseStep.getStepColor());
            viewHolder.tv_step.setText(courseStep.getStepDes()==null?"":courseStep.getStepDes());
        }
        return convertView;
    }
    
    /**
     * Replaces the grid's items through the base class's set.
     */
    public void notifyDataSetChanged(List<?> courseSteps){
        set(courseSteps);
    }

    public void setOnStepEditListener(OnStepEditListener onStepEditListener) {
        this.onStepEditListener = onStepEditListener;
    }
    
}
