/*
 * Builds a post for a circle from text and pictures, and hands it to SgqSynUploadService for
 * upload. Two parallel lists back the pictures. publishImgList holds the thumbnail paths the grid
 * shows, plus a trailing "ADD_PIC" entry that the adapter turns into the add button.
 * realPublishImgList holds the full-size paths that are actually uploaded. Pictures arrive from
 * the gallery or the camera through onActivityResult, and the preview screen opened by onClickPic
 * can send back replacements for both lists. When the intent marks the post as an opus, stricter
 * checks apply and the content type becomes "4".
 */
package com.seltaro.yundongker.sgq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaro.photoaibum.PhotoAlbumActivity;
import com.seltaro.photoaibum.entities.PhotoItem;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.sgq.adapter.AdapterActSgqPublish;
import com.seltaro.yundongker.sgq.bean.SgqPublishInfo;
import com.seltaro.yundongker.sgq.interfaces.PictureSelectTypeListener;
import com.seltaro.yundongker.sgq.interfaces.SgqPublishCallBack;
import com.seltaro.yundongker.sgq.services.SgqSynUploadService;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.PicUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.StorageUtils;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.io.File;
import java.util.ArrayList;

public class ActivitySgqPublish extends BaseActivity implements SgqPublishCallBack {

    private TextView top_title;
    private TextView tv_sgq_publish_commit;//发布按钮
    private EditText et_sgq_publish_text;//要发布的文本
    private RelativeLayout rl_sgq_publish_select_sgq;//选择圈子的点击区域
    private TextView tv_sgq_selected_sgq;//已经选择的圈子/选择圈子提示
    private ImageView img_sgq_publish_cancel;//取消发布
    private GridView grid_sgq_publish;//提交的图片
    private boolean isOpus = false;//是否是作品同步
    /**
     * Source id of the opus, read only when isOpus is set.
     */
    private String opusSourceId;
    /**
     * Whether the opus comes from a course; read only for opus posts and defaulting to true.
     */
    private boolean isSourceCourse;
    /**
     * Number of real pictures in publishImgList, not counting the "ADD_PIC" entry. adapterRefresh
     * recomputes it, and it limits how many more pictures the gallery may return.
     */
    private int publishImageCount;

    /**
     * The same list object is passed to the adapter, so every change here must be followed by
     * notifyDataSetChanged (done in adapterRefresh).
     */
    private ArrayList<String> publishImgList = new ArrayList<String>();//发布的图片
    /**
     * Entries line up with the real pictures in publishImgList by position: thumbnail i there
     * corresponds to full path i here.
     */
    private ArrayList<String> realPublishImgList = new ArrayList<String>();//加入service的图片地址，用不同的地址

    private AdapterActSgqPublish mAdapter;
    private String cate_id;//发布的圈子id
    private String cate_name;//要发布的圈子名称

    private Dialog mDialog;

    private final int REQUEST_CODE_SGQ_CATE = 2000;
    private final int REQUEST_CODE_SGQ_IMAGE_IM = 2001;//查看点击的图片
    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;
    private String tempFileName = "tempFile";
    /**
     * Target file of the most recent camera capture; the camera result branch checks that this
     * file exists.
     */
    protected File file;
    /**
     * Scratch list that each gallery or camera result clears and refills before merging into
     * publishImgList.
     */
    private ArrayList<String> returnImagePathes = new ArrayList<String>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sgq_publish_select_sgq:
               // Both picking a circle and publishing require a logged-in user; otherwise the
               // login screen opens instead.
               if(UserInfoUtil.userHasLogin(mContext)) {
                   Intent intent = new Intent(this, ActivityTabSgqInit.class);
                   ActivityHandover.startActivityForResult((Activity) mContext, intent, REQUEST_CODE_SGQ_CATE);
               }else {
                   GoToOtherActivity.goToLogin((Activity) mContext);
               }
                break;
            case R.id.img_sgq_publish_cancel:
                judgeFinish();
                break;
            case R.id.tv_sgq_publish_commit:
                if (UserInfoUtil.userHasLogin(mContext)) {
                    onClickPublish();
                } else {
                    GoToOtherActivity.goToLogin((Activity) mContext);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected int getActivityLayout() {
        return R.layout.sgk_sgq_activity_publish;
    }

    @Override
    protected void onInitView() {
        top_title = (TextView) findViewById(R.id.text_layout_common_top_title);

        tv_sgq_publish_commit = (TextView) findViewById(R.id.tv_sgq_publish_commit);
        et_sgq_publish_text = (EditText) findViewById(R.id.et_sgq_publish_text);
        rl_sgq_publish_select_sgq = (RelativeLayout) findViewById(R.id.rl_sgq_publish_select_sgq);
        tv_sgq_selected_sgq = (TextView) findViewById(R.id.tv_sgq_selected_sgq);
        img_sgq_publish_cancel = (ImageView) findViewById(R.id.img_sgq_publish_cancel);
        grid_sgq_publish = (GridView) findViewById(R.id.grid_sgq_publish);

        // The grid height is set from the list size before the adapter is attached, so the first
        // layout already has the right height.
        mAdapter = new AdapterActSgqPublish(mContext, publishImgList);
        resetGridHeight();
        mAdapter.setPublishCB(this);
        grid_sgq_publish.setAdapter(mAdapter);
    }

    @Override
    protected void onInitData() {
        Intent intent = getIntent();
        // The opus extras are read only when isOpus is true; otherwise opusSourceId stays null and
        // isSourceCourse stays false.
        isOpus = intent.getBooleanExtra("isOpus", false);
        if (isOpus) {
            isSourceCourse = intent.getBooleanExtra("isSourceCourse", true);
            opusSourceId = intent.getStringExtra("opusSourceId");
        }
        if (isOpus) {
            if (isSourceCourse) {
                top_title.setText("发布学习作品");
            } else {
                top_title.setText("发布活动参赛作品");
            }
        } else {
            top_title.setText("发布运动圈");
        }
        // Starts the grid with just the "ADD_PIC" entry when no pictures exist yet.
        adapterRefresh();
    }

    @Override
    protected void onAdapterLayout() {

    }

    @Override
    protected void onSetLinstener() {
        tv_sgq_publish_commit.setOnClickListener(this);
        img_sgq_publish_cancel.setOnClickListener(this);
        rl_sgq_publish_select_sgq.setOnClickListener(this);
    }

    @Override
    protected void onRegistReceiver() {

    }

    @Override
    protected void onUnRegistReceiver() {

    }

    /**
     * Keeps "ADD_PIC" as the last entry and updates publishImageCount, but only while the list has
     * fewer than 10 entries. Examples: [a,b] becomes [a,b,ADD_PIC] with count 2; [a,b,ADD_PIC]
     * stays as it is with count 2. With 10 or more entries, for example nine pictures plus the
     * placeholder, nothing is changed and publishImageCount keeps its previous value.
     */
    private void adapterRefresh() {
        if (publishImgList != null) {
            if (publishImgList.size() < 10) {
                int size = publishImgList.size();
                if (size == 0) {
                    publishImageCount = 0;
                    publishImgList.add("ADD_PIC");
                } else {
                    if (!"ADD_PIC".equals(publishImgList.get(size - 1))) {
                        publishImageCount = publishImgList.size();
                        publishImgList.add("ADD_PIC");
                    } else {
                        publishImageCount = publishImgList.size() - 1;
                    }
                }
            }
        }
        resetGridHeight();//设置控件固定的高度
        mAdapter.notifyDataSetChanged();
    }

    private void resetGridHeight() {
        // The grid has three columns: each square cell is the screen width minus 92dp, divided by
        // 3. With 5dp gaps between rows, the height covers 1, 2 or 3 rows, as in this example: a
        // 1080px screen at density 3 gives (1080-276)/3 = 268px cells, so 4 to 6 entries give
        // 2*268+15 = 551px and 7 or more give 3*268+30 = 834px.
        int cellWidth = (DeviceUtil.getScrrenWidth(mContext) - DensityUtil.dip2px(mContext, 92)) / 3;
        int space = DensityUtil.dip2px(mContext, 5);
        int count = publishImgList.size();
        int height = cellWidth;
        if (count > 3) {
            height = cellWidth * 2 + space;
        }
        if (count > 6) {
            height = cellWidth * 3 + space * 2;
        }
        // The cast requires the grid's parent to be a LinearLayout. Only the params object is
        // modified, so the new height applies on the next layout pass.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) grid_sgq_publish.getLayoutParams();
        lp.height = height;
    }

    private void onClickPublish() {
        String sgq_subject = et_sgq_publish_text.getText().toString().trim();
        String uid = SharedPreUtil.getUserId(mContext);

        ArrayList<String> imgList = new ArrayList<String>();

        // The uploaded paths come from realPublishImgList, skipping empty entries and any
        // "ADD_PIC" marker.
        for (String img : realPublishImgList) {
            if (!TextUtils.isEmpty(img)) {
                if (!"ADD_PIC".equals(img)) {
                    imgList.add(img);
                    LogUtil.i("temp", "realPublishImgList>>>>>" + img);
                }

            }
        }
        SgqPublishInfo spi = new SgqPublishInfo();
        spi.setSgq_cate_id(cate_id);
        spi.setSgq_publish_status(1);
        spi.setSgq_user_id(uid);
        boolean hasSubject = false;
        boolean hasImages = false;
        if (!TextUtils.isEmpty(sgq_subject)) {
            spi.setSgq_subject(sgq_subject);
            hasSubject = true;
        }
        if (imgList != null && imgList.size() > 0) {
            spi.setSgq_pics(imgList);
            hasImages = true;
        }

        // An opus post needs text, at least one picture and a chosen circle, and each missing item
        // stops the post with its own toast.
        if (isOpus) {
            //同步作品至社区
            if (!hasSubject) {
                ToastUtil.show(mContext, "请填写发送内容");
                return;
            }
            if (!hasImages) {
                ToastUtil.show(mContext, "请选择作品图片");
                return;
            }
            if (TextUtils.isEmpty(cate_id)) {
                ToastUtil.show(mContext, "请选择要同步到的圈子");
                return;
            }
            spi.setSgq_content_type("4");//同步作品至社区
            spi.setSourceCourse(isSourceCourse);//是否是教程作品
            spi.setSourceId(opusSourceId);
        } else {
            //发布动态
            if (hasImages && hasSubject) {
                spi.setSgq_content_type("3");//图文
            } else if (!hasImages && hasSubject) {
                spi.setSgq_content_type("1");//文本
            } else if (hasImages && !hasSubject) {
                spi.setSgq_content_type("2");//图片
            } else {
                ToastUtil.show(mContext, "请填写发送内容");
                return;
            }
            if (TextUtils.isEmpty(cate_id)) {
                ToastUtil.show(mContext, "请选择要发布到的圈子");
                return;
            }
        }

        // When there is no network the screen stays open with its content. Otherwise the service
        // receives the post with needAddToDb set, and this screen finishes at once without waiting
        // for the upload.
        if (!DeviceUtil.deviceConnect(mContext)) {
            ToastUtil.show(mContext, "当前没有网络，请先设置网络。");
        } else {
            Intent intentPublishSgq = new Intent(this, SgqSynUploadService.class);
            intentPublishSgq.putExtra("SgqPublishInfo", spi);
            intentPublishSgq.putExtra("needAddToDb", true);
            startService(intentPublishSgq);
            finish();
        }
    }

    @Override
    public void onClickAddPic() {
        // The dialog instance is passed in and stored again, so later taps reuse the same dialog.
        mDialog = AlertDialogUtil.showPicSelectDialog(mContext, mDialog, new PictureSelectTypeListener() {

            @Override
            public void onOpen() {
                //收起键盘
                InputManagerUtil.collapseSoftInputMethod(mContext, grid_sgq_publish);
            }

            @Override
            public void onDissmiss() {

            }

            @Override
            public void onClickPhoto() {
                // Each capture writes to a fresh file from getUniqueFile, which is stored in file
                // for the camera result branch.
                PicUtil.getPicFromCamera((Activity)mContext, REQUEST_CODE_CAMERA, getUniqueFile());
            }

            @Override
            public void onClickGallery() {
                Intent intent = new Intent(mContext,PhotoAlbumActivity.class);
                intent.putExtra("pic_use", 1);
                // The gallery may return only as many pictures as fit under nine, e.g. 4 existing
                // pictures allow 5 more.
                intent.putExtra("chooseMaxNum", 9-publishImageCount);
                intent.putExtra("returns_type", 1);
                ActivityHandover.startActivityForResult((Activity) mContext, intent, REQUEST_CODE_GALLERY);
            }
        });
    }

    /**
     * A name built from the current milliseconds gives each capture its own file in the "circle"
     * cache directory.
     */
    private File getUniqueFile() {
        //加一个当前的时间
        tempFileName = "sgq_" + System.currentTimeMillis();
        file = new File(StorageUtils.getIndividualCacheDirectory(mContext, "circle"), tempFileName);
        return file;
    }

    /**
     * Shows a toast and returns false when a result came back with no data intent.
     */
    private boolean checkDataNull(Intent data) {
        boolean cfc = true;
        if (null == data) {
            ToastUtil.show(mContext, R.string.course_make_onactivityresult_null);
            cfc = false;
        }
        return cfc;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, but super.onActivityResult runs for every result.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_GALLERY == requestCode) {
                if (checkDataNull(data)) {
                    // Thumbnails go to returnImagePathes for display, while full-size paths go
                    // straight into realPublishImgList.
                    ArrayList<PhotoItem> pics = (ArrayList<PhotoItem>) data.getSerializableExtra("coursemake_imagePathes");
                    returnImagePathes.clear();
                    if (pics != null) {
                        for (PhotoItem photoItem : pics) {
                            returnImagePathes.add(photoItem.getThumbPath());
                            realPublishImgList.add(photoItem.getPath());
                            LogUtil.i("temp", "photoItem.getThumbPath()>>>>>" + photoItem.getThumbPath());
                            LogUtil.i("temp", "photoItem.getPath()>>>>>" + photoItem.getPath());
                        }
                    }
                    if (returnImagePathes == null || returnImagePathes.size() == 0) {
                        ToastUtil.show(mContext, "图片获取失败了！");
                    } else {
                        if (publishImgList != null) {
                            // Each picked thumbnail is inserted just before a trailing "ADD_PIC"
                            // so the placeholder stays last, e.g. [a,ADD_PIC] plus b and c gives
                            // [a,b,c,ADD_PIC].
                            for (int i = 0; i < returnImagePathes.size(); i++) {
                                if (publishImgList.size() > 0) {
                                    if ("ADD_PIC".equals(
                                            publishImgList.get(publishImgList.size() - 1))) {
                                        publishImgList.add(publishImgList.size() - 1, returnImagePathes.get(i));//将选择的图片加在添加之前
                                    } else {
                                        publishImgList.add(returnImagePathes.get(i));
                                    }
                                } else {
                                    publishImgList.add(returnImagePathes.get(i));
                                }
                            }
                            adapterRefresh();
                        }
                    }

                }
            } else if (REQUEST_CODE_CAMERA == requestCode) {
                // A missing or absent file means the capture produced nothing, so only a toast is
                // shown.
                if (null == file || !file.exists()) {
                    ToastUtil.show(mContext, "图片获取失败了！");
                } else {
                    returnImagePathes.clear();
                    returnImagePathes.add(file.getAbsolutePath());
                    if (returnImagePathes == null || returnImagePathes.size() == 0) {
                        ToastUtil.show(mContext, "图片获取失败了！");
                    } else {
                        if (publishImgList != null) {
                            for (int i = 0; i < returnImagePathes.size(); i++) {
                                publishImgList.add(publishImgList.size() - 1, returnImagePathes.get(i));//将选择的图片加在添加之前
                                // The upload list has no placeholder, so the photo goes at its end,
                                // at the same index as its thumbnail.
                                realPublishImgList.add(returnImagePathes.get(i));
                            }
                            adapterRefresh();
                        }
                    }
                }
            } else if (REQUEST_CODE_SGQ_CATE == requestCode) {
                //选择圈子
                cate_id = data.getStringExtra("sgq_cate_id");
                // The picked circle's id is what the publish checks test, and its name replaces
                // the prompt text.
                cate_name = data.getStringExtra("cate_name");
                tv_sgq_selected_sgq.setText(cate_name);
            } else if (REQUEST_CODE_SGQ_IMAGE_IM == requestCode) {
                //删除图片
                ArrayList<String> images = data.getStringArrayListExtra("imageUrl");
                ArrayList<String> thumbImages = data.getStringArrayListExtra("thumbImageUrl");
                if (images != null) {
                    realPublishImgList.clear();
                    realPublishImgList.addAll(images);
                }
                if (thumbImages != null) {
                    publishImgList.clear();
                    publishImgList.addAll(thumbImages);
                    adapterRefresh();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClickPic(int pos) {
        // pos is the tapped grid position. Both full-size and thumbnail lists are passed so the
        // preview can show and edit the same pictures in the same order.
        Intent intent = new Intent(this, ActivitySgqShowIM.class);
        intent.putExtra("index", pos);
        intent.putStringArrayListExtra("imageUrl", realPublishImgList);
        intent.putStringArrayListExtra("thumbImageUrl", publishImgList);
        intent.putExtra("isCanEdit", true);
        ActivityHandover.startActivityForResult(this, intent, REQUEST_CODE_SGQ_IMAGE_IM);
    }
}
