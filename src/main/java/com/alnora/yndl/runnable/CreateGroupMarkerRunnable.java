package com.alnora.yndl.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.alnora.yndl.MyApp;

import java.util.HashSet;

/**
 * 在后台生成聚合标注图片（圆形底 + 数量），保存后广播通知地图刷新
 */
public class CreateGroupMarkerRunnable implements Runnable {
	public static final String CreateGroupAction = "Tour_Create_Group_Market_Icon";
	public static final String CreateGroupActionId = "Tour_Create_Spot_Market_Icon_ID";

	private static final HashSet<String> currentTask = new HashSet<String>();

	private final int id;
	private final String savePath;
	private final int num;
	private final int type;

	/**
	 * @param type 101 聚合 102 相似景点 103 发现更多
	 */
	public static void startTask(int id, String savePath, int num, int type) {
		if (savePath == null || savePath.equals("")) {
			return;
		}
		synchronized (currentTask) {
			if (currentTask.contains(savePath)) {
				return;
			}
			currentTask.add(savePath);
		}
		MyApp.getCachedThreadPool().execute(new CreateGroupMarkerRunnable(id, savePath, num, type));
	}

	public CreateGroupMarkerRunnable(int id, String savePath, int num, int type) {
		this.id = id;
		this.savePath = savePath;
		this.num = num;
		this.type = type;
	}

	@Override
	public void run() {
		try {
			if (CreateMarkerLableRunnable.saveBitmap(createMarker(num, type), savePath)) {
				Intent intent = new Intent(CreateGroupAction);
				intent.putExtra(CreateGroupActionId, id);
				MyApp.getInstance().sendBroadcast(intent);
			}
		} catch (Exception e) {
			Log.e("CreateGroupMarker", "create group marker failed " + savePath, e);
		} finally {
			synchronized (currentTask) {
				currentTask.remove(savePath);
			}
		}
	}

	private static Bitmap createMarker(int num, int type) {
		float density = MyApp.getInstance().getResources().getDisplayMetrics().density;
		if (density <= 0) {
			density = 1;
		}
		int size = (int) (36 * density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float r = size / 2f;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(r, r, r, paint);
		int color;
		if (type == 102) {
			color = Color.rgb(255, 140, 0);
		} else if (type == 103) {
			color = Color.rgb(60, 170, 90);
		} else {
			color = Color.rgb(30, 136, 229);
		}
		paint.setColor(color);
		canvas.drawCircle(r, r, r - 2 * density, paint);
		String text = String.valueOf(num);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * density);
		paint.setFakeBoldText(true);
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(text, r, r - (fm.ascent + fm.descent) / 2, paint);
		return bitmap;
	}
}
