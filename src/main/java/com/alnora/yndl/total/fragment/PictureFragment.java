/*
 * Shows one image, identified by an MD5 string, in a zoomable view with a centred progress spinner
 * that stays until loading ends. Once the view exists, the app's shared loader delivers a first
 * bitmap. On success the fragment also decodes a larger copy from local storage, using a sample
 * size chosen from the device heap limit, and shows it instead. Taps on the image go to an
 * optional click listener.
 */
package com.alnora.yndl.total.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.happytour.touch.PhotoView;
import com.alnora.yndl.happytour.touch.PhotoViewAttacher;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.network.ConnectServerObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("ValidFragment")
public class PictureFragment extends MyFragment implements
		PhotoViewAttacher.OnViewTapListener {

	private ProgressBar progressBar;

	private PhotoView imageView;
	private View.OnClickListener onClickListener;

	/**
	 * Static, so build.prop is read at most once per process and the value is shared by all
	 * instances; 0 means not yet read or the read failed, and a failed read is retried next time.
	 */
	private static int heapSize;

	/**
	 * Higher-resolution decode of the local file; reused while it is not recycled.
	 */
	public Bitmap bigBitmap;

	private String imgMD5;

	public PictureFragment(String imgMD5) {
		this.imgMD5 = imgMD5;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built in code: the image fills the parent, and the 48dp spinner is added after it so it
		// draws centred on top.
		RelativeLayout layout = new RelativeLayout(container.getContext());
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		imageView = new PhotoView(container.getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(layoutParams);
		layout.addView(imageView);

		imageView.setOnViewTapListener(this);

		progressBar = new ProgressBar(container.getContext());
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(48), DensityUtil.dip2px(48));
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarParams);
		layout.addView(progressBar);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		MyApp.getInstance().loadBigImage(imgMD5, imageView,
				new OnImageDownloadedReturn() {
					@Override
					public void onSuccess(final Bitmap photo, Object tag,
							ImageView imageView, boolean isDownLoad) {
						// The loader callback may arrive off the UI thread, so view work is posted
						// to it; nothing is done if the fragment is no longer attached.
						if (PictureFragment.this.getActivity() != null) {
							PictureFragment.this.getActivity().runOnUiThread(
									new Runnable() {
										@Override
										public void run() {
											PictureFragment.this.imageView.setImageBitmap(photo);
											// Runs synchronously here; the delivered bitmap stays
											// visible unless a usable big bitmap replaces it, and
											// the spinner is hidden either way.
											showBigbitmap();
											if (bigBitmap != null
													&& !bigBitmap.isRecycled()) {
												PictureFragment.this.imageView
														.setImageBitmap(bigBitmap);
											}
											progressBar
													.setVisibility(View.GONE);
										}
									});
						}

					}

					@Override
					public void onFailed() {
						// Falls back to the loader's default bitmap and hides the spinner.
						imageView.setImageBitmap(ImageDownLoader
								.getDefaultBitmap());
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// Forwards the tap to the listener set through setOnClickListener, if there is one.
		if (onClickListener != null) {
			onClickListener.onClick(view);
		}
	}

	private void showBigbitmap() {
		if (heapSize == 0) {
			// 取得系统设置的应用程序最大的内存
			try {
				Process p = Runtime.getRuntime().exec("cat /system/build.prop");
				InputStream is = p.getInputStream();
				String buildString = ConnectServerObject.readInputStream(is);
				int heapstart = buildString.indexOf("dalvik.vm.heapgrowthlimit=");
				int heapend = buildString.indexOf("\n", heapstart);
				// 26 is the key's length, so a line "dalvik.vm.heapgrowthlimit=192m" yields
				// "192m", then "192" after removing "m".
				String heapSizeString = buildString.substring(heapstart + 26,
						heapend);
				heapSizeString = heapSizeString.replace("m", "");
				heapSize = DataLoad.getIntVal(heapSizeString);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (bigBitmap == null || bigBitmap.isRecycled()) {
			// The file is named by the MD5 under the image folder; if it is missing, bigBitmap
			// stays null.
			File file = new File(DefinitionAdv.AUDIOTOUR_PATH + "/image/"
					+ imgMD5);
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inSampleSize = 2;
				// 256 or more decodes at full size, 128 to 255 at half, and below 128, including
				// an unknown 0, uses 3.
				if (heapSize >= 256) {
					options.inSampleSize = 1;
				} else if (heapSize < 128) {
					options.inSampleSize = 3;
				}
				InputStream in = new FileInputStream(file);
				try {
					bigBitmap = BitmapFactory.decodeStream(in, null, options);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

}
