/*
 * Shows a list of images full screen in a swipeable pager, starting at a given index, and in edit
 * mode lets the user delete the image on screen. The launching intent supplies the image list, a
 * parallel thumbnail list (its "ADD_PIC" placeholder entries are dropped), the start index and an
 * edit flag. The edit flag shows the bottom bar and makes each page load its entry as a local
 * file. Deletions change the same list the adapter reads. goBack returns both lists with result -1
 * (RESULT_OK) when the user presses back, taps the back icon or deletes the last image.
 */
package com.seltaro.yundongker.sgq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.widgets.photoview.PhotoView;
import com.seltaro.yundongker.widgets.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivitySgqShowIM extends BaseActivity{
	

	private ViewPager mViewPager=null;
	private MyAdapter mAdapter=null;
	private ArrayList<String> mImgUrls=null;
	private ArrayList<String> thumbImageUrls=null;
	private int mCurrentIndex=0;
	private RelativeLayout rl_sgq_im_bottom;
	private boolean isCanEdit;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_sgq_publish_im_back:
			goBack();
			break;
		case R.id.img_sgq_publish_im_delete:
			// Removal happens only when a thumbnail list exists and matches the image list in
			// size, so both lists keep the same indexes; e.g. 3 images, 3 thumbnails and page 1 on
			// screen removes entry 1 from each.
			if(thumbImageUrls!=null&&thumbImageUrls.size()==mImgUrls.size()){
				mImgUrls.remove(mViewPager.getCurrentItem());
				if(mViewPager.getCurrentItem()<thumbImageUrls.size()){
					thumbImageUrls.remove(mViewPager.getCurrentItem());
				}
			}
			// The adapter holds this same list, so notifyDataSetChanged is enough to refresh it;
			// once the list is empty the screen closes and returns the emptied lists.
			if(mImgUrls!=null&&mImgUrls.size()>0){
				mAdapter.notifyDataSetChanged();
			}else {
				goBack();
			}
			break;
		default:
			break;
		}
	}
	private ImageView img_sgq_publish_im_back;
	private ImageView img_sgq_publish_im_delete;
	@Override
	protected int getActivityLayout() {
		return R.layout.sgk_sgq_detail_images;
	}

	@Override
	protected void onInitView() {
		rl_sgq_im_bottom = (RelativeLayout) findViewById(R.id.rl_sgq_im_bottom);
		 img_sgq_publish_im_back=(ImageView) findViewById(R.id.img_sgq_publish_im_back);
		 img_sgq_publish_im_delete=(ImageView) findViewById(R.id.img_sgq_publish_im_delete);
	}

	@Override
	protected void onInitData() {
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		Intent intent=getIntent();
		mCurrentIndex=intent.getIntExtra("index", 0);
		mImgUrls=intent.getStringArrayListExtra("imageUrl");
		thumbImageUrls=intent.getStringArrayListExtra("thumbImageUrl");
		isCanEdit = intent.getBooleanExtra("isCanEdit", false);
		// Placeholders are removed through the iterator, which avoids a
		// ConcurrentModificationException; this lets the thumbnail count match the image count
		// that the delete check needs.
		if(thumbImageUrls!=null){
			// 去掉"添加图片"占位项
			for (Iterator<String> iterator = thumbImageUrls.iterator(); iterator.hasNext();) {
				String image = iterator.next();
				if("ADD_PIC".equals(image)){
					iterator.remove();
				}
			}
		}
		// The bottom bar holds the delete icon, so only edit mode offers deletion.
		if(isCanEdit){
			rl_sgq_im_bottom.setVisibility(View.VISIBLE);
		}else {
			rl_sgq_im_bottom.setVisibility(View.GONE);
		}
		mViewPager=(ViewPager) findViewById(R.id.pager_activity_show_im);
		mAdapter=new MyAdapter(this, mImgUrls);
		mViewPager.setAdapter(mAdapter);
		// ViewPager clamps an index past the last page, so a stale "index" extra lands on the last
		// image.
		mViewPager.setCurrentItem(mCurrentIndex);
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		img_sgq_publish_im_back.setOnClickListener(this);
		img_sgq_publish_im_delete.setOnClickListener(this);
	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the result lists are always set through goBack rather than a
		// plain finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
 
 
	private void goBack() {
		Intent intent=new Intent();
		// thumbImageUrls is returned as received, minus placeholders and deletions, and may be
		// null if the caller sent none.
		intent.putStringArrayListExtra("imageUrl",mImgUrls);
		intent.putStringArrayListExtra("thumbImageUrl",thumbImageUrls);
		setResult(-1,intent);
		finish();
	}
	
	class MyAdapter extends PagerAdapter {
		private ArrayList<String> urls=null;
		private Context context=null;

		public MyAdapter(Context context,ArrayList<String> urls) {
			this.context=context;
			this.urls=urls;
		}
		
		@Override
		public int getCount() {
			// Caps the pager at 9 pages: 12 urls give 9 pages and a null list gives 0.
			return urls == null ? 0 : urls.size()>9?9:urls.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the inflated view itself, as instantiateItem returns it.
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// which is needed because a delete shifts the indexes of the pages after it.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View content=LayoutInflater.from(context).inflate(R.layout.sgk_sgq_standard_image, null);
			PhotoView viewStep=(PhotoView) content.findViewById(R.id.image);
			final ProgressBar spinner=(ProgressBar) content.findViewById(R.id.loading);
			String url=null;
			if(isCanEdit){
				url = "file:///"+urls.get(position);
			}else {
				url = urls.get(position);
			}
			// The spinner is shown when loading starts and hidden on completion, failure or
			// cancellation.
			ImageLoadUtil.displayImage(context,url,viewStep,ImageLoadUtil.getDefaultOptions(), new SimpleImageLoadingListener() {
	            @Override
	            public void onLoadingStarted(String imageUri, View view) {
	                spinner.setVisibility(View.VISIBLE);
	            }

	            @Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                spinner.setVisibility(View.GONE);
	            }

	            @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                spinner.setVisibility(View.GONE);
	            }

	            @Override
	            public void onLoadingCancelled(String imageUri, View view) {
	                spinner.setVisibility(View.GONE);
	            }
	        });
			viewStep.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					judgeFinish();
				}
			});
			// The view must be added to the container before it is returned, or the page stays
			// blank.
			container.addView(content);
			return content;
		}
	}
}
