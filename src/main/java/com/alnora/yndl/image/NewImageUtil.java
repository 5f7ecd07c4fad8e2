package com.alnora.yndl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo handling (footprint pictures, camera shots) and the author's picture.
 */
public class NewImageUtil {

	private static final String TAG = "NewImageUtil";

	/**
	 * The turn (0, 90, 180, 270) that the photo's EXIF data asks for.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					break;
			}
		} catch (IOException e) {
			Log.e(TAG, "readPictureDegree " + path + " " + e.toString());
		}
		return degree;
	}

	/**
	 * Writes the picture of src turned by degree (clockwise) to dst.
	 */
	public static boolean RotateImage(String src, String dst, int degree) {
		Bitmap bitmap = ImageDownLoader.decodeFile(src, 0, 0);
		if (bitmap == null) {
			return false;
		}
		Bitmap rotated = rotate(bitmap, degree);
		boolean bSaved = saveJpeg(rotated, dst);
		rotated.recycle();
		return bSaved;
	}

	/**
	 * Makes dst from the photo src: upright (EXIF) and its longer side at most maxSide.
	 */
	public static boolean createImageFile(String src, String dst, int maxSide) {
		Bitmap bitmap = zoomImageToTargetByMaxSide(src, dst, maxSide);
		if (bitmap == null) {
			return false;
		}
		bitmap.recycle();
		return true;
	}

	/**
	 * As createImageFile, and gives the picture written (null on failure).
	 */
	public static Bitmap zoomImageToTargetByMaxSide(String src, String dst, int maxSide) {
		Bitmap bitmap = ImageDownLoader.decodeFile(src, maxSide, maxSide);
		if (bitmap == null) {
			return null;
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > maxSide) {
			float scale = (float) maxSide / longSide;
			Bitmap scaled = zoomBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)));
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		int degree = readPictureDegree(src);
		if (degree != 0) {
			bitmap = rotate(bitmap, degree);
		}
		if (!saveJpeg(bitmap, dst)) {
			bitmap.recycle();
			return null;
		}
		return bitmap;
	}

	/**
	 * The picture scaled to width x height (the source is left to the caller).
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The author's picture made round with a white ring; null if there is none.
	 */
	public static Bitmap makeAuthorPic(Context context) {
		Bitmap bitmap = readAuthorPic(context);
		if (bitmap == null) {
			return null;
		}
		Bitmap round = ImageUtil.toRoundBitmap(bitmap, context, 10);
		bitmap.recycle();
		return round;
	}

	/**
	 * The author's picture made round, without a ring; null if there is none.
	 */
	public static Bitmap makeAuthorPicNoBound(Context context) {
		Bitmap bitmap = readAuthorPic(context);
		if (bitmap == null) {
			return null;
		}
		Bitmap round = ImageUtil.toRoundBitmap(bitmap);
		bitmap.recycle();
		return round;
	}

	/**
	 * The author's icon of the scenic data folder, or else the one in the assets.
	 */
	private static Bitmap readAuthorPic(Context context) {
		String path = DefinitionAdv.SUMMERPALACE_AUTHOR_PATH + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO;
		Bitmap bitmap = ImageDownLoader.decodeFile(path, 0, 0);
		if (bitmap != null) {
			return bitmap;
		}
		InputStream is = null;
		try {
			is = context.getAssets().open(DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER + File.separator
					+ DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			Log.e(TAG, "readAuthorPic no author picture " + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	private static Bitmap rotate(Bitmap bitmap, int degree) {
		if (degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	private static boolean saveJpeg(Bitmap bitmap, String dst) {
		File file = new File(dst);
		File folder = file.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			boolean bOk = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return bOk;
		} catch (IOException e) {
			Log.e(TAG, "saveJpeg " + dst + " " + e.toString());
			return false;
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
