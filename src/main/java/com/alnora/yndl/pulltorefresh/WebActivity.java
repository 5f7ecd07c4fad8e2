/*
 * Shows a saved item's page in a WebView and lets the user mark it as a favourite through one
 * button. onCreate reads the item from the launching Intent and picks the button icon from its
 * entry in the SaveInformation store. A click either flips the favourite flag of the stored entry
 * or, when no entry exists, runs upFiles on a background thread to store the item and post it as
 * JSON. Every state change goes through sendMessage to the handler, so label and icon updates run
 * on the thread that created the activity.
 */
package com.alnora.yndl.pulltorefresh;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.forshare.ShareClient;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.LocalLocationService;
import com.alnora.yndl.ui.StatusBarTint;

public class WebActivity extends Activity{
	
	/**
	 * Declared for dialogs, but nothing in this activity creates it, so dismissInfoDialog finds it
	 * null.
	 */
	private CustomAlertDialog mInfoDialog;
	
	String webpath;
	WebView mWebView;
	
	/**
	 * Message codes for the handler: START shows the saving label, FINISH and CANCLE show a result
	 * and schedule END, and END hides the label.
	 */
	public static final int  SAVEING_START = 1001;
	public static final int SAVEING_FINISH  = 1002;
	public static final int SAVEING_END = 1003;
	public static final int SAVEING_CANCLE = 1004;

	
	SaveDetailed mSaveDetailed;
	/**
	 * Search key sent with an uploaded item; onCreate builds it with every "+" removed.
	 */
	String strSaveKey;
	
	TextView saveing;
	ImageButton update;
	
	/**
	 * Created as an activity field, so it is bound to the looper of the thread that builds the
	 * activity, and background threads reach the views only through it.
	 */
	Handler handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SAVEING_FINISH:
				update.setBackgroundResource(
						R.drawable.more_fav_icon);
				saveing.setText(getResources().
						getString(R.string.savesuccess));
				saveing.setVisibility(View.VISIBLE);
				// Waits one second off the UI thread so the success text stays visible, then posts
				// END to hide it.
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						WebActivity.this.sendMessage(SAVEING_END);
					}
				}).start();
				break;
			case SAVEING_START:
				saveing.setText(getResources()
						.getString(R.string.saveing));
				saveing.setVisibility(View.VISIBLE);	
				break;
			case SAVEING_END:
				// In debug mode the label stays on screen.
				if(!DefinitionAdv.getDebugStatus()){
					saveing.setVisibility(View.GONE);
				}
				break;
			case  SAVEING_CANCLE:
				saveing.setVisibility(View.VISIBLE);
				update.setBackgroundResource(
						R.drawable.btn_more_update);
				saveing.setText(getResources().
						getString(R.string.digest_cancle_fav));
				// Same one-second delay as FINISH, so the cancel text is shown briefly before END.
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						WebActivity.this.sendMessage(SAVEING_END);
					}
				}).start();
	 
				break;
			}
		}
	};
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		      // The event still goes on to super, so the platform's own back handling also runs
		      // after finish.
		      finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
			
		   super.onCreate(savedInstanceState);
		   
		   StatusBarTint.tintActivity(this); 
	
		   setContentView(R.layout.web);
		   Bundle bundle = getIntent().getExtras();
		   // Requires the "information" extra to be present; the item and its URL come only from
		   // here.
		   mSaveDetailed =  
				   (SaveDetailed)bundle.getSerializable("information");
		   
		   // For example, a key of "a+b" becomes "ab".
		   strSaveKey = GlobalParam.
				   getAppSearchKey().
				   replace("+", "");
		   
		   Log.e("test","strSaveKey webActivity = "+strSaveKey+"  "+mSaveDetailed.getIntenturl());

		   webpath = mSaveDetailed.getIntenturl();
		   
		   saveing = (TextView)findViewById(R.id.saveing);
		   update = (ImageButton)findViewById(R.id.update);
		   update.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					updateEvent();
				}
		   });
		   
		   boolean isFav = false;
		   SaveInformation mSaveInformation =
				   SaveInformation.getInstance();
		   // Matching is by id and ignores case; without a match isFav stays false and the plain
		   // update icon is shown.
		   for(int i =0;i < mSaveInformation.getmSaveDetailedSize();i++){
			   SaveDetailed detailed = 
					   mSaveInformation.getSaveDetailed(i);
			   if(detailed.getId().equalsIgnoreCase(mSaveDetailed.getId())){
				   isFav = detailed.isFav();
				   break;
			   }
		   }
		   if(isFav){
			   update.setBackgroundResource(R.drawable.more_fav_icon);
		   }else{
			   update.setBackgroundResource(R.drawable.btn_more_update);
		   }

		   mWebView =  (WebView) findViewById(R.id.mainWebView);
		   LocalLocationService.setCacheForWebView(mWebView);
		   mWebView.loadUrl(webpath);
	}

	 /**
	  * Safe to call from any thread, because the message is handled on the handler's looper.
	  */
	 private void sendMessage(int what){
		 Message msg = handler.obtainMessage();
		 msg.what = what;
		 handler.sendMessage(msg);
	 }
	
    private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
    }
    
	/**
	 * isload stays true only when no stored entry has this item's id; then the item is uploaded
	 * instead of toggled.
	 */
	private void updateEvent(){
		
		boolean isload = true;
		SaveInformation mSaveInformation =
				SaveInformation.getInstance();
		for(int i =0;i < mSaveInformation.getmSaveDetailedSize();i++){
			SaveDetailed detailed = 
					mSaveInformation.getSaveDetailed(i);
			if(detailed.getId().
					equalsIgnoreCase(mSaveDetailed.getId()))
			{
				 if(detailed.isFav()){
					  detailed.setFav(false);
					  sendMessage(SAVEING_CANCLE);
				} else{
					  detailed.setFav(true);
					  sendMessage(SAVEING_FINISH);
				}
				isload = false;
				// Persists the toggled flag right away so other screens read the new state.
				mSaveInformation.saveObject();
				break;
			}
		}
		if(isload){
			upFiles();
		}
	}
	
	
	private void upFiles(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				
				sendMessage(SAVEING_START);
				
				// Field values are joined into the JSON text as they are, with no escaping.
				String updatejson = "{\"Id\":\""+
				mSaveDetailed.getId()+
				"\",\"imageurl\":\""+
				mSaveDetailed.getImageurl()+
				"\",\"title\":\""+
				mSaveDetailed.getTitle()+
				"\",\"context\":\""+
				mSaveDetailed.getContext()+
				"\",\"intenturl\":\""+
				mSaveDetailed.getIntenturl()+
				"\",\"key\":\""+strSaveKey+"\"}";
				
				// In debug mode no local entry is added, so a later click finds no match and
				// uploads again.
				if(!DefinitionAdv.getDebugStatus()){
					SaveInformation mSaveInformation =
							SaveInformation.getInstance();
					SaveDetailed detailed = 
							mSaveInformation.addSaveDetailed();
					detailed.setId(mSaveDetailed.getId());
					detailed.setImageurl(mSaveDetailed.getImageurl());
					detailed.setTitle(mSaveDetailed.getTitle());
					detailed.setContext(mSaveDetailed.getContext());
					detailed.setIntenturl(mSaveDetailed.getIntenturl());
					mSaveInformation.saveObject();
				}
				
				// Without a network the post is skipped, yet FINISH is still sent below, so the
				// user sees the success text either way.
				if(MyApp.getInstance().getNetworkStatus()){
					try {
						String setusrurl = "http://www.sample-host.example/digest/receive";
						ShareClient.SetIndex(setusrurl,updatejson);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				sendMessage(SAVEING_FINISH);
			}
		}).start();
	}
}
