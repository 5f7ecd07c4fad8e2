/*
 * A full-screen camera screen that shows a live preview, focuses where the user taps and takes a
 * JPEG. It saves the JPEG to a temp file, then rotates and downsizes it, and returns the saved
 * path to the caller. onCreate reads the "maximagesize" and "tmpsavepath" extras and wires the
 * buttons. onResume opens camera 0. Either the capture button or a successful tap-focus calls
 * takePicture with jpegCallback, which hands the bytes to SaveImageTask; RotateImg and
 * RotateImgNow then write the final image. Background work reaches the UI only through numbered
 * messages to the main-thread handler, which switches between the camera panel and the confirm
 * panel.
 */
package com.alnora.yndl.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.R;
import com.alnora.yndl.happytour.download.FileUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CamActivity extends Activity implements SensorEventListener,
		View.OnClickListener {
	private static final String TAG = "CamActivity";
	Activity act;
	private SensorManager sensorManager;
	/**
	 * Facing value of the active camera, 0 or 1, compared directly with CameraInfo.facing; a value
	 * of 1 also selects the extra 180-degree turn in SaveImageTask.
	 */
	int iCameraStatus = 0;
	private CaptureButton btn_right, btn_wrong;
	private Button btn_right_land, btn_wrong_land;
	private RelativeLayout RL_cam, LL_gone;
	private ProgressBar progressBar;
	private TextView tv;
	private ImageView im;
	Camera myCamera;
	private int lastRotateAngle = 0;
	private OrientationEventListener mOrientationListener;
	Context ctx;
	private CaptureButton btn_back;
	private CaptureButton btn_frontcam;
	Preview preview;
	private SurfaceView surfaceview;
	private Bitmap bitmap;
	boolean bCameraLock = false;
	int iLockCounter = 0;
	/**
	 * The final path comes from the "tmpsavepath" extra, the folder is its parent, and the temp
	 * file is that folder plus "temp.jpg".
	 */
	String strSaveImgPathFolder = "";
	String strSaveImgPathFinal = "";
	String strSaveImgPathTemp = "";
	String finalSaveImgPath = "";
	String strSaveImgPath = "";
	String newFilePath;
	/**
	 * Raw listener degrees, the angle snapped to 0, 90, 180 or 270, and the snapped angle frozen
	 * at the moment the picture arrives.
	 */
	private int iRecentOrientation = -1;
	private int iNowAngleFinal = -1;
	private int nowAngle = -1;
	/**
	 * These focus constants also serve as handler message codes: 1 shows the confirm panel, 2
	 * shoots after a focus, 3 re-enables capture and 4 enables the orientation listener.
	 */
	private static final int FOCUS_NOT_STARTED = 0;
	private static final int FOCUSING = 1;
	private static final int FOCUSING_SNAP_ON_FINISH = 2;
	private static final int FOCUS_SUCCESS = 3;
	private static final int FOCUS_FAIL = 4;
	private int mFocusState = FOCUS_NOT_STARTED;
	private boolean mInitialized = false;
	private float mLastX = 0;
	private float mLastY = 0;
	private float mLastZ = 0;
	private boolean mInvalidate = false;
	private boolean mAutoFocus = true;
	private int icount = -1;
	private SurfaceView mSurfaceView;
	private int numCamera;
	private int cameraId;
	private int iWindowWidth;
	private int iWindowHeight;
	private float feventX;
	private float feventY;
	private FocusRectangle mFocusRectangle;
	private long time1;
	protected long time2;
	private long mFocusStartTime;
	public long mAutoFocusTime;
	public long mJpegCallbackFinishTime;
	private long mJpegPictureCallbackTime;
	public long mPictureDisplayedToJpegCallbackTime;
	private int mPicturesRemaining;
	private long mPostViewPictureCallbackTime;
	private long mRawPictureCallbackTime;
	private long mShutterCallbackTime;
	public long mShutterLag;
	public long mShutterToPictureDisplayedTime;
	private float mFocusWidth;
	private float mFocusHeight;
	boolean bReady = true;
	private int cameraPosition = 1;
	private FocusRecAnimation focusrecanimation;
	/**
	 * While true, taps do not start a new focus; it is set on tap and on capture, and cleared by a
	 * failed focus or by cancel.
	 */
	private boolean noTouch = false;
	private Bundle bundle;
	/**
	 * Target length in pixels of the longer side of the saved image, replaced by the
	 * "maximagesize" extra when present.
	 */
	private int iMaxSizeInput = 1400;
	public static final int CAMERA_REQUEST = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		ctx = this;
		act = this;
		WindowManager wm = getWindowManager();

		Display display = wm.getDefaultDisplay();
		// screenWidth and screenHeight bound where the focus rectangle may be placed and locate
		// the screen centre for message 5.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		width = wm.getDefaultDisplay().getWidth();
		// 获取屏幕的高度
		height = wm.getDefaultDisplay().getHeight();
		// Removes the title bar from the window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Makes the window fill the entire Screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera);
		this.mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
		// 拍照时手机方向监听器
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		btn_frontcam = (CaptureButton) findViewById(R.id.btn_front_cam);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		LL_gone = (RelativeLayout) findViewById(R.id.LinearLayout_gone);
		RL_cam = (RelativeLayout) findViewById(R.id.RelativeLayout_cam);
		btn_right = (CaptureButton) findViewById(R.id.btn_sure);
		btn_wrong = (CaptureButton) findViewById(R.id.btn_cancel);
		surfaceview = (SurfaceView) this.findViewById(R.id.surfaceView);
		// Listens for "showanimation"; the capture click unregisters it and resetCam registers it
		// again, so these calls must stay paired.
		registerBoradcastReceiver();
		bundle = getIntent().getExtras();
		if (bundle != null) {
			iMaxSizeInput = bundle.getInt("maximagesize", 1400);
			strSaveImgPathFinal = bundle.getString("tmpsavepath");
			// For a path such as /a/b/x.jpg the folder becomes /a/b and the temp file
			// /a/b/temp.jpg, and the folder is created first so both writes can succeed.
			if (!strSaveImgPathFinal.equals("")) {
				strSaveImgPathFolder = strSaveImgPathFinal.substring(0,
						strSaveImgPathFinal.lastIndexOf(File.separator));
				try {
					FileUtil.createFolders(strSaveImgPathFolder);
				} catch (Exception e) {
					e.printStackTrace();
				}
				strSaveImgPathTemp = strSaveImgPathFolder + File.separator
						+ "temp.jpg";
			}
		}
		if (strSaveImgPathFolder.equals("")) {

		}

		// 创建Preview view并将其加入布局
		preview = new Preview(this,
				(SurfaceView) findViewById(R.id.surfaceView));
		preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		((FrameLayout) findViewById(R.id.layout)).addView(preview);
		preview.setKeepScreenOn(true);
		// 拍照按钮
		btn_back = (CaptureButton) findViewById(R.id.btn);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		numCamera = Camera.getNumberOfCameras();
		Camera.CameraInfo cInfo = new Camera.CameraInfo();
		// 摄像头切换按钮点击事件
		btn_frontcam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current camera is stopped and released before another is opened, because a
				// camera can be held by only one client at a time.
				if (myCamera != null) {
					myCamera.stopPreview();
					myCamera.release();
					myCamera = null;
				}
				numCamera = Camera.getNumberOfCameras();
				Camera.CameraInfo cInfo = new Camera.CameraInfo();
				// 切换前后摄像头，打开朝向匹配的摄像头
				if (numCamera > 1) {

					// Flips between facing 0 and 1, which Camera.CameraInfo defines as back and
					// front; the toggle happens only when more than one camera exists.
					if (iCameraStatus == 0)
						iCameraStatus = 1;
					else
						iCameraStatus = 0;
					// Every camera whose facing matches is opened and passed to the preview, then
					// its preview is started.
					for (int i = 0; i < numCamera; i++) {
						// 得到每一个摄像头的信息
						Camera.getCameraInfo(i, cInfo);

						if (iCameraStatus == cInfo.facing) {
							myCamera = Camera.open(i);
							preview.switchCamera(myCamera, i);
							myCamera.startPreview();

						}
					}
				}

			}
		});
		// 点击聚焦
		mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Tap focus runs only with the back-facing camera; after a tap, touch and
						// the capture button stay blocked until the confirm panel's cancel
						// re-enables them.
						if (iCameraStatus == 0) {
							focusontouch(event);
							noTouch = true;
							btn_back.setEnabled(false);
						}
						break;
					}
					return true;
				} catch (Exception e) {
				}
				return true;
			}
		});
		mOrientationListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				iRecentOrientation = orientation;
				// Raw degrees snap to the nearest quarter turn, for example 100 to 90, 200 to 180
				// and 320 to 0; any value outside the first three ranges, including -1, maps to
				// 270.
				if (orientation >= 315 || (orientation >= 0 && orientation < 45)) {
					nowAngle = 0;
					// rotateButton compares against lastRotateAngle, so it must run before
					// lastRotateAngle is overwritten.
					rotateButton(nowAngle);
					lastRotateAngle = nowAngle;
				} else {
					if (orientation >= 45 && orientation < 135) {
						nowAngle = 90;
						rotateButton(nowAngle);
						lastRotateAngle = nowAngle;
					}
					else if (orientation >= 135 && orientation < 225) {
						nowAngle = 180;
						rotateButton(nowAngle);
						lastRotateAngle = nowAngle;
					}
					else {
						nowAngle = 270;
						rotateButton(nowAngle);
						lastRotateAngle = nowAngle;
					}
				}
			}
		};
		// 点击拍照
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The broadcast receiver is dropped before shooting so the steadiness animation
				// cannot fire over the shot; resetCam registers it again.
				unregisterReceiver(mBroadcastReceiver);
				try {
					if (btn_back.isEnabled()) {
						SurfaceView surfaceview = (SurfaceView) findViewById(R.id.surfaceView);
						progressBar.setVisibility(View.VISIBLE);
						// The progress bar shown here is hidden by message 110, which RotateImg
						// sends once the final file is written.
						ProcessPicture pic = new ProcessPicture();
						pic.execute();

						noTouch = true;
						// The capture button is disabled before takePicture, so a second tap fails
						// the isEnabled check above.
						btn_back.setEnabled(false);
						myCamera.takePicture(null, null, jpegCallback);
						shootSound();

					}

				} catch (Exception e) {
				}
			}
		});
		btn_back.getX();
		btn_back.getY();

	}

	/**
	 * Plays the system camera click from its file path, but only when the notification stream
	 * volume is not zero.
	 */
	private void shootSound() {
		AudioManager meng = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		if (volume != 0) {
			final MediaPlayer shootMP = MediaPlayer.create(ctx,
					Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			if (shootMP != null)
				shootMP.start(); // 拍照音效
		} // if
	}

	/**
	 * Centres the focus rectangle on the raw touch point, clamps it to the screen and starts
	 * autofocus; the whole body is skipped while noTouch is set.
	 */
	private void focusontouch(MotionEvent event) {
		

		if (!noTouch) {
			mFocusWidth = mFocusRectangle.getWidth();
			mFocusHeight = mFocusRectangle.getHeight();
			feventX = event.getRawX();
			feventY = event.getRawY();
			// 正常xy减去宽度的一半得到正确横坐标
			// 长度避免截边，进行显示效果调整，效果约为手指头大小区域
			float fRecEventXTmp = feventX - mFocusWidth / 2;
			float fRecEventYTmp = feventY - mFocusHeight / 2;
			preview.focusOnTouch(event);
			float maxX = (float) (screenWidth - mFocusWidth - 2);
			float maxY = (float) (screenHeight - mFocusHeight - 2);
			Log.e("test", "maxX " + maxX + " maxY " + maxY + " mFocusWidth "
					+ mFocusWidth + " mFocusHeight " + mFocusHeight);
			// Worked example on a 1080-wide screen with a 100-wide rectangle: a touch at x 1070
			// gives 1020, which clampPointX turns into 1028, and Math.min with maxX 978 yields
			// 978.
			float fRecEventX = clampPointX(fRecEventXTmp);
			float fRecEventY = clampPointY(fRecEventYTmp);
			fRecEventX = Math.min(fRecEventX, maxX);
			fRecEventY = Math.min(fRecEventY, maxY);
			mFocusRectangle.setX(fRecEventX);
			mFocusRectangle.setY(fRecEventY);
			mFocusRectangle.showStart();
			focusrecanimation = new FocusRecAnimation();
			focusrecanimation.execute();
			// On success the rectangle shows success and, after one second, message 2 takes the
			// picture. On failure it shows failure, cancels the focus and re-allows taps, and
			// after one second message 120 restores the focus mode.
			myCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean onfocused, Camera myCamera) {
					if (onfocused) {
					
						mFocusRectangle.showSuccess();
						handler.postDelayed(new Runnable() {
							public void run() {
								handler.sendEmptyMessage(FOCUSING_SNAP_ON_FINISH);
							}
						}, 1000);

					} else
					// 对焦失败
					{
					
						mFocusRectangle.showFail();
						handler.postDelayed(new Runnable() {
							public void run() {
								handler.sendEmptyMessage(120);
							}
						}, 1000);
						myCamera.cancelAutoFocus();
						noTouch = false;
					}
				}
			});
		}
	}

	/**
	 * Turns the rectangle 0 to 90 degrees over 300 ms and keeps the end state. Pivot type 0 is
	 * Animation.ABSOLUTE, with the pivot at the rectangle's position plus half its size.
	 */
	private void FocusRecAni() {
		float rotatepointX = mFocusRectangle.getX();
		float rotatepointY = mFocusRectangle.getY();
		Animation focusRecAnimation = new RotateAnimation(0, 90, 0,
				rotatepointX + mFocusRectangle.getWidth() / 2, 0, rotatepointY
						+ mFocusRectangle.getHeight() / 2);
		focusRecAnimation.setDuration(300);
		focusRecAnimation.setFillAfter(true);
		focusRecAnimation.setFillEnabled(true);
		mFocusRectangle.setAnimation(focusRecAnimation);
		focusRecAnimation.startNow();
	}

	int screenWidth;
	int screenHeight;
	private int width;
	private int height;

	/**
	 * A negative x becomes 2. An x beyond screenWidth minus the measured width becomes screenWidth
	 * minus half that width minus 2, and the caller then caps it at maxX.
	 */
	private float clampPointX(float x) {
		if (x < 0) {
			x = 2;
		}
		if (x > screenWidth - mFocusRectangle.getMeasuredWidth()) {
			x = screenWidth - mFocusRectangle.getMeasuredWidth() / 2-2;
		}
		return x;
	}

	private float clampPointY(float y) {

		if (y < 0) {
			y = 2;
		}
		if (y > screenHeight - mFocusRectangle.getMeasuredHeight()) {
			y = screenHeight - mFocusRectangle.getMeasuredHeight() / 2-2;
		}
		return y;
	}

	/**
	 * Skips work when the snapped angle has not changed; otherwise each of the four buttons gets
	 * the new and the previous angle.
	 */
	protected void rotateButton(int angle) {
		if (angle == lastRotateAngle)
			return;
		btn_back.rotate(angle, lastRotateAngle);
		btn_frontcam.rotate(angle, lastRotateAngle);
		btn_right.rotate(angle, lastRotateAngle);
		btn_wrong.rotate(angle, lastRotateAngle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int numCams = Camera.getNumberOfCameras();
		// Registers for orientation sensor readings at game rate; onStop unregisters this
		// listener.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
		// After a 500 ms sleep, BindTask sends message 4, which turns on the orientation listener
		// that onPause turns off.
		BindTask task = new BindTask();
		task.execute();
		if (numCams > 0) {
			try {
				// Camera.open throws RuntimeException when the camera is missing or busy; the
				// catch shows a toast instead of crashing.
				myCamera = Camera.open(0);
				myCamera.startPreview();
				preview.initCamera(myCamera);
				// cameraId stays 0 unless ifSelfPhoto has run, so after a resume the status is
				// normally the back-camera value.
				iCameraStatus = cameraId;
			} catch (RuntimeException ex) {
				Toast.makeText(ctx, getString(R.string.camera_not_found),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	protected void onPause() {
		// The preview is detached with initCamera(null) before the camera is released.
		// releaseMediaRecorder calls lock on myCamera, so it must run before releaseCamera sets
		// myCamera to null.
		mOrientationListener.disable();
		if (myCamera != null) {
			myCamera.stopPreview();
			preview.initCamera(null);
			releaseMediaRecorder();
			releaseCamera();
			myCamera = null;
		}
		super.onPause();
	}

	private void releaseMediaRecorder() {
		MediaRecorder mMediaRecorder = new MediaRecorder();

		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			myCamera.lock();
		}
	}

	private void releaseCamera() {
		if (myCamera != null) {
			// The preview callback is cleared before release so no frame is delivered to a
			// released camera.
			myCamera.setPreviewCallback(null);
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
	}

	@Override
	protected void onStop() {
		sensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver may already be unregistered by the capture click; the
		// IllegalArgumentException thrown in that case is ignored.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	/**
	 * Restarts the preview that jpegCallback stopped and registers the receiver again after a
	 * cancelled shot.
	 */
	private void resetCam() {
		myCamera.startPreview();
		preview.initCamera(myCamera);
		registerBoradcastReceiver();
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270; any other tag value, including the mirrored
	 * ones, and any read error give 0.
	 */
	private int getBitmapDegree(String strSaveImgPath) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(strSaveImgPath);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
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
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * When createBitmap fails, the input bitmap is returned unchanged. When a new bitmap is made,
	 * the input is recycled, so callers must use only the returned bitmap.
	 */
	public Bitmap rotateBitmapByDegree(Bitmap rotateBitmap, int iDegree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(iDegree);
		// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
		try {
			returnBm = Bitmap.createBitmap(rotateBitmap, 0, 0,
					rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrix,
					true);
		} catch (Exception e) {

		}
		if (returnBm == null) {
			returnBm = rotateBitmap;
		}
		if (rotateBitmap != returnBm) {
			rotateBitmap.recycle();
		}
		return returnBm;
	}

	/**
	 * Camera lock counter
	 */
	private void resetCounter() {
		if (iLockCounter == 0) {
			iLockCounter++;
		} else {
			bCameraLock = false;
			iLockCounter = 0;
		}
	}

	/**
	 * Runs off the main thread: it writes the raw JPEG bytes to the temp path and processes them
	 * via RotateImg. It then sends message 1, which shows the confirm panel. If the write fails it
	 * returns early, so that panel never appears.
	 */
	private class SaveImageTask extends AsyncTask<byte[], Void, Void> {
		private ByteArrayOutputStream baos;
		private BufferedOutputStream bos;

		@Override
		protected Void doInBackground(byte[]... data) {
			try {
				File outFile = new File(strSaveImgPathTemp);
				FileOutputStream outStream = new FileOutputStream(outFile);
				try {
					outStream.write(data[0]);
					outStream.flush();
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				if (iCameraStatus == 1) {
					// 从前置获取照片
					RotateImg(180);
				} else {
					// 从后置获取照片
					RotateImg(0);
				}
				handler.sendEmptyMessage(1);
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}



	/**
	 * Stops the preview and freezes nowAngle, so the rotation uses the device angle at the moment
	 * of the shot rather than whatever the angle is when the background save runs.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			myCamera.stopPreview();
			iNowAngleFinal = nowAngle;
			// 对jpeg图像数据的处理
			noTouch = true;
			// 写到文件夹上，照片文件夹
			SaveImageTask task2 = new SaveImageTask();
			task2.execute(data);
			Log.d(TAG, "onPictureTaken - jpeg");
		}
	};

	/**
	 * Created on the main thread, so background tasks and camera callbacks route their view
	 * changes through these message codes.
	 */
	Handler handler = new Handler() {
		private Camera.Parameters params;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 comes from SaveImageTask: it hides the camera controls, shows the confirm
			// layout and routes both confirm buttons to onClick.
			case FOCUSING:
				int x, y;
				x = (int) btn_wrong.getX();
				y = (int) btn_wrong.getY();
				RL_cam.setVisibility(View.INVISIBLE);
				LL_gone.setVisibility(View.VISIBLE);
				btn_wrong.setOnClickListener(CamActivity.this);
				btn_right.setOnClickListener(CamActivity.this);
				break;
			// Message 2 comes one second after a successful tap focus: it sets auto focus mode
			// when supported and takes the picture.
			case FOCUSING_SNAP_ON_FINISH:
			
				mFocusRectangle.clear();
				if (myCamera != null) {
					params = myCamera.getParameters();
					if (params.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_AUTO))
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					List<Camera.Size> sizes = new ArrayList<Camera.Size>();
					sizes = params.getSupportedPictureSizes();
					myCamera.setParameters(params);
					myCamera.takePicture(null, null, jpegCallback);
					shootSound();
				}
				break;
			case FOCUS_SUCCESS:
				btn_back.setEnabled(true);
				break;
			case FOCUS_FAIL:
				mOrientationListener.enable();
				break;
            // Message 5 comes from the "showanimation" receiver: it centres the rectangle, for
            // example at (490, 910) on a 1080x1920 screen with a 100x100 rectangle, rotates it and
            // clears it after one second.
            case 5:
                mFocusRectangle.showSuccess();
                float fCenterXTmp = screenWidth/2 - mFocusRectangle.getWidth()/2 ;
	               float  fCenterYTmp= screenHeight/2 - mFocusRectangle.getHeight()/2;
	           
                mFocusRectangle.setX(fCenterXTmp);
                mFocusRectangle.setY(fCenterYTmp);
                float rotatepointX = mFocusRectangle.getX()
                        + mFocusRectangle.getWidth() / 2;
                float rotatepointY = mFocusRectangle.getY();
                Animation focusRecAnimation = new RotateAnimation(0, 90, 0,
                        rotatepointX, 0, rotatepointY
                        + mFocusRectangle.getHeight() / 2);
                focusRecAnimation.setDuration(300);
                focusRecAnimation.setFillAfter(true);
                focusRecAnimation.setFillEnabled(true);
                mFocusRectangle.setAnimation(focusRecAnimation);
                focusRecAnimation.startNow();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mFocusRectangle.clear();
                    }
                }, 1000);
                break;
			// Message 110 comes from RotateImg once the final image is written.
			case 110:
				progressBar.setVisibility(View.GONE);
				break;
				
				
			// Message 120 comes one second after a failed focus: it clears the rectangle and
			// restores auto focus mode without shooting.
			case 120:
				
				mFocusRectangle.clear();
				if (myCamera != null) {
					params = myCamera.getParameters();
					if (params.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_AUTO))
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					List<Camera.Size> sizes = new ArrayList<Camera.Size>();
					sizes = params.getSupportedPictureSizes();
					myCamera.setParameters(params);
				}
				break;
			}
		}
	};

	/**
	 * Inserts a MediaStore row holding the JPEG MIME type and the file path, and sends a media
	 * scan broadcast for the same file.
	 */
	private Uri exportToGallery(String filename) {
		// ContentValues类似hashtable，但是仅仅存放原始值
		ContentValues cv = new ContentValues(2);
		cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		cv.put(MediaStore.Images.Media.DATA, filename);
		// 插入这些数据到数据库中
		Uri uri = ctx.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + filename)));
		return uri;
	}

	/**
	 * Combines the EXIF angle with the frozen device angle. For the back camera, EXIF 90 at device
	 * angle 90 gives 90+90-270+0 = -90. For the front camera, EXIF 90 at device angle 0 gives
	 * 90-0-270+180 = 0. The temp file is deleted only after the final file is written.
	 */
	private void RotateImg(int iDegreeAdd) {
		int iDegree = getBitmapDegree(strSaveImgPathTemp);
		int iDegreeIn = iNowAngleFinal + iDegree - 270 + iDegreeAdd;
		if (iDegreeAdd == 180)
			iDegreeIn = iDegree - iNowAngleFinal - 270 + iDegreeAdd;
		Log.e("camdebug","iDegree = "+ iDegree);
		Log.e("camdebug",  "iNowAngleFinal = "+  iNowAngleFinal);
		Log.e("camdebug",  "iDegreeAdd = "+  iDegreeAdd);
		Log.e("camdebug",  "iDegreeIn = "+  iDegreeIn);
		RotateImgNow(iDegreeIn, strSaveImgPathTemp, strSaveImgPathFinal);
		handler.sendEmptyMessage(110);
		FileUtil.delFile(strSaveImgPathTemp);
	}

	/**
	 * Downscales the source with resizeBitmapFromLargeSide, rotates it and writes it to the target
	 * as JPEG at quality 90, then registers it with the gallery; an IOException returns false.
	 */
	private boolean RotateImgNow(int iDegreeRotate, String strSaveOrignal,
			String strSaveTarget) {
		int iDegree = getBitmapDegree(strSaveOrignal);
		Bitmap bmpBefore;
		// 等比例大图旋转
		bmpBefore = resizeBitmapFromLargeSide(strSaveOrignal, iMaxSizeInput);
		Bitmap bmpAfter = rotateBitmapByDegree(bmpBefore, iDegreeRotate);
		File file = new File(strSaveTarget);
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bmpAfter.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			this.exportToGallery(strSaveTarget);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		bmpBefore.recycle();
		return true;
	}

	private long lStartTime = 0 ;

	private double dStartAngle ;
	private double dVelocity ;

	private long lMaxTime ;
	private double dVelocity_abs;

	/**
	 * Every 400 ms or more it computes turn speed from the azimuth in values[0] in degrees per
	 * second; for example, 10 degrees over 500 ms gives 20. Below 3 the counter grows, and on the
	 * second still reading while bReady is set it broadcasts "showanimation" once, if the focus
	 * mode is continuous-picture. Movement resets the counter and bReady.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		lMaxTime = 400;
		double tmpDegree = event.values[0] ;

		if (lStartTime == 0 )
		{
			lStartTime = System.currentTimeMillis() ;
			dStartAngle = tmpDegree;
		}
		else
		{
			long lEndTime = System.currentTimeMillis();
			long lTmp = lEndTime - lStartTime ;

			if( lTmp  >  lMaxTime )
			{
				double dEndAngle = tmpDegree;
				dVelocity = 1000 * (dEndAngle - dStartAngle)/(lEndTime-lStartTime) ;

				lStartTime = System.currentTimeMillis() ;
				dStartAngle = tmpDegree;
			}
		}

		dVelocity_abs = Math.abs(dVelocity );
		if ((int)dVelocity_abs<3) {
			if (icount < 0){
				icount = 1;
			}else{
				icount++;
			}
			if (icount > 1&bReady) {
				try {
					// Exceptions from reading the parameters, such as when no camera is open, are
					// ignored; bReady is still cleared below.
					if(myCamera.getParameters().getFocusMode().equals("continuous-picture")){
						Intent i1 = new Intent("showanimation");
						sendBroadcast(i1);
					}
				} catch (Exception e) {
				}
				bReady = false;
			}
		} else {
			icount = 0;
			bReady = true;
		}

	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	/**
	 * Does nothing in the background; onPostExecute runs FocusRecAni on the main thread after the
	 * current touch handling has finished.
	 */
	class FocusRecAnimation extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			FocusRecAni();
		}
	}

	/**
	 * Sleeps 500 ms off the main thread, then sends message 4 from the main thread.
	 */
	class BindTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			handler.sendEmptyMessage(FOCUS_FAIL);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Static reference set in onCreate.
	 */
	public static CamActivity instance = null;

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("showanimation");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Each "showanimation" broadcast results in handler message 5.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Intent i = new Intent();
			String action = i.getAction();
			handler.sendEmptyMessage(5);
		}
	};

	/**
	 * Cancel deletes the final file, restarts the preview and swaps back to the camera panel. Sure
	 * puts the path under "tmpsavepath" in the launching intent and returns RESULT_OK.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			noTouch = false;
			File deletefile = new File(strSaveImgPathFinal);
			deletefile.delete();
			resetCam();
			btn_back.setEnabled(true);
			RL_cam.setVisibility(View.VISIBLE);
			LL_gone.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_sure:
			Intent i = getIntent();
			Bundle bud = new Bundle();
			bud.putString("tmpsavepath", strSaveImgPathFinal);
			i.putExtras(bud);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}

	// 按长边等比例缩放图片
	public Bitmap resizeBitmapFromLargeSide(String strImagePath, int iSize) {
		Bitmap bitmap = null;
		
		if (iSize <= 0)
			return bitmap;

		File f = new File(strImagePath);
		if (!f.exists())
			return bitmap;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strImagePath, options);
			options.inJustDecodeBounds = false;
			int iWidthOrg = options.outWidth;
			int iHeightOrg = options.outHeight;
			// 取大边
			int iScale = (iWidthOrg > iHeightOrg) ? (iWidthOrg / iSize)
					: (iHeightOrg / iSize);
			if (iScale == 0) {
				options.inJustDecodeBounds = false;
				// 变为原始像素
				bitmap = BitmapFactory.decodeFile(strImagePath, options);
			} else {
				options.inSampleSize = iScale;
				Bitmap bitmap2 = BitmapFactory
						.decodeFile(strImagePath, options);
				// 大边缩放的比例
				float fFactor = (bitmap2.getWidth() > bitmap2.getHeight()) ? ((float) iSize / bitmap2.getWidth())
						: ((float) iSize / bitmap2.getHeight());
				// 缩放后图片的宽度
				int iWidth = (int) (bitmap2.getWidth() * fFactor);
				// 缩放后图片的高度
				int iHeight = (int) (bitmap2.getHeight() * fFactor);
				bitmap = Bitmap.createScaledBitmap(bitmap2, iWidth, iHeight,
						true);
				if (bitmap2 != null)
					bitmap2.recycle();
			}
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Its background step returns at once; progress updates, when published, go to the progress
	 * bar on the main thread.
	 */
	class ProcessPicture extends AsyncTask<Void, Integer, Void> {

		

		protected Void doInBackground(Void... params) {

			return null;

		}

		protected void onProgressUpdate(Integer... extras) {

			progressBar.setProgress(extras[0]);

		}

	}

	/**
	 * Logs the facing of each camera and stores the last back-facing index in cameraId; it always
	 * returns true.
	 */
	private boolean ifSelfPhoto() {
		numCamera = Camera.getNumberOfCameras();
		Camera.CameraInfo cInfo = new Camera.CameraInfo();
		for (int i = 0; i < numCamera; i++) {
			Camera.getCameraInfo(i, cInfo);
			if (cInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				Log.v("camdebug", i + " is CAMERA_FACING_BACK");
			} else {
				Log.v("camdebug", i + " is CAMERA_FACING_Front");
			}

		}
		return true;

	}
}
