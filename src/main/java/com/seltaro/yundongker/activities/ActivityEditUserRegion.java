/*
 * Lets the user pick a region from a two-level list read from the app's assets, then saves it to
 * the server. onInitData reads and parses the file once and shows the provinces. The province
 * field holds the province whose cities are shown, or null on the province list; onItemClick,
 * judgeFinish and the saved text all branch on it. A leaf choice is posted as the region field.
 * Only a status 1 reply stores it locally and returns RESULT_OK; otherwise a toast appears and the
 * list stays open for another try.
 */
package com.seltaro.yundongker.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.ActivityRegionAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.BaseRegionBean;
import com.seltaro.yundongker.beans.RegionChild;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;

/**
 * 修改地区：先列省份，点有下级的省份再列其城市；选中后保存为“省 市”（直辖市等只有一级）并返回。
 * 地区数据在 assets/region.json：data 为省份列表（BaseRegionBean），children 按省份名给出下级列表。
 */
public class ActivityEditUserRegion extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String REGION_FILE = "region.json";

	private ListView mListView = null;
	private TextView mTitle = null;
	private ActivityRegionAdapter mAdapter = null;

	/** 全部地区数据 */
	private JSONObject regionJson = null;
	/** 省份列表 */
	private List<RegionChild> provinces = null;
	/** 当前显示的列表 */
	private List<RegionChild> dataList = null;
	/** 正在看其城市的省份，为 null 时显示的是省份列表 */
	private String province = null;

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_base_region;
	}

	@Override
	protected void onInitView() {
		mTitle = (TextView) findViewById(R.id.text_layout_common_top_title);
		mListView = (ListView) findViewById(R.id.list_activity_region);
		mAdapter = new ActivityRegionAdapter(mContext);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onInitData() {
		String json = readRegionFile();
		BaseRegionBean bean = JsonParseUtil.getBean(json, BaseRegionBean.class);
		if (bean != null) {
			// The same text is also kept as a raw JSONObject because showCities looks up children
			// by province name. Both fields stay null when the file could not be read or parsed.
			regionJson = JSON.parseObject(json);
			provinces = bean.getData();
		}
		showProvinces();
	}

	private String readRegionFile() {
		try {
			InputStream in = getAssets().open(REGION_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The whole asset is collected in 4096-byte chunks before decoding, so a multi-byte
			// UTF-8 character split across two chunks is still decoded whole.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.e(TAG, "read " + REGION_FILE + " failed: " + e);
			return null;
		}
	}

	private void showProvinces() {
		province = null;
		mTitle.setText(getString(R.string.region));
		dataList = provinces;
		mAdapter.update(dataList);
	}

	private void showCities(String provinceName) {
		province = provinceName;
		mTitle.setText(provinceName);
		// children maps each province name to a JSON array of its cities, which is converted here
		// into RegionChild objects.
		dataList = regionJson.getJSONObject("children").getJSONArray(provinceName).toJavaList(RegionChild.class);
		mAdapter.update(dataList);
		// The same ListView was showing provinces, so it is scrolled back to the top.
		mListView.setSelection(0);
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		findViewById(R.id.img_common_nav_back).setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RegionChild item = dataList.get(position);
		// A parent entry opens its cities instead of being saved.
		if (item.isParent()) {
			showCities(item.getRegion_name());
		} else if (province == null) {
			saveRegion(item.getRegion_name());
		} else {
			// Same "province city" form as the region a Weibo login brings, e.g. "广东 深圳".
			saveRegion(province + " " + item.getRegion_name());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_nav_back:
			judgeFinish();
			break;

		default:
			break;
		}
	}

	/**
	 * Back (key or top bar) on a city list returns to the provinces; on the provinces it leaves.
	 */
	@Override
	public void judgeFinish() {
		if (province != null) {
			showProvinces();
		} else {
			super.judgeFinish();
		}
	}

	private void saveRegion(String region) {
		// Stored locally once the server accepts it, as the nickname is, so
		// ActivityEditUserInfo.updateRegion reads the new value when RESULT_OK comes back.
		sendHttp(region);
	}

	private void sendHttp(final String region) {
		RequestParams params = new RequestParams();
		params.put("uid", SharedPreUtil.getUserInfo(mContext).getUid());
		params.put("field", "region");
		params.put("value", region);
		AsyncHttpUtil.getInstance(mContext).doPost(mContext, RequestApi.API_UPDATE_USER_INFO, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				LogUtil.e(TAG, "onFailure    " + responseBody);
				ToastUtil.show(mContext, R.string.action_fail);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				LogUtil.e(TAG, "onSuccess    " + responseBody);
				BaseJsonBean bean = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
				// Any status other than 1, including an unparsable body, counts as failure and
				// keeps the screen open.
				if (bean == null || bean.getStatus() != 1) {
					ToastUtil.show(mContext, R.string.action_fail);
					return;
				}
				// Local storage is written only after the server has accepted the value.
				SharedPreUtil.updateRegion(mContext, region);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onRegistReceiver() {
	}

	@Override
	protected void onUnRegistReceiver() {
	}
}
