/*
 * Decodes image files at reduced sample sizes, corrects EXIF rotation, rescales and rotates
 * bitmaps, checks whether a file already meets an upload format, and writes bitmaps to disk as
 * JPEG. zoomBitmapByHeight chains readPictureDegree and readImageFromDisc, then rotates and scales
 * the result. convertBitmapForUp scales and then rotates a bitmap already in memory. Each
 * transform method recycles the intermediate bitmaps it created but not the one it returns, and
 * several methods call System.gc() after recycling.
 */
package com.seltaro.yundongker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ClassName: ImageTools
 */
public class ImageTools {
    private static final String TAG = "ImageTools";

    /**
     * Compared in checkImageStandard with the MIME type that BitmapFactory reports from a
     * bounds-only decode.
     */
    private static final String MINETYPE_JPEG = "image/jpeg";

    /**
     * 保存图片到磁盘
     * 
     * @param picBitmap 要保存到磁盘的bitmap
     * @param file 要保存为的文件
     * @param needClear 是否清除Bitmap对象
     * @return 这个图片是否保存成功
     */
    public static boolean savePicToDiscache(Bitmap picBitmap, File file, boolean needClear) {
        FileOutputStream output = null;
        try {
            // Opening the stream creates or truncates the file before anything is written; only
            // the exception path below deletes it.
            output = new FileOutputStream(file);
            // Quality is 50 of 100. A null bitmap or a failed compress returns false without
            // throwing.
            if ((picBitmap != null) && picBitmap.compress(Bitmap.CompressFormat.JPEG, 50, output)) {
                output.flush();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, including failure to open the file, deletes whatever was created so
            // no partial JPEG is left.
            file.delete();
            e.printStackTrace();
            return false;
        } finally {
            try {
                // This runs after every outcome, so with needClear set the caller's bitmap is
                // recycled even when saving failed, and it must not be drawn afterwards.
                if (needClear) {
                    if (picBitmap != null && !picBitmap.isRecycled()) {
                        picBitmap.recycle();
                    }
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.gc();
        }
    }


    /**
     * 缩放图片
     */
    public static Bitmap zoomBitmapByHeight(String filePath, int ideaHeight) {
        Bitmap newbmp = null;// 旋转后的图片
        Bitmap finalBitmap = null;// 缩放后的图片
        try {
            /** 读取旋转角度 */
            int degree = readPictureDegree(filePath);
            /** 读取原图 */
            Bitmap bitmap = readImageFromDisc(filePath, ideaHeight);
            // These are the dimensions of the sampled decode. A null decode throws here, and the
            // catch then returns null, as it also does when readPictureDegree throws.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            /** 旋转图片 */
            if (degree != 0) {
                Matrix matrixRotate = new Matrix();
                matrixRotate.postRotate(degree);
                // filter=true smooths the rotation. Width and height are read again because 90 or
                // 270 degrees swaps them, e.g. 1000x1500 becomes 1500x1000.
                newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrixRotate, true);
                w = newbmp.getWidth();
                h = newbmp.getHeight();
                // The unrotated decode is no longer needed once the rotated copy exists.
                bitmap.recycle();
            } else {
                newbmp = bitmap;
            }
            /** 缩放图片 */
            float scaleHeightPix = (ideaHeight / (float)h);
            // The factor ideaHeight / h fixes the output height and keeps the aspect ratio. For
            // example, h 1500, w 1000 and ideaHeight 800 give 0.533, which produces about 533x800.
            // Factors above 1 enlarge the image.
            Matrix matrixScale = new Matrix();
            matrixScale.postScale(scaleHeightPix, scaleHeightPix);
            finalBitmap = Bitmap.createBitmap(newbmp, 0, 0, w, h, matrixScale, true);
        } catch (Exception ex) {
            return finalBitmap;
        } finally {
            // createBitmap can return its source unchanged when the factor is exactly 1. So the
            // intermediate is recycled only when it is a different object from the result, which
            // is judged by comparing toString strings.
            if (finalBitmap != null && !finalBitmap.toString().equals(newbmp.toString())) {
                if (newbmp != null && !newbmp.isRecycled()) {
                    newbmp.recycle();
                    System.gc();
                }
            }
        }
        return finalBitmap;
    }

    /**
     * 按照设定的高度读取图片
     * 
     * @param filePath 图片路径
     * @param ideaHeight 图片高度
     */
    public static Bitmap readImageFromDisc(String filePath, int ideaHeight) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the header, filling outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int h = options.outHeight;
        // Integer division: outHeight 3000 and ideaHeight 800 give 3, and anything below 1 becomes
        // 1. BitmapFactory rounds the sample size down to a power of two, so that decode comes out
        // at half height. An ideaHeight of 0 throws ArithmeticException.
        int scaleByHeight = (h / ideaHeight);
        options.inSampleSize = scaleByHeight >= 1 ? scaleByHeight : 1;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 准备要上传的图片
     * 
     * @param bitmap 要上传的图片
     * @param rotate 旋转角度
     * @param ideaWidth 图片的最大宽度
     */
    public static Bitmap convertBitmapForUp(Bitmap bitmap, int rotate, int ideaWidth) {
        Bitmap newbmp = null;// 旋转后的图片
        Bitmap finalBitmap = null;// 缩放后的图片
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // 缩放图片
            float scaleWidthPix = ideaWidth / (float)w;
            // This step only shrinks. For example, w 1440 with ideaWidth 720 gives 0.5, while any
            // bitmap already no wider than ideaWidth passes through unscaled.
            if (scaleWidthPix < 1) {
                Matrix matrixScale = new Matrix();
                matrixScale.postScale(scaleWidthPix, scaleWidthPix);
                newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrixScale, true);
            } else {
                newbmp = bitmap;
            }

            // Rotation follows scaling, so ideaWidth limits the width before rotating. After 90 or
            // 270 degrees that limit ends up on the output height instead.
            if (rotate != 0) {
                // 旋转图片
                w = newbmp.getWidth();
                h = newbmp.getHeight();
                Matrix matrixRotate = new Matrix();
                matrixRotate.postRotate(rotate);
                finalBitmap = Bitmap.createBitmap(newbmp, 0, 0, w, h, matrixRotate, true);
            } else {
                finalBitmap = newbmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The scaled intermediate is recycled only if it is neither the result nor the
            // caller's bitmap. The input bitmap is never recycled here, so the caller still owns
            // it.
            if (newbmp != null && !newbmp.isRecycled()) {
                if (!finalBitmap.toString().equals(newbmp.toString())) {
                    if (!bitmap.toString().equals(newbmp.toString())) {
                        newbmp.recycle();
                    }
                }
            }
            System.gc();// 及时回收内存
        }
        return finalBitmap;
    }

    /** 检测图片是否合格,宽度不大于720,且旋转角度为0,并且图片类型为MINETYPE_JPEG类型 */
    public static boolean checkImageStandard(String filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filePath, options);
            int w = options.outWidth;
            String mimeType = options.outMimeType;

            // readPictureDegree runs only when the width test passes. Its IllegalArgumentException
            // for an unreadable file lands in the catch and yields false.
            if (w <= 720 && readPictureDegree(filePath) == 0 && MINETYPE_JPEG.equals(mimeType)) {
                return true;
            }
        } catch (Exception e) {
            // 出错时视为不合格
        }
        return false;
    }

    /**
     * 读取图片的旋转角度
     */
    public static int readPictureDegree(String filePath) {

        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // A missing orientation tag counts as normal. Mirrored and transposed orientations
            // fall to the default branch and report 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Every failure, such as an unreadable path, is rethrown as an unchecked exception
            // without the original cause.
            throw new IllegalArgumentException("参数非法");
        }
        return rotate;
    }

    /**
     * 按指定宽高采样读取图片
     */
    public static Bitmap zoomOriginalPic(String path, int ideaWidth, int ideaHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // options是否只是加载边框到内存中
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int w = options.outWidth;// 获得图片的宽和高,并不把图片加载到内存中
            int h = options.outHeight;
            int scaleByWidth = w / ideaWidth;
            int scaleByHeight = h / ideaHeight;
            int scale = 1;
            // scale becomes the larger of the two ratios when the smaller is at least 1, and
            // otherwise stays 1. For example, 4000x3000 at 1000x1000 gives ratios 4 and 3 and
            // scale 4, while 4000x500 gives 4 and 0 and scale 1.
            if (scaleByWidth > scaleByHeight) {
                if (scaleByHeight >= 1) {
                    scale = scaleByWidth;
                }
            }
            if (scaleByWidth <= scaleByHeight) {
                if (scaleByWidth >= 1) {
                    scale = scaleByHeight;
                }
            }
            // 设置缩放比例
            options.inSampleSize = scale;
            // 注意这次必须要将inJustDecodeBounds设置为false,我们需要读取内容了
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            // This also catches ArithmeticException when ideaWidth or ideaHeight is 0, so the
            // method returns null.
            e.printStackTrace();
        } catch (Error e) {
            // OutOfMemoryError and other Errors are swallowed as well, so a failed decode returns
            // null instead of crashing.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 检测SDCard是否存在
     */
    public static boolean checkSDCardAvailable() {
        // Only the fully mounted state counts; read-only or removed storage returns false.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
}
