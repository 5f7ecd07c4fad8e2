/*
 * Collects images for the tour record named by the "itourid" extra, shows them in a one-row
 * scrolling grid, and on submit stores them in that tour's onsite folder. Images come from the
 * camera, from a picture selector, or from a content URI; each is renamed in a temp folder and
 * added to list, which the adapter, browsing, deleting and upload all read. Handler message 0
 * refreshes and scrolls the grid after each change. On submit, each image is copied into the tour
 * folder and its name is added to a CalibObject, which is saved and copied to the upload path
 * before the activity finishes. A broadcast receiver also finishes the activity when it gets an
 * upload event of type 0x0103.
 */
package com.alnora.yndl.spotrectification;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.AlbumViewSmart;
import com.alnora.yndl.BaseFragmentActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.CalibObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.BaseTools;
import com.alnora.yndl.happytour.utils.CameraUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.ImageUtil;
import com.alnora.yndl.happytour.utils.MD5Util;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.pictureselector.PictureSelectActivity;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.ui.StatusBarTint;
import com.alnora.yndl.upload.HttpMultipartPost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SpotImageErrorActivity extends BaseFragmentActivity implements
		OnClickListener {

	/**
	 * Holds the three child views of one inflated grid cell; it is kept as the view's tag so a
	 * recycled cell is not searched again.
	 */
	private class ViewHolder {
		ImageView iv_ico;
		TextView rctitle;
		TextView retime;
	}

	public final class ViewHolders {
		public TextView grid_txt;
		public ImageView img;
		public TextView info;
		public TextView title;
		public Button viewBtn;
	}

	private CustomAlertDialog mInfoDialog;
	private static final String TAG = "SpotImageErrorActivity";
	SimpleAdapter ItemAdapter;
	private HorizontalScrollView hsImage;
	/**
	 * Each entry maps "txt" to the path of one collected image; index i is grid cell i, and the
	 * add cell sits after the last entry at index list.size().
	 */
	private ArrayList<HashMap<String, Object>> list;
	private MyAdapter myAdapter;
	GridView listView;

	ViewGroup.LayoutParams params;
	/**
	 * Both widths feed the grid width formula; spacingWidth is set to 0 in initview and is not
	 * changed afterwards.
	 */
	int itemWidth = 0;
	int spacingWidth = 0;
	// 显示浮层
	public static final int SHOW_PROGRESS = 5886;
	// 隐藏浮层
	public static final int HIDE_PROGRESS = 5887;
	private InputMethodManager imm;

	/**
	 * Runs on the main thread. Message 0 rebinds the grid and scrolls; HIDE_PROGRESS finishes the
	 * activity; any other code falls through the switch with no effect.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_PROGRESS:
				finish();
				break;
			case 0:
				myAdapter.notifyDataSetChanged();
				// params.width is the full grid width, and HorizontalScrollView clamps the scroll
				// to its maximum, so this lands at the right end where the newest image and the
				// add cell are.
				hsImage.scrollTo(params.width, 0);
				break;

			}
		}
	};

	/* 上传有关 */
	public static final int ADDSPOTREMOVE_RETURN = 1041;

	HttpMultipartPost post;
	private ProgressDialog waitDialog = null;// 等待对话框

	/**
	 * Holds -1000 until onCreate reads the extra, then the found record's own id.
	 */
	private int itourId = -1000;
	private ITourData td = null;
	private String strTitle = "";
	/**
	 * Size of the additem drawable, used by the adapter as the decode size for every image
	 * thumbnail.
	 */
	private int iWidthSet = 0;
	private int iHeightSet = 0;

	private CheckBox ckb_upload;
	EditText edit_distance;

	private EditText et_nickname;
	private EditText et_email;
	/**
	 * Index 0 is the nickname and index 1 is the email, matching the two fields initview fills.
	 */
	private String[] strUserInfo = new String[2];

	private Button btn_submit;

	/**
	 * Set in onCreate; upload appends each file name directly to this string.
	 */
	private String mSpotRawFolder = "";
	CalibObject calibObject = null;

	/* 拍照和选择图片有关 */
	public final static int ADDSPOTREMOVE = 1031;
	private String strCurCameraFileDest;
	private Dialog selectPictureDialog;

	/* actionbar有关 */
	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApp.saveLog("SpotImageErrorActivity called started ", "camera.log");
		initActionBar();

		setContentView(R.layout.layout_image_error);

		// Without extras, setup ends at once: the layout is shown but list, the grid adapter, the
		// receiver and the picture dialog are never created.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			itourId = bundle.getInt("itourid");

			td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,
					itourId);

			// When no cached tour has this id, setup stops here with the same partial state as
			// having no extras.
			if (td == null) {
				return;

			}

			itourId = td.getTourId();
			Log.v("mingming", "itourId = " + itourId);

			strTitle = td.getTourName();

			// An existing raw image file for the tour is loaded into the CalibObject, so its
			// earlier entries stay; otherwise a new one is built from the tour data, the device id
			// and the saved nickname and email.
			String strPath = DefinitionAdv.getOnsitePath(td.getTourId() + "")
					+ DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE;
			if (FileUtil.fileExist(strPath)) {
				calibObject = new CalibObject(strPath);
			} else {
				strUserInfo = MyApp.ReadGuestInfo();
				calibObject = new CalibObject(td, MyApp.getInstance()
						.getDeviceId_2(), strUserInfo[0], strUserInfo[1], "");
			}
			mSpotRawFolder = DefinitionAdv.getOnsitePath(td.getTourId() + "");
			// The folder is created now because uploadToServer copies files into it without
			// checking.
			try {
				if (!FileUtil.fileExist(mSpotRawFolder)) {
					FileUtil.createFolders(mSpotRawFolder);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			// widthPixels / densityDpi is integer division before the multiply: 1080 px at 480 dpi
			// gives 2 * 6.0 = 12, so imgWidthpx = (1080 - 12) / 3 - 40 = 316 and imgHeightpx = 316
			// / 3 * 4 = 420.
			int grideVeiw_width = (int) (dm.widthPixels / dm.densityDpi * 6.0);
			DefinitionAdv.imgWidthpx = ((dm.widthPixels - grideVeiw_width) / 3) - 40;
			DefinitionAdv.imgHeightpx = DefinitionAdv.imgWidthpx / 3 * 4;
			// The drawable is decoded only to read its width and height.
			Bitmap bmSet = SpotImageErrorActivity.getBitmapFromResources(this,
					R.drawable.additem);
			iWidthSet = bmSet.getWidth();
			iHeightSet = bmSet.getHeight();

			waitDialog = new ProgressDialog(this);
			waitDialog.setTitle(getResources().getText(
					R.string.txt_gps_recording));
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.setCancelable(true);
			waitDialog.setButton(getResources()
					.getText(R.string.btn_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			// initview must run before anything posts message 0 or calls cameraProcess, because
			// both use list, params and the adapter it creates.
			initview();
			initButtonReceiver();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			try {
				// The temp folder is cleared before any picture is taken, because cameraProcess
				// keeps every collected image there; clearing it later would delete images already
				// in list.
				FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The dialog has to be built before SelectImage, which only shows this field.
			selectPictureDialog = initSelectPictureDialog();
			SelectImage();
		} else {
			return;
		}

		MyApp.saveLog("SpotImageErrorActivity called ended ", "camera.log");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Prefills each field only when its saved value is not blank after trimming. It builds an
	 * empty list and sizes the grid for the add cell alone.
	 */
	private void initview() {
		ckb_upload = (CheckBox) findViewById(R.id.ckb_upload);

		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);

		strUserInfo = MyApp.ReadGuestInfo();
		if (!strUserInfo[0].trim().equals("")) {
			et_nickname.setText(strUserInfo[0]);
		}
		if (!strUserInfo[1].trim().equals("")) {
			et_email.setText(strUserInfo[1]);
		}

		hsImage = (HorizontalScrollView) this
				.findViewById(R.id.hs_image);

		list = new ArrayList<HashMap<String, Object>>();
		listView = (GridView) this.findViewById(R.id.list);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		params = listView.getLayoutParams();

		itemWidth = DefinitionAdv.imgWidthpx;
		spacingWidth = 0;
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);

		// With the empty list this is itemWidth * 1, giving one column for the add cell;
		// cameraProcess recomputes it as images are added.
		params.width = (itemWidth * (list.size() + 1)
				+ (list.size() + 1) * spacingWidth);
		listView.setStretchMode(GridView.NO_STRETCH);
		listView.setNumColumns(list.size() + 1);
		listView.setHorizontalSpacing(spacingWidth);
		listView.setColumnWidth(itemWidth);
		listView.setLayoutParams(params);

		// Sending the message instead of refreshing directly makes the refresh and scroll run on a
		// later main-loop turn, after onCreate returns.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Called before setContentView in onCreate. It replaces the action bar with a custom view
	 * whose back button calls onBackPressed and whose submit button uses this activity's onClick.
	 */
	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar bar = this.getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.actionbar_submit);

		TextView txtTitle = (TextView) bar.getCustomView().findViewById(R.id.txt_title);
		txtTitle.setText(getString(R.string.txt_title_add_image));

		ImageButton imgReturn = (ImageButton) bar.getCustomView().findViewById(
				R.id.menu_back);
		imgReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_submit = (Button) bar.getCustomView()
				.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Reacts only to the submit button. An empty list gets a warning toast and nothing else.
	 * Otherwise it hides the keyboard for both fields, saves the guest info and calls
	 * uploadToServer, which finishes the activity.
	 */
	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == btn_submit.getId()) {
			// 提交
			if (list.size() == 0) {
				Toast.makeText(
						this,
						this.getResources().getString(
								R.string.txt_one_image_warning),
						Toast.LENGTH_LONG).show();
				return;
			}

			GlobalParam.tourDataUpdate(10);
			handler.sendEmptyMessage(SHOW_PROGRESS);
			imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);

			// Persisted so that initview on a later launch prefills the fields from it, and
			// onCreate can use it when it builds a new CalibObject.
			saveGuestInfo();
			uploadToServer();

			Log.i(TAG, "325行：有没有执行到此去取消界面");

		}
	}

	/**
	 * Adds one extra cell after the images for adding more. getItem returns null for that cell and
	 * for any position outside list.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() + 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return list == null || position < 0 || position >= list.size() ? null
					: list.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 获取图片路径 响应grid点击事件

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.add_spot_items_new, null);
				holder.iv_ico = (ImageView) convertView
						.findViewById(R.id.grid_img);
				holder.rctitle = (TextView) convertView
						.findViewById(R.id.rctitle);
				holder.retime = (TextView) convertView
						.findViewById(R.id.retime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last position is the add cell. Its long-click listener is cleared because a
			// recycled view may still carry the delete listener from an image cell.
			if (position == getCount() - 1) {
				holder.rctitle.setVisibility(View.GONE);
				holder.iv_ico.setImageResource(R.drawable.additem);
				holder.iv_ico.setOnLongClickListener(null);
				holder.iv_ico.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SelectImage();
					}
				});
			} else {
				try {
					HashMap<String, Object> map = list.get(position);
					if (map != null) {
						String strPath = (String) map.get("txt");
						Bitmap originalBm = null;
						holder.retime.setVisibility(View.GONE);
						holder.rctitle.setVisibility(View.GONE);
						// Each thumbnail is decoded at the additem drawable's size, so image cells
						// match the add cell.
						originalBm = ImageDownLoader.getInstance()
								.showCacheForFullBitmap(strPath, iWidthSet,
										iHeightSet);
						holder.iv_ico.setImageBitmap(originalBm);
					}
					// Listeners are replaced on every bind, so a recycled view's taps always use
					// the position it is showing now.
					holder.iv_ico.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							browserFile(position);
						}
					});
					holder.iv_ico
							.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									deleteFiles(position);
									return false;
								}
							});
				} catch (Exception e) {

				}
			}
			return convertView;
		}
	}

	/**
	 * Request code 10000 is the one onActivityResult reads to get the selected path list.
	 */
	public void startLocalImage() {
		Intent intent = new Intent();
		intent = new Intent(this, PictureSelectActivity.class);
		startActivityForResult(intent, 10000);
		return;
	}

	/**
	 * Runs on the main thread. A file is named in the CalibObject only after its copy succeeds,
	 * because both calls share one try; a failed copy is logged and that image is skipped.
	 */
	private void uploadToServer() {
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> map = list.get(i);
			String strOrignalPath = (String) map.get("txt");
			File orignalFile = new File(strOrignalPath);
			Log.v(TAG, "index = " + i + " Orignal = "
					+ orignalFile.getAbsolutePath());
			Log.v(TAG, "index = " + i + " dest = " + mSpotRawFolder
					+ orignalFile.getName());
			try {
				FileUtil.copyFile(orignalFile.getAbsolutePath(), mSpotRawFolder
						+ orignalFile.getName());
				calibObject.addImg(orignalFile.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The CalibObject is saved and its folder copied to the upload path only after every image
		// has been copied, so the copy includes all the images that were copied.
		calibObject.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE);
		calibObject.copyFolderTo(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH);

		Toast.makeText(this,
				this.getResources().getString(R.string.txt_save_success),
				Toast.LENGTH_SHORT).show();
		finish();

	}

	/**
	 * Sends the back key to onBackPressed and still passes the event on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	// 删除图片事件监听(单个文件)
	private void deleteFiles(final int position) {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(this);

		String delMsg = getResources().getString(R.string.del_item);
		Log.v("test", "t1 " + delMsg);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(delMsg);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = list.get(position);
				if (map != null) {
					String strPath = (String) map.get("txt");
					File delFile = new File(strPath);
					if (delFile.exists()) {
						delFile.delete();
					}
					// Removing the entry moves later entries down by one. The refresh that follows
					// rebinds every cell, so their listeners get the new positions.
					list.remove(position);
					handler.sendEmptyMessage(0);
				}
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.setNegativeClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});

		// The dialog is shown only while the activity is not finishing.
		if (!isFinishing()) {
			mInfoDialog.show();
		}
	}

	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}

	/**
	 * Sends every collected path, in grid order, plus the tapped index and deletable=true to
	 * AlbumViewSmart. No result comes back to this activity.
	 */
	private void browserFile(int position) {
		try {
			Bundle bc = new Bundle();
			ArrayList<String> strPath = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> itemMap = list.get(i);
				String strTxt = (String) itemMap.get("txt");
				strPath.add(strTxt);
			}

			bc.putInt("cur_index", position);
			bc.putStringArrayList("cur_list", strPath);
			bc.putBoolean("deletable", true);

			Intent intent = new Intent(SpotImageErrorActivity.this,
					AlbumViewSmart.class);
			intent.putExtras(bc);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按指定宽度生成JPEG缩略图 -- width： 自定义图片宽度
	 */
	public static void doThumbnail(String fromPath, String toPath, int oldType,
			int width, int preWidth) {
		FileOutputStream out = null;
		try {
			Bitmap bmp = ImageUtil.getBitmapFromLargeWidth(fromPath, width);
			if (bmp == null) {
				return;
			}

			File toFile = new File(toPath);
			File parentFile = toFile.getParentFile();

			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}

			out = new FileOutputStream(toFile);
			bmp.compress(CompressFormat.JPEG, 100, out);

			out.flush();
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}

		} catch (Exception e) {

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the drawable at its full resource size.
	 */
	public static Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}

	private void saveGuestInfo() {
		// Concatenating with "" turns the Editable into a String of its current text.
		strUserInfo[0] = "" + et_nickname.getText();
		strUserInfo[1] = "" + et_email.getText();
		MyApp.SaveGuestInfo(strUserInfo);
	}

	public ButtonBroadcastReceiver bReceiver;

	/**
	 * Listens for "Upload_Broadcast"; onDestroy unregisters it.
	 */
	public void initButtonReceiver() {
		this.bReceiver = new ButtonBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, filter);
		Log.v("mingtest", "initButtonReceiver called");
	}

	/* 广播接收类 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("Upload_Broadcast")) {
				int upload_event_type = intent.getIntExtra(
						"Upload_Event_Type", 0);
				switch (upload_event_type) {
				case 0x0103:// 上报成功
					String txt_add_success = SpotImageErrorActivity.this
							.getResources().getString(
									R.string.txt_submit_success);
					Toast.makeText(SpotImageErrorActivity.this,
							txt_add_success, Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(HIDE_PROGRESS);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers setup that stopped before registering; the catch covers an
		// unregister that throws.
		if (bReceiver != null) {
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/**
	 * Sets the float-window speak status to true; the cancel branch for request 10022 sets it back
	 * to false.
	 */
	private void startCamera(Context context) {
		Log.v("test", "BaseTools.getPhoneModel()=" + BaseTools.getPhoneModel());
		CameraUtil.startCameraNative(context);
		FloatWindowService.setSpeakServiceStatus(true, "startCamera1");
	}

	private void saveMediaFile(String timePhotoPath) {

	}

	/**
	 * resultCode 0 is Activity.RESULT_CANCELED, and every branch returns early on it. Each branch
	 * that succeeds passes a file path to cameraProcess, which adds it only if the file exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e("test", "camera return requestCode:  " + requestCode);
		Log.e("test", "camera return resultCode:  " + resultCode);
		MyApp.saveLog("SpotImageErrorActivity camera return requestCode:  "
				+ requestCode, "camera.log");
		switch (requestCode) {
		// 相机返回
		case 10022:
			if (resultCode == 0) {
				FloatWindowService.setSpeakServiceStatus(false,
						" CameraUtil.CAMERA_REQUEST_NATIVE 1");
				return;
			} else {
				// The image is written under a name made from the current time. Even if processing
				// throws, cameraProcess is still called and adds the path only if a file was
				// written.
				String saveImgPath = "";
				try {
					FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
					saveImgPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH
							+ System.currentTimeMillis() + ".jpg";
					CameraUtil.processImg(saveImgPath, 1440);
					String strCurrentImgPath = CameraUtil.getCurrentImgPath();
					File currentImgFile = new File(strCurrentImgPath);
					MyApp.scanfile(currentImgFile);
				} catch (Exception e) {

					e.printStackTrace();
				}
				cameraProcess(saveImgPath);

				String txt_add_success = this.getResources().getString(
						R.string.txt_photo_success);
				Toast.makeText(this, txt_add_success, Toast.LENGTH_SHORT)
						.show();
				// The camera is started again after each saved shot, so capture repeats until a
				// cancel result comes back.
				startCamera(this);
			}
			break;
		case 10023: {
			if (resultCode == 0) {
				return;
			} else {
				Log.v("mingming", "camera local returned");
				// The URI's image is decoded, resized to height 1440 and saved under a random
				// name: Math.random() 0.1234567 gives 1234567.jpg. If decoding or resizing gives
				// null, the path stays empty.
				Uri uri = intent.getData();
				Log.e("mingming", uri.toString());
				ContentResolver cr = this.getContentResolver();
				String saveImgPath = "";
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(cr
							.openInputStream(uri));

					if (bitmap != null) {
						Log.v("mingming", "image = " + bitmap.getWidth() + " "
								+ bitmap.getHeight());

						bitmap = ImageUtil.resizeBitmapByHeight(bitmap, 1440,
								false);

						if (bitmap != null) {
							saveImgPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH
									+ ((int) (Math.random() * 1E7)) + ".jpg";
							ImageUtil.saveMyBitmap(bitmap, saveImgPath, "jpg");
							Log.v("mingming", "file path " + saveImgPath);
							bitmap.recycle();
						} else {
							saveImgPath = "";
						}
					} else {
						saveImgPath = "";
					}
				} catch (FileNotFoundException e) {
					Log.e("Exception", e.getMessage(), e);
				}
				cameraProcess(saveImgPath);
			}
		}

			break;
		case 10000: {
			Log.e("timetime", "4 ssss" + System.currentTimeMillis());
			Log.e("ShowFootPrint_SdkMap", "PICTURESELECT returned resultCode="
					+ resultCode);
			if (resultCode == 0) {
				return;
			} else {
				// Each returned path goes through cameraProcess, so every selected image is
				// renamed into the temp folder like a camera shot.
				ArrayList<String> strFilePathList = intent.getExtras()
						.getStringArrayList("list");
				for (int i = 0; i < strFilePathList.size(); i++) {
					cameraProcess(strFilePathList.get(i));
				}
			}
		}

			break;
		}
	}

	/**
	 * Names the image by its content MD5 inside the temp folder and moves it there unless it is
	 * already at that path. The case-insensitive check covers a file already named by its MD5. It
	 * then adds an entry, widens the grid and refreshes. With two images the width becomes
	 * (itemWidth + 0) * 3 over 3 columns.
	 */
	private void cameraProcess(String strSaveImgPath) {
		if (FileUtil.fileExist(strSaveImgPath)) {// 把照片移动到临时目录，以MD5命名
			File file = new File(strSaveImgPath);

			String strFileMd5 = MD5Util.getFileMD5(file);

			strCurCameraFileDest = DefinitionAdv.SUMMERPALACE_TEMP_PATH
					+ strFileMd5 + ".jpg";

			MyApp.saveLog(
					"SpotImageErrorActivity  strCurCameraFileDest="
							+ strCurCameraFileDest, "camera.log");

			if (file.exists()) {

				MyApp.saveLog("SpotImageErrorActivity  strSaveImgPath exist "
						+ strSaveImgPath, "camera.log");
				try {

					if (!strCurCameraFileDest
							.equalsIgnoreCase(strSaveImgPath)) {

						FileUtil.moveFile(strSaveImgPath, strCurCameraFileDest);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.v("test", "strSaveImgPath = " + strSaveImgPath);
				Log.v("test", "strCurCameraFileDest = " + strCurCameraFileDest);

				MyApp.saveLog("SpotImageErrorActivity  strSaveImgPath="
						+ strSaveImgPath, "camera.log");

				MyApp.saveLog(
						"SpotImageErrorActivity  strCurCameraFileDest="
								+ strCurCameraFileDest, "camera.log");

				// Picking the same image content twice gives the same MD5 name, so list then holds
				// two entries with one path.
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("txt", strCurCameraFileDest);
				list.add(map);
				params.width = ((itemWidth + spacingWidth) * (list.size() + 1));
				listView.setNumColumns(list.size() + 1);
				listView.setLayoutParams(params);

				handler.sendEmptyMessage(0);
			}

		}
	}

	/* 拍照选项对话框 */
	private void SelectImage() {
		selectPictureDialog.show();
	}

	/**
	 * One listener serves all three rows and dismisses the dialog after any of them. Cancel
	 * finishes the activity only when no image has been collected, so leaving with an empty grid
	 * closes the screen.
	 */
	private Dialog initSelectPictureDialog() {
		final Dialog alertDialog = new Dialog(this,
				R.style.total_material_design_alert_dialog);

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.view_dialog_take_picture, null);
		alertDialog.setContentView(view);
		LinearLayout ll_camera = (LinearLayout) view
				.findViewById(R.id.ll_camera);
		LinearLayout ll_album = (LinearLayout) view.findViewById(R.id.ll_album);
		LinearLayout ll_cancel = (LinearLayout) view
				.findViewById(R.id.ll_cancel);

		OnClickListener dialogOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_camera:
					startCamera(SpotImageErrorActivity.this);
					break;
				case R.id.ll_album:
					startLocalImage();
					break;
				case R.id.ll_cancel:
					if (list == null || list.isEmpty()) {
						finish();
					}
					break;
				default:
					break;
				}
				alertDialog.dismiss();

			}
		};
		ll_camera.setOnClickListener(dialogOnClickListener);
		ll_album.setOnClickListener(dialogOnClickListener);
		ll_cancel.setOnClickListener(dialogOnClickListener);

		return alertDialog;
	}
}
