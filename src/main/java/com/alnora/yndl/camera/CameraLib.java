package com.alnora.yndl.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.image.NewImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 调用系统相机拍照：startCameraIntent 给出拍照 Intent，onCameraIntentResult 取得照片 photoUri 和要旋转的角度，
 * zoomBitmapForUri 缩放旋转，newSavaBitmap 保存。
 */
public class CameraLib {
	private static final String TAG = "CameraLib";

	public Uri photoUri = null;
	public int rotateXDegrees = 0;
	private String photoPath = "";

	public Intent startCameraIntent(Activity activity) {
		try {
			FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
		} catch (Exception e) {
			Log.e(TAG, "startCameraIntent " + e);
			return null;
		}
		File file = new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH + "camera_" + System.currentTimeMillis() + ".jpg");
		photoPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	public void onCameraIntentResult(Activity activity, int resultCode, Intent data) {
		photoUri = null;
		rotateXDegrees = 0;
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		File file = new File(photoPath);
		if (file.exists() && file.length() > 0) {
			photoUri = Uri.fromFile(file);
			rotateXDegrees = NewImageUtil.readPictureDegree(photoPath);
		} else if (data != null && data.getData() != null) {
			photoUri = data.getData();
		}
	}

	/**
	 * 读出 uri 的图片，转 rotateDegrees 度，缩到宽不超过 maxWidth、高不超过 maxHeight、长边不超过 maxSide
	 */
	public static Bitmap zoomBitmapForUri(Uri uri, int rotateDegrees, int maxWidth, int maxHeight, int maxSide) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream is = MyApp.getInstance().getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			boolean turned = rotateDegrees % 180 != 0;
			int width = turned ? options.outHeight : options.outWidth;
			int height = turned ? options.outWidth : options.outHeight;
			float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
			scale = Math.min(scale, (float) maxSide / Math.max(width, height));

			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (options.inSampleSize * 2 * scale <= 1f) {
				options.inSampleSize *= 2;
			}
			is = MyApp.getInstance().getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			if (bitmap == null) {
				return null;
			}
			float matrixScale = scale * options.inSampleSize;
			Matrix matrix = new Matrix();
			if (matrixScale < 1f) {
				matrix.postScale(matrixScale, matrixScale);
			}
			matrix.postRotate(rotateDegrees);
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (result != bitmap) {
				bitmap.recycle();
			}
			return result;
		} catch (Exception e) {
			Log.e(TAG, "zoomBitmapForUri " + e);
			return null;
		}
	}

	/**
	 * 把图片存到 folder 下（文件名为 md5.jpg），返回完整路径，失败返回 ""
	 */
	public static String newSavaBitmap(String folder, Bitmap bitmap) {
		String path = folder + MD5Util.getStringMd5(System.currentTimeMillis() + "_" + Math.random()) + ".jpg";
		try {
			FileUtil.createFolders(folder);
			FileOutputStream fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, "newSavaBitmap " + e);
			return "";
		}
		return path;
	}

	/**
	 * 读出系统相册里相机拍的照片（DCIM），新的在前
	 */
	public static List<String> getCameraImages() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = MyApp.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_TAKEN + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && path.contains("/DCIM/")) {
					list.add(path);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getCameraImages " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
