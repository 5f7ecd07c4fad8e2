package com.alnora.yndl.total.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.image.ImageDownLoader;

/**
 * A window with the details of the scenic area (name, picture, description), dropped
 * under the toolbar. Its close mark and the back key report onDialogPlusBeforeExit;
 * the listener decides when to dismiss it.
 */
public class DialogPlusSpotDetail extends Dialog implements View.OnClickListener {

	public interface DialogPlusListener {
		void onDialogPlusPositiveButtonPress(DialogPlusSpotDetail dialogPlus);

		void onDialogPlusNegativeButtonPress(DialogPlusSpotDetail dialogPlus);

		void onDialogPlusBeforeExit(DialogPlusSpotDetail dialogPlus);
	}

	private DialogPlusListener dialogPlusListener;
	private ITourData tourData;

	private ScrollView sv_content;
	private TextView tv_title;
	private ImageView iv_image;
	private TextView tv_desc;

	public static DialogPlusSpotDetail getDialogPlusSpotDetail(Context context, ITourData tourData) {
		return new DialogPlusSpotDetail(context, tourData);
	}

	public DialogPlusSpotDetail(Context context, ITourData tourData) {
		super(context);
		this.tourData = tourData;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = getLayoutInflater().inflate(R.layout.dialog_plus_spot_detail, null);
		setContentView(rootView);

		sv_content = (ScrollView) rootView.findViewById(R.id.dialog_spot_detail_scroll);
		tv_title = (TextView) rootView.findViewById(R.id.dialog_spot_detail_title);
		iv_image = (ImageView) rootView.findViewById(R.id.dialog_spot_detail_image);
		tv_desc = (TextView) rootView.findViewById(R.id.dialog_spot_detail_desc);
		rootView.findViewById(R.id.dialog_spot_detail_close).setOnClickListener(this);

		init();
	}

	/**
	 * Fills the window again from the tour data and goes back to its top.
	 */
	public void init() {
		if (tourData == null) {
			return;
		}
		tv_title.setText(tourData.getTourName());
		tv_desc.setText(tourData.getDesc());
		Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(tourData.getThumbPath());
		if (bitmap != null) {
			iv_image.setImageBitmap(bitmap);
			iv_image.setVisibility(View.VISIBLE);
		} else {
			iv_image.setVisibility(View.GONE);
		}
		sv_content.scrollTo(0, 0);
	}

	public void setDialogPlusListener(DialogPlusListener listener) {
		this.dialogPlusListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_spot_detail_close) {
			exit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		if (dialogPlusListener != null) {
			dialogPlusListener.onDialogPlusBeforeExit(this);
		} else {
			dismiss();
		}
	}
}
