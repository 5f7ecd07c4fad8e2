package com.alnora.yndl.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.alnora.yndl.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

/**
 * 在后台生成地图标注的文字图片（对象名称），保存后广播通知地图刷新该标注
 */
public class CreateMarkerLableRunnable implements Runnable {
	public static final String CreateLabelAction = "Tour_Create_Market_Label_Icon";
	public static final String CreateLabelActionId = "Tour_Create_Spot_Market_Icon_ID";

	private static final HashSet<String> currentTask = new HashSet<String>();

	private final int tourId;
	private final String name;
	private final String savePath;
	private final boolean isAudio;

	/**
	 * @param isAudio 对象有音频时名称前加音符
	 */
	public static void startTask(int tourId, String name, String savePath, boolean isAudio) {
		if (name == null || savePath == null || savePath.equals("")) {
			return;
		}
		synchronized (currentTask) {
			if (currentTask.contains(savePath)) {
				return;
			}
			currentTask.add(savePath);
		}
		MyApp.getCachedThreadPool().execute(new CreateMarkerLableRunnable(tourId, name, savePath, isAudio));
	}

	public CreateMarkerLableRunnable(int tourId, String name, String savePath, boolean isAudio) {
		this.tourId = tourId;
		this.name = name;
		this.savePath = savePath;
		this.isAudio = isAudio;
	}

	@Override
	public void run() {
		try {
			Bitmap bitmap = createLabel(isAudio ? "\u266A " + name : name);
			if (saveBitmap(bitmap, savePath)) {
				Intent intent = new Intent(CreateLabelAction);
				intent.putExtra(CreateLabelActionId, tourId);
				MyApp.getInstance().sendBroadcast(intent);
			}
		} catch (Exception e) {
			Log.e("CreateMarkerLable", "create label failed " + savePath, e);
		} finally {
			synchronized (currentTask) {
				currentTask.remove(savePath);
			}
		}
	}

	private static Bitmap createLabel(String text) {
		float density = MyApp.getInstance().getResources().getDisplayMetrics().density;
		if (density <= 0) {
			density = 1;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(13 * density);
		int pad = (int) (3 * density);
		int width = (int) Math.ceil(paint.measureText(text)) + pad * 2;
		Paint.FontMetrics fm = paint.getFontMetrics();
		int height = (int) Math.ceil(fm.descent - fm.ascent) + pad * 2;
		if (width < 1) {
			width = 1;
		}
		if (height < 1) {
			height = 1;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float y = pad - fm.ascent;
		// 白色描边 + 深色文字
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * density);
		paint.setColor(Color.WHITE);
		canvas.drawText(text, pad, y, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(51, 51, 51));
		canvas.drawText(text, pad, y, paint);
		return bitmap;
	}

	static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		File tmp = new File(path + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
