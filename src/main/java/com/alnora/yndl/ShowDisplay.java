/*
 * Shows the image file named by the "path" intent extra with zoom and pan support, and labels it
 * with its pixel size. A double tap or the back key releases the bitmap and closes the activity
 * with an exit animation.
 */
package com.alnora.yndl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.happytour.touch.PhotoViewAttacher;
import com.alnora.yndl.happytour.utils.MyImageView;
import com.alnora.yndl.image.ImageDownLoader;

public class ShowDisplay extends BaseActivity {
	// 加载图片
	MyImageView yuantu;
	TextView picsize;
	// 加载路径
	String path;
	Bitmap bitmap;
	private PhotoViewAttacher mAttacher;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.displayimage);

		Bundle extras = getIntent().getExtras();
		path = extras.getString("path");
		System.out.println("path:" + path);

		ImageDownLoader.getInstance();
		yuantu = (MyImageView) findViewById(R.id.yuantu);
		picsize = (TextView) findViewById(R.id.picsize);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the size
		// label is set before the full decode can fail.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options); // 只读取尺寸，不生成图片

		picsize.setText(options.outWidth + "X" + options.outHeight);
		// On OutOfMemoryError, the decode is retried once after requesting garbage collection. If
		// that also fails, a toast is shown and the activity finishes.
		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (OutOfMemoryError e2) {
				Toast.makeText(this, R.string.nosupport, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}
		yuantu.setImageBitmap(bitmap);
		mAttacher = new PhotoViewAttacher(yuantu);
		mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mAttacher.setonDoubleTablis(new doubletap());
	}

	/**
	 * The tap flag is ignored; any double tap does the same teardown as the back key.
	 */
	private class doubletap implements PhotoViewAttacher.onDoubleTablis {

		@Override
		public void ondouble(boolean bdoubletap) {
			clearImage();
			finish();
			exitActivityAnimation();
		}

	}

	private void clearImage() {
		// The view is detached first so it never draws a recycled bitmap. The null and isRecycled
		// checks make repeated calls harmless.
		yuantu.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * After teardown, the back key still passes to the superclass handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			clearImage();
			finish();
			exitActivityAnimation();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
