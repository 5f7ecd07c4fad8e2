package com.alnora.yndl.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DefinitionAdv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Picture helpers of the maps: dp to pixels, marker icons scaled to the screen,
 * and the numbered route marker pictures.
 */
public class ImageTools {

	private static final String TAG = "ImageTools";
	/** the marker art is drawn for this screen density (xhdpi) */
	private static final float ART_DENSITY = 2.0f;

	private static final Map<String, Bitmap> scaledCache = new HashMap<String, Bitmap>();

	public static int dp2Px(int dp) {
		float density = MyApp.getInstance().getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * The marker picture of the file scaled from the art's density to the screen's;
	 * null if the file cannot be read. Pictures are kept, as markers reuse them.
	 */
	public static Bitmap makeScaledBitmap(String path) {
		synchronized (scaledCache) {
			Bitmap cached = scaledCache.get(path);
			if (cached != null && !cached.isRecycled()) {
				return cached;
			}
		}
		Bitmap src = ImageDownLoader.decodeFile(path, 0, 0);
		if (src == null) {
			Log.e(TAG, "makeScaledBitmap cannot read " + path);
			return null;
		}
		float scale = MyApp.getInstance().getResources().getDisplayMetrics().density / ART_DENSITY;
		Bitmap result = src;
		if (scale != 1.0f) {
			int w = Math.max(1, Math.round(src.getWidth() * scale));
			int h = Math.max(1, Math.round(src.getHeight() * scale));
			result = Bitmap.createScaledBitmap(src, w, h, true);
			if (result != src) {
				src.recycle();
			}
		}
		synchronized (scaledCache) {
			scaledCache.put(path, result);
		}
		return result;
	}

	/**
	 * Writes the numbered route markers "JD_1" .. "JD_count" into the folder:
	 * the source picture with its number in white in the middle.
	 */
	public static void tourLineImageProcess(Bitmap src, String folder, int count) {
		if (src == null) {
			return;
		}
		int textSize = Math.max(8, src.getWidth() * 2 / 5);
		int textY = src.getHeight() / 2 + textSize / 3;
		tourLineImageProcess(src, folder, count, Color.WHITE, textSize, textY);
	}

	/**
	 * As above, with the number's colour, size and baseline (y in pixels).
	 * A picture already there is kept.
	 */
	public static void tourLineImageProcess(Bitmap src, String folder, int count, int textColor,
			int textSize, int textY) {
		if (src == null || folder == null) {
			return;
		}
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 1; i <= count; i++) {
			File file = new File(dir, DefinitionAdv.Map_Route_Line_Marker_Name + i);
			if (file.exists()) {
				continue;
			}
			Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
			if (bitmap == null) {
				continue;
			}
			Canvas canvas = new Canvas(bitmap);
			String text = "" + i;
			canvas.drawText(text, bitmap.getWidth() / 2f, textY, paint);
			saveBitmapPng(bitmap, file);
			bitmap.recycle();
		}
	}

	private static void saveBitmapPng(Bitmap bitmap, File file) {
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "saveBitmapPng " + file + " " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
