/*
 * Wraps a single, lazily initialised Universal Image Loader instance for displaying, loading and
 * cache-clearing images, and prepares local photos for upload. getImageLoader sets the shared
 * static loader on first use, and every other helper reaches the loader through it or through the
 * static field it fills. Option factories return DisplayImageOptions builds that differ in
 * placeholder, caching and scaling. The standardize helpers decode a local file through
 * loadBitmap, rotate or shrink it with ImageTools, and write a JPEG into an app cache directory.
 * Callers then get back the new path, the original path, or an empty string.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.seltaro.yundongker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片加载工具类
 */
public class ImageLoadUtil {
	/**
	 * One shared listener instance, so the fade-in bookkeeping covers every display call that uses
	 * it.
	 */
	private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static ImageLoader imageLoader = null;

	private static final int THREAD_POOL_ISE = Runtime.getRuntime().availableProcessors() + 1;
	private static int RELOAD_MAX_NUM = 1;

	private static final String FILE_UPLOADING_CACHE = "yundongker/uploadingCache";
	public static final String FILE_CIRCLE_UPLOADING_CACHE = "circle";
	private static File cacheDirForCourseMake;

	public static final String IMAGELOADER_PREFIX_FILE = "file://";

	/**
	 * Synchronized so that concurrent first calls configure the loader only once; later calls
	 * return the stored instance and ignore the context.
	 */
	public static synchronized ImageLoader getImageLoader(Context context) {

		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			initImageLoader(context, imageLoader);
		}

		return imageLoader;
	}

	private static void initImageLoader(Context context,ImageLoader imageLoader) {

		// A priority one step below normal keeps loader threads behind the UI thread. LIFO serves
		// the most recently requested image first, which suits fast scrolling. The disk cache is
		// capped at 2000 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 1).tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(2000)
				.build();
		imageLoader.init(config);
	}

	/**
	 * 默认配置显示类型
	 * 
	 * @return
	 */
	public static DisplayImageOptions getDefaultOptions() {
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888. It has no alpha channel,
		// so transparent images lose their transparency.
		DisplayImageOptions	options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nx_default_big)
				.showImageForEmptyUri(R.drawable.nx_default_big)
				.showImageOnFail(R.drawable.nx_default_big)
				.delayBeforeLoading(0).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * Same as the default options but with no placeholder drawables, so the view keeps whatever it
	 * already showed while loading or on failure.
	 */
	public static DisplayImageOptions getNoLoadingPicOptions() {
		DisplayImageOptions		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(0).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	public static DisplayImageOptions getFloatLayoutOptions() {
		// Caches neither in memory nor on disk, so every display decodes the source again.
		DisplayImageOptions		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(0)
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
	
	/**
	 * 头像默认配置显示类型
	 * 
	 * @return
	 */
	public static DisplayImageOptions getAvatarOptions() {
		// ImageScaleType.NONE decodes the avatar without downsampling, unlike the EXACTLY used by
		// the other options.
		DisplayImageOptions		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nx_default_small)
				.showImageForEmptyUri(R.drawable.nx_default_small)
				.showImageOnFail(R.drawable.nx_default_small)
				.delayBeforeLoading(0).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

	/**
	 * 封装iamgeloader显示实现
	 * 
	 * @param loadingResourseID
	 *            显示设置图片
	 * @return
	 */
	public static DisplayImageOptions getEconomyViewOption(int loadingResourseID) {
		// The single resource id serves as the loading, empty-URI and failure image at once.
		DisplayImageOptions		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(loadingResourseID)
				.showImageForEmptyUri(loadingResourseID)
				.showImageOnLoading(loadingResourseID)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisc(true).build();
		return options;
	}

	/**
	 * 不存磁盘，不存内存
	 * 
	 * @return
	 */
	public static DisplayImageOptions getNoCacheOptions() {
		// loadBitmap uses these options so that decoding local files for upload does not fill
		// either cache.
		DisplayImageOptions		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(false)
				.cacheInMemory(false)
				.build();
		return options;
	}

	/**
	 * 显示头像
	 * 
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public static void displayAvatar(Context context, String url, ImageView imageView) {
		// The return value is dropped; the call only ensures the static loader field is
		// initialised before it is used on the next line.
		getImageLoader(context);
		imageLoader.displayImage(url, imageView, getAvatarOptions(), animateFirstListener);
	}


	public static void displayImage(Context context, String url, ImageView imageView, DisplayImageOptions options) {
		getImageLoader(context);
		imageLoader.displayImage(url, imageView, options, animateFirstListener);
	}

	/**
	 * ImageLoader取得图片并传递给监听
	 * 
	 * @param context
	 * @param url
	 * @param options
	 * @param listener
	 */
	public static void displayImage(Context context, String url, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		getImageLoader(context);
		imageLoader.displayImage(url, imageView, options, listener);
	}

	/**
	 * ImageLoader取得图片并传递给监听 having different targetImageSize
	 * 
	 * @param context
	 * @param url
	 * @param targetImageSize
	 * @param listener
	 */
	public static void loadImage(Context context, String url, ImageSize targetImageSize, ImageLoadingListener listener) {
		getImageLoader(context);
		imageLoader.loadImage(url, targetImageSize, listener);
	}

	/**
	 * 同步加载图片
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static Bitmap loadImage(Context context, String url) {
		getImageLoader(context);
		return imageLoader.loadImageSync(url);
	}

	/**
	 * 清理缓存图片
	 * 
	 * @param context
	 */
	public static void clearAllCache(Context context) {
		getImageLoader(context);
		// Guards against a loader whose init did not take effect, since clearing an uninitialised
		// loader's caches would fail.
		if (imageLoader.isInited()) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
		}
	}

	/**
	 * Fades an image in over 350 ms only the first time a given URI finishes loading. Later loads
	 * of the same URI appear at once. The URI list is static and synchronized because load
	 * callbacks may arrive from several views.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 350);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Reports the disk cache size as whole kilobytes or megabytes, truncated. For example,
	 * 3,145,728 bytes becomes 3072 KB, which is over 1024, so the result is "3mb". 500,000 bytes
	 * gives "488kb". An empty cache yields just "kb", and sizes under 1024 bytes give "0kb".
	 */
	public static String getCacheSize(Context context) {
		File catche = StorageUtils.getCacheDirectory(context);
		LogUtil.e("", "cache path is   "+catche.getPath());
		long	size = getFileSize(catche);
		StringBuffer sb = new StringBuffer();
		if (size == 0) {
			sb.append("kb");
			return sb.toString();
		} else {
			size = size / 1024;
			if (size > 1024) {
				size = size / 1024;
				sb.append(size);
				sb.append("mb");
			} else {
				sb.append(size);
				sb.append("kb");
			}
		}
		return sb.toString();

	}
	
	/** 
	 * 获取文件的大小 
	 */  
	public static long getFileSize(File f){  
		if (f == null) {
			return 0;
		}
		long size = 0;
		if (f.isDirectory()) {
			File flist[] = f.listFiles();
			for (File file : flist) {
				size = size + getFileSize(file);
			}
		} else {
			size = f.length();
		}
		return size;
	}  

	public static DisplayImageOptions getPhotoAlbumOption() {
		// Caches in memory only; the second cacheInMemory(true) repeats the first.
		DisplayImageOptions		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisc(false)
				.cacheInMemory(true)
				.build();
		return options;
	}

	/**
	 * 图片规格化&&缓存
	 * 
	 * @param context
	 * @param photoPathes
	 *            图片路径列表
	 * @return
	 */
	public static HashMap<String, String> standardAndCache(Context context, List<String> photoPathes, String FILE_NAME_PREFIX) {
		// Maps each original path to its upload-ready path. Standard images map to themselves,
		// converted ones to a new JPEG in the uploading cache, and failed conversions to an empty
		// string. A duplicate input path overwrites its earlier entry.
		HashMap<String, String> result = new HashMap<String, String>();
		if (photoPathes == null || photoPathes.size() == 0) {
			return result;
		}
		// Assigning the static field here guarantees loadBitmap, which reads that field directly,
		// has an initialised loader.
		imageLoader = getImageLoader(context);
		cacheDirForCourseMake = StorageUtils.getOwnCacheDirectory(context, FILE_UPLOADING_CACHE);
		for (String imgPath : photoPathes) {
			String standardStepPath = "";
			if (!ImageTools.checkImageStandard(imgPath)) {
				try {
					
					int angle = ImageTools.readPictureDegree(imgPath);
					Bitmap bitmap = loadBitmap(context, imgPath);
					if (bitmap != null) {
						// The bitmap is rotated by the EXIF angle and limited to 720 before
						// saving.
						Bitmap finalBitmap = ImageTools.convertBitmapForUp(bitmap, angle, 720);
						File file = new File(cacheDirForCourseMake.getAbsolutePath() + "/"
								+System.currentTimeMillis()+"_" + FILE_NAME_PREFIX + ".jpg");
						if (finalBitmap != null) {
							// True when the converted and source bitmaps differ by toString; the
							// flag is passed on to savePicToDiscache.
							boolean needDismiss = !finalBitmap.toString().equals(bitmap.toString());
							if (ImageTools.savePicToDiscache(finalBitmap, file, needDismiss)) {
								standardStepPath = file.getAbsolutePath();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				standardStepPath = imgPath;
			}
			result.put(imgPath, standardStepPath);
		}
		return result;
	}
	
	/**
	 * 圈子图片规格化&&缓存
	 * @param context
	 * @param photoPathes
	 *            图片路径列表
	 * @return
	 */
	public static ArrayList<String> circleStandardAndCache(Context context, ArrayList<String> photoPathes, String FILE_NAME_PREFIX) {
		// Unlike standardAndCache, this returns a flat list. Entries whose source file fails
		// checkFileNull or throws are skipped, so the list can be shorter than the input and
		// positions may not line up with it.
		ArrayList<String> result = new ArrayList<String>();
		if (photoPathes == null || photoPathes.size() == 0) {
			return result;
		}
		// Clears the memory cache before decoding a batch of full-size photos.
		ImageLoadUtil.getImageLoader(context).clearMemoryCache();
		File cacheDirForCourseMake = StorageUtils.getIndividualCacheDirectory(context,FILE_CIRCLE_UPLOADING_CACHE);
		FileUtils.hidePicsFile(cacheDirForCourseMake);
		for (String imgPath : photoPathes) {
			try {
				File sourseFile =  new File(imgPath);
				if(FileUtils.checkFileNull(sourseFile)){
					continue;
				}
				File targetFile = new File(cacheDirForCourseMake.getAbsolutePath() + "/"
										+System.currentTimeMillis()+"_" + FILE_NAME_PREFIX + ".jpg");
				String standardStepPath = "";
				// Non-standard images are rotated and resized, and may yield an empty string on
				// failure. Standard ones are only re-encoded when large.
				if (!ImageTools.checkImageStandard(imgPath)) {
					standardStepPath  = correctIllegalFormatPic(context, sourseFile,targetFile , cacheDirForCourseMake,true);
				}else{
					standardStepPath  = correctIllegalFormatSize(context,  sourseFile, targetFile);
				}
				
				result.add(standardStepPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**修正异常图片,并返回修正后图片地址
	 * @param context
	 * @param sourseFile
	 * @param targetFile
	 * @return
	 */
	private static String correctIllegalFormatSize(Context context,File sourseFile, File targetFile) {
		// Re-encodes files over 200 KB into the target file. For example, 300,000 bytes is 292 KB,
		// so it is rewritten, while 204,800 bytes is exactly 200 KB and keeps the source path. Any
		// failure also falls back to the source path.
		long size = sourseFile.length();
		long	sizeKey = size / 1024;
		if(200L <sizeKey){
			//做一次文件转换
			Bitmap bitmap = loadBitmap(context, sourseFile.getAbsolutePath());
			if (bitmap != null) {
				boolean isSucess = ImageTools.savePicToDiscache(bitmap, targetFile, true);
				if(isSucess){
					return targetFile.getAbsolutePath();
				}
			} 
		}
		return sourseFile.getAbsolutePath();
	}
	
	/**
	 * Returns the saved target path, or an empty string if decoding, conversion or saving fails.
	 */
	private static String correctIllegalFormatPic(Context context,File sourseFile, File targetFile,File dirFile,boolean isSGQ) {
		String imgPath = sourseFile.getAbsolutePath();
		int angle = ImageTools.readPictureDegree(imgPath);
		Bitmap bitmap = loadBitmap(context, imgPath);
			if (bitmap != null) {
				// 优化图片
				Bitmap finalBitmap = ImageTools.convertBitmapForUp(bitmap, angle, 720);
				// 缓存图片
				if (finalBitmap != null) {
					boolean needDismiss = !finalBitmap.toString().equals(
							bitmap.toString());
					if (ImageTools.savePicToDiscache(finalBitmap, targetFile,
							needDismiss)) {
						
						//源文件位于缓存目录时删除旧文件
						String absolutePath = targetFile.getAbsolutePath();
						// The source is deleted only after the new file saved, and only when isSGQ
						// is set and the source path lies under dirFile. Original photos outside
						// the cache directory are therefore left untouched.
						if(isSGQ && imgPath.contains(dirFile.getAbsolutePath())){
							File oldFile = new File(imgPath);
							if (oldFile != null && oldFile.isFile()) {
								oldFile.delete();
							}
						}
						return absolutePath;
					}
				}
			}
		
		return "";
	}

	/**加载本地图片，失败时清理内存缓存重试，
	 * 		仍失败则按缩放方式读取原图
	 * @param context
	 * @param imgPath
	 * @return
	 */
	private static Bitmap loadBitmap(Context context, String imgPath) {
		// Tries a synchronous, uncached decode up to four times, with reloadNum going 0, 1, 2, 3.
		// It clears the memory cache after each failure to free room. If every try fails, it falls
		// back to ImageTools.zoomOriginalPic with 480 and 800. It reads the static imageLoader
		// directly, so callers must have initialised it first.
		int reloadNum = -1;
		Bitmap bitmap = null;
		while (reloadNum <= 2) {
			reloadNum++;
			bitmap = imageLoader.loadImageSync(ImageLoadUtil.IMAGELOADER_PREFIX_FILE + imgPath, getNoCacheOptions());
			if (bitmap == null) {
				//失败，清理一次缓存重来
				getImageLoader(context).clearMemoryCache();
			} else {
				break;
			}
		}
		if (bitmap == null) {
			//加载不到原始文件，按缩放方式读取
			getImageLoader(context).clearMemoryCache();
			bitmap = ImageTools.zoomOriginalPic(imgPath, 480, 800);
		}
		return bitmap;
	}

	/**
	 * Single-path variant of standardAndCache that returns the path itself. An empty input returns
	 * an empty string.
	 */
	public static String standardAndCacheForOpus(Context context, String photoPath, String FILE_NAME_PREFIX) {
		if(TextUtils.isEmpty(photoPath)){
			return "";
		}
		imageLoader = getImageLoader(context);
		cacheDirForCourseMake = StorageUtils.getOwnCacheDirectory(context, FILE_UPLOADING_CACHE);
		String standardStepPath = "";
		if (!ImageTools.checkImageStandard(photoPath)) {
			try {
				int angle = ImageTools.readPictureDegree(photoPath);
				Bitmap bitmap = loadBitmap(context, photoPath);
				if (bitmap != null) {
					Bitmap finalBitmap = ImageTools.convertBitmapForUp(bitmap, angle, 720);
					File file = new File(cacheDirForCourseMake.getAbsolutePath() + "/"
							+System.currentTimeMillis()+ "_" + FILE_NAME_PREFIX + ".jpg");
					if (finalBitmap != null) {
						boolean needDismiss = !finalBitmap.toString().equals(bitmap.toString());
						if (ImageTools.savePicToDiscache(finalBitmap, file, needDismiss)) {
							standardStepPath = file.getAbsolutePath();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			standardStepPath = photoPath;
		}
		return standardStepPath;
	}
	
	/**
	 * Wraps one path in a list so the map-based batch logic is reused; the map then holds at most
	 * one entry.
	 */
	public static HashMap<String, String> standardAndCache(Context context, String photoPath, String FILE_NAME_PREFIX) {
		List<String> singlePathes = new ArrayList<String>();
		singlePathes.add(photoPath);
		return standardAndCache(context, singlePathes, FILE_NAME_PREFIX);
	}

	public static void removeImg(String url,Context context) {
		if(TextUtils.isEmpty(url)){
			return;
		}
		LogUtil.e("ImageLoadUtil", "remove    "+url);
		getImageLoader(context);
		// Both caches are keyed by the URL string, so the exact same string used for display must
		// be passed to evict the image.
		MemoryCacheUtils.removeFromCache(url,imageLoader.getMemoryCache() );
		DiskCacheUtils.removeFromCache(url, imageLoader.getDiscCache());
	}

	public static void updateImg(String url,Context context) {
		removeImg(url,context);
		// Evicts the image and then reloads it synchronously, so this blocks the calling thread
		// until the fetch finishes.
		imageLoader.loadImageSync(url);
	}
	
	/**
	 * 从缓存中删除图片
	 * @param path 图片地址
	 */
	public static void deleteImage(String path,Context context){
		if(TextUtils.isEmpty(path)){
			return;
		}
		// Unlike removeImg, this initialises only when the field is still null, and it logs
		// nothing.
		if(imageLoader == null){
			imageLoader = getImageLoader(context);
		}
		MemoryCacheUtils.removeFromCache(path, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(path, imageLoader.getDiscCache());
	}
	
	/**分类图片显示配置
	 * @return
	 */
	public static DisplayImageOptions getSgqCateOptions() {
		// The category frame drawable serves as placeholder for loading, empty URI and failure.
		DisplayImageOptions		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.sgk_sgq_cate_frame)
				.showImageForEmptyUri(R.drawable.sgk_sgq_cate_frame)
				.showImageOnFail(R.drawable.sgk_sgq_cate_frame)
				.delayBeforeLoading(0).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
}
