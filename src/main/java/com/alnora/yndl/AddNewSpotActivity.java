/*
 * Screen for creating a user spot. The user picks a spot type, enters a title and description,
 * attaches photos and one recording, and sets a position on a map screen. Attached media are kept
 * as file paths in list and shown in a one-row GridView whose first cell opens the map. On
 * confirm, a background thread copies the media and writes the description and a JSON record under
 * a folder named after the title. It then registers the SpotPlace with GlobalParam and posts
 * HIDE_PROGRESS, so the UI thread hands the JSON back to the caller. Choosing a type with id 300
 * or above switches to a position-only mode that skips the title checks and the media.
 */
package com.alnora.yndl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.ForJson.SpotIndexForAllTypeSeriable;
import com.alnora.yndl.ForJson.Spotindex;
import com.alnora.yndl.camera.CameraLib;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.BaseTools;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.spinner.ListViewAdapter_add;
import com.alnora.yndl.spinner.SelectDialog;
import com.alnora.yndl.trace.DateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Form state is shared between the type dialog, the map and camera results, and the save threads.
 * The title text, coordinates, onlyaddgps and typeposition are set on the UI thread and read later
 * by the save threads.
 */
public class AddNewSpotActivity extends BaseActivity {
	private static final String TAG = "AddNewSpotActivity";
	/**
	 * Path of the latest photo: btnCamera sets it to a random temp name, and onActivityResult
	 * replaces it with the path returned by CameraLib.newSavaBitmap.
	 */
	private String strCurCameraFileDest = "";
	// 更新UI界面
	public final static int SHOW_PROGRESS = 5886;
	public final static int HIDE_PROGRESS = 5887;
	public final static int SHOW_TIP = 5888;
	public final static int SHOW_TITLEKEYBORD = 5892;
	/**
	 * Set by the wait dialog's cancel button. saveSpotInfo resets it before saving, and
	 * hideWaitProgress reads it to choose between finishing and showing a cancel toast.
	 */
	private boolean bStop = false;
	private ProgressDialog waitDialog = null;
	/**
	 * Spot coordinates: seeded from GlobalParam's last coordinate in onCreate, replaced by map
	 * results, and copied into the SpotPlace when saving.
	 */
	public double lastLng = 0;
	public double lastLat = 0;
	private CameraLib myCameraLib = null;
	public static LocationManager locationManager;
	/**
	 * Request and result codes for the recorder and the camera. ADDSPOTREMOVE and its two result
	 * codes belong to the map screen launched by btnPosition.
	 */
	public final static int RECORD_REQUEST = 5880;
	public final static int RECORD_RETURN = 5881;
	public final static int CAMERA_REQUEST = 5882;
	public final static int ADDSPOTREMOVE = 1031;
	public final static int ADDSPOTREMOVE_RETURN = 1041;
	public final static int ADDSPOTREMOVE_OnlyRETURN = 1051;
	/**
	 * True when the confirmed type id is 300 or more, or when the map returns
	 * ADDSPOTREMOVE_OnlyRETURN. It skips the title checks and saveRawFile, and gives the spot a
	 * time-based name.
	 */
	boolean onlyaddgps = false;
	EditText edtTitle;
	EditText edtDesc;
	/**
	 * Becomes true once the map returns a position, which switches the icon of the grid's first
	 * cell.
	 */
	private boolean bGPSUpdated = false;
	private String   mSpotSubFolder;
	Button forok;
	TextView tvTitle;
	ImageButton menu_back;
	GridView listView;
	private ImageButton spinner;

	/**
	 * Screen density, used to turn the 5-unit grid spacing into pixels.
	 */
	private float density;
	private Thread thread;
	ViewGroup.LayoutParams params;
	int itemWidth;
	int spacingWidth;
	String jsonfinal;
	private MyAdapter myAdapter;
	/**
	 * Created with the activity so the save threads can post UI work back to the main thread.
	 */
	private final UpdateHandler handler = new UpdateHandler(this);
	/**
	 * Attached media, each entry a map whose key "txt" holds a file path; grid cell i+1 shows
	 * entry i.
	 */
	private ArrayList<HashMap<String, Object>> list;
	Button btnPosition;
	Button btnCamera;
	String[] spotArray;
	/**
	 * Limits the form to one recording; deleteFiles resets it when an audio entry is removed.
	 */
	Boolean havarecord;
	SimpleAdapter ItemAdapter;
	Dialog infoDialog;
	int returntype;

	LinearLayout btn_camera;
	LinearLayout btn_position;
	Button btn_camera_int;
	Button btn_position_int;
	EditText edit_distance;

	// 自定义POI列表
	ArrayList<Spotindex> spinnerList = new ArrayList<Spotindex>();
	/**
	 * Adapter for the type dialog's list; its static currentIndex holds the highlighted row.
	 */
	ListViewAdapter_add adapters;
	SelectDialog dialog;

	private ArrayAdapter<String> adapter;
	/**
	 * Runs through message 0 after list changes, so the grid redraws its cells.
	 */
	public void adapterUpdate() {
		if (myAdapter != null)
			myAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs after the type dialog closes and opens the keyboard on the title field only when the
	 * field is still empty.
	 */
	public void showTitleToast() {
		String strText = edtTitle.getText().toString();
		if(strText == null || strText.equals("")){
			BaseTools.showKeyBoard(edtTitle, 300);			
		}

	}

	public void showWaitProgress() {
		if (waitDialog != null) {
			waitDialog.show();
		}
	}

	/**
	 * Handles HIDE_PROGRESS, posted once the save thread finishes. If the cancel button set bStop,
	 * the screen stays open and only a toast appears; otherwise endShow returns the result and
	 * closes.
	 */
	public void hideWaitProgress() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		if (!bStop) {
			endShow();
		} else {
			Toast.makeText(this, getResources().getString(R.string.tip_cancel),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Puts a formatted tip into the wait dialog; obj is cast to String, and a null obj leaves the
	 * message unchanged.
	 */
	public void showTip(Object obj) {
		if (obj != null) {
			String strTxt = String.format(getResources().getString(
					R.string.tip_adjust_format), (String) obj);
			waitDialog.setMessage(strTxt);
		}
	}

	/** 自定义dialog *** */
	private CustomAlertDialog mInfoDialog;

	/**
	 * Every dialog builder calls this first, so mInfoDialog refers to at most one live dialog.
	 */
	private void dismissInfoDialog() {
		if (mInfoDialog != null)
			mInfoDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnewspot);
		havarecord = false;
		GeoCoordinate coord = GlobalParam.getLastCoord();
		if(coord != null){
			lastLat = coord.getLatitude();
			lastLng = coord.getLongitude();
		}
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		// widthPixels/densityDpi is integer division and runs before the multiply. For example,
		// 1080 px at 480 dpi gives 1080/480 = 2, and 2 * 6.0 = 12.
		int horizontalSpacing = (int)(metrics.widthPixels/metrics.densityDpi*6.0);

		// Continuing the example, (1080 - 12) / 3 - 40 = 316 px wide. The height is 316 / 3 * 4 =
		// 105 * 4 = 420 px, because the division truncates first. These sizes are shared through
		// DefinitionAdv with the grid cells.
		int imgWidth = (metrics.widthPixels-horizontalSpacing) / 3 - 40;
		int imgHeight = imgWidth / 3 * 4;
		DefinitionAdv.imgWidthpx = imgWidth;
		DefinitionAdv.imgHeightpx = imgHeight;
		// Default type id until the type dialog is confirmed.
		typeposition = 1;// 默认
		locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		waitDialog = new ProgressDialog(this);
		waitDialog
				.setTitle(getResources().getText(R.string.txt_gps_recording));
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 有无活动状态条
		waitDialog.setCancelable(true);// 是否可随意取消
		// The cancel button only sets bStop; the save thread checks it at its start, and
		// hideWaitProgress checks it at the end.
		waitDialog.setButton(getResources().getText(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						bStop = true;
					}
				});
		initview();
		try {
			// Empties the temp folder, where camera photos for this form are saved, before any new
			// media are added.
			FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		// Opens the type dialog as soon as the screen appears.
		if (spinner != null) {
			spinner.performClick();
		}

	}

	/**
	 * Rebuilds spinnerList from the shared SpotIndexForAllTypeSeriable table in table order,
	 * dropping ids 200 to 299. Ids 300 and above stay in the list and trigger position-only mode
	 * when confirmed.
	 */
	public  void initDataList() {
		spinnerList.clear();
		SpotIndexForAllTypeSeriable mSpotIndexForAllTypeSeriable = SpotIndexForAllTypeSeriable.getInstance();
		//将展示点类型表中不需要的类型过滤掉
		for (int i = 0; i < mSpotIndexForAllTypeSeriable.mSpotIndexs.size(); i++) {
			Spotindex mSpotindex = mSpotIndexForAllTypeSeriable.getSpotindex(i);			
			if (mSpotindex.getId() >= 200 && mSpotindex.getId() < 300) {
				
			}else {
				spinnerList.add(mSpotindex);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	

	private void initview() {
		tvTitle = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText(getResources().getString(R.string.addone));
		edit_distance = (EditText) findViewById(R.id.edit_distance);
		menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(onclicklistener);
		spinner = (ImageButton) this.findViewById(R.id.spinner);
		spinner.setImageBitmap(null);
		//spinner默认数据
		initDataList();
		// The first type is preselected and its icon is loaded from the main resource folder, if
		// that file exists and decodes.
		if (spinnerList.size() > 0) {//列表中有展示点类型
			Spotindex info =spinnerList.get(0);//默认选中第一条spot
			// Static field shared with ListViewAdapter_add, read later by the dialog's confirm
			// button.
			ListViewAdapter_add.currentIndex=0;//默认选中第一条
			String path = DefinitionAdv.getMainResourcefolder() + "/" + info.getSpot_icon_web_select();
			if (new File(path).exists()) {
				Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
				if (bitmap != null) {
					spinner.setImageBitmap(bitmap);
				}
			}
		} else {
			// With no types to offer, the screen finishes right away.
			Toast.makeText(this, "遇到崩溃了，再试一下吧", Toast.LENGTH_LONG).show();
			this.finish();
			exitActivityAnimation();
		}
		spinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typeselectdialog();
			}
		});
		edtTitle = (EditText) findViewById(R.id.ev_tile);
		
		edtDesc = (EditText) findViewById(R.id.ev_desc);
		btnCamera = (Button)findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(onclicklistener);
		btnPosition = (Button)findViewById(R.id.btn_position);
		btnPosition.setOnClickListener(onclicklistener);
		forok = (Button) findViewById(R.id.forok);
		forok.setOnClickListener(onclicklistener);
		forok.setText(getResources().getString(R.string.add_sure));
		// list must exist before MyAdapter is set, because getCount and the grid sizing read it.
		list = new ArrayList<HashMap<String, Object>>();

		listView = (GridView) findViewById(R.id.list);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;// 屏幕密度 1.0 1.5 2.0
		params = listView.getLayoutParams();
		itemWidth = DefinitionAdv.imgWidthpx;
		spacingWidth = (int)(5*density); 
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// The grid width fits list.size()+1 columns, each itemWidth plus spacing. For example,
		// itemWidth 316 and density 3.0 (spacing 15) with two items give 3*316 + 3*15 = 993 px.
		// The same sizing is repeated in onActivityResult whenever the list grows.
		params.width = itemWidth * (list.size() + 1) + (list.size() + 1)
				* spacingWidth;
		listView.setStretchMode(GridView.NO_STRETCH);
		listView.setNumColumns(list.size() + 1);
		listView.setHorizontalSpacing(spacingWidth); // 边距
		listView.setColumnWidth(itemWidth);
		listView.setLayoutParams(params);
		

	}

	// 选择点的分类
	public void typeselectdialog() {
		// Builds the type dialog. Tapping a row only moves the static
		// ListViewAdapter_add.currentIndex and redraws the list. The confirm button reads that
		// index and sets typeposition. It then either enters position-only mode and opens the map
		// (id 300 or more), or shows the type's icon on the spinner button.
		LayoutInflater factory1 = LayoutInflater.from(MyApp.getInstance());
		View textEntryView1 = factory1.inflate(R.layout.custom_spinner, null);
		ListView listview = (ListView) textEntryView1
				.findViewById(R.id.formcustomspinner_list);
		Button btn_confirm = (Button) textEntryView1
				.findViewById(R.id.btn_confirm);
		btn_confirm.setText(getResources().getString(R.string.btn_confirm));
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int iPosition = ListViewAdapter_add.currentIndex;
				typeposition = spinnerList.get(iPosition).getId();
				Spotindex info = spinnerList.get(iPosition);
				if (info.getId() >=300) {//如果是站内收集点，则返回到GPS的界面 
					onlyaddgps = true;
					btnPosition(true);
				} else {
					onlyaddgps = false;
					String path = DefinitionAdv.getMainResourcefolder() + "/"+ info.getSpot_icon_web_select();
					spinner.setImageBitmap(null);
					if (new File(path).exists()) {
						Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
						if (bitmap != null) {
							spinner.setImageBitmap(bitmap);
						}
					}
				}

				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// The message is posted rather than called directly, so the title keyboard check
				// runs on a later pass of the main loop, after this click handler returns.
				handler.sendEmptyMessage(SHOW_TITLEKEYBORD);
			}
		});

		adapters = new ListViewAdapter_add(this, spinnerList);
		listview.setAdapter(adapters);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListViewAdapter_add.currentIndex = position;
				adapters.notifyDataSetChanged();
			}
		});
		dialog = new SelectDialog(AddNewSpotActivity.this,
				R.style.dialogblack);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The dialog takes three quarters of the screen height, for example 1920 / 4 * 3 = 1440
		// px.
		int height = wm.getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height / 4 * 3);
		dialog.show();
		dialog.addContentView(textEntryView1, params);

	}

	/**
	 * Routes clicks on the back, confirm, position and camera buttons by view id.
	 */
	private View.OnClickListener onclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_back:
				forcancel();
				break;
			case R.id.forok:
				forokClick();
				break;
			case R.id.btn_position:
				btnPosition(false);
				break;
			case R.id.btn_camera:
				btnCamera();
				break;
			}
		}
	};

	/**
	 * Validates, then saves. In normal mode, an empty title shows a message and stops. An empty
	 * description is filled from the title. A title already known to
	 * GlobalParam.getSpotPlaceForName clears the field and stops. Position-only mode skips all
	 * three checks.
	 */
	private void forokClick() {

		if (onlyaddgps) { // 如果选择了收集点分类，就不检查标题和详细描述
		} else {
			if (edtTitle.getText().toString().length() > 0) {
				// 标题不为空才行
			} else {// 标题为空时提示
				dismissInfoDialog();
				mInfoDialog = new CustomAlertDialog(this);
				String t1 = getResources().getString(R.string.contentempty);
				mInfoDialog.setIcon(R.drawable.icon);
				mInfoDialog.setMessage(t1);
				mInfoDialog.setPositiveName(R.string.btn_ok);
				mInfoDialog.setNegativeButtonGone();
				mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mInfoDialog.cancel();
					}
				});
				if (!AddNewSpotActivity.this.isFinishing()) {
					mInfoDialog.show();
				}
				return;
			}
			if(edtDesc.getText().toString().length() > 0){
				//有内容就不用管
			}else{
				//详细描述为空时使用标题作为描述
				edtDesc.setText(edtTitle.getText());
			}
			String tmpName = edtTitle.getText().toString();
			SpotPlace tmpSpotPlace = GlobalParam.getInstance().getSpotPlaceForName(tmpName);
			if(tmpSpotPlace != null){
				//重名提示
				edtTitle.setText("");
				dismissInfoDialog();
				mInfoDialog = new CustomAlertDialog(this);
				String t1 = getResources().getString(R.string.tip_repeated_fields);
				mInfoDialog.setIcon(R.drawable.icon);
				mInfoDialog.setMessage(t1);
				mInfoDialog.setPositiveName(R.string.btn_ok);
				mInfoDialog.setNegativeButtonGone();
				mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mInfoDialog.cancel();
					}
				});
				if (!AddNewSpotActivity.this.isFinishing()) {
					mInfoDialog.show();
				}
				
				return;
			}
		}
		// Saving runs off the UI thread. Raw files are written first (skipped in position-only
		// mode), then the spot record. saveSpotInfo joins its own thread, so HIDE_PROGRESS is
		// posted only after both are done.
		new Thread(new Runnable() {

			@Override
			public void run() {
				//只添加GPS点时不保存名称、简短描述和媒体文件
				if(onlyaddgps){
					
				}else{
					saveRawFile();
				}
				saveFile(true);
				handler.sendEmptyMessage(HIDE_PROGRESS);
			}
		}).start();

	}

	// 添加gps位置
	public void btnPosition(boolean ifonlypoi) {
		// Shows the current coordinates by filling the $LAN and $LON placeholders in the string
		// resource.
		String strLoc = (String) getResources().getText(R.string.locationreciept);
		strLoc = strLoc.replace("$LAN", "" + lastLat);
		strLoc = strLoc.replace("$LON", "" + lastLng);
		Toast.makeText(this, strLoc, Toast.LENGTH_SHORT).show();
		Intent intents = new Intent(this, MoveToGetGps_SdkMap.class);
		Bundle bundle = new Bundle();
		// onlypoi is put only when true, so in the normal case the key is absent from the map's
		// extras.
		if(ifonlypoi){
			bundle.putBoolean("onlypoi", ifonlypoi);
		}
		// The map reads the coordinates under these keys and returns them under the same keys in
		// onActivityResult.
		bundle.putDouble("lastlat", lastLat);
		bundle.putDouble("lasting", lastLng);
		intents.putExtras(bundle);
		startActivityForResult(intents, ADDSPOTREMOVE);
	}

	public void btnCamera() {
		// iRan lies in 0..999999. The name built here is overwritten by the path that
		// CameraLib.newSavaBitmap returns once the photo comes back.
		int iRan = (int) (Math.random() * 1000000);
		strCurCameraFileDest = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "B"
				+ iRan + ".jpg";
		System.gc();
		
		myCameraLib = new CameraLib();
		Intent intent = myCameraLib.startCameraIntent(this);
		// When CameraLib cannot build an intent, nothing is launched.
		if (intent != null) {
			startActivityForResult(intent, CAMERA_REQUEST);
		}
	}

	/**
	 * Also reached from the back key. With a title typed, it asks before leaving, and confirming
	 * finishes without setting a result. With an empty title, return2Main finishes at once with
	 * result code 1007.
	 */
	public void forcancel() {
		if (edtTitle.getText().toString().length() > 0) {
			dismissInfoDialog();
			mInfoDialog = new CustomAlertDialog(this);
			String t1 = getResources().getString(R.string.suretogiveup);
			mInfoDialog.setIcon(R.drawable.icon);
			mInfoDialog.setMessage(t1);
			mInfoDialog.setPositiveName(R.string.btn_ok);
			mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
			mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mInfoDialog.cancel();
					AddNewSpotActivity.this.finish();
					AddNewSpotActivity.this.exitActivityAnimation();
				}
			});
			mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInfoDialog.dismiss();
					return;
				}
			});
			if (!AddNewSpotActivity.this.isFinishing()) {
				mInfoDialog.show();
			}
		} else {
			return2Main();
		}
	}

	/**
	 * Hands back the chosen type id and jsonfinal, the JSON built in saveSpotInfo, with result
	 * code 1007.
	 */
	private void return2Main() {
		Intent data = new Intent();//返回给上一界面的数据
		Bundle bundle = new Bundle();
		bundle.putInt("type", typeposition);
		bundle.putString("jsondata", jsonfinal);
		data.putExtras(bundle);
		setResult(1007, data);
		this.finish();
	}

	/**
	 * Runs on the save thread in normal mode. It creates a folder under the on-site path named
	 * after the title, writes the description there as UTF-8 into the brief file, and copies the
	 * attached media into it. A folder creation error is only logged, and the writes still run.
	 */
	protected void saveRawFile() {
		// 保存名称、简短描述、音频和视频
			String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH+edtTitle.getEditableText().toString()+File.separator;
			try {
				FileUtil.createFolders(mSpotRawFolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			FileHandler.saveFile(mSpotRawFolder+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE, edtDesc.getEditableText()
					.toString(), "UTF-8");
			saveMediaFile(mSpotRawFolder);
	}

	/* 复制媒体文件到收集点目录 */
	private void saveMediaFile(String strSpotRawFolder) {
		// Copies each entry under its own file name into the folder. A failed copy is logged, and
		// the loop continues with the next file.
		for (int index = 0; index < list.size(); index++) {
			String strTxt = (String) list.get(index).get("txt");
			File fCurSrc = new File(strTxt);
			try {
				FileUtil.copyFile(fCurSrc.getAbsolutePath(),strSpotRawFolder+fCurSrc.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the true branch does anything; forokClick passes true.
	 */
	protected void saveFile(boolean bGPS) {
		if (bGPS) {
			saveSpotInfo();

		}

	}

	/**
	 * Builds and stores the SpotPlace on a thread named GPS_Loc, then joins it, so the caller
	 * blocks until the record is written and jsonfinal is set. Normal mode reserves a new B folder
	 * through getNewValidFolder and derives the folder id from its name. Position-only mode names
	 * the spot by time and uses folder id -1.
	 */
	private void saveSpotInfo() {
		bStop = false;
		thread = new Thread(new Runnable() {
			public void run() {
				if (!bStop) {
					SpotPlace spot = new SpotPlace();
					if(onlyaddgps){
						spot.setName(DateUtil.gettimetake());
						spot.setFoldername(-1);
						spot.setType(typeposition);
					}else{
						mSpotSubFolder = getNewValidFolder();
						File fSubDir = new File(mSpotSubFolder);
						spot.setName(edtTitle.getEditableText().toString());
						spot.setFoldername(GlobalParam.getNewSpotId(fSubDir.getName(),"temp"));
						spot.setType(typeposition);
					}
					// withaudio is "1" if a file exists at the spot's audio path and "0"
					// otherwise.
					File hasaudio = new File(spot.getSpotAudioPath());
					if(!hasaudio.exists()){
					spot.setWithaudio("0");
					}else{
					spot.setWithaudio("1");
					}
					// The radius is taken from the distance field only when it parses as a double;
					// otherwise the SpotPlace keeps its own value and the error is logged.
					if(edit_distance.getEditableText().toString().length()>0){
						try {
							spot.setRadius(Double.parseDouble(edit_distance.getEditableText().toString()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					spot.setUserspot(true);
					spot.setLon(lastLng);
					spot.setLat(lastLat);
					jsonfinal = spot.getJson();
					// In normal mode, the JSON goes into the title folder created by saveRawFile.
					// Position-only mode creates a new folder named by the time string.
					String mSpotRawFolder ="";
					if(onlyaddgps){						
						mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH+DateUtil.gettimetake()+File.separator;
						try {
							FileUtil.createFolders(mSpotRawFolder);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH+edtTitle.getEditableText().toString()+File.separator;
					}
					String strGPSInfo = jsonfinal;
					FileHandler.saveFile(mSpotRawFolder+DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE, strGPSInfo, "UTF-8");
					// The spot is registered with GlobalParam only after its JSON file is written.
					GlobalParam.getInstance().addNewSpotPlace(spot);
				}
			}
		}, "GPS_Loc");
		thread.start();
		try {
			// Waiting here makes the save sequential for the calling thread, which then posts
			// HIDE_PROGRESS.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes an XML index of the attached media and moves the files into the shared spot folders.
	 * Images go to image/ with a thumbnail in thumb/, audio goes into strSpotSubFolder, and video
	 * goes to video/. Each seq is the entry's position in list plus one, so numbering is shared
	 * across sections. For example, [a.jpg, r.amr] gives image seq 1 and audio seq 2. The text is
	 * saved through FileHandler.saveEncryptFile.
	 */
	private void saveIndexXML(String strSpotSubFolder) {
		StringBuilder sbText = new StringBuilder("<root>\r"
				+ "<name>\r" + edtTitle.getEditableText().toString() + "\r</name>\r");
		sbText.append("<images>\r");
		File fCurDestDir = new File(DefinitionAdv.SUMMERPALACE_SPOT_PATH + "image/");
		if (!fCurDestDir.exists()) {
			fCurDestDir.mkdirs();
		}
		boolean bIndexdone = false;

		for (int index = 0; index < list.size(); index++) {
			String strTxt = (String) list.get(index).get("txt");
			File fCurDest;
			if (strTxt.endsWith(".jpg") || strTxt.endsWith(".jpeg")) {
				File fCurSrc = new File(strTxt);
				String strFileName =fCurSrc.getName();
				String strFileNameNoType = strFileName;
				// 缩略图
				doThumbnail(fCurSrc.getAbsolutePath(), DefinitionAdv.SUMMERPALACE_SPOT_PATH + "thumb/" + strFileNameNoType, 1,
						DefinitionAdv.iThumbMin, DefinitionAdv.iThumbMin);
				// Only the first image also produces the "index" icon in the spot folder, at icon
				// size.
				if (!bIndexdone) {
					bIndexdone = true;
					doThumbnail(fCurSrc.getAbsolutePath(), strSpotSubFolder + "index", 1,
							DefinitionAdv.iIconMin, DefinitionAdv.iIconMin);
				}
				// 图片
				fCurDest = new File(DefinitionAdv.SUMMERPALACE_SPOT_PATH + "image/"
						+ strFileNameNoType);
				fCurSrc.renameTo(fCurDest);
				sbText.append("<image seq=\"" + (index + 1) + "\">"
						+ strFileNameNoType + "</image>\r");
			}
		}

		sbText.append("</images>\r");

		sbText.append("<audios>\r");
		File fAudioDir = new File(strSpotSubFolder);
		if (!fAudioDir.exists()) {
			fAudioDir.mkdirs();
		}
		for (int index = 0; index < list.size(); index++) {
			String strTxt = (String) list.get(index).get("txt");
			File fCurDest;
			if (strTxt.endsWith(".amr")||strTxt.endsWith(".mp3")) {
				File fCurSrc = new File(strTxt);
				fCurDest = new File(strSpotSubFolder
						+ fCurSrc.getName());
				fCurSrc.renameTo(fCurDest);
				sbText.append("<audio seq=\"" + (index + 1) + "\">"
						+ fCurDest.getName() + "</audio>\r");
			}
		}

		sbText.append("</audios>\r");

		sbText.append("<videos>\r");
		File fVideoDir = new File(DefinitionAdv.SUMMERPALACE_SPOT_PATH + "video/");
		if (!fVideoDir.exists()) {
			fVideoDir.mkdirs();
		}
		for (int index = 0; index < list.size(); index++) {
			String strTxt = (String) list.get(index).get("txt");
			File fCurDest;
			if (strTxt.endsWith(".mp4") || strTxt.endsWith(".3gp")) {
				File fCurSrc = new File(strTxt);
				fCurDest = new File(DefinitionAdv.SUMMERPALACE_SPOT_PATH + "video/"
						+ fCurSrc.getName());
				fCurSrc.renameTo(fCurDest);
				sbText.append("<video seq=\"" + (index + 1) + "\">"
						+ fCurDest.getName() + "</video>\r");
			}
		}
		sbText.append("</videos>\r");

		sbText.append("</root>\r");
		FileHandler.saveEncryptFile(strSpotSubFolder
				+ DefinitionAdv.SUMMERPALACE_SPOT_IMAGES_FILE, sbText.toString(), "utf-8");
	}

	/**
	 * Probes B1000/, B1001/ and so on under the spot path, and creates the first one that does not
	 * exist. For example, with B1000 and B1001 present, it creates and returns .../B1002/. The
	 * loop ends only when a free name is found.
	 */
	protected String getNewValidFolder() {
		String strSpotRoot = DefinitionAdv.SUMMERPALACE_SPOT_PATH;
		int i = 1000;
		while (true) {
			File fCurrent = new File(strSpotRoot + "B" + i + "/");

			if (!fCurrent.exists()) {
				fCurrent.mkdirs();
				break;
			}
			i++;

		}
		return strSpotRoot + "B" + i + "/";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADDSPOTREMOVE:// 收集点添加
			// Normal map result: stores the picked coordinates and refreshes the grid, so cell 0
			// shows the updated icon.
			if (ADDSPOTREMOVE_RETURN == resultCode) {
				onlyaddgps=false;
				Bundle b = data.getExtras();
				lastLat = b.getDouble("lastlat");
				lastLng = b.getDouble("lasting");
				bGPSUpdated = true;
				myAdapter.notifyDataSetChanged();
			} else if(ADDSPOTREMOVE_OnlyRETURN == resultCode){
				// Position-only map result: stores the coordinates, enters position-only mode and
				// triggers the confirm button, which skips the title checks and saves at once.
				Bundle b = data.getExtras();
				lastLat = b.getDouble("lastlat");
				lastLng = b.getDouble("lasting");
				onlyaddgps = true;
				forok.performClick();
			}
			break;
		case RECORD_REQUEST:// 录音
			if (RECORD_RETURN == resultCode) {
				String strRecfile = data.getStringExtra("rec_file");
				// Only one recording is accepted, and it is added only if the returned file
				// exists.
				if (!havarecord) {
					Log.i(TAG, "recfile=" + strRecfile);
					File fRec = new File(strRecfile);
					if(fRec.exists()){
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("txt", strRecfile);
						havarecord = true;
						list.add(map);
						Log.v("itemWidth:", "itemWidth:" + itemWidth
								+ ";list.size():" + list.size());
						// The grid grows by one column with the same formula as initview before
						// the refresh message is posted.
						params.width = itemWidth * (list.size() + 1)
								+ (list.size() + 1) * spacingWidth;
						listView.setStretchMode(GridView.NO_STRETCH);
						listView.setNumColumns(list.size() + 1);
						listView.setHorizontalSpacing(spacingWidth); // 边距
						listView.setColumnWidth(itemWidth);
						listView.setLayoutParams(params);
						handler.sendEmptyMessage(0);
					}
				}

			}
			break;
		case CAMERA_REQUEST:
			if (RESULT_OK == resultCode) {
				if (myCameraLib != null) {
					MyApp.saveOtherLog("CAMERA_REQUEST called  ");
					myCameraLib.onCameraIntentResult(AddNewSpotActivity.this,
							resultCode, data);
					if (myCameraLib.photoUri != null) {
						try {
							// Makes sure the temp folder exists before the scaled photo is saved
							// into it.
							FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
							// Scales the captured photo using CameraLib's rotation and the
							// DefinitionAdv size limits; a null result adds nothing.
							Bitmap photo = CameraLib.zoomBitmapForUri(
									myCameraLib.photoUri,
									myCameraLib.rotateXDegrees,
									DefinitionAdv.iLargeMax,
									DefinitionAdv.iLargeMax,
									DefinitionAdv.iLargeMaxCollect);

							if(photo != null){
								strCurCameraFileDest = CameraLib.newSavaBitmap(
										DefinitionAdv.SUMMERPALACE_TEMP_PATH, photo);
								// The bitmap is recycled once it has been written to disk; only
								// the saved path is kept.
								photo.recycle();
								// Only a returned path of at least 32 characters is added to the
								// list.
								if (strCurCameraFileDest.length() >= 32) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("txt", strCurCameraFileDest);
									list.add(map);
									params.width = itemWidth * (list.size() + 1)
											+ (list.size() + 1) * spacingWidth;
									listView.setStretchMode(GridView.NO_STRETCH);
									listView.setNumColumns(list.size() + 1);
									listView.setHorizontalSpacing(spacingWidth); // 边距
									listView.setColumnWidth(itemWidth);
									listView.setLayoutParams(params);
									handler.sendEmptyMessage(0);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// Cancelling the camera shows a toast; other result codes are ignored.
				if (resultCode == RESULT_CANCELED) {
					Log.i(TAG, "camera result cancelled");
					Toast.makeText(
							this,
							getResources().getString(R.string.txt_user_cancel),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through forcancel, so a typed title is never dropped without
		// confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			forcancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final class ViewHolders {
		public ImageView img;
		public TextView title;
		public TextView info;
		public Button viewBtn;

		public TextView grid_txt;
	}

	/**
	 * Backs the media grid. Cell 0 is always the position button, and cell n shows list entry n-1,
	 * which is why getCount is list.size()+1.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return (list != null) ? (list.size() + 1) : 0;
		}

		@Override
		public Object getItem(int position) {
			// Positions outside 0..list.size()-1 give null.
			return ((list != null) && (position >= 0) && (position < list
					.size())) ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder;
			// Inflated cells are reused through their ViewHolder tag and sized to the image
			// dimensions computed in onCreate.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.add_spot_items, null);
				holder.iv_ico = (ImageView) convertView
						.findViewById(R.id.grid_img);
				holder.rctitle = (TextView) convertView
						.findViewById(R.id.rctitle);
				holder.retime = (TextView) convertView
						.findViewById(R.id.retime);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						DefinitionAdv.imgWidthpx, DefinitionAdv.imgHeightpx);
				convertView.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position cell hides the title text and shows one of two icons, depending on
			// whether the map has returned a position.
			if (position == 0) {
				holder.rctitle.setVisibility(View.GONE);
				if (bGPSUpdated)
					holder.iv_ico.setImageResource(R.drawable.getposition);
				else
					holder.iv_ico.setImageResource(R.drawable.getpositionnone);
				holder.iv_ico.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnPosition(false);
					}
				});
				return convertView;
			}

			try {
				HashMap<String, Object> map = list.get(position - 1);
				if (map != null) {
					String strfile = (String) map.get("txt");
					final SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy/MM/dd");
					// The label shows today's date in yyyy/MM/dd format, not the file's date.
					String date = sdf.format(new Date());
					holder.retime.setText(date);
					// Images get a cached thumbnail from ImageDownLoader; audio files show a fixed
					// icon with the title text visible.
					if (strfile.endsWith(".jpg") || strfile.endsWith(".jpeg")) {
						holder.rctitle.setVisibility(View.GONE);
						ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
						Bitmap bitmap = mImageDownLoader.showCacheFromforcameraBitmap(strfile,
								DefinitionAdv.iConSize, 200);
						System.out.println("bitmap:"+bitmap.getWidth()+"---------"+bitmap.getHeight());
						
						holder.iv_ico.setImageBitmap(bitmap);
					} else if (strfile.endsWith(".amr") || strfile.endsWith(".mp3") ) {
						holder.rctitle.setVisibility(View.VISIBLE);
						holder.iv_ico.setImageResource(R.drawable.m);
					}
				}
				// A click opens the entry and a long press asks to delete it; both shift the
				// position by one to skip the position cell.
				holder.iv_ico.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						browserFile(position - 1);
					}
				});
				holder.iv_ico.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						deleteFiles(position - 1);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView iv_ico;
		TextView rctitle;
		TextView retime;
	}

	/**
	 * Asks before deleting. On confirm, it deletes the file if present, frees the recording slot
	 * for audio, removes the entry and refreshes the grid. The index is fixed when the dialog is
	 * built.
	 */
	private void deleteFiles(final int position) {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(this);
		String t1 = getResources().getString(R.string.del_item);
		Log.v("test", "t1 " + t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = list.get(position);
				if (map != null) {
					String strTxt = (String) map.get("txt");
					if (strTxt.endsWith(".amr")|| strTxt.endsWith(".mp3")) {
						havarecord=false;
					}
					File fCurFile = new File(strTxt);
					if (fCurFile.exists())
						fCurFile.delete();
					list.remove(position);
					handler.sendEmptyMessage(0);
				}
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
				return;
			}
		});
		if (!AddNewSpotActivity.this.isFinishing()) {
			mInfoDialog.show();
		}
	}

	/**
	 * Images open AlbumViewSmart with every .jpg entry and the tapped one's index. Audio and video
	 * open through ACTION_VIEW with a type chosen by extension. Other extensions open nothing, and
	 * a missing non-image file shows a toast.
	 */
	private void browserFile(int position) {
		try {
			String strFile = (String) list.get(position).get("txt");
			if (strFile.toLowerCase().endsWith(".jpg")||strFile.toLowerCase().endsWith(".jpeg")) {
				Bundle bundle = new Bundle();
				ArrayList<String> curlist = new ArrayList<String>();
				int curIndex = -1;
				boolean bFind = false;
				for (int index = 0; index < list.size(); index++) {
					String strTxt = (String) list.get(index).get("txt");
					if (strTxt != null && strTxt.length() > 0
							&& strTxt.endsWith(".jpg")) {
						// curIndex counts .jpg entries up to and including the match. For example,
						// [a.jpg, r.amr, b.jpg] with b.jpg tapped gives cur_list [a.jpg, b.jpg]
						// and cur_index 1.
						if (!bFind) {
							curIndex++;
							if (strTxt.equalsIgnoreCase(strFile)) {
								bFind = true;
							}
						}
						curlist.add(strTxt);
					}
				}
				bundle.putInt("cur_index", curIndex);
				bundle.putStringArrayList("cur_list", curlist);
				bundle.putBoolean("deletable", true);
				Intent localIntent = new Intent(this,AlbumViewSmart.class);
				localIntent.putExtras(bundle);
				startActivity(localIntent);
			} else {
				File file = new File(strFile);
				if (!file.exists()) {
					Toast.makeText(this, R.string.file_not_exist,
							Toast.LENGTH_SHORT).show();
				} else {
					Intent localIntent = new Intent();
					// NEW_TASK is added to the viewer intent before it is started from this
					// activity.
					localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					localIntent.setAction("android.intent.action.VIEW");
					String strType = "";
					if (strFile.toLowerCase().endsWith(".mp3")||strFile.toLowerCase().endsWith(".amr")) {
						strType = "audio";
					} else if (strFile.toLowerCase().endsWith(".mp4")) {
						strType = "video/mp4";
					} else if (strFile.toLowerCase().endsWith(".3gp")) {
						strType = "video/3gp";
					}
					if (!strType.equals("")) {
						localIntent.setDataAndType(Uri.fromFile(file),
								strType);
						startActivity(localIntent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	/**
	 * Decodes the source scaled by width through OtherUtil and returns without writing if that
	 * yields null. Otherwise it creates the destination's parent folders and writes a JPEG at
	 * quality 70. The stream is closed in finally, and a failed close is only logged.
	 */
	public static void doThumbnail(String strSrc, String strDest,
			int iSampleSize, int width, int height) {
		FileOutputStream fos = null;
		try {
			// 先计算，后写回
			Bitmap mbitmap = OtherUtil.getBitmapFromLargeWidth(strSrc,width);
			if(mbitmap == null)
				return;
			File fDest = new File(strDest);
			if (!fDest.getParentFile().exists()) {
				fDest.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(fDest);
			mbitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (IOException e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Static, with a WeakReference, so queued messages do not keep the activity alive. Messages
	 * are ignored once the activity is finishing.
	 */
	private static class UpdateHandler extends Handler {
		WeakReference<AddNewSpotActivity> mActivity;

		UpdateHandler(AddNewSpotActivity activity) {
			mActivity = new WeakReference<AddNewSpotActivity>(activity);

		}

		public void handleMessage(Message msg) {
			AddNewSpotActivity theActivity = mActivity.get();
			if (!theActivity.isFinishing()) {
				switch (msg.what) {
				case SHOW_TITLEKEYBORD:
					theActivity.showTitleToast();
					break;
				case SHOW_PROGRESS:
					theActivity.showWaitProgress();
					break;
				case HIDE_PROGRESS:
					theActivity.hideWaitProgress();
					break;
				case SHOW_TIP:
					theActivity.showTip(msg.obj);
					break;
				case 0:
					theActivity.adapterUpdate();
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * Sets the result and finishes through return2Main, then shows the success toast.
	 */
	private void endShow() {
		dismissInfoDialog();
		return2Main();
		String strLoc = (String) getResources().getText(R.string.spotaddsuccessshort);
		Toast.makeText(this, strLoc, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Chosen type id: set to 1 in onCreate, replaced when the type dialog is confirmed, stored in
	 * the SpotPlace and returned to the caller.
	 */
	private int typeposition;
}
