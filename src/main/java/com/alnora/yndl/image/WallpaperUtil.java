/*
 * Scales, crops and downsamples Android bitmaps for wallpaper and cache use. The ScaleClip and
 * ScaleBitmap methods draw a source region onto a new ARGB_8888 bitmap of the requested size and
 * then recycle the source, so callers must not use the bitmap they passed in afterwards. The
 * path-based methods first decode only the bounds, choose an inSampleSize from them, then decode
 * the pixels. computeSampleSize rounds the factor from computeInitialSampleSize to a power of two
 * up to 8, and to a multiple of 8 above that.
 */
package com.alnora.yndl.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.alnora.yndl.happytour.utils.GenUtil;

import java.io.File;

public class WallpaperUtil {
    private static String TAG = "WallpaperUtil";
    /**
     * Used only by ScaleCacheBitmap: a bitmap more than 960 wide or 800 high is halved.
     */
    private static final int largeWidth = 960;
    private static final int largeHeight = 800;


    /**
     * (水平)扩大源bitmap（sacleWidth）,再切出中间部分（iWidth, iHeight）
     */
    public static Bitmap ScaleClipBitmap(Bitmap bmSrc, int sacleWidth, int iWidth, int iHeight) {
        Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmScale);

        // The left edge centres a span of iWidth, and the source span is sacleWidth wide, clamped
        // to the right edge; a 1000-wide source with iWidth 600 and sacleWidth 500 gives clipX 200
        // and columns 200 to 700, stretched to 600.
        int clipX = (bmSrc.getWidth() - iWidth) / 2;
        if (clipX < 0) {
            clipX = 0;
        }

        int cilpWidth = Math.min(bmSrc.getWidth(), clipX + sacleWidth);

        Rect rtSrc = new Rect(clipX, 0, cilpWidth, bmSrc.getHeight());
        Rect rtDst = new Rect(0, 0, iWidth, iHeight);
        // drawBitmap stretches rtSrc to fill rtDst, so the full source height maps onto iHeight.
        canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        if (bmSrc != null && !bmSrc.isRecycled()) {
            bmSrc.recycle();
        }

        return bmScale;
    }

    /**
     * (垂直)扩大源bitmap（sacleHeight）,再切出中间部分（iWidth, iHeight）
     */
    public static Bitmap ScaleClip2Bitmap(Bitmap bmSrc, int sacleHeight, int iWidth, int iHeight) {
        Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmScale);

        // A source 1200 high with sacleHeight 800 gives clipY 200 and rows 200 to 1000 at full
        // width, stretched to iWidth by iHeight.
        int clipY = (bmSrc.getHeight() - sacleHeight) / 2;
        if (clipY < 0) {
            clipY = 0;
        }

        int cilpHeight = Math.min(bmSrc.getHeight(), clipY + sacleHeight);

        Rect rtSrc = new Rect(0, clipY, bmSrc.getWidth(), cilpHeight);
        Rect rtDst = new Rect(0, 0, iWidth, iHeight);
        canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        if (bmSrc != null && !bmSrc.isRecycled()) {
            bmSrc.recycle();
        }

        return bmScale;
    }


    /**
     * Stretches the whole source to exactly iWidth by iHeight without keeping the aspect ratio.
     */
    public static Bitmap ScaleBitmap(Bitmap bmSrc, int iWidth, int iHeight) {
        Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmScale);

        Rect rtSrc = new Rect(0, 0, bmSrc.getWidth(), bmSrc.getHeight());
        Rect rtDst = new Rect(0, 0, iWidth, iHeight);
        canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        if (bmSrc != null && !bmSrc.isRecycled()) {
            bmSrc.recycle();
        }

        return bmScale;
    }

    public static Bitmap ScaleBitmap(String filePath, int iWidth) {
        Bitmap bmSrc = BitmapFactory.decodeFile(filePath);
        // The height keeps the aspect ratio using integer division: a 1080 by 1920 file at width
        // 540 gives 540 * 1920 / 1080 = 960. If the file cannot be decoded, decodeFile returns
        // null and this line throws NullPointerException.
        int iHeight = iWidth * bmSrc.getHeight() / bmSrc.getWidth();

        Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmScale);

        Rect rtSrc = new Rect(0, 0, bmSrc.getWidth(), bmSrc.getHeight());
        Rect rtDst = new Rect(0, 0, iWidth, iHeight);
        canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        if (bmSrc != null && !bmSrc.isRecycled()) {
            bmSrc.recycle();
        }

        return bmScale;
    }

    public static Bitmap ScaleCacheBitmap(Bitmap source) {
        Bitmap dstBitmap = null;
        // Returns null for null input, a half-size copy with the source recycled when either side
        // exceeds the limits, and otherwise the same instance; 1920 by 1080 becomes 960 by 540.
        if (source == null) {
            dstBitmap = null;
        } else if (source.getHeight() > largeHeight || source.getWidth() > largeWidth) {
            Matrix matrix = new Matrix();
            matrix.postScale(0.5f, 0.5f);
            Bitmap resizeBmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }
            dstBitmap = resizeBmp;
        } else {
            dstBitmap = source;
        }

        return dstBitmap;
    }


    public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest whole factor that keeps the pixel count within
        // maxNumOfPixels, and -1 means no limit; 4000 by 3000 with a limit of 1,000,000 gives
        // ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // upperBound is the largest factor that keeps both sides at least minSideLength, and -1
        // means no side limit, which gives 128; 4000 by 3000 with 500 gives min(8, 6) = 6.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // When there is no conflict, a set side limit takes priority over the pixel limit, so the
        // example above returns 6.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Sizes up to 8 round up to the next power of two, so 3 becomes 4 and 6 becomes 8; larger
        // sizes round up to a multiple of 8, so 13 becomes (13 + 7) / 8 * 8 = 16.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    public static Bitmap ScaleCacheBitmapForPath(String filePath) {
        Bitmap sourceBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 先通过这个方法来获取options属性
        BitmapFactory.decodeFile(filePath, options);
        // An outWidth or outHeight of -1 means the header could not be read, so the method returns
        // null without a second decode.
        if ((options.mCancel || options.outWidth == -1 || options.outHeight == -1)) {
            Log.d("OomDemo", "alert!!!" + options.mCancel + " " + options.outWidth + options.outHeight);
            return null;
        } else {
            // Fixed thresholds are used here instead of computeSampleSize: over 1200 on either
            // side samples by 3 and over 800 by 2, so 1000 by 700 decodes at 500 by 350.
            if (options.outHeight > 1200 || options.outWidth > 1200) {
                options.inSampleSize = 3;
            } else if (options.outHeight > 800 || options.outWidth > 800) {
                options.inSampleSize = 2;
            } else {
                options.inSampleSize = 1;
            }
        }

        options.inJustDecodeBounds = false;
        options.inDither = false;
        try {
            sourceBitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            System.gc();
            String log = "ScaleCacheBitmapForPath 内存溢出 " + e.getMessage();

            Log.e("test", log);
        }

        return sourceBitmap;
    }


    public static Bitmap getBitmapFromLargeWidth(String strImagePath, int width) {
        Bitmap dstBitmap = null;
        // A width that is not positive, or a path that is not an existing regular file, returns
        // null before any decoding.
        if (width <= 0) {
            return dstBitmap;
        }
        File f = new File(strImagePath);
        if (!(f.exists() && f.isFile())) {
            return dstBitmap;
        }

        BitmapFactory.Options options = null;
        Bitmap srcBitmap = null;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strImagePath, options);
            options.inJustDecodeBounds = false;
            GenUtil.print(TAG, "width = " + width + "IMG=" + "h=" + options.outHeight + ", w=" + options.outWidth + ", img=" + strImagePath);
            int iWidthOrg = options.outWidth;
            int iHeightOrg = options.outHeight;
            // scale is the ceiling of original width over target width: 2500 at 1080 gives 2 with
            // remainder 340, so 3. A narrower image still gets 1 from its nonzero remainder, so
            // scale is 0 only when the reported width is 0.
            int scale = iWidthOrg / width;
            if (iWidthOrg % width != 0) {
                ++scale;
            }
            if (scale == 0) {
                options.inSampleSize = 1;
            } else {
                options.inSampleSize = scale;
            }
            GenUtil.print(TAG, "scale=" + scale + ", sample=" + scale);

            srcBitmap = BitmapFactory.decodeFile(
                    strImagePath, options);

            // The sampled bitmap is resized to exactly width, with the height taken from the
            // original ratio; 2500 by 1500 at 1080 gives 648. Images narrower than width are
            // enlarged as well.
            if (scale != 0) {
                // resize to the target width, keeping the aspect ratio
                int height = (int) ((float) iHeightOrg * width / (float) iWidthOrg);
                dstBitmap = Bitmap.createScaledBitmap(srcBitmap, width, height, true);
                if (srcBitmap != null) {
                    srcBitmap.recycle();
                }
            } else {
                dstBitmap = srcBitmap;
            }
        } catch (Exception e) {
            GenUtil.print(TAG, e.getMessage());
            dstBitmap = null;
        }

        return dstBitmap;

    }
}
