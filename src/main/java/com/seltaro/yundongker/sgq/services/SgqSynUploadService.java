/*
 * Uploads one post per intent on the IntentService worker thread. It compresses the pictures into
 * the "circle" cache and then either inserts a new database record or reuses the publish_id
 * already carried in the SgqPublishInfo. Next it posts the category id, subject and picture files
 * to RequestApi.SGQ_CIRCLE_ADD. On success the record and cached images are deleted and a refresh
 * broadcast is sent. On the sensitive-word code they are deleted and a plain notification is
 * shown. Every other outcome marks the record with status 2 and shows a notification whose tap
 * restarts this service. The fields spi and publish_id carry each intent's state into the helper
 * methods.
 */
package com.seltaro.yundongker.sgq.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.sgq.bean.BaseSerializableBean;
import com.seltaro.yundongker.sgq.bean.SgqPublishInfo;
import com.seltaro.yundongker.sgq.db.SqgDBOperations;
import com.seltaro.yundongker.utils.BroadcastUtils;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.StorageUtils;
import com.seltaro.yundongker.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class SgqSynUploadService extends IntentService {

	private static final String TAG = "SgqSynUploadService";

	/**
	 * The server sends this status when the subject contains blocked words, and the post is then
	 * dropped instead of being kept for a retry.
	 */
	private static final int ERROR_CODE_TOUCHY_WORD = -12001;

	private Context mContext;
	private SgqPublishInfo spi;
	/**
	 * Holds -1 until a record id is known, and no upload is made while it stays -1.
	 */
	private int publish_id = -1;
	private SqgDBOperations sgqDb;

	public SgqSynUploadService() {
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

		spi = (SgqPublishInfo) intent.getSerializableExtra("SgqPublishInfo");
		// A retry notification's intent carries no "needAddToDb", so it reads as false and the
		// stored publish_id is reused instead of inserting a duplicate row.
		boolean needAddToDb = intent.getBooleanExtra("needAddToDb", false);
		if (spi != null) {
			// 压缩，并保存图片
			if (spi.getSgq_pics() != null && spi.getSgq_pics().size() > 0) {
				// The returned paths replace the originals, so both the upload and the later
				// cleanup work on the compressed copies.
				ArrayList<String> images = ImageLoadUtil.circleStandardAndCache(mContext, spi.getSgq_pics(), "circle");
				spi.setSgq_pics(images);
			}

			// The new id is also written into spi, so any retry intent built from spi finds the
			// same record.
			if (needAddToDb) {
				// 保存运动圈到数据库
				publish_id = sgqDb.addSgq(spi);
				// 新数据库插入成功时，保存publish_id
				spi.setSgq_publish_id(publish_id);
			} else {
				// The id comes from the serialized SgqPublishInfo, so it must be the one stored
				// when the record was first added.
				publish_id = spi.getSgq_publish_id();
				// 标志是否重复创建publish_id正确的未发布成功的任务
				if (sgqDb.querySgqPublishStatus(publish_id) == 1) {
					return;
				}
			}

			// publish_id插入成功时进行上传
			if (publish_id != -1) {
				// 请求参数
				RequestParams params = new RequestParams();
				params.put("circle_id", spi.getSgq_cate_id());
				params.put("subject", spi.getSgq_subject());
				if (spi.getSgq_pics() != null && spi.getSgq_pics().size() > 0) {
					// Each picture is sent under its index as the key, for example "0", "1" and
					// "2" for three pictures. If the file for index 1 is missing, it is skipped
					// and only keys "0" and "2" are sent.
					for (int i = 0; i < spi.getSgq_pics().size(); i++) {
						try {
							File picFile = new File(spi.getSgq_pics().get(i));
							params.put(i + "", picFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}

				LogUtil.i(TAG, params.toString());
				// A synchronous client is used, so this handler runs before onHandleIntent returns
				// and the fields still belong to the current intent.
				AsyncHttpUtil.getSyncHttpClient(mContext).post(mContext, RequestApi.SGQ_CIRCLE_ADD, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] result) {
						// 新建的一个实体类，里面就两个属性status,info
						String json = null;
						try {
							json = new String(result, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							uploadFailed();
						}

						LogUtil.i(TAG, json);

						if (TextUtils.isEmpty(json)) {
							ToastUtil.show(mContext, R.string.http_rsp_is_null);
							uploadFailed();
						} else {
							// The reply is read as a bean with status and info, and only status
							// decides which of the three outcomes follows.
							BaseSerializableBean bean = JsonParseUtil.getBean(json, BaseSerializableBean.class);
							if (bean == null) {
								ToastUtil.show(mContext, R.string.http_rsp_parse_error);
								uploadFailed();
							} else {
								if (bean.getStatus() == 1) {
									// 上传成功发送全局广播，改变列表中未上传成功时状态
									BroadcastUtils.sendSgqPublishRefresh(mContext, spi);

									// 删除数据表
									if (publish_id > 0) {
										// The guard skips ids of zero or less, so only a real
										// record id is deleted.
										sgqDb.deleteSgqPublish(publish_id);
									}

									// 删除本地压缩的图片
									deleteCacheImages();
								} else if (bean.getStatus() == ERROR_CODE_TOUCHY_WORD) {
									// 含有敏感词汇，删除本地记录和图片
									if (publish_id > 0) {
										sgqDb.deleteSgqPublish(publish_id);
									}
									deleteCacheImages();

									// This uses the same notification id as the retry notification
									// and has no tap action, so it replaces any pending retry
									// prompt for this post.
									sendFailedNotification("\u8fd0\u52a8\u5708\u53d1\u5e03\u5931\u8d25", "\u975e\u5e38\u62b1\u6b49\uff0c\u60a8\u53d1\u5e03\u7684\u8fd0\u52a8\u5708\u4e2d\u542b\u6709\u7279\u6b8a\u6216\u654f\u611f\u8bcd\u6c47\u3002");
								} else {
									uploadFailed();
								}
								LogUtil.i(TAG, bean.getInfo());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						uploadFailed();
					}
				});
			}
		}

	}

	/**
	 * 上传失败修改数据库状态为失败
	 */
	private void uploadFailed() {
		// Status 2 marks the record as failed. The notification is then posted under publish_id,
		// so each record keeps at most one such notification.
		sgqDb.updateSgqPublishStatus(publish_id, 2);
		sendUploadFailedNotification();
	}

	/**
	 * Only paths inside the "circle" cache directory are removed, so a file outside that directory
	 * is never deleted here.
	 */
	private void deleteCacheImages() {
		// 删除本地压缩的图片
		if (spi.getSgq_pics() != null && spi.getSgq_pics().size() > 0) {
			for (int i = 0; i < spi.getSgq_pics().size(); i++) {
				String imagePath = spi.getSgq_pics().get(i);
				// 确保图片从指定目录下删除
				if (!TextUtils.isEmpty(imagePath) && imagePath.contains(StorageUtils.getIndividualCacheDirectory(mContext, "circle").getAbsolutePath())) {
					File picFile = new File(spi.getSgq_pics().get(i));
					if (picFile != null && picFile.isFile()) {
						picFile.delete();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
	}

	/**
	 * Tapping restarts this service with the same spi, which sends the post again through the
	 * reuse branch of onHandleIntent.
	 */
	private void sendUploadFailedNotification() {

		// 由通知管理器向系统发布通知
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// 为通知构造建造者
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(R.drawable.nx_icon).setContentTitle("\u8fd0\u52a8\u5708\u53d1\u5e03\u5931\u8d25").setContentText("\u60a8\u6709\u8fd0\u52a8\u5708\u53d1\u5e03\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u65b0\u53d1\u5e03\u3002").setDefaults(Notification.DEFAULT_ALL)
		        .setAutoCancel(true);

		// 点击通知时重新启动服务，再次发送请求
		Intent intent = new Intent(mContext, SgqSynUploadService.class);
		// spi already holds the compressed picture paths and the publish_id, so a retry skips
		// re-inserting but still compresses again.
		intent.putExtra("SgqPublishInfo", spi);
		if (intent != null) {
			// Using publish_id as the request code gives each record its own PendingIntent, so
			// tapping a notification retries the post it belongs to.
			PendingIntent resultPendingIntent = PendingIntent.getService(mContext, publish_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);// 设置意图Intent

			mNotificationManager.notify(publish_id, mBuilder.build());
		}
	}

	/**
	 * 直接发布失败通知
	 * 
	 * @param title
	 * @param content
	 */
	private void sendFailedNotification(String title, String content) {

		// 由通知管理器向系统发布通知
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// 为通知构造建造者
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(R.drawable.nx_icon).setContentTitle(title).setContentText(content).setDefaults(Notification.DEFAULT_ALL)
		        .setAutoCancel(true);

		// With auto-cancel set and no content intent, a tap only dismisses this notification.
		mNotificationManager.notify(publish_id, mBuilder.build());
	}

}
