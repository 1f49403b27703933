/*
 * Saves a bundled image resource to a folder on external storage. The save button decodes the
 * drawable and, unless the target file already exists, writes it as PNG and asks the media scanner
 * to index it so gallery apps can show it; each outcome is reported by toast, and exceptions are
 * only logged.
 */
package com.seltaro.yundongker.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 关注微信
 * 
 */
public class ActivityAttentionWX extends BaseActivity {
    /**
     * Starts with a separator because it is appended directly to the folder path, giving external
     * storage/yundongker/weixin_erweima.png.
     */
    private String imageName = "/weixin_erweima.png";
    private String imagePath = "yundongker";

    @Override
    protected int getActivityLayout() {
        return R.layout.nx_activity_attention_wx;
    }

    @Override
    protected void onInitView() {
        TextView mTvTitle = (TextView) findViewById(R.id.text_layout_common_top_title);
        mTvTitle.setText(getString(R.string.tab_personal_attention_wx_id));
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onAdapterLayout() {
    }

    @Override
    protected void onSetLinstener() {
        findViewById(R.id.btn_save_erweima).setOnClickListener(this);
        findViewById(R.id.img_common_nav_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_erweima:
                saveImage();
                break;
            case R.id.img_common_nav_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void saveImage() {
        File savePath = new File(Environment.getExternalStorageDirectory(), imagePath);
        if (!savePath.exists()) {
            // Creates only this single folder level under the external storage root.
            savePath.mkdir();
        }

        Bitmap erweima = BitmapFactory.decodeResource(getResources(), R.drawable.nx_weixin_erweima);
        try {
            String path = savePath.getPath() + imageName;
            LogUtil.e(TAG, path);
            File file = new File(path);
            // An existing file is never overwritten; the user is shown its path instead.
            if (file.exists()) {
                String msg = String.format(getString(R.string.img_has_exist), path);
                ToastUtil.show(mContext, msg);
            } else {
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                boolean success = erweima.compress(Bitmap.CompressFormat.PNG, 100, fos);
                LogUtil.e(TAG, "save   " + success);
                if (success) {
                    // The scan broadcast makes the new file visible to media apps without waiting
                    // for a full rescan.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    mContext.sendBroadcast(intent);

                    String msg = String.format(getString(R.string.save_img_success), path);
                    ToastUtil.show(mContext, msg);
                }
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
    }

    @Override
    protected void onRegistReceiver() {

    }

    @Override
    protected void onUnRegistReceiver() {

    }
}
