/*
 * Static bitmap helpers for an Android app. They decode image files with down-sampling, scale and
 * center-crop to a target size, mask images into circles or rounded corners, save bitmaps to disk,
 * and compose marker images from a base bitmap, an icon, an optional play badge and a count
 * bubble. cutBitmap first resizes through resizeBitmapByHeight or resizeBitmapByWidth, then crops
 * through the five-argument ScaleBitmap, which the other three ScaleBitmap overloads also end in.
 * The only shared state is assetsBitmapCache: getImageForAssets fills it, the two marker builders
 * read it through that method, and clearAssetsBitmap recycles and empties it. Several methods
 * recycle bitmaps they create or receive, so callers must respect each method's ownership rules.
 */
package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.download.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ImageUtil {
	private static final String TAG="ImageUtil";
	private static float hRadius = 10.0F;
	private static int iterations = 7;
	private static float vRadius = 10.0F;

	
	/** 存放assets文件夹下图片的缓存，效率高     */
	public static Map<String, Bitmap>assetsBitmapCache=new HashMap<>();
	
	/**
	 *  裁剪一个图片，剪成dstWidth,dstHeight
	 * @param bitmap    要裁剪的图
	 * @param dstWidth  剪完之后的宽
	 * @param dstHeight 剪完之后的高
	 * @param bOrigin   如果原来小，是否放大
	 * @return
	 */
	public static Bitmap cutBitmap(final Bitmap bitmap, final int dstWidth, final int dstHeight,
			final boolean bOrigin) {

		// Fits the image to the target aspect ratio by scaling along one axis and center-cropping
		// the other. The input bitmap itself is never recycled here.
		if (bitmap == null) {
			return null;
		}

		int nOriWidth = bitmap.getWidth();
		int nOriHeight = bitmap.getHeight();
		int nScaledWidth;
		int nScaledHeight;

		Bitmap pTempBitmap;
		Bitmap resultBitmap;
		// A target ratio narrower than the source means scaling by height, letting the width
		// overflow, then cropping columns from the center. Example: 400x200 into 100x100 gives 1 <
		// 2, a resize to 200x100, and nDestX = (200-100)/2 = 50.
		if (dstWidth / (float) dstHeight < (float) nOriWidth / (float) nOriHeight) {
			//按高度缩放
			pTempBitmap = resizeBitmapByHeight(bitmap, dstHeight, bOrigin);
			// An unchanged height means the input came back as is (enlarging refused), so the crop
			// keeps that height and derives the width from the target ratio. Example: a 100x50
			// source into 200x200 with bOrigin false gives a 50x50 crop at nDestX 25.
			if (pTempBitmap.getHeight() == nOriHeight) {
				//不缩放
				nScaledHeight = pTempBitmap.getHeight();
				nScaledWidth = (int) (nScaledHeight * ((float) dstWidth / dstHeight));
			} else {
				//缩放成功
				nScaledHeight = dstHeight;
				nScaledWidth = dstWidth;
			}

			int nDestX = (pTempBitmap.getWidth() - nScaledWidth) / 2;
			int nDestY = 0;
			//由原图中截取nScaledWidthXnScaledHeight这么大的一块图来
			resultBitmap = ScaleBitmap(pTempBitmap, nDestX, nDestY, nScaledWidth,
					nScaledHeight);
		} else {
			// A relatively taller source, or equal ratios, is scaled by width and cropped from the
			// vertical center, mirroring the branch above.
			pTempBitmap= resizeBitmapByWidth(bitmap, dstWidth, bOrigin);
			if (pTempBitmap.getWidth()== nOriWidth) {
				//不缩放
				nScaledWidth=pTempBitmap.getWidth();
				nScaledHeight = (int) (nScaledWidth * ((float) dstHeight / dstWidth));
			} else {
				//缩放成功
				nScaledWidth = dstWidth;
				nScaledHeight = dstHeight;
			}

			int nDestX = 0;
			int nDestY = (pTempBitmap.getHeight() - nScaledHeight) / 2;

			resultBitmap = ScaleBitmap(pTempBitmap, nDestX, nDestY, nScaledWidth,	nScaledHeight);
		}

		// Only the intermediate bitmap is freed. When no resize happened it is the caller's input
		// and must stay alive. The crop drew into a new bitmap, so the result is unaffected.
		if (pTempBitmap!=null && pTempBitmap != bitmap && !pTempBitmap.isRecycled()){

			pTempBitmap.recycle();
			pTempBitmap=null;
		}

		return resultBitmap;
	}


	/**
	 * resize from origin bitmap, width as standard
	 * 缩放   按宽度
	 * @param bitmap
	 * @param nDstWidth
	 * @param bOrigin
	 * @return
	 */
	public static Bitmap resizeBitmapByWidth(final Bitmap bitmap,
			final int nDstWidth, final boolean bOrigin) {
		// Keeps the aspect ratio: 300x200 resized to width 150 gets height 150*200/300 = 100. A
		// zero-width bitmap, or an enlargement with bOrigin false, returns the input itself, so
		// callers compare identity before recycling.
		if (bitmap == null) {
			return null;
		}

		int nOriWidth = bitmap.getWidth();
		int nOriHeight = bitmap.getHeight();
		int nDstHeight;

		if (nOriWidth == 0) {
			return bitmap;
		}
		
		if (!bOrigin && nDstWidth > nOriWidth) {
			return bitmap;
		} else {
			nDstHeight = (int) ((float) nDstWidth * nOriHeight / nOriWidth);
			Bitmap resizedBmp = Bitmap.createScaledBitmap(bitmap, nDstWidth,
					nDstHeight, true);

			return resizedBmp;
		}

	}

	/**
	 * resize from origin bitmap, height as standard
	 * 缩放  按高度
	 * @param bitmap
	 * @return
	 */
	public static Bitmap resizeBitmapByHeight(final Bitmap bitmap,
			final int nDstHeight, final boolean bOrigin) {
		if (bitmap == null) {
			return null;
		}

		int nOriWidth = bitmap.getWidth();
		int nOriHeight = bitmap.getHeight();
		int nDstWidth;
		if (nOriWidth == 0) {
			return bitmap;
		}

		// The input is returned unchanged when enlarging is not allowed. Otherwise the width
		// follows the height ratio, e.g. 400x200 to height 100 gives width 100*400/200 = 200.
		if (!bOrigin && nDstHeight > nOriHeight || nOriWidth==0) {
			return bitmap;
		} else {
			nDstWidth = (int) ((float) nDstHeight * nOriWidth / nOriHeight);
			Bitmap resizedBmp = Bitmap.createScaledBitmap(bitmap, nDstWidth,
					nDstHeight, true);

			return resizedBmp;
		}

	}
	/**
	 *
	 * @param strPath
	 * @param nDstWidth
	 * @return
	 */
	public static Bitmap ScaleBitmap(String strPath, int nDstWidth) {
		Bitmap bitmap=null;
		Bitmap desBitmap=null;
		int nDstHeight;

		// A file that fails to decode leaves bitmap null, and getWidth then throws; the catch
		// turns that into a null result. The finally block recycles the full decode, which leaves
		// the returned bitmap intact because the five-argument overload draws into a fresh one.
		try {
			bitmap = BitmapFactory.decodeFile(strPath);
			int nOriWidth = bitmap.getWidth();
			int nOriHeight = bitmap.getHeight();

			// Multiplies before dividing to keep integer precision: 800x600 to width 400 gives
			// 600*400/800 = 300.
			nDstHeight = nOriHeight * nDstWidth / nOriWidth;
			desBitmap = ScaleBitmap(bitmap, 0, 0, nDstWidth, nDstHeight);
			return desBitmap;
		} catch (Exception e) {

			System.gc();
			e.printStackTrace();
		}finally {

			if(bitmap !=null &&  !bitmap.isRecycled()){

				bitmap.recycle();
				bitmap=null;
			}
		}
		return null;
	}
	/**
	 * 按宽度缩放图片
	 * @param bitmap
	 * @param nDstWidth
	 * @return
	 */
	public static Bitmap ScaleBitmap(Bitmap bitmap, int nDstWidth) {
		if (bitmap == null) {
			return null;
		}
		int nOriWidth = bitmap.getWidth();
		int nOriHeight = bitmap.getHeight();
		// This uses the same ratio arithmetic, but with no catch here, a zero-width bitmap makes
		// the division throw to the caller.
		int nDstHeight = nOriHeight * nDstWidth / nOriWidth;
		return ScaleBitmap(bitmap, 0, 0, nDstWidth, nDstHeight);
	}

	/**
	 *
	 * @param bitmap
	 * @param nDstWidth
	 * @param nDstHeight
	 * @return
	 */
	public static Bitmap ScaleBitmap(Bitmap bitmap, int nDstWidth,
                                     int nDstHeight) {

		return ScaleBitmap(bitmap, 0, 0, nDstWidth, nDstHeight);
	}

	/**
	 *
	 * @param bitmap
	 * @param nDestX
	 * @param nDestY
	 * @param nDstWidth
	 * @param nDstHeight
	 * @return
	 */
	public static Bitmap ScaleBitmap(Bitmap bitmap, int nDestX, int nDestY,
                                     int nDstWidth, int nDstHeight) {
		// Copies an nDstWidth x nDstHeight window starting at (nDestX, nDestY) into a new
		// ARGB_8888 bitmap. The source and destination rectangles have equal size, so pixels are
		// copied 1:1 without resizing, and the input is left as it is.
		if (bitmap == null) {
			return null;
		}

		Bitmap newBitmap = Bitmap.createBitmap(nDstWidth, nDstHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Rect rectDST = new Rect(0, 0, nDstWidth, nDstHeight);
		Rect rectSRC = new Rect(nDestX, nDestY, nDstWidth + nDestX, nDstHeight
				+ nDestY);

		canvas.drawBitmap(bitmap, rectSRC, rectDST, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newBitmap;
	}


	/**
	 * 解析图片
	 * @param strImgPath
	 * @return
	 */
	public static Bitmap getBitmapFromFile(String strImgPath) {
		Bitmap bitmap = null;
		try {
			// This is a full-resolution decode. BitmapFactory returns null for a missing or
			// undecodable file, so null is the usual failure result.
			BitmapFactory.Options pOpt = new BitmapFactory.Options();
			pOpt.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(strImgPath, pOpt);
		} catch (Exception ex) {
			GenUtil.print(TAG,ex.getMessage());
		}

		return bitmap;
	}

	/**     按高度解析图片  以高度为标准适配
	 * nWidth    宽度上限
	 * @param strImgPath 图片路径
	 * @return
	 */
	public static Bitmap getBitmapFromLargeHeight(String strImgPath,
	                                              int nWidth, final int nHeight) {
		if(nWidth<=0)
			return null;

		Bitmap bitmap= null;

		File tempFile=new File(strImgPath);
		if(!tempFile.exists()||!tempFile.isFile())
			return null;

		try {
			BitmapFactory.Options pOpt = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight without allocating pixels. The flag
			// is cleared before the real decode.
			pOpt.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(strImgPath, pOpt);

			pOpt.inJustDecodeBounds = false;
			int nOriWidth = pOpt.outWidth;
			int nOriHeight = pOpt.outHeight;

			// The integer sampling factor comes from the heights: 2000 tall with nHeight 500 gives
			// inSampleSize 4. A shorter image gives 0, clamped to 1. A zero nHeight throws here,
			// and the catch returns null.
			int nScale = nOriHeight / nHeight;
			if (nScale == 0) {
				pOpt.inSampleSize = 1;
			} else {
				pOpt.inSampleSize = nScale;
			}

			bitmap = BitmapFactory.decodeFile(strImgPath, pOpt);

			// When the original is wider than the limit, the sampled bitmap is rescaled to exactly
			// nHeight with proportional width, overwriting nWidth. Example: 1200x2000 with nHeight
			// 500 becomes 500*1200/2000 = 300 wide. Otherwise the sampled size is returned.
			if (nOriWidth > nWidth) {
				nWidth = (int) ((float) nHeight * nOriWidth / nOriHeight);
				bitmap = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight,
						true);
			}
		} catch (Exception ex) {
			GenUtil.print(TAG,ex.getMessage());
			return null;
		}

		return bitmap;
	}

	/**    按height和width解析图片
	 *
	 * @param strImgPath
	 * @param nWidth
	 * @param nHeight
	 * @return
	 */
	public static Bitmap getBitmapFromLargeFile(String strImgPath,
	                                            int nWidth, final int nHeight) {

		// Decodes at full size, then fits with cutBitmap with enlarging allowed. cutBitmap returns
		// a new bitmap and leaves the decoded one as it is.
		Bitmap bitmap = getBitmapFromFile(strImgPath);
		if(bitmap!=null){
			bitmap= cutBitmap(bitmap, nWidth, nHeight, true);

			return bitmap;
		}
		return null;

	}

	/**   按宽度解析图片 以宽度为标准适配
	 *
	 * @param strImgPath
	 * @param nWidth
	 * @return
	 */
	public static Bitmap getBitmapFromLargeWidth(String strImgPath,int nWidth) {
		if(nWidth<=0)
			return null;

		Bitmap bitmap= null;

		File tempFile=new File(strImgPath);
		if(!tempFile.exists()||!tempFile.isFile())
			return null;

			try
			{
				BitmapFactory.Options pOpt = new BitmapFactory.Options();
				pOpt.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(strImgPath, pOpt);

				pOpt.inJustDecodeBounds = false;
				GenUtil.print(TAG,"width = " + nWidth + "IMG="+ "h=" + pOpt.outHeight + ", w=" + pOpt.outWidth + ", img=" + strImgPath);

				int nOriWidth = pOpt.outWidth;
				int nOriHeight = pOpt.outHeight;

				// The sampling factor comes from the widths: 1000x600 with nWidth 400 gives 2,
				// decoding about 500x300, which is then rescaled to 400x240. An image narrower
				// than nWidth gives 0, is decoded at full size and is not rescaled, so no image is
				// enlarged.
				int nScale = nOriWidth / nWidth;
				if (nScale == 0) {
					pOpt.inSampleSize = 1;
				} else {
					pOpt.inSampleSize = nScale;
				}

				Log.i(TAG,"scale=" +nScale+", sample=" +nScale );
				bitmap = BitmapFactory.decodeFile(strImgPath, pOpt);

				if (nScale != 0) {
					int nHeight = (int) ((float) nWidth * nOriHeight / nOriWidth);
					bitmap = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight,
							true);
				}
			} catch (Exception ex) {
				return null;
			}

		return bitmap;

	}


	/**    保存bitmap到指定路径
	 *
	 * @param mBitmap
	 * @param strFilePath    保存路径
	 * @param strType   格式   PNG/JPEG
	 * @return
	 */
	public static boolean saveMyBitmap(Bitmap mBitmap, String strFilePath,
			String strType) {
		// The folder is everything before the last File.separator, so a path with no separator
		// makes substring throw. A failure to create folders is only printed, leaving the later
		// file steps to fail.
		String strFolder=strFilePath.substring(0, strFilePath.lastIndexOf(File.separator));
		if(!FileUtil.fileExist(strFolder)){
			try {

				FileUtil.createFolders(strFolder);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		Log.v("ming", "strFilePath = " + strFilePath);
		File f = new File(strFilePath);
		try {
			f.createNewFile();
		} catch (IOException e1) {
			
			e1.printStackTrace();
			return false;
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			return false;
		}

		// The format check ignores case, and anything other than PNG is written as JPEG at quality
		// 100. A true result reports that the file was created, flushed and closed; the boolean
		// from compress does not change it.
		if (strType.toUpperCase().equals("PNG")) {
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} else {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		}
		try {
			fOut.flush();
		} catch (IOException e) {
			
			e.printStackTrace();
			return false;
		}
		try {
			fOut.close();
		} catch (IOException e) {
			
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/** 显示为圆形的头像
	 *
	 * @param bitmap
	 * @param context
	 *            上下文
	 * @param roundPx
	 * @return
	 */

	public static Bitmap toRoundBitmap(Bitmap bitmap, Context context,
			float roundPx) {

		// 转换为圆形时的屏幕密度

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);

		// 以dm.density为基准换算，此处单位为像素(pixel)
		roundPx = dm.density * roundPx + 0.5f;

		// By this point roundPx is in pixels. It serves both as the margin around the circle and,
		// times 1.5, as the extra output size.
		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();

		int targetWidth;
		int targetHeight;
		int left = 0, top = 0, right = 0, bottom = 0;
		float radius;

		// The circle's diameter is the shorter side. A portrait image uses its top square, and a
		// landscape one uses its horizontally centered square: 200x100 gives left 50, right 150,
		// radius 50.
		if (imgWidth <= imgHeight) {
			targetWidth = targetHeight = imgWidth;

			left = 0;
			top = 0;
			right = imgWidth;
			bottom = right;

			radius = imgWidth / 2;
		} else {
			targetWidth = targetHeight = imgHeight;

			left = (imgWidth - imgHeight) / 2;
			top = 0;
			right = imgWidth - left;
			bottom = targetHeight;

			radius = imgHeight / 2;
		}

		// With density 2 and roundPx 5, roundPx is 10.5, the output is (int)(100 + 15.75) = 115
		// square, and dst spans 10 to 110, leaving room for the ring.
		targetWidth = (int) (targetWidth + roundPx * 1.5);
		targetHeight = targetWidth;

		Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);

		// 创建一张画纸
		Canvas canvas = new Canvas(output);

		// 创建一支画笔
		final Paint paint = new Paint();

		// 创建一个bitmap大小的矩形
		final Rect src = new Rect(left, top, right, bottom);
		final Rect dst = new Rect((int) (0 + roundPx), (int) (0 + roundPx),
				(int) (bottom + roundPx),
				(int) (bottom + roundPx));
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);

		// A rounded rectangle whose radius is half its side is a filled circle. SRC_IN then keeps
		// image pixels only where that circle was painted, leaving the corners transparent.
		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		//画圆环
		float x = rectF.centerX();
		float y = rectF.centerY();
		Paint mBorderPaint = new Paint();
		mBorderPaint.setColor(Color.WHITE);// 边框颜色
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(4); // 边框宽度
		canvas.drawCircle(x, y, radius, mBorderPaint);

		return output;
	}


	/**
	 * Uses the same square crop and circular mask as the overload above, but the output is exactly
	 * the square's side with no margin or ring. Example: 200x100 becomes a 100x100 circle taken
	 * from columns 50 to 150.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {

		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();

		int targetWidth;
		int targetHeight;
		int left = 0, top = 0, right = 0, bottom = 0;
		float radius;

		if (imgWidth <= imgHeight) {
			targetWidth = targetHeight = imgWidth;

			left = 0;
			top = 0;
			right = imgWidth;
			bottom = right;

			radius = imgWidth / 2;
		} else {
			targetWidth = targetHeight = imgHeight;

			left = (imgWidth - imgHeight) / 2;
			top = 0;
			right = imgWidth - left;
			bottom = targetHeight;

			radius = imgHeight / 2;
		}

		Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);

		// 创建一张画纸
		Canvas canvas = new Canvas(output);

		// 创建一支画笔
		final Paint paint = new Paint();

		// 创建一个bitmap大小的矩形
		final Rect src = new Rect(left, top, right, bottom);
		final Rect dst = new Rect((0 + (int) 0), (0 + (int) 0),
				(targetWidth - (int) 0),	(targetHeight - (int) 0));
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);

		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}

	/**
	 * 清除存放在assets的图片
	 */
	public static void clearAssetsBitmap() {

		// Every cached bitmap is recycled before the map is cleared. Any bitmap a caller got
		// earlier from getImageForAssets must not be drawn after this call.
		MyApp.saveLog("assets缓存图片清理   num= "+ assetsBitmapCache.size(),  "FenceTool.log");

		Set<String> keys=assetsBitmapCache.keySet();
		for(String key:keys){
			Bitmap bitmap=assetsBitmapCache.get(key);
			if((bitmap!=null) && (!bitmap.isRecycled()))
				bitmap.recycle();
		}
		assetsBitmapCache.clear();
	}

	/**
	 * 读取assets下的图片
	 * @param fileName
	 * @return
	 */
	public static Bitmap getImageForAssets (String fileName ) {

		Bitmap image = null;
		// A cached entry is reused only while it is non-null and not recycled. A stored null or a
		// recycled bitmap falls through to a fresh load, which replaces the entry.
		if (assetsBitmapCache.containsKey(fileName)) {
			image=assetsBitmapCache.get(fileName);
			if((image!=null) && (!image.isRecycled())){
				Log.e("newTest3", "getImageForAssets in cache...");
				return image;
			}
		}
		 
		InputStream is =null;
		 
		try {
			is = MyApp.getInstance().getAssets().open(fileName);
			// The decode is copied into a mutable ARGB_8888 bitmap. A missing asset or a null
			// decode lands in the catch with image still null, and that null is cached too.
			image = BitmapFactory.decodeStream(is).copy(Bitmap.Config.ARGB_8888, true);
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			 
			if (is != null ) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		assetsBitmapCache.put(fileName, image);
		 return image ;
	}

	/**
	 * Caps the badge text at three characters: 150 gives "99+" and 42 gives "42". Zero and
	 * negative values are printed as they are.
	 */
	public static String getSpotNum(int nNum) {
		String strNum;
		if (nNum > 99) {
			strNum = "99+";
		} else {
			strNum = "" + nNum;
		}
		return strNum;
	}

	/**
	 * create marker image
	 *
	 * @param mDstBitmap
	 * @param mIcon
	 * @param saveFilePath
	 * @param nSpot
	 * @param blPic
	 * @param strPlayImg
	 */
	public static void createModeImage(Bitmap mDstBitmap, Bitmap mIcon,
			final String saveFilePath, int nSpot, boolean blPic,
			String strPlayImg) {
		

		// Nothing happens when either bitmap is null or the target file already exists, so an
		// existing file acts as a cache and is not regenerated.
		if ((mDstBitmap == null) || (mIcon == null)) {
			return;
		}
		if((new File(saveFilePath)).exists()){
			
			return;
		}
		
		// to copy a mutable bitmap
		if (!mDstBitmap.isMutable()) {
			// Canvas needs a mutable bitmap, so an immutable one is copied. A mutable input is
			// drawn on directly and, like a copy, is recycled at the end, so the caller gives it
			// up.
			mDstBitmap = mDstBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		Canvas canvas = new Canvas(mDstBitmap);
		canvas.drawBitmap(mIcon, 26, 16, null);

		if (blPic) {
		
			// The play badge belongs to the shared assets cache and is not recycled here.
			Bitmap playIcon = getImageForAssets(strPlayImg);
			if (playIcon != null)
				canvas.drawBitmap(playIcon, 70, 65, null);
		}

		// draw number
		if (nSpot > 0) {
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.FAKE_BOLD_TEXT_FLAG);
			textPaint
					.setColor(MyApp.getInstance().getResources().getColor(R.color.marker_circle));
			textPaint.setAntiAlias(true);

			// 先绘制圆丛
			canvas.drawCircle(153, 33, 22, textPaint);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(20);
			String strFontNum = getSpotNum(nSpot);
			// The x start moves left as the text grows so the number stays near the circle's
			// center at 153: three characters start at 140, two at 143, one at 148.
			if (strFontNum.length() > 2)
				canvas.drawText(strFontNum, 140, 40, textPaint);
			else if (strFontNum.length() == 2)
				canvas.drawText(strFontNum, 143, 40, textPaint);
			else
				canvas.drawText(strFontNum, 148, 40, textPaint);
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		BufferedOutputStream fout = null;
		try {

			fout = new BufferedOutputStream(new FileOutputStream(saveFilePath));

			// PNG is lossless, so the quality value 80 does not change the output.
			mDstBitmap.compress(Bitmap.CompressFormat.PNG, 80, fout);

			fout.flush();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {

				if (fout != null) {

					fout.close();
				}
			} catch (Exception throwable) {
				throwable.printStackTrace();
			}
		}

		if(mDstBitmap!=null && (!mDstBitmap.isRecycled())){
			
			mDstBitmap.recycle();
		}
	}

	/**
	 * create marker image
	 *
	 * @param mDstBitmap
	 * @param mIcon
	 * @param saveFilePath
	 * @param nSpot
	 * @param blPic
	 * @param strPlayImg
	 */
	public static void createGoodSpotImage(Bitmap mDstBitmap, Bitmap mIcon,
			final String saveFilePath, int nSpot, boolean blPic,
			String strPlayImg) {

		// Follows the same pipeline as createModeImage with a smaller layout: icon at (20,13),
		// badge at (40,35), and a count circle of radius 23 centered at (100,27). Both strings are
		// logged before any check.
		MyApp.saveLog("createGoodSpotImage savePath= "+saveFilePath, "createMarkerImage.log");
		MyApp.saveLog("createGoodSpotImage strPlayImg= "+strPlayImg,  "createMarkerImage.log");

		if ((mDstBitmap == null) || (mIcon == null)) {
			return;
		}
		if((new File(saveFilePath)).exists()){
			
			return;
		}

		// to copy a mutable bitmap
		if (!mDstBitmap.isMutable()) {
			mDstBitmap = mDstBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		Canvas canvas = new Canvas(mDstBitmap);
		canvas.drawBitmap(mIcon, 20, 13, null);

		if (blPic) {
			
			Bitmap playIcon = getImageForAssets(strPlayImg);
			if (playIcon != null)
				canvas.drawBitmap(playIcon, 40, 35, null);
		}

		// draw number
		if (nSpot > 0) {
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.FAKE_BOLD_TEXT_FLAG);
			textPaint
					.setColor(MyApp.getInstance().getResources().getColor(R.color.marker_circle));
			textPaint.setAntiAlias(true);

			canvas.drawCircle(100, 27, 23, textPaint);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(20);
			String strFontNum = getSpotNum(nSpot);

			// The x start steps left with the character count to center on the circle at 100: 87,
			// 89 or 92.
			if (strFontNum.length() > 2)
				canvas.drawText(strFontNum, 87, 33, textPaint);
			else if (strFontNum.length() == 2)
				canvas.drawText(strFontNum, 89, 33, textPaint);
			else
				canvas.drawText(strFontNum, 92, 33, textPaint);
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		BufferedOutputStream fout = null;
		try {

			fout = new BufferedOutputStream(new FileOutputStream(saveFilePath));

			mDstBitmap.compress(Bitmap.CompressFormat.PNG, 80, fout);

			fout.flush();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {

				if (fout != null) {

					fout.close();
				}
			} catch (Exception throwable) {
				throwable.printStackTrace();
			}
		}

		// Recycles whether or not the write succeeded, including a mutable bitmap the caller
		// passed in.
		if (mDstBitmap != null) {
			mDstBitmap.recycle();
		}
	}

	/**
	 * 缩放
	 *
	 * @param origin
	 *            原图
	 * @param newWidth
	 *            新图的宽
	 * @param newHeight
	 *            新图的高
	 * @return new Bitmap
	 */
	public static Bitmap zoomImg(Bitmap origin, int newWidth, int newHeight) {
		// Independent x and y factors stretch the image to exactly newWidth x newHeight, so the
		// aspect ratio may change: 200x100 to 100x100 scales x by 0.5 and y by 1.
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) newWidth / width, (float) newHeight / height);// 长和宽放大或缩小的比例
		Bitmap newBM = Bitmap
				.createBitmap(origin, 0, 0, width, height, matrix, true);
		return newBM;
	}



	public static Bitmap getImage(int width, int height, int radius,
			int color, int alpha) {
		// Builds a filled rounded rectangle on a transparent background. setAlpha after setColor
		// replaces the color's own alpha, so alpha 128 paints an opaque color half transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		final float roundPx = radius;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(color);
		paint.setAlpha(alpha);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		return output;
	}

	/**
	 * Keeps the input size. A rounded rectangle of radius pixels acts as the mask, and SRC_IN
	 * draws the bitmap only inside it, so the gray mask color never shows and the corners stay
	 * transparent.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

}
