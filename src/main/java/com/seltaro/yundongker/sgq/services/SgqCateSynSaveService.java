/*
 * Saves category lists handed over in intents into the local database on the IntentService worker
 * thread, one intent at a time. The "cate_save_type" extra picks the work: type 1 stores the full
 * category list and sets the first-select flag in shared preferences. Type 2 stores the user's
 * selected and unselected lists and updates the shared categories from the selection. The list
 * fields are overwritten by each intent and read only within that same call.
 */
package com.seltaro.yundongker.sgq.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.seltaro.yundongker.sgq.bean.SgqCateInfo;
import com.seltaro.yundongker.sgq.db.SqgDBOperations;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;

import java.util.ArrayList;

public class SgqCateSynSaveService extends IntentService {

    private static final String TAG = "SgqSynUploadService";

    /**
     * These values are matched against the "cate_save_type" extra, so callers must send exactly 1
     * or 2.
     */
    public static final int CATE_TYPE_ALL_CATE = 1;
    public static final int CATE_TYPE_USER_CATE = 2;

    private Context mContext;
    private SqgDBOperations sgqDb;
    private ArrayList<SgqCateInfo> allCateList = new ArrayList<SgqCateInfo>();
    private ArrayList<SgqCateInfo> selectedList = new ArrayList<SgqCateInfo>();
    private ArrayList<SgqCateInfo> unselectList = new ArrayList<SgqCateInfo>();
    private int cate_save_type;

    public SgqCateSynSaveService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        sgqDb = new SqgDBOperations(mContext);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.i(TAG, "onHandleIntent");
        // A missing extra reads as 0, which matches neither branch, so the intent then writes
        // nothing.
        cate_save_type = intent.getIntExtra("cate_save_type", 0);

        if (cate_save_type == CATE_TYPE_ALL_CATE) {
            allCateList = intent.getParcelableArrayListExtra("all_cates");
            // 添加所有分类
            sgqDb.addCates(allCateList);

            // 表示用户是否选择了默认的分类标签,第一次默认此值为false，意思是还没有选择，只有当点击过一次保存，设置成true后。
            SharedPreUtil.saveFirstCateSelectStatus(mContext, true);
        } else if (cate_save_type == CATE_TYPE_USER_CATE) {
            selectedList = intent.getParcelableArrayListExtra("select_cates");
            unselectList = intent.getParcelableArrayListExtra("unselect_cates");

            // A null selection skips both selected-list writes, but the unselected list below is
            // still passed on.
            if (selectedList != null) {
                // 添加已经选择的分类
                sgqDb.addSelectedCates(selectedList);

                // 更新公用分类
                sgqDb.updateCates(selectedList);
            }

            // 添加未选择的分类
            sgqDb.addUnselectCates(unselectList);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }
}
