package com.alnora.yndl.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.alnora.yndl.MyApp;

/**
 * 在后台生成推荐（五星）景点标注图片：金色外圈的圆形缩略图，保存后广播通知地图刷新
 */
public class CreateGoodSpotMarkerRunnable implements Runnable {
	public static final String CreateGoodSpotMarkerAction = "CreateGoodSpotMarkerAction";
	public static final String CreateGoodSpotMarkerActionId = "CreateGoodSpotMarkerActionId";

	private final int tourId;
	private final String thumbPath;
	private final String savePath;

	public CreateGoodSpotMarkerRunnable(int tourId, String thumbPath, String savePath) {
		this.tourId = tourId;
		this.thumbPath = thumbPath;
		this.savePath = savePath;
	}

	@Override
	public void run() {
		try {
			Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
			Bitmap marker = CreateSceneMarkerRunnable.createRoundMarker(thumb, Color.rgb(255, 193, 7), 0);
			if (savePath != null && CreateMarkerLableRunnable.saveBitmap(marker, savePath)) {
				Intent intent = new Intent(CreateGoodSpotMarkerAction);
				intent.putExtra(CreateGoodSpotMarkerActionId, tourId);
				MyApp.getInstance().sendBroadcast(intent);
				Intent intent2 = new Intent(CreateSceneMarkerRunnable.CreateSpotMarkerAction);
				intent2.putExtra(CreateSceneMarkerRunnable.CreateSpotMarkerActionId, tourId);
				MyApp.getInstance().sendBroadcast(intent2);
			}
		} catch (Exception e) {
			Log.e("CreateGoodSpotMarker", "create good spot marker failed " + savePath, e);
		}
	}
}
