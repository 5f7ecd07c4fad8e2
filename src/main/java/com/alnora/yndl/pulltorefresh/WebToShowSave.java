/*
 * Shows a saved item's page in a WebView and lets the user delete that item after a confirmation
 * dialog. The item is found by the "poi" index from the launching intent in the shared Havasaveded
 * singleton. Confirming removes it there, rewrites all remaining items as a JSON array to the file
 * at "indexpath", and closes the activity.
 */
package com.alnora.yndl.pulltorefresh;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.alnora.yndl.BaseActivity;
import com.alnora.yndl.R;
import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.service.LocalLocationService;

import org.json.JSONObject;

public class WebToShowSave extends BaseActivity{
	
	private CustomAlertDialog mInfoDialog;

	int poi;
	String indexpath;
	String webpath;
	
	WebView mWebView;
	Button update;
	
	/**
	 * Back finishes with the exit animation but still passes the event on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			exitActivityAnimation();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webtoshow);

		// The launching intent must carry "poi" and "indexpath" extras.
		Bundle bundle = getIntent().getExtras();
		poi = bundle.getInt("poi");
		indexpath  = bundle.getString("indexpath");
		Havasaveded mHavasaveded = 
				Havasaveded.getInstance();
		SaveDetailed mSaveDetailed = 
				mHavasaveded.getSaveDetailed(poi);
		webpath = mSaveDetailed.getIntenturl();
		  
		update = (Button)findViewById(R.id.update);
		update.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				upFiles();
			}
		});
		
		 mWebView =  (WebView) findViewById(R.id.mainWebView);

	       mWebView.getSettings();
	       LocalLocationService.setCacheForWebView(mWebView);
	       mWebView.loadUrl(webpath);
	}
	
    private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
    }
    
    private void upFiles(){
    	// Closes any earlier dialog before the reference is replaced, so repeated taps do not
    	// leave an old dialog showing.
    	dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(this);
		String t1 =this.getResources().getString(R.string.suretodelete);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.text_dialog_confirm);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Havasaveded mHavasaveded = Havasaveded.getInstance();
				 
				 // Removing the item first keeps it out of the list written below.
				 mHavasaveded.deleteSaveDetail(poi);				 
				 String json = "";
					for(int i = 0;i <  mHavasaveded.getmSaveDetailedSize();i++){
					    SaveDetailed mSaveDetailed = 
					    		mHavasaveded.getSaveDetailed(i);
					    // Each entry gets a leading comma, and every string value is escaped and
					    // quoted by JSONObject.quote.
					    json += ",{\"Id\":"+
					 			JSONObject.quote(mSaveDetailed.getId())+
					 			",\"imageurl\":"+
					 			JSONObject.quote(mSaveDetailed.getImageurl())+
					 			",\"title\":"+
					 			JSONObject.quote(mSaveDetailed.getTitle())+
					 			",\"context\":"+
					 			JSONObject.quote(mSaveDetailed.getContext())+
					 			",\"intenturl\":"+
					 			JSONObject.quote(mSaveDetailed.getIntenturl())+
					 			"}";	
					}
					// Drops the leading comma, so two items go from ",{..},{..}" to "[{..},{..}]";
					// an empty list stays "" and becomes "[]".
					if(json.length()>1){
						json = json.replaceFirst(",", "");
					}
					json = "["+json+"]";
					try {
						FileUtil.createFile(indexpath, 
								json, "UTF-8");
					} catch (Exception e1) {
						// A write failure is only printed; the dialog still closes and the
						// activity still finishes.
						e1.printStackTrace();
					}
					mInfoDialog.dismiss();
				finish();
			}
		});
		
		// Cancel only closes the dialog and leaves the item saved.
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.show();
    }
}
