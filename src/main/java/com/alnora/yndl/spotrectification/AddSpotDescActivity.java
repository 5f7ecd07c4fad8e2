/*
 * Final screen of a four-step new-spot flow: it takes a free-text description plus the guest's
 * nickname and email. On submit it stores the guest details, builds a CalibObject from the shared
 * DefinitionAdv.spNew and copies the regular files in the temp folder into that object's onsite
 * folder. It then writes four raw files, refreshes tour data, copies the folder to the upload path
 * and finishes. Back, from the action bar or the key, starts AddSpotImageActivity and closes this
 * screen instead.
 */
package com.alnora.yndl.spotrectification;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.BaseFragmentActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.CalibObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.ui.StatusBarTint;
import com.alnora.yndl.upload.HttpMultipartPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddSpotDescActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	public static final int SHOW_PROGRESS = 5886;
	public static final int HIDE_PROGRESS = 5887;

	private Button btn_submit;

	private InputMethodManager imm;

	private EditText et_text;

	private EditText et_nickname;
	private EditText et_email;
	private String strOther;

	/**
	 * HIDE_PROGRESS closes the activity; SHOW_PROGRESS and any other code are ignored.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_PROGRESS:
				finish();
				break;
			case SHOW_PROGRESS:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Index 0 holds the nickname and index 1 the email. It is replaced by MyApp.ReadGuestInfo in
	 * initView, then refreshed from the fields in saveGuestInfo before saveNewSpotInfo reads it.
	 */
	private String[] strUserInfo = new String[2];
	private RelativeLayout rl_bg;
	HttpMultipartPost post;
	private boolean bWifiUpload = false;
	private List<String> listImg = new ArrayList<>();
	private List<String> listText = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initActionBar assigns btn_submit, which onClick compares against. initView runs after
		// setContentView because its findViewById calls need the layout.
		initActionBar();
		setContentView(R.layout.layout_add_desc);
		initView();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Bundle extra = this.getIntent().getExtras();
		if (extra != null) {
			bWifiUpload = extra.getBoolean("wifiupload", false);
		}
		Log.v("test", "bWifiUpload = "+bWifiUpload);
	      // Requests the keyboard for et_text once, 300 ms later, from the Timer's own thread
	      // rather than the UI thread.
	      Timer timer = new Timer();
	      timer.schedule(new TimerTask(){

				@Override
				public void run() {
					imm = (InputMethodManager) et_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(et_text, 0);
				}
	   
	      }, 300);
	      DefinitionAdv.setSpNewParent();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_submit.getId()) {
			imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
			// Appending "" turns the Editable into a String; the trimmed text becomes the note
			// handed to CalibObject.
			strOther = et_text.getText() + "";
				strOther = strOther.trim();
				// Guest info is saved first so strUserInfo holds the current field values when
				// saveNewSpotInfo builds the CalibObject.
				saveGuestInfo();
				saveNewSpotInfo();

		} else if (v.getId() == rl_bg.getId()) {
			et_text.requestFocus();
			imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
		}
	}

	private void initView() {
		et_text = (EditText) findViewById(R.id.et_text);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);
		strUserInfo = MyApp.ReadGuestInfo();
		// ReadGuestInfo must return at least two non-null entries; a blank entry leaves its field
		// empty.
		if (!strUserInfo[0].trim().equals("")) {
			et_nickname.setText(strUserInfo[0]);
		}
		if (!strUserInfo[1].trim().equals("")) {
			et_email.setText(strUserInfo[1]);
		}
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		rl_bg.setOnClickListener(this);
		
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_submit);

		final TextView title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.txt_title);
		title.setText(getString(R.string.txt_poi_add) + "(4/4)");

		final ImageButton backButton = (ImageButton) actionBar.getCustomView()
				.findViewById(R.id.menu_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddSpotDescActivity.this.BackPressed();
			}
		});
		btn_submit = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_submit);
		btn_submit.setOnClickListener(this);

	}

	private void saveNewSpotInfo() {
		CalibObject spSubmit = new CalibObject(DefinitionAdv.spNew, MyApp
				.getInstance().getDeviceId_2(), strUserInfo[0], strUserInfo[1],
				strOther);
		// Images are copied and registered before the raw files are written. The upload copy comes
		// last so it includes everything written before it.
		saveImages(spSubmit);
		spSubmit.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_NOTE_FILE);
		spSubmit.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_RANGE_FILE);
		spSubmit.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE);
		spSubmit.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE);
		TourDataTool.refreshData(DefinitionAdv.spNew);
		spSubmit.copyFolderTo(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH);
		
		Toast.makeText(this,
				getResources().getString(R.string.txt_save_success),
				Toast.LENGTH_SHORT).show();
		finish();

	}

	/**
	 * Copies each regular file from the temp folder into the object's onsite folder. A file that
	 * throws while copying is logged and left out of the image list.
	 */
	private void saveImages(CalibObject spSubmit) {
		String imgPath = spSubmit.getSaveOnsiteFolder();

		File appDir = new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH);

		if (appDir != null) {
			File[] fList = appDir.listFiles();
			Log.v("mingtest", "fList.length " + fList.length);
			for (int i = 0; i < fList.length; i++) {
				File file = fList[i];
				if (file.isFile()) {
					try {
						// The file name is appended without a separator, so a folder path such as
						// ".../spot/" plus "a.jpg" gives ".../spot/a.jpg".
						FileUtil.copyFile(file.getAbsolutePath(), imgPath
								+ file.getName());
						spSubmit.addImg(file.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			spSubmit.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE);
		}

	}
	
	private void saveGuestInfo() {
		strUserInfo[0] = et_nickname.getText() + "";
		strUserInfo[1] = et_email.getText() + "";
		MyApp.SaveGuestInfo(strUserInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hides the keyboard, starts the image step (3/4) and finishes this screen so it is not left
	 * on the back stack.
	 */
	private void BackPressed() {
		imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);

		startActivity(new Intent(this, AddSpotImageActivity.class));



		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same path as the action-bar back button. The method
		// returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackPressed();
		}
		return false;
	}
}
