/*
 * Edits a course's steps as a list with one row per CourseStep plus a trailing "add step" row.
 * Each step row binds an EditText whose watcher writes the trimmed text back into that CourseStep.
 * Its picture and buttons forward the row position to OnStepTouchListener. tempFoucs and
 * isLayoutChanged work together so the field that had focus can get it back after a relayout. The
 * caller sets the flag through setLayoutChanged(true), and the next bind of the row at tempFoucs
 * requests focus and clears the flag. Both notifyDataSetChanged overloads swap the list, redraw,
 * and then report to the listener whether any text step exists, its colour, and whether there are
 * any steps at all.
 */
package com.seltaro.yundongker.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.db.domain.CourseStep;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseMakeStepsAdapter extends BaseAdapter {

    protected static final String TAG = "CourseMakeStepsAdapter";
    private Context mContext = null;

    protected final String PREFIX_PATH = "file://";//本地文件地址

    /**
     * View type ids returned by getItemViewType; both must stay within 0..getViewTypeCount()-1.
     */
    private final int ITEM_STEP_CONTAINER = 0;//步骤条目
    private final int ITEM_STEP_ADD = 1;//添加步骤

    private List<CourseStep> stepsInfo = null;//包含所有课程步骤的容器

    private OnStepTouchListener onAddStepListener;

    /**
     * Pixel height of a step row, computed once from the screen width.
     */
    private int viewItemHeight;

    /**
     * Set by the caller before a relayout, so losing focus during it does not reset the focused
     * field, and the next bind restores focus.
     */
    private boolean isLayoutChanged = false;

    /**
     * Position of the step whose text field has focus, or -1 when none has it.
     */
    private int tempFoucs = -1;
    
    private LayoutInflater layoutInflater;
    @Override
    public int getCount() {
        // One extra row for the add button; with a null list only that row exists.
        return null == stepsInfo ? 1 : stepsInfo.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the add row; e.g. with 3 steps the count is 4 and position 3 is the
        // add row.
        return position == (getCount() - 1) ? ITEM_STEP_ADD : ITEM_STEP_CONTAINER;
    }

    @Override
    public Object getItem(int position) {
        // Always null; rows read steps directly from stepsInfo.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        if (getItemViewType(position) == ITEM_STEP_CONTAINER) {
            ViewHolder holder;
            if (null == convertView) {
                view = layoutInflater.inflate(R.layout.nx_layout_coursemake_step, null);
                holder = new ViewHolder();
                holder.position = position;
                holder.tv_stepIndex = (TextView) view.findViewById(R.id.tv_step_index);
                holder.iv_stepPic = (ImageView) view.findViewById(R.id.iv_step_pic);
                holder.et_stepDesEdit = (EditText) view.findViewById(R.id.et_step_des);
                holder.ll_stepEditor = (LinearLayout) view.findViewById(R.id.ll_step_editor);
                holder.bt_stepPicChange = (Button) view.findViewById(R.id.bt_step_pic_change);
                holder.bt_stepPicDelete = (Button) view.findViewById(R.id.bt_step_pic_delete);
                holder.bt_stepPicCancle = (Button) view.findViewById(R.id.bt_step_pic_cancle);
                view.setTag(holder);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewItemHeight));
                // A scrolling movement method lets long descriptions scroll inside the
                // fixed-height row.
                holder.et_stepDesEdit.setMovementMethod(new ScrollingMovementMethod());
            } else {
                // Before rebinding a recycled row, the old listeners are detached. Otherwise the
                // old watcher would write this row's text into the previous row's CourseStep when
                // setText runs below, and focus callbacks would fire for the wrong position.
                view = convertView;
                holder = (ViewHolder) view.getTag();
                holder.ll_stepEditor.setVisibility(View.INVISIBLE);
                holder.iv_stepPic.setOnClickListener(null);
                holder.bt_stepPicCancle.setOnClickListener(null);
                holder.bt_stepPicDelete.setOnClickListener(null);
                holder.bt_stepPicChange.setOnClickListener(null);
                holder.et_stepDesEdit.removeTextChangedListener(holder.watcher);
                holder.et_stepDesEdit.setOnFocusChangeListener(null);
                holder.position = position;
                // A recycled field that still holds focus is cleared, and the listener is asked to
                // hide the keyboard.
                if(holder.et_stepDesEdit.hasFocus()){
                    holder.et_stepDesEdit.clearFocus();
                    if (null != onAddStepListener) onAddStepListener.onHideKeyBoard();
                }
            }

            final CourseStep courseStep = stepsInfo.get(position);
            TextWatcher watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The trimmed text is stored, so leading and trailing spaces typed by the user
                    // never reach the CourseStep.
                    String content = s.toString().trim();
                    courseStep.setStepDes(content);
                }
            };
            // Kept in the holder so the next bind of this view can remove exactly this watcher.
            holder.watcher = watcher;
            holder.et_stepDesEdit.addTextChangedListener(watcher);
            holder.et_stepDesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText editText = (EditText) v;
                    if (null != editText) {
                        String content = editText.getText().toString().trim();
                        if (hasFocus) {
                            tempFoucs = position;
                            editText.setGravity(Gravity.LEFT | Gravity.TOP);
                            // An empty field drops its hint and puts the cursor at 0; otherwise
                            // the cursor goes to the end of the trimmed text.
                            if (TextUtils.isEmpty(content)) {
                                editText.setHint("");
                                editText.setSelection(0);
                            } else {
                                editText.setSelection(content.length());
                            }

                        } else {
                            // Only the row that owns focus resets it, and not while a layout
                            // change is pending. In that case tempFoucs survives so the bind below
                            // can restore focus.
                            if (tempFoucs == position && !isLayoutChanged) {
                                tempFoucs = -1;
                                if (TextUtils.isEmpty(content)) {
                                    editText.setHint(R.string.course_make_step_edithint);
                                    editText.setGravity(Gravity.CENTER);
                                } else {
                                    editText.setGravity(Gravity.LEFT | Gravity.TOP);
                                }
                            }
                        }
                    }
                }
            });

            String stepDes = courseStep.getStepDes();
            holder.ll_stepEditor.setTag(position);
            holder.tv_stepIndex.setText("" + (position + 1));
            // The new watcher is already attached, so this setText writes the trimmed description
            // back into the same CourseStep.
            holder.et_stepDesEdit.setText(stepDes);
            
            
            if (TextUtils.isEmpty(stepDes)) {
                holder.et_stepDesEdit.setGravity(Gravity.CENTER);
                holder.et_stepDesEdit.setHint(R.string.course_make_step_edithint);
            } else {
                holder.et_stepDesEdit.setGravity(Gravity.LEFT | Gravity.TOP);
            }

            // 1 为图文步骤，其余为纯文字步骤
            if (1 == courseStep.getStepType()) {
                // For picture steps, 0xffffff makes setTextBg choose the default background and
                // text colour.
                setTextBg(mContext, holder.et_stepDesEdit, 0xffffff);
                ImageLoadUtil.displayImage(mContext, courseStep.getStepPicPath(), holder.iv_stepPic, 
                        ImageLoadUtil.getEconomyViewOption(R.drawable.nx_bg_coursemake_step_pic_default_net));
            } else {
                setTextBg(mContext, holder.et_stepDesEdit, courseStep.getStepColor());
                holder.iv_stepPic.setImageResource(R.drawable.nx_bg_coursemake_step_pic_default);
            }
            
            // After a layout change, the row that had focus takes it back with the cursor at the
            // end. Clearing the flag means only one bind restores focus.
            if (position == tempFoucs && isLayoutChanged) {
                holder.et_stepDesEdit.requestFocus();
                if(!TextUtils.isEmpty(stepDes)){
                    holder.et_stepDesEdit.setSelection(stepDes.length());
                }
                isLayoutChanged = false;
            }

            holder.bt_stepPicCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != onAddStepListener) {
                        onAddStepListener.onStepPicEditCancel(position);
                    }

                }
            });
            holder.bt_stepPicChange.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != onAddStepListener) {
                        LogUtil.i(TAG, "POSITION" + position);
                        onAddStepListener.onStepPicChanged(position);
                    }

                }
            });
            holder.bt_stepPicDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != onAddStepListener) {
                        onAddStepListener.onStepPicDelete(position);
                    }

                }
            });

            holder.iv_stepPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != onAddStepListener) {
                        LogUtil.i(TAG, "POSITION" + position);
                        onAddStepListener.onClickEditStep(position);
                    }

                }
            });
        } else if (getItemViewType(position) == ITEM_STEP_ADD) {
            ViewHolder holder;
            if (null == convertView) {
                view = layoutInflater.inflate(R.layout.nx_layout_coursemake_step_default, null);
                holder = new ViewHolder();
                holder.bt_stepAdd = (Button) view.findViewById(R.id.bt_step_add);
                view.setTag(holder);
                // The add row is 50dp taller than a step row.
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewItemHeight + DensityUtil.dip2px(mContext, 50.0f)));
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
                holder.bt_stepAdd.setOnClickListener(null);
            }
            holder.bt_stepAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != onAddStepListener) {
                        onAddStepListener.onClickAddStep();
                    }
                }
            });
        }

        return view;
    }

    public CourseMakeStepsAdapter(Context context, ArrayList<CourseStep> stepsInfo) {
        this.mContext = context;
        this.stepsInfo = stepsInfo;
        layoutInflater = LayoutInflater.from(mContext);
        viewItemHeight = (int) getItemHeight(mContext);
    }

    class ViewHolder {
        ImageView iv_stepPic;//步骤图片
        TextView tv_stepIndex;//步骤索引
        Button bt_stepAdd;//添加步骤 默认的一个步骤添加图片
        EditText et_stepDesEdit;//步骤描述
        LinearLayout ll_stepEditor;//编辑模式
        Button bt_stepPicChange;//更改步骤照片
        Button bt_stepPicDelete;//删除步骤照片
        Button bt_stepPicCancle;//取消编辑步骤照片
        int position;
        TextWatcher watcher;
    }

    /**
     * Also reports step state to the listener. The colour comes from the first step of type 0; if
     * there is none, contain is false and the colour stays 0xffffff. The third argument is true
     * from 2 steps up, and the next step is enabled once there is at least 1 step. The list must
     * be non-null.
     */
    public void notifyDataSetChanged(List<CourseStep> courseSteps) {
        this.stepsInfo = courseSteps;
        notifyDataSetChanged();
        boolean containerText = false;
        int textColor = 0xffffff;
        for (CourseStep courseStep : stepsInfo) {
            if (0 == courseStep.getStepType()) {
                textColor = courseStep.getStepColor();
                containerText = true;
                break;
            }
        }
        if (null != onAddStepListener) {
            onAddStepListener.onStepsContainText(containerText, textColor, stepsInfo.size() >= 2);
        }
        if (null != onAddStepListener) {
            onAddStepListener.onNextStepEnable(stepsInfo.size() > 0);
        }
    }

    /**
     * Applies the colour to every type-0 step before the redraw, and always reports contain as
     * true with that colour.
     */
    public void notifyDataSetChanged(List<CourseStep> stepsInfo, int color) {
        this.stepsInfo = stepsInfo;
        for (CourseStep courseStep : this.stepsInfo) {
            if (0 == courseStep.getStepType()) {
                courseStep.setStepColor(color);
            }
        }
        notifyDataSetChanged();
        if (null != onAddStepListener) {
            onAddStepListener.onStepsContainText(true, color, stepsInfo.size() >= 2);
        }
        if (null != onAddStepListener) {
            onAddStepListener.onNextStepEnable(stepsInfo.size() > 0);
        }
    }

    // 根据屏幕宽度计算步骤条目的高度
    private double getItemHeight(Context context) {
        // Computed as (screen width - 2 x 10dp - 20dp) x 0.4 + 2 x 5dp. For example, a 1080px
        // width where dip2px gives 30, 60 and 15 yields (1080 - 60 - 60) x 0.4 + 30 = 414.
        return (DeviceUtil.getScrrenWidth(context) - DensityUtil.dip2px(context, 10.0f) * 2 - DensityUtil.dip2px(context, 20.0f)) * 0.4 + DensityUtil.dip2px(context, 5.0f) * 2;
    }

    /**
     * 0xffffff and -1 (int 0xffffffff) both select the drawable background with text_color. Any
     * other 24-bit RGB value gets full alpha added, e.g. 0x3366cc becomes 0xff3366cc, with white
     * text.
     */
    public void setTextBg(Context context, EditText textContainer, int bgColor) {
        if (0xffffff == bgColor || -1 == bgColor) {
            textContainer.setBackgroundResource(R.drawable.nx_background_rectangle_coursemake_step);
            textContainer.setTextColor(context.getResources().getColor(R.color.text_color));
        } else {
            textContainer.setBackgroundColor(0xff000000 + bgColor);
            textContainer.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    public void setOnAddStepListener(OnStepTouchListener onAddStepListener) {
        this.onAddStepListener = onAddStepListener;
    }

    /**
     * Set this to true before a change that rebuilds the rows, so the focused step field regains
     * focus on its next bind.
     */
    public void setLayoutChanged(boolean layoutChanged) {

        isLayoutChanged = layoutChanged;
    }

    public interface OnStepTouchListener {
        void onClickAddStep();

        void onClickEditStep(int position);

        void onStepPicEditCancel(int position);

        void onStepPicDelete(int position);

        void onStepPicChanged(int position);

        /**
         * Arguments are whether any text-only step exists, that step's colour, and whether the
         * list has at least two steps.
         */
        void onStepsContainText(boolean contain,int texrColor,boolean modleCenterVisible);

        void onNextStepEnable(boolean enable);
        
        void onHideKeyBoard();
    }
}
