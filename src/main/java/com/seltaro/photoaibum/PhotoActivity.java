/*
 * Shows the thumbnails of one album, passed in the launching intent, in a grid and lets the user
 * pick up to a maximum number of them, then returns the picks as the activity result. onCreate
 * runs initView, initData and setListener in that order, because initData fills views that
 * initView looks up. The item click listener and the confirm button share paths, chooseNum and
 * currentPosition. The selected flag is also kept on each PhotoItem, and initData counts the items
 * already flagged when the album arrives.
 */
package com.seltaro.photoaibum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.seltaro.photoaibum.PAParameter.PicReturnType;
import com.seltaro.photoaibum.PAParameter.PicUserValue;
import com.seltaro.photoaibum.adapter.PhotoAdappter;
import com.seltaro.photoaibum.entities.PhotoAibum;
import com.seltaro.photoaibum.entities.PhotoItem;
import com.seltaro.photoaibum.utils.ImageLoadUtil;
import com.seltaro.photoaibum.utils.ImageTools;

import java.util.ArrayList;

/** 显示相册相册 */
public class PhotoActivity extends Activity {
	private RelativeLayout							rl_totalSelect;
	private final String							RETURN_IMAGES_PATHES	= "coursemake_imagePathes";
	private Button									bt_back;
	private TextView								tv_albumName;
	private LayoutInflater							inflater;
	private PhotoAdappter							adapter;
	private Button									btn_sure;
	/**
	 * Kept equal to the size of paths; the badge text and its visibility follow this count.
	 */
	private int										chooseNum				= 0;								// 选择图片的数量
	/**
	 * Position of the last selected cell, or -1 for none; single mode uses it to uncheck the
	 * previous pick.
	 */
	private int										currentPosition			= -1;
	private int										chooseMaxNum			= 9;								// 最多选择9张图片
	private boolean									isSingle;
	private int										pic_use, return_type;
	private TextView								tv_selectNum;
	private ImageView								iv_tvTotalBg;
	private ScaleAnimation							scaleAnimation;

	/**
	 * 图片存放路径
	 */
	private ArrayList<PhotoItem>					paths					= new ArrayList<PhotoItem>();
	protected AbsListView							listView;												// GridView或者ListView
	private PhotoAibum								aibum;

	/** 图片条目gridview的点击事件 */
	private android.widget.AdapterView.OnItemClickListener	gvItemClickListener		= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The cell is found by a tag equal to its adapter position, not through the clicked
			// view.
			PhotoGridItem gridItem = (PhotoGridItem) listView.findViewWithTag(position);
			PhotoItem photoItem = aibum.getThumbList().get(position);
			if (photoItem.isSelect()) {// 条目选中反选
				gridItem.setChecked(false);
				photoItem.setSelect(false);
				paths.remove(photoItem);
				chooseNum--;
				if (chooseNum == 0) {
					rl_totalSelect.setVisibility(View.INVISIBLE);
				} else {

					tv_selectNum.setText(chooseNum + "");
				}
				// In single mode, unchecking resets everything, so the next pick starts from an
				// empty selection.
				if (isSingle) {
					paths.clear();
					chooseNum = 0;
					currentPosition = -1;
				}
			} else {// 条目未被选中选中
				// A new pick is accepted only below the limit; with a limit of 9 and 9 chosen, 9
				// <= 8 fails and the click is silently ignored.
				if (chooseNum <= chooseMaxNum - 1) {
					// 图片的验证
					if (pic_use == PicUserValue.PIC_USE_COURSE_STEP) {// 如果是课程步骤
						// For course steps, an image that fails the aspect ratio check is rejected
						// before any selection state changes.
						if (ImageTools.isScaleError(photoItem.getPath())) {
							Toast.makeText(PhotoActivity.this, "错误提示：图片长宽任意比例不能超过3", 300).show();
							return;
						}
					} else if (PicUserValue.PIC_USE_SGQ == pic_use) {// 如果是视觉圈
						// 暂时没有要写的
					}
					// 点击单选的model
					if (isSingle) {
						paths.clear();
						// Single mode swaps the old pick for the new one; the old cell may be
						// scrolled off screen, where findViewWithTag returns null, so only its
						// PhotoItem flag is cleared then.
						if (currentPosition >= 0) {
							PhotoGridItem gItem = (PhotoGridItem) listView.findViewWithTag(currentPosition);
							if (gItem != null) {
								gItem.setChecked(false);
							}
							aibum.getThumbList().get(currentPosition).setSelect(false);
							chooseNum = 0;
						}
					}
					photoItem.setSelect(true);
					paths.add(photoItem);
					chooseNum++;
					if (chooseNum == 1) {
						rl_totalSelect.setVisibility(View.VISIBLE);
						iv_tvTotalBg.startAnimation(scaleAnimation);
					} else {
						rl_totalSelect.setVisibility(View.VISIBLE);
						iv_tvTotalBg.startAnimation(scaleAnimation);
					}
					tv_selectNum.setText(chooseNum + "");
					gridItem.setChecked(true);
					gridItem.mSelect.startAnimation(AnimationUtils.loadAnimation(PhotoActivity.this, R.anim.crafter_album_select));
					// Recorded after every pick, so a later single-mode pick can find and uncheck
					// this one.
					currentPosition = position;
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.crafter_photoalbum_grideview);
		initView();
		initData();
		setListener();
		super.onCreate(savedInstanceState);
	}


	protected void initData() {
		ImageLoadUtil.getImageLoader(this).clearMemoryCache();// 清除内存缓存
		isSingle = getIntent().getBooleanExtra(PAParameter.PIC_NUMBER_ONE, false);
		// A missing extra gives the default limit of 9; the album extra below is required, since
		// getExtras is dereferenced directly.
		chooseMaxNum = getIntent().getIntExtra(PAParameter.PIC_NUMBER_MAX, 9);// 默认为9张图片
		pic_use = getIntent().getIntExtra(PAParameter.PIC_USE, PicUserValue.PIC_USE_COURSE_STEP);// 默认为课程步骤
		return_type = getIntent().getIntExtra(PAParameter.PIC_RETURNS_TYPE, PicReturnType.PIC_RETURNS_TYPE_STRING);// 默认为以String形式返回
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
		String albumName = getIntent().getExtras().getString("aibumName");// 获得相册的名字
		scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.crafter_album_select);
		// 统计已选中的图片数量
		for (int i = 0; i < aibum.getThumbList().size(); i++) {
			// Pre-selected items are copied into paths so that the count and the returned list
			// include them from the start.
			if (aibum.getThumbList().get(i).isSelect()) {
				paths.add(aibum.getThumbList().get(i));
				chooseNum++;
			}
		}
		adapter = new PhotoAdappter(this, aibum, null);
		tv_albumName.setText(albumName == null ? "" : albumName);
		((GridView) listView).setAdapter(adapter);
	}

	protected void initView() {
		btn_sure = (Button) findViewById(R.id.btn_sure);
		rl_totalSelect = (RelativeLayout) findViewById(R.id.rl_total_select);
		tv_albumName = (TextView) findViewById(R.id.tv_album_name);
		bt_back = (Button) findViewById(R.id.bt_photo_list_back);
		tv_selectNum = (TextView) findViewById(R.id.tv_album_total_select);
		iv_tvTotalBg = (ImageView) findViewById(R.id.iv_album_total_bg);
		listView = (GridView) findViewById(R.id.photo_gridview);
		// With both flags false, image loading keeps running while the grid scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoadUtil.getImageLoader(getApplicationContext()), false, false));
	}

	protected void setListener() {
		listView.setOnItemClickListener(gvItemClickListener);

		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// String mode drops items with empty paths, so the returned list can be shorter
				// than chooseNum.
				if (return_type == PicReturnType.PIC_RETURNS_TYPE_STRING) {// 如果是String形式返回
					ArrayList<String> stringPath = new ArrayList<String>();
					for (PhotoItem photoItem : paths) {
						if (!TextUtils.isEmpty(photoItem.getPath())) {
							stringPath.add(photoItem.getPath());
						}
					}
					data.putExtra(RETURN_IMAGES_PATHES, stringPath);
					setResult(RESULT_OK, data);
				} else {// 以PhotoItem形式返回
					// Object mode puts the selected PhotoItem list itself under the same key.
					data.putExtra(RETURN_IMAGES_PATHES, paths);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED and no data.
				finish();
			}
		});
	}
}
