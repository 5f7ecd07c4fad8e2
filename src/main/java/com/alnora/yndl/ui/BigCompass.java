/*
 * Drives a home-page panel that shows a spot's round icon, its name, play time with a progress
 * bar, and a compass arrow with a distance, the last two through CompassTool. Both constructors
 * inflate the layout and attach it to a container when one is found. They then call init, which
 * binds the views, forwards close and play taps to listeners set from outside, shows the default
 * icon, zeroes the time and hides the panel. Callers then feed in angle, distance, icon, name,
 * time and play state. Icons are center-cropped to a square and drawn as circles, and the default
 * icon is rendered once and cached in normalBitmap.
 */
package com.alnora.yndl.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.CompassTool;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.service.GlobalParam;

/**
 * 首页景点介绍的大指南针
 * 
 */
public class BigCompass {

	private LinearLayout rl_main;
	private ImageView iv_icon;
	private TextView tv_name, tv_time;
	private Button btn_close;
	private ProgressBar pb_time;
	private View view_play;
	private OnClickListener onClickListener, pause;

	private CompassTool compass;
	private boolean isPlay = false;
	private Activity activity;
	private ImageDownLoader imageDownLoader;
	private Bitmap normalBitmap;
	// 是否显示播放感应区域
	private LinearLayout ll_report_area;

	public BigCompass(Activity activity, int resid) {
		this.activity = activity;
		View view = getCompassView();
		// If the id isn't found in the activity, the view is still built and bound but not
		// attached anywhere.
		LinearLayout linearLayout = (LinearLayout) activity.findViewById(resid);
		if (linearLayout != null) {
			linearLayout.addView(view);
		}
		init(view);

		imageDownLoader = new ImageDownLoader();
	}

	public BigCompass(Activity activity, LinearLayout rootView) {
		this.activity = activity;
		View view = getCompassView();
		// A null container skips only the attach step; init still runs on the inflated view.
		if (rootView != null) {
			rootView.addView(view);
		}
		init(view);

		imageDownLoader = new ImageDownLoader();
	}

	private View getCompassView() {
		return LayoutInflater.from(activity).inflate(R.layout.view_bigcompass,
				null);
	}

	public void show() {
		rl_main.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// GONE removes the panel from layout, and isShowing reports false afterwards.
		rl_main.setVisibility(View.GONE);
        Log.e("test", "test");

	}

	public void setAngle(float angle) {
		// Fractions are truncated before reaching the arrow, e.g. 45.9 becomes 45.
		compass.adjustArrow((int) angle);
	}

	/**
	 * 重写setAngle
	 * 
	 * @param iAngle
	 *            目标角度
	 * @param iAngleCompass
	 *            关联指北针数据
	 */
	public void setAngle(int iAngle, int iAngleCompass) {
		// Makes the target bearing relative to the device heading and wraps a negative result
		// once, so with both inputs in 0..359 the result stays in 0..359, e.g. 30 - 90 = -60
		// becomes 300.
		iAngle -= iAngleCompass;
		if (iAngle < 0) {
			iAngle = 360 + iAngle;
		}
		compass.adjustArrow((int) iAngle);
	}

	public void setDistance(ITourData destance) {
		// GlobalParam computes the distance from the spot's latitude and longitude, and
		// CompassTool displays it.
		compass.setDistance(GlobalParam.getInstance().getToDistNew(
				destance.getTourLat(), destance.getTourLng()));
	}

	public void setIcon(Bitmap icon) {
		// The cached default goes up first so a null icon leaves the placeholder, while a non-null
		// icon is cropped and rounded again on every call.
		iv_icon.setImageBitmap(getNormalBitmap());
		if (icon != null)
			iv_icon.setImageBitmap(getRoundedBitmap(icon));
	}

	public void setIcon(String path) {
		Bitmap bmp = null;
		if (FileUtil.fileExist(path)) {
			bmp = imageDownLoader.showCacheBitmap(path);
		}
		// Falls back to the default image when the file is absent or the cache returns no bitmap.
		if (bmp != null) {
			setIcon(bmp);
		} else {
			iv_icon.setImageBitmap(getNormalBitmap());
		}
	}

	public void setName(String string) {
		tv_name.setText(string);
	}

	public void setTime(int now, int all) {
		// Both values are seconds, and the bar's max is the total so progress shows the elapsed
		// share; a zero total, as set by init, shows 00:00/00:00 and hides the bar while keeping
		// its space.
		tv_time.setText(getTimeString(now) + "/" + getTimeString(all));
		pb_time.setMax(all);
		pb_time.setProgress(now);
		if (all == 0) {
			pb_time.setVisibility(View.INVISIBLE);
		} else {
			pb_time.setVisibility(View.VISIBLE);
		}

	}

	public boolean isPlay() {
		return isPlay;
	}

	public void setIsPlay(boolean isPlay) {
		// The only place isPlay changes: the play view shows the pause image while playing and the
		// play image otherwise.
		if (isPlay) {
			view_play.setBackgroundResource(R.drawable.btn_offling_pause);
		} else {
			view_play.setBackgroundResource(R.drawable.bt_offlinemode_play);
		}
		this.isPlay = isPlay;
	}

	public boolean isShowing() {
		return rl_main.getVisibility() == View.VISIBLE;
	}

	public void setOnClickListener(OnClickListener playClickListener) {
		this.onClickListener = playClickListener;
	}

	public void setPause(OnClickListener pause) {
		this.pause = pause;
	}

	private String getTimeString(int sec) {
		// Formats seconds as mm:ss with each part padded to two digits, e.g. 125 gives min 2, sec
		// 5, so 02:05; 100 or more minutes keep all their digits.
		int min = sec / 60;
		sec = sec % 60;
		String s1 = min + "";
		String s2 = sec + "";
		if (s1.length() == 1) {
			s1 = "0" + s1;
		}

		if (s2.length() == 1) {
			s2 = "0" + s2;
		}

		return s1 + ":" + s2;
	}

	// 设置是否自动播报
	public void setIsAutoReport(boolean isAuto) {
		if (isAuto) {
			// INVISIBLE rather than GONE keeps the area's space, so the layout does not shift when
			// auto-report is toggled.
			ll_report_area.setVisibility(View.VISIBLE);
		} else {
			ll_report_area.setVisibility(View.INVISIBLE);

            Log.e("test", "test");

		}
	}

	private void init(View view) {
		rl_main = (LinearLayout) view.findViewById(R.id.rl_main);
		// Setting a listener, even null, marks the panel clickable, so taps on it are consumed
		// instead of reaching views underneath.
		rl_main.setOnClickListener(null);

		iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		pb_time = (ProgressBar) view.findViewById(R.id.pb_time);
		view_play = view.findViewById(R.id.view_play);
		btn_close = (Button) view.findViewById(R.id.btn_close);
		ll_report_area = (LinearLayout) view.findViewById(R.id.ll_report_area);

		// Close taps go to the listener from setOnClickListener; the null check covers callers
		// that never set one.
		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickListener != null)
					onClickListener.onClick(v);
			}
		});

		// Play taps go to the listener from setPause; this handler does not change isPlay, which
		// the caller updates through setIsPlay.
		view_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pause != null) {
					pause.onClick(v);
				}
			}
		});

		iv_icon.setImageBitmap(getNormalBitmap());
		setTime(0, 0);

		// setAngle and setDistance later drive these arrow and distance views through CompassTool.
		compass = new CompassTool(activity);
		compass.setCompassArrow((ImageView) view
				.findViewById(R.id.main_image_arrow));
		TextView tvSpotDist = (TextView) view
				.findViewById(R.id.play_spotdistance);
		compass.setCompassDistance(tvSpotDist);

		if (!MyApp.getInstance().withCompass()) {
			tvSpotDist.setTextSize(16);
		}

		// The panel stays hidden until show is called.
		hide();

	}

	private Bitmap getNormalBitmap() {
		// The default picture is decoded and rounded once, then the cached copy is returned.
		if (this.normalBitmap != null) {
			return this.normalBitmap;
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(this.activity
					.getResources(), R.drawable.defaultpicture);
			this.normalBitmap = getRoundedBitmap(bitmap);
			return this.normalBitmap;
		}
	}

	private Bitmap getRoundedBitmap(Bitmap bitmap) {
		// Center-crops along the longer side to a square, e.g. 200x100 takes the 100x100 region
		// starting at x = 100 - 50 = 50.
		if (bitmap.getHeight() != bitmap.getWidth()) {
			if (bitmap.getWidth() >= bitmap.getHeight()) {
				bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()
						/ 2 - bitmap.getHeight() / 2, 0,
						bitmap.getHeight(), bitmap.getHeight());
			} else {
				bitmap = Bitmap.createBitmap(bitmap, 0,
						bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
						bitmap.getWidth(), bitmap.getWidth());
			}
		}

		RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(
				this.activity.getResources(), bitmap);
		// A radius of half the square's side turns the rounded rectangle into a circle.
		rounded.setCornerRadius(Math.max(bitmap.getWidth(), bitmap
				.getHeight()) / 2.0f);
		rounded.setAntiAlias(true);
		Bitmap finalBitmap = drawableToBitmap(rounded);
		return finalBitmap;
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Renders at the drawable's intrinsic size; a non-opaque drawable gets ARGB_8888 so the
		// transparent corners outside the circle are kept, while an opaque one uses RGB_565.
		Bitmap bitmap = Bitmap
				.createBitmap(
						w,
						h,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

}
