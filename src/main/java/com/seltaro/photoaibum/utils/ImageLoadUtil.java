/*
 * Wraps one shared Universal Image Loader instance: the first displayImage call lazily configures
 * it, every request shares one display listener, and getPhotoAlbumOption supplies memory-only
 * caching options with a common placeholder image.
 */
package com.seltaro.photoaibum.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seltaro.photoaibum.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoadUtil {

	private static ImageLoader imageLoader = null;
	private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Synchronized so concurrent first callers cannot configure the shared loader twice; only the
	 * first caller's context is used for configuration.
	 */
	public synchronized static ImageLoader getImageLoader(Context context) {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			initImageLoader(context, imageLoader);
		}
		return imageLoader;
	}

	private static void initImageLoader(Context context, ImageLoader imageLoader) {
		// Three below-normal-priority threads with LIFO ordering, so the most recently requested
		// images load first; only one decoded size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 1)
				.threadPoolSize(3).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.LIFO).build();
		imageLoader.init(config);
	}

	/**
	 * 加载图片
	 */
	public static void displayImage(final Context context, String url, final ImageView imageView, DisplayImageOptions options) {
		getImageLoader(context).displayImage(url, imageView, options, animateFirstListener);
	}

	public static DisplayImageOptions getPhotoAlbumOption() {
		// RGB_565 uses two bytes per pixel instead of four; images are held only in memory, never
		// on disk, and the same placeholder covers loading, failure and empty URIs.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.nx_default_middle).showImageOnLoading(R.drawable.nx_default_middle)
				.showImageForEmptyUri(R.drawable.nx_default_middle).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(false)
				.cacheInMemory(true).build();
		return options;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so a URI counts as displayed once for the whole process; synchronized because
		 * callbacks may arrive from several loads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first successful load of each URI fades in over 400 ms; later loads of
				// the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 400);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
