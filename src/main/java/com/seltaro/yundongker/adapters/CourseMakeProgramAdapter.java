/*
 * Shows course programas as fixed-height rows (logo, name, intro and a radio button) and keeps at
 * most one of them checked. The checked row is tracked as a position in temp. The constructor and
 * notifyDataSetChanged(list, id) set temp by matching a cate_id, and getView checks the radio of
 * the row equal to temp. When the user checks a radio, the listener unchecks the previous one by
 * finding it in the hosting Activity by id. This works because each radio's id is set to its row
 * position. The listener then stores the new position and reports the cate_id; unchecking reports
 * removal instead.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.db.domain.CoursePrograma;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
* @ClassName: CourseMakeProgramAdapter
  * @Description: 选择课程节目的适配器
  */
public class CourseMakeProgramAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CoursePrograma> courseProgramas;
    /**
     * Callbacks receive the cate_id of the programa whose radio was checked or unchecked.
     */
    public interface OnProgramaSelectedListener {
        public void onProgramaSelected(String programaId);
        public void onProgramaRemove(String programaId);
    }

    static class ViewHolder {
        ImageView iv_logo;
        TextView tv_name;
        TextView tv_brief;
        RadioButton rbt_selected;
    }

    /**
     * The dp height is converted to pixels in the constructor and overwrites the default of 100.
     */
    private int itemHeightDP = 65;
    private int itemHeight = 100;

    private LayoutInflater layoutInflater;
    /**
     * Position of the checked row, or -1 for none; it doubles as the view id of that row's radio
     * button.
     */
    private int temp = -1;

    private OnProgramaSelectedListener onProgramaSelectedListener;

    /**
     * The list must be an ArrayList because it is cast, and context must be an Activity because
     * the check listener casts it to look up radio buttons.
     */
    public CourseMakeProgramAdapter(Context context, List<CoursePrograma> courseProgramas, String selectedProgramaId) {
        this.context = context;
        // Runs before the field is assigned, so it scans the list passed in.
        initTempSelected(courseProgramas,selectedProgramaId);
        this.courseProgramas = (ArrayList<CoursePrograma>) courseProgramas;
        layoutInflater = LayoutInflater.from(context);
        itemHeight = DensityUtil.dip2px(context, itemHeightDP);
    }

    @Override
    public int getCount() {
        return null == courseProgramas ? 0 : courseProgramas.size();
    }

    /**
     * Returns the programa's cate_id string, not the CoursePrograma itself.
     */
    @Override
    public Object getItem(int position) {
        return courseProgramas.get(position).getCate_id();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.nx_layout_coursemake_programa_item, null);
            viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_programa_logo);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_programa_name);
            viewHolder.tv_brief = (TextView) convertView.findViewById(R.id.tv_programa_brief);
            viewHolder.rbt_selected = (RadioButton) convertView.findViewById(R.id.rbt_selection);
            convertView.setTag(viewHolder);
            // Inflation used a null parent, so the row gets its params here: full width and the
            // pixel height from the constructor.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CoursePrograma coursePrograma = courseProgramas.get(position);
        ImageLoadUtil.displayImage(context, coursePrograma.getPic(), 
                viewHolder.iv_logo, ImageLoadUtil.getEconomyViewOption(R.drawable.nx_bg_coursemake_step_pic_default_net));
        viewHolder.tv_name.setText(coursePrograma.getCate_name());
        viewHolder.tv_brief.setText(coursePrograma.getIntro());
        // Makes the radio's id equal to its row position, which is what findViewById(temp) below
        // relies on.
        viewHolder.rbt_selected.setId(position);
        viewHolder.rbt_selected
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {

                            // If the previous radio is not attached in the Activity, findViewById
                            // returns null and nothing is unchecked. The position != temp test
                            // keeps a re-check of the same row from clearing itself.
                            if (temp != -1) {
                                RadioButton tempButton = (RadioButton) ((Activity) context)
                                        .findViewById(temp);
                                if (tempButton != null && position != temp) {
                                    tempButton.setChecked(false);
                                }
                            }
                            // Stores the button id, which equals the row position set above.
                            temp = buttonView.getId();
                            if (null != onProgramaSelectedListener) {
                                onProgramaSelectedListener.onProgramaSelected(coursePrograma.getCate_id());
                            }
                        } else if (null != onProgramaSelectedListener) {
                            onProgramaSelectedListener.onProgramaRemove(coursePrograma.getCate_id());
                        }
                    }
                });

        // Recycled rows keep the checked state of whatever row they showed before, so the state is
        // reset from temp on every bind.
        if (position == temp)
            viewHolder.rbt_selected.setChecked(true);
        else
            viewHolder.rbt_selected.setChecked(false);
        
        return convertView;
    }
    
    /**记录初始的被选中的节目并初始化*/
    private void initTempSelected(List<CoursePrograma>list, String selectedProgramaID){
        if(null == list || TextUtils.isEmpty(selectedProgramaID)){
            return;
        }
        for(int i = 0 ; i < list.size(); i++){
            if(list.get(i).getCate_id().equals(selectedProgramaID)){
                temp = i;
                return;
            }
        }
    }

    /**
     * Replaces the data and recomputes the checked row; e.g. ids a, b, c with selected "b" gives
     * temp = 1 before the redraw.
     */
    public void notifyDataSetChanged(List<CoursePrograma> courseProgramas, String selectedProgramaID) {
        // With an empty or unmatched id, temp is reset to -1 and no row in the new list starts
        // checked.
        temp = -1;
        if(!TextUtils.isEmpty(selectedProgramaID)){
            // A non-empty id requires a non-null list here.
            for(int i = 0; i < courseProgramas.size(); i++){
                if(courseProgramas.get(i).getCate_id().equals(selectedProgramaID)){
                    temp = i;
                    break;
                }   
            }
        }
        this.courseProgramas = (ArrayList<CoursePrograma>) courseProgramas;
        notifyDataSetChanged();
    }

    public void setOnProgramaSelectedListener(
            OnProgramaSelectedListener onProgramaSelectedListener) {
        this.onProgramaSelectedListener = onProgramaSelectedListener;
    }
    
}
