package com.alnora.yndl.newmodule.util;

import android.graphics.BitmapFactory;

/**
 * 按需要的大小算出图片解码的缩小倍数 (inSampleSize)
 */
public class BitmapSizeCalcUtil {

	/**
	 * @param options        已用 inJustDecodeBounds 读出 outWidth/outHeight
	 * @param minSideLength  缩小后短边至少的像素, -1 不限
	 * @param maxNumOfPixels 缩小后最多的像素数, -1 不限
	 * @return 2 的幂 (解码器只按 2 的幂缩小)
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			return 1;
		}
		if (minSideLength <= 0 && maxNumOfPixels <= 0) {
			return 1;
		}
		int sampleSize = 1;
		while (true) {
			int next = sampleSize * 2;
			if (width / next < 1 || height / next < 1) {
				break;
			}
			// 再缩小一倍短边就不够了
			if (minSideLength > 0 && Math.min(width, height) / next < minSideLength) {
				break;
			}
			// 像素数已经够少了
			if (maxNumOfPixels > 0 && (long) (width / sampleSize) * (height / sampleSize) <= maxNumOfPixels) {
				break;
			}
			sampleSize = next;
		}
		return sampleSize;
	}
}
