package com.alnora.yndl.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.util.LruCache;

import com.alnora.yndl.happytour.utils.DefinitionAdv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures from files (and from http), and keeps them in one memory cache
 * shared by every instance, keyed by the file path.
 */
public class ImageDownLoader {

	private static final String TAG = "ImageDownLoader";
	private static final int TIMEOUT = 10000;
	/** largest side of a picture read without a size asked for */
	private static final int MAX_SIDE = 1280;
	/** largest side of a thumbnail read by showCacheBitmap(path, force, false) */
	private static final int THUMB_SIDE = 400;

	private static ImageDownLoader instance;
	private static LruCache<String, Bitmap> mMemoryCache;

	private static Bitmap defaultBitmap;
	private static Bitmap defaultBitmapRound;
	private static Bitmap default_bmp640_400;

	/** the listener of a picture fetched in the background */
	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}

	public ImageDownLoader() {
		synchronized (ImageDownLoader.class) {
			if (mMemoryCache == null) {
				int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
				mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getRowBytes() * bitmap.getHeight();
					}
				};
			}
		}
	}

	public static ImageDownLoader getInstance() {
		synchronized (ImageDownLoader.class) {
			if (instance == null) {
				instance = new ImageDownLoader();
			}
		}
		return instance;
	}

	public static ImageDownLoader getShareImageDownLoader() {
		return getInstance();
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null || bitmap.isRecycled()) {
			return;
		}
		mMemoryCache.put(key, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		if (key == null) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null && bitmap.isRecycled()) {
			mMemoryCache.remove(key);
			return null;
		}
		return bitmap;
	}

	/**
	 * The picture of the file, from the memory cache or read from the file (and then cached).
	 */
	public Bitmap showCacheBitmap(String path) {
		Bitmap bitmap = getBitmapFromMemCache(path);
		if (bitmap != null) {
			return bitmap;
		}
		bitmap = decodeFile(path, MAX_SIDE, MAX_SIDE);
		addBitmapToMemoryCache(path, bitmap);
		return bitmap;
	}

	/**
	 * @param bForceRead read the file again even if the cache holds it (the file has changed)
	 * @param bBig       read it at screen size; otherwise at thumbnail size
	 */
	public Bitmap showCacheBitmap(String path, boolean bForceRead, boolean bBig) {
		if (!bForceRead) {
			Bitmap bitmap = getBitmapFromMemCache(path);
			if (bitmap != null) {
				return bitmap;
			}
		} else if (path != null) {
			mMemoryCache.remove(path);
		}
		int side = THUMB_SIDE;
		if (bBig) {
			side = DefinitionAdv.getScreenWidth();
			if (side < 1) {
				side = MAX_SIDE;
			}
		}
		Bitmap bitmap = decodeFile(path, side, side);
		addBitmapToMemoryCache(path, bitmap);
		return bitmap;
	}

	/**
	 * A big picture file read down-sampled to about the given size.
	 */
	public Bitmap showCacheFromBigBitmap(String path, int width, int height) {
		Bitmap bitmap = getBitmapFromMemCache(path);
		if (bitmap != null) {
			return bitmap;
		}
		bitmap = decodeFile(path, width, height);
		addBitmapToMemoryCache(path, bitmap);
		return bitmap;
	}

	public Bitmap showCacheFromBigBitmap(String path, int size) {
		return showCacheFromBigBitmap(path, size, size);
	}

	/**
	 * A picture scaled to fill exactly width x height (not cached: the size differs per caller).
	 */
	public Bitmap showCacheForFullBitmap(String path, int width, int height) {
		if (width <= 0 || height <= 0) {
			return showCacheBitmap(path);
		}
		Bitmap bitmap = decodeFile(path, width, height);
		if (bitmap == null) {
			return null;
		}
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * A camera photo read down-sampled to about width x height and turned upright (EXIF).
	 */
	public Bitmap showCacheFromforcameraBitmap(String path, int width, int height) {
		Bitmap bitmap = getBitmapFromMemCache(path);
		if (bitmap != null) {
			return bitmap;
		}
		bitmap = decodeFile(path, width, height);
		if (bitmap == null) {
			return null;
		}
		int degree = NewImageUtil.readPictureDegree(path);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotated;
		}
		addBitmapToMemoryCache(path, bitmap);
		return bitmap;
	}

	/**
	 * Fetches a picture over http (call it off the main thread); null on failure.
	 */
	public Bitmap getBitmapFormUrl(String url) {
		return downloadBitmap(url, MAX_SIDE);
	}

	/**
	 * As getBitmapFormUrl, for the pictures of an abstract page: read at screen width.
	 */
	public Bitmap getBitmapFormUrlforabs(String url) {
		int side = DefinitionAdv.getScreenWidth();
		if (side < 1) {
			side = MAX_SIDE;
		}
		return downloadBitmap(url, side);
	}

	/**
	 * Writes the picture to the file (PNG for .png names, JPEG otherwise).
	 */
	public void savaBitmap(String path, Bitmap bitmap) throws IOException {
		if (path == null || bitmap == null) {
			return;
		}
		File file = new File(path);
		File folder = file.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			if (path.toLowerCase().endsWith(".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	/** grey placeholder for a picture not yet loaded */
	public static Bitmap getDefaultBitmap() {
		if (defaultBitmap == null || defaultBitmap.isRecycled()) {
			defaultBitmap = makePlainBitmap(200, 200, false);
		}
		return defaultBitmap;
	}

	/** round grey placeholder */
	public static Bitmap getDefaultBitmapRound() {
		if (defaultBitmapRound == null || defaultBitmapRound.isRecycled()) {
			defaultBitmapRound = makePlainBitmap(200, 200, true);
		}
		return defaultBitmapRound;
	}

	/** grey placeholder of a 640 x 400 cover picture */
	public static Bitmap getDefault_bmp640_400() {
		if (default_bmp640_400 == null || default_bmp640_400.isRecycled()) {
			default_bmp640_400 = makePlainBitmap(640, 400, false);
		}
		return default_bmp640_400;
	}

	private static Bitmap makePlainBitmap(int width, int height, boolean round) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int grey = Color.rgb(0xDD, 0xDD, 0xDD);
		if (round) {
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(grey);
			canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
		} else {
			bitmap.eraseColor(grey);
		}
		return bitmap;
	}

	/**
	 * Reads a picture file, down-sampled by a power of two so that it is not much bigger
	 * than reqWidth x reqHeight.
	 */
	static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		if (path == null || path.length() == 0 || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decodeFile out of memory " + path);
			return null;
		}
	}

	static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private Bitmap downloadBitmap(String strUrl, int side) {
		if (strUrl == null || strUrl.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "downloadBitmap " + strUrl + " http " + conn.getResponseCode());
				return null;
			}
			is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap != null && Math.max(bitmap.getWidth(), bitmap.getHeight()) > side * 2) {
				float scale = (float) side / Math.max(bitmap.getWidth(), bitmap.getHeight());
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
						Math.max(1, (int) (bitmap.getWidth() * scale)),
						Math.max(1, (int) (bitmap.getHeight() * scale)), true);
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
			return bitmap;
		} catch (IOException e) {
			Log.e(TAG, "downloadBitmap " + strUrl + " " + e.toString());
			return null;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "downloadBitmap out of memory " + strUrl);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
