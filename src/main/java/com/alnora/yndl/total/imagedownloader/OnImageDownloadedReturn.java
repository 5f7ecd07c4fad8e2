/*
 * Callback reporting an image load: a decoded bitmap with its tag and view, or failure.
 */
package com.alnora.yndl.total.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownloadedReturn {
	public void onSuccess(Bitmap bitmap, Object tag, ImageView mImageView, boolean isGif);

	public void onFailed();
}
