package com.alnora.yndl.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.alnora.yndl.MyApp;

import java.util.HashSet;

/**
 * 在后台生成景区（国家）标注图片：圆形缩略图 + 景点数量角标，保存后广播通知地图刷新
 */
public class CreateSceneMarkerRunnable implements Runnable {
	public static final String CreateSceneMarkerAction = "CreateSceneMarkerRunnableAction";
	public static final String CreateSceneMarkerActionId = "CreateSceneMarkerRunnableActionId";
	public static final String CreateSpotMarkerAction = "Tour_Create_Spot_Market_Icon";
	public static final String CreateSpotMarkerActionId = "Tour_Create_Spot_Market_Icon_ID";

	private static final HashSet<String> currentTask = new HashSet<String>();

	private final int tourId;
	private final String thumbPath;
	private final String savePath;
	private final int spotNum;
	private final boolean select;

	public static void startTask(int tourId, String thumbPath, String savePath, int spotNum, boolean select) {
		if (thumbPath == null || savePath == null || savePath.equals("")) {
			return;
		}
		synchronized (currentTask) {
			if (currentTask.contains(savePath)) {
				return;
			}
			currentTask.add(savePath);
		}
		MyApp.getCachedThreadPool().execute(new CreateSceneMarkerRunnable(tourId, thumbPath, savePath, spotNum, select));
	}

	public CreateSceneMarkerRunnable(int tourId, String thumbPath, String savePath, int spotNum) {
		this(tourId, thumbPath, savePath, spotNum, false);
	}

	public CreateSceneMarkerRunnable(int tourId, String thumbPath, String savePath, int spotNum, boolean select) {
		this.tourId = tourId;
		this.thumbPath = thumbPath;
		this.savePath = savePath;
		this.spotNum = spotNum;
		this.select = select;
	}

	@Override
	public void run() {
		try {
			Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
			int frame = select ? Color.rgb(255, 140, 0) : Color.WHITE;
			Bitmap marker = createRoundMarker(thumb, frame, spotNum);
			if (CreateMarkerLableRunnable.saveBitmap(marker, savePath)) {
				Intent intent = new Intent(CreateSceneMarkerAction);
				intent.putExtra(CreateSceneMarkerActionId, tourId);
				MyApp.getInstance().sendBroadcast(intent);
				Intent intent2 = new Intent(CreateSpotMarkerAction);
				intent2.putExtra(CreateSpotMarkerActionId, tourId);
				MyApp.getInstance().sendBroadcast(intent2);
			}
		} catch (Exception e) {
			Log.e("CreateSceneMarker", "create scene marker failed " + savePath, e);
		} finally {
			synchronized (currentTask) {
				currentTask.remove(savePath);
			}
		}
	}

	/**
	 * 圆形缩略图，外圈颜色 frameColor；num 大于 0 时右上角画数量
	 */
	static Bitmap createRoundMarker(Bitmap thumb, int frameColor, int num) {
		if (thumb == null) {
			return null;
		}
		float density = MyApp.getInstance().getResources().getDisplayMetrics().density;
		if (density <= 0) {
			density = 1;
		}
		int size = (int) (48 * density);
		float border = 3 * density;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float r = size / 2f;
		paint.setColor(frameColor);
		canvas.drawCircle(r, r, r, paint);

		int tw = Math.max(thumb.getWidth(), 1);
		int th = Math.max(thumb.getHeight(), 1);
		float inner = size - 2 * border;
		float scale = inner / Math.min(tw, th);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(border + (inner - tw * scale) / 2, border + (inner - th * scale) / 2);
		BitmapShader shader = new BitmapShader(thumb, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		imagePaint.setShader(shader);
		canvas.drawCircle(r, r, r - border, imagePaint);

		if (num > 0) {
			float br = 9 * density;
			Paint badge = new Paint(Paint.ANTI_ALIAS_FLAG);
			badge.setColor(Color.rgb(229, 57, 53));
			canvas.drawCircle(size - br, br, br, badge);
			badge.setColor(Color.WHITE);
			badge.setTextAlign(Paint.Align.CENTER);
			badge.setTextSize(10 * density);
			Paint.FontMetrics fm = badge.getFontMetrics();
			String text = num > 99 ? "99+" : String.valueOf(num);
			canvas.drawText(text, size - br, br - (fm.ascent + fm.descent) / 2, badge);
		}
		return bitmap;
	}
}
