/*
 * Lets the user write a description for a work and publish it. The publish flow, the picture
 * picker and uploadPicPath all come from ActivityOpusUploadBase. A text watcher keeps a counter of
 * the trimmed description length up to date. The publish button requires a chosen picture when
 * is_edit is false and a non-empty description in every case, then calls uploadOpusImage. A
 * picture picked through showPopWindow is shown by showImage from its local path.
 */
package com.seltaro.yundongker.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.Utils;

/**
 * 功能描述：作品Activity
 * @说明 编辑作品
 */
public class ActivityOpusUpload extends ActivityOpusUploadBase {

    private String content;
    private ImageView img_opus;
    private EditText et_opus_content;
    private TextView tv_opus_content_tip;
    private ImageView img_top_left, img_top_right;
    private TextView tv_title;
    private String subject, hand_id, technics_id;
    private boolean is_edit;
    private String opus_image, opus_id;

    @Override
    protected int getActivityLayout() {
        return R.layout.ydk_opus_upload;
    }

    @Override
    protected void onInitView() {
        img_opus = (ImageView) findViewById(R.id.img_opus_upload);
        et_opus_content = (EditText) findViewById(R.id.et_opus_content);
        tv_opus_content_tip = (TextView) findViewById(R.id.tv_opus_content_tip);
        // 左右控件以及标题
        img_top_left = (ImageView) findViewById(R.id.img_layout_common_top_left);
        // Both standard top icons are hidden; publishing uses the img_common_nav_right button,
        // which is made visible below.
        img_top_left.setVisibility(View.GONE);
        img_top_right = (ImageView) findViewById(R.id.img_layout_common_top_right);
        img_top_right.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.text_layout_common_top_title);
        tv_title.setText(R.string.title_opus_upload);

        findViewById(R.id.img_common_nav_right).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected void onAdapterLayout() {

    }

    @Override
    protected void onSetLinstener() {
        findViewById(R.id.img_common_nav_right).setOnClickListener(this);
        findViewById(R.id.img_common_nav_back).setOnClickListener(this);
        img_opus.setOnClickListener(this);

        // 输入作品内容，动态改变作品的字数
        et_opus_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the trimmed length, so "  ab " displays 2.
                tv_opus_content_tip.setText("" + s.toString().trim().length());
            }
        });

    }

    @Override
    protected void onRegistReceiver() {
    }

    @Override
    protected void onUnRegistReceiver() {
    }

    @Override
    protected void showImage(String path) {
        ImageLoadUtil.displayImage(mContext, "file://" + path, img_opus,
                ImageLoadUtil.getDefaultOptions());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_nav_right:// 发布
                String opus_content = et_opus_content.getText().toString().trim();
                // A picture is required only for a new work, not when is_edit is true.
                if (!is_edit) {
                    if (TextUtils.isEmpty(uploadPicPath)) {
                        Utils.showToastReal(mContext, "请选择图片。", Toast.LENGTH_SHORT);
                        return;
                    }
                }
                if (TextUtils.isEmpty(opus_content)) {
                    Utils.showToastReal(mContext, "描述不能为空。", Toast.LENGTH_SHORT);
                    et_opus_content.requestFocus();
                    return;
                }
                // Validation passed, so the trimmed description is handed to uploadOpusImage along
                // with hand_id.
                uploadOpusImage(hand_id, opus_content);
                break;
            case R.id.img_common_nav_back:
                finish();
                break;
            case R.id.img_opus_upload:// 从本地获取图片
                // The picture picker is anchored to the title view, and the keyboard is hidden so
                // it does not cover the popup.
                showPopWindow(tv_title);
                Utils.hideInputMethod(mContext, v);
                break;
            default:
                break;
        }
    }
}
