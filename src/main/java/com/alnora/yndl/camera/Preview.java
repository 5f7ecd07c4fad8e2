package com.alnora.yndl.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机预览：把相机画面显示到布局里的 SurfaceView 上，并处理触摸对焦区域
 */
public class Preview extends View implements SurfaceHolder.Callback {
	private static final String TAG = "Preview";
	private static final int FOCUS_AREA_SIZE = 200;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private int mCameraId = 0;
	private int mDisplayOrientation = 0;
	private boolean mSurfaceReady = false;

	public Preview(Context context, SurfaceView surfaceView) {
		super(context);
		mSurfaceView = surfaceView;
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
	}

	public void initCamera(Camera camera) {
		mCamera = camera;
		startDisplay();
	}

	public void switchCamera(Camera camera, int cameraId) {
		mCameraId = cameraId;
		initCamera(camera);
	}

	private void startDisplay() {
		if (mCamera == null || !mSurfaceReady) {
			return;
		}
		try {
			mCamera.stopPreview();
			mDisplayOrientation = getDisplayOrientation();
			mCamera.setDisplayOrientation(mDisplayOrientation);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "startDisplay " + e);
		}
	}

	private int getDisplayOrientation() {
		int degrees = 0;
		if (getContext() instanceof Activity) {
			int rotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
			switch (rotation) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * 以触摸点为中心设置对焦和测光区域，对焦由调用者 autoFocus 开始
	 */
	public void focusOnTouch(MotionEvent event) {
		if (mCamera == null) {
			return;
		}
		try {
			Camera.Parameters params = mCamera.getParameters();
			Rect area = calculateArea(event.getX(), event.getY());
			List<Camera.Area> areas = new ArrayList<Camera.Area>();
			areas.add(new Camera.Area(area, 1000));
			if (params.getMaxNumFocusAreas() > 0) {
				params.setFocusAreas(areas);
			}
			if (params.getMaxNumMeteringAreas() > 0) {
				params.setMeteringAreas(areas);
			}
			List<String> modes = params.getSupportedFocusModes();
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			mCamera.setParameters(params);
		} catch (Exception e) {
			Log.e(TAG, "focusOnTouch " + e);
		}
	}

	// 屏幕坐标转为相机驱动的 -1000..1000 坐标
	private Rect calculateArea(float x, float y) {
		int width = mSurfaceView.getWidth();
		int height = mSurfaceView.getHeight();
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		Matrix matrix = new Matrix();
		matrix.setScale(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1, 1);
		matrix.postRotate(mDisplayOrientation);
		matrix.postScale(width / 2000f, height / 2000f);
		matrix.postTranslate(width / 2f, height / 2f);
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF rect = new RectF(x - FOCUS_AREA_SIZE / 2, y - FOCUS_AREA_SIZE / 2,
				x + FOCUS_AREA_SIZE / 2, y + FOCUS_AREA_SIZE / 2);
		inverse.mapRect(rect);
		return new Rect(clamp(Math.round(rect.left)), clamp(Math.round(rect.top)),
				clamp(Math.round(rect.right)), clamp(Math.round(rect.bottom)));
	}

	private int clamp(int value) {
		return Math.max(-1000, Math.min(1000, value));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startDisplay();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startDisplay();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
