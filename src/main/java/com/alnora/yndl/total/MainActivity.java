/*
 * Hosts the app's home screen: a drawer, a toolbar search entry and a tabbed pager of fragments.
 * Which fragments appear, and their titles, depend on GlobalParam's app type and main scene type.
 * onCreate registers receivers and builds the views before the fragments. It then starts the
 * licence check, either through Google Play billing (helper setup, inventory query, days left) or
 * through a server verify task, and both routes end by broadcasting AudioPlayUtil.ACTIVATEREFRESH
 * so the main fragment redraws its top message. The server reply also carries advert and share
 * payloads that fill the share-to-free fields, and a completed share sets bShowDiscount for
 * onResume to act on. Pending user files under the upload folder raise an upload prompt at start
 * and on exit, and a finished post deletes both the zip and the folder.
 */
package com.alnora.yndl.total;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alnora.yndl.AudioTourSetActivity;
import com.alnora.yndl.AuthorInformation;
import com.alnora.yndl.ForJson.JsonFDate;
import com.alnora.yndl.ForJson.MainResourceInfo;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.NewGuidMapActivity_SdkMapNew;
import com.alnora.yndl.R;
import com.alnora.yndl.ShowFootListV2;
import com.alnora.yndl.WebMoreApp;
import com.alnora.yndl.WebViewWindow;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.HotSpot;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.Configure;
import com.alnora.yndl.happytour.utils.DebugTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GooglePlayUtil;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.feedBackUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.NewImageUtil;
import com.alnora.yndl.pay.AsyncTaskActivateVerify;
import com.alnora.yndl.pay.AsyncTaskGetUserCode;
import com.alnora.yndl.pay.AuthCodeManageActivity;
import com.alnora.yndl.pay.LoginByCodeActivity;
import com.alnora.yndl.pay.LoginByPhoneCompareActivity;
import com.alnora.yndl.pay.LoginPreviewActivity;
import com.alnora.yndl.pay.PayMethodSelectGroupForGoogleActivity;
import com.alnora.yndl.receiver.Dar;
import com.alnora.yndl.service.EvilTransform;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.ZipUtil;
import com.alnora.yndl.service.myService;
import com.alnora.yndl.share_to_free.ShareToFreeDialog;
import com.alnora.yndl.total.common.YeecaiShareUtil;
import com.alnora.yndl.total.download.DownloadActivity;
import com.alnora.yndl.total.download.DownloadService;
import com.alnora.yndl.total.fragment.AllSpotFragment;
import com.alnora.yndl.total.fragment.MainFragment;
import com.alnora.yndl.total.fragment.MyFragment;
import com.alnora.yndl.total.fragment.NewDestinationFragment;
import com.alnora.yndl.total.fragment.RouteFragment;
import com.alnora.yndl.total.fragment.RouteMainFragment;
import com.alnora.yndl.total.imagedownloader.ImageDownloaderClass;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.ModelCityObject;
import com.alnora.yndl.total.model.ModelSceneObject;
import com.alnora.yndl.total.model.ModelSpotObject;
import com.alnora.yndl.total.model.RecommendObject;
import com.alnora.yndl.total.model.TopRecommendObject;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.user.FavoritiesActivity;
import com.alnora.yndl.total.user.GetRouteLineCollectAsyncTask;
import com.alnora.yndl.total.user.LoginActivity;
import com.alnora.yndl.total.user.ModifyInfomationActivity;
import com.alnora.yndl.total.user.RouteLineCollectActivity;
import com.alnora.yndl.total.util.EnterGuiderUtil;
import com.alnora.yndl.total.widget.CustomViewPager;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.total.widget.ProgressHUD;
import com.alnora.yndl.trace.DialogUtil;
import com.alnora.yndl.tts.AudioPlayUtil;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.upload.HttpMultipartPost;
import com.iflytek.cloud.SpeechUtility;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import com.yeecailib.googlepayment.util.IabHelper;
import com.yeecailib.googlepayment.util.IabResult;
import com.yeecailib.googlepayment.util.Inventory;
import com.yeecailib.googlepayment.util.Purchase;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MyActivity implements
		NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
		PopupMenu.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener,
		MainFragment.OnMainFragmentLoaded, ShareToFreeDialog.SharedToFreeDialogButtonPressListener, DialogInterface.OnDismissListener, PlatformActionListener, ShareToFreeDialog.SharedToFreeDialogSetInfoListener, HttpMultipartPost.OnHttpMultipartPostFinishListener
{


	/**
	 * Request code passed when ModifyInfomationActivity is opened for a result.
	 */
	public final static int GOTO_MODIFYINFOMATIONACTIVITY = 321;
	/**
	 * Static, so one billing helper is shared by every instance of this activity:
	 * activateVerify_google_list creates it only while it is still null, whereas initPayment
	 * always replaces it with a new one.
	 */
	public static IabHelper mHelper;
	private ImageView iv_user_image;
	private LinearLayout ll_modify, ll_left, ll_search, ll_user;
	private View view_1, view_i_want_to_free;
	private Toolbar toolbar;
	private CustomViewPager viewPager;
	private TabLayout tabLayout;
	private NavigationView navigationView;
	private TextView tv_alias;
	private ImageView iv_face;

	private DrawerLayout drawerLayout;
	private LinearLayout ll_splash;
	
	private MainFragment mainFragment;
	private NewDestinationFragment newDestinationFragment;
	private RouteFragment routeFragment;
	/**
	 * Last known location pair read in onCreate; getLoctionSuccessBroadcastReceiver compares each
	 * fresh reading against it and overwrites it.
	 */
	private int lastKnowCityId,lastKnowCityType;
	private DialogPlus submitProgressDialog;
	/**
	 * Set by delayedShow and checked again by the posted ProgressShow. A ProgressHide that runs
	 * before the delay expires therefore stops the dialog from appearing, but only once the dialog
	 * object exists, because ProgressHide clears the flag only then.
	 */
	boolean bShowProgress = false;
	/**
	 * Built while the activity is constructed on the main thread, so runnables posted here run on
	 * the UI thread: the delayed map guide, the Wi-Fi location start, the wait dialog and the
	 * splash animation.
	 */
	@SuppressLint("HandlerLeak") final Handler postHandler = new Handler();
	private LuyouFragmentPagerAdatper luyouFragmentPagerAdatper;
	private ShareToFreeDialog shareToFreeDialog;
	private ProgressHUD progressHUD;
	private  Platform  platform;
	private String TAG =MainActivity.class.getSimpleName();
	/**
	 * True between the splash animation's start and end callbacks; the posted runnable checks it
	 * so the same set is not started twice.
	 */
	private boolean isAnimationStarted;
	/**
	 * Created by initICurrentIdAndType during onCreate and replaced by gotoTour in map mode 1.
	 * onResume hides its dialog, and gotoTour's other branch reuses it.
	 */
	public EnterGuiderUtil enterGuiderUtil;
	AudioPlayUtil audioPlayUtil= new AudioPlayUtil();
	/**
	 * Folder of user-collected files waiting for upload; uploadAllCalibData zips it into the path
	 * below, and onHttpMultipartPostFinished deletes both.
	 */
	String strUploadFolderPath = DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH;  
	String strZipFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "myzip.zip";
	
	//for google play
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
	    // Receives the inventory query started by activateVerify_google_list. A failed query or a
	    // null inventory counts as not activated and falls back to activateVerify_server.
	    // Otherwise GooglePlayUtil.getDaysLeft decides: zero or more days stores the expiry and
	    // clears the activation code, and a negative value also falls back to the server check.
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

	    	MyApp.saveLog("onQueryInventoryFinished called", "googlepayment.txt");	    	
		      if (result.isFailure() || inventory == null) 
		      {
		        // handle error
		    	  MyApp.saveLog("onQueryInventoryFinished errored， 当成机器没有激活，需要进行trial" , "googlepayment.txt");
		    	  activateVerify_server(MainActivity.this);
		        return;
		      }
		      else
		      {
		    	  // The product looked up here is the package name; the purchase and SKU-detail
		    	  // lookups that follow only write their outcome to googlepayment.txt and do not
		    	  // affect the decision.
		    	  String productid = MyApp.getInstance().getPackageName();
		    	  MyApp.saveLog("xxxxxs-----------   com.alnora.yndl mIsPremium = " + (inventory.getPurchase(productid) != null), "googlepayment.txt");
		    	  
		    	  if (inventory.getSkuDetails(productid) != null)
		    	  {
		    		  MyApp.saveLog(productid + "  -----------  skuDetail is not null " , "googlepayment.txt");
		    	  }
		    	  else
		    	  {
		    		  MyApp.saveLog(productid + "  -----------  skuDetail is null " , "googlepayment.txt");		    		  
		    	  }
		    	  
		    	  int iDaysLeft = GooglePlayUtil.getDaysLeft(null, inventory);
		    	  MyApp.saveLog("iDaysLeft = " + iDaysLeft, "googlepayment.txt");
		    	  
		    	  // Example: getDaysLeft returning 0 still counts as activated and stores an
		    	  // expiry zero days ahead, while -1 sends the device to activateVerify_server.
		    	  if (iDaysLeft >= 0)
		    	  {
		    		  //machine has been activated
		  			OtherAppUtil.setExpireDateByDays(iDaysLeft);
		  			OtherAppUtil.setActivateCode("");
		  			MyApp.saveLog("机器已经激活", "googlepayment.txt");
		    	  }
		    	  else
		    	  {
		    		  MyApp.saveLog("机器没有激活，需要进行trial" , "googlepayment.txt");
		    		  activateVerify_server(MainActivity.this);
		    	  }
		    	  
		      }
	    }
	  };	
	
	
	/**
	 * SKU checked and bought by the initPayment chain (mGotInventoryListener and
	 * mPurchaseFinishedListener); the package-name lookup in mQueryFinishedListener does not read
	 * this field.
	 */
	String productid = "com.alnora.yndl";
	/**
	 * Inventory callback for initPayment. It quits when the helper was disposed, reports failures
	 * through complain, and when no purchase exists for productid it launches the purchase flow
	 * with request code 10001, the same value as RC_REQUEST; the outcome arrives in
	 * mPurchaseFinishedListener.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(productid);

			boolean mIsPremium = (premiumPurchase != null);

			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
			MyApp.saveLog("User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"), "googlepayment.txt");

			if (!mIsPremium) {
				mHelper.launchPurchaseFlow(MainActivity.this,
						productid, 10001,
						mPurchaseFinishedListener, "");
			}

		}
	};
	/**
	 * Request code for the purchase flow; keep it equal to the literal passed to
	 * launchPurchaseFlow above.
	 */
	static final int RC_REQUEST = 10001; // arbitrary request code for the
											// purchase flow
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// After a successful purchase it consumes the item only when its SKU equals productid,
		// which in Play billing makes the same item purchasable again. Failures go to complain,
		// and a helper disposed in the meantime ends the callback silently.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			if (purchase.getSku().equals(productid)) {
				Log.d(TAG, "Purchase is gas. Starting gas consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};
	/**
	 * Back presses handled by onKeyDown. The first press raises it to 1 and it is not reset in
	 * this class, so every later press goes straight to the exit path.
	 */
	private int backPressCount = 0;
	/**
	 * Ends the consume started by mPurchaseFinishedListener. The outcome is only logged to
	 * googlepayment.txt, and the callback returns early when audioPlayUtil.getHelper() yields
	 * null.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (audioPlayUtil.getHelper() == null)
				return;

			if (result.isSuccess()) {
				MyApp.saveLog("Consumption successful. Provisioning.", "googlepayment.txt");
			} else {
				MyApp.saveLog("Error while consuming: " + result, "googlepayment.txt");
			}
			MyApp.saveLog("End consumption flow." , "googlepayment.txt");
		}
	};

	/**
	 * Device admin component and policy manager, filled only when onCreate runs in custom guide
	 * mode.
	 */
	ComponentName mAdminName;    
	DevicePolicyManager mDPM;  

	/**
	 * Opens the system screen asking the user to enable Dar as a device admin, with a short
	 * explanation text; the result comes back under request code 100.
	 */
	private void showAdminManagement(ComponentName mDeviceAdmin) {  
		  // Launch the activity to have the user enable our admin.  
		   Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);  
		   intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,mDeviceAdmin);  
		  intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,"activity device");  
		   startActivityForResult(intent, 100);  
	   }  

	/**
	 * Order matters here: initICurrentIdAndType builds enterGuiderUtil, loadView must set the
	 * content view before initFragments attaches the adapter to viewPager and tabLayout, and the
	 * four receivers registered here are unregistered in onDestroy. The licence check, the upload
	 * prompt and the delayed map guide start only after the views exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApp.saveLogAbsolute("MainActivity onCreate...", "beanconxy.txt");
		MyApp.saveLog("MainActivity onCreate...", "alog.txt");
		// Clears the stored exit code on every start; createQuitGuideModeDialog writes it again
		// when a correct password ends guide mode.
		OtherAppUtil.setLastExitCode("");
		
		// In custom guide mode the user is asked for device admin rights when they are not yet
		// active, and myService is started either way.
		if (ConfigReader.isCustomGuideMode())
		{
		    mAdminName = new ComponentName(this, Dar.class);  
		    mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
		    
		    if(!mDPM.isAdminActive(mAdminName)) 
		    {  
			    showAdminManagement(mAdminName);  
		    } 
			this.startService(new Intent(this, myService.class));

		}

		DownloadService.startDownloadService(this);
		
		DebugTool.getElapseTime("MainActivity onCreate"); 
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Screen width and height in pixels are published to DefinitionAdv before any view is
		// built.
		DefinitionAdv.setScreen(outMetrics.widthPixels, outMetrics.heightPixels);

		IntentFilter filter = new IntentFilter();
		 filter.addAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
		 
		 // downloadOKBroadcastReceiver refreshes the main fragment's downloaded destinations
		 // whenever DownloadService reports a finished download.
		 registerReceiver(downloadOKBroadcastReceiver, filter);
		 
		IntentFilter filter1 = new IntentFilter(); 
		filter1.addAction(AudioPlayUtil.ACTIVATEREFRESH); 
		// Activation results from activateVerify_server and the billing path arrive here through
		// sendActivateAction.
		registerReceiver(getActivateResfreshBroadcastReceiver, filter1);	
		
		IntentFilter filter2 = new IntentFilter(); 
		filter2.addAction("AmapWifiLocationAction"); 
		registerReceiver(getLoctionSuccessBroadcastReceiver, filter2);		

		// Baseline for the location receiver: it only reacts once a later reading differs from
		// these values.
		lastKnowCityId = TourDataTool.getLastKnownLocationId();
		lastKnowCityType = TourDataTool.getLastKnownLocationObjectType();

		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("DELAYED_STOP_MEDIA_EVNET");
		// Delivers DELAYED_STOP_MEDIA_EVNET, which stops all media playback one second after it
		// arrives.
		registerReceiver(generalBroadcastReceiver, filter3);
		
		MyApp.getLabelSize();
		
		MyApp.saveLogAbsolute("MainActivity onCreate... 1", "beanconxy.txt");

		initICurrentIdAndType();

		loadView();
		MyApp.saveLog( "MainActivity 2 ","mainactivity.log");
		initFragments();
		MyApp.saveLog( "MainActivity 3 ","mainactivity.log");
		Intent intent =getIntent();
		MyApp.saveLog( "MainActivity 4 ","mainactivity.log");
		intent.getBooleanExtra("isNeedReLogin", false);
			// The splash is hidden straight away; onMainFragmentLoaded later animates it and
			// detaches it from its parent.
			if(ll_splash!=null)
			{
				ll_splash.setVisibility(View.GONE);
			}
		
			// A non-null bundle means the activity is being recreated, so the splash is detached
			// at once and the adapter is told its fragments changed.
			if (null == savedInstanceState) {
		        Log.d("mainactivity","崩溃:正常启动");
		        MyApp.saveLog("崩溃:正常启动", "mainactivity.log");
		    } else {
		        Log.d("mainactivity","崩溃:被杀掉过了");
		        MyApp.saveLog("崩溃:被杀掉过了", "mainactivity.log");
				if(ll_splash!=null)
				{
					ll_splash.setVisibility(View.GONE);	
					((ViewGroup)ll_splash.getParent()).removeView(ll_splash);
					ll_splash = null;
				}
				luyouFragmentPagerAdatper.notifyDataSetChanged();
		    }
			
		MyApp.saveLog( "MainActivity 6 ","mainactivity.log");
		// When getTourFilterMarkerStatus is false for both the tour filter path and the restart
		// marker path, the map guide may open automatically.
		final String strNearbyPoiRestartMarkerPath = DefinitionAdv.getRestartMarkerPath();
		if(!GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath())&& 
				!GlobalParam.getTourFilterMarkerStatus(strNearbyPoiRestartMarkerPath))
		{
			// A zero network status skips the automatic map guide; otherwise it opens three
			// seconds later, after the restart marker file is deleted.
			if (MyApp.checkNetworkStatus() != 0)
			{
					postHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							GlobalParam.deleteTourFilterMarker(strNearbyPoiRestartMarkerPath);
							gotoMapGuide();
						}
					}, 3000);
			}
		}
		GlobalParam.getInstance().checkUserIsChina(true,this);
		// new Object[4] passes an array of four null parameters to the zip release task.
		new AsyncTaskReleaseZip().execute(new Object[4]);
		//-----------------------------------------------//
		MyApp.saveLog("OtherAppUtil.getExpiredDate() = " + OtherAppUtil.getExpiredDate() , "googlepayment.txt");
		MyApp.saveLog( "isTrialApp OtherAppUtil.isTrialApp(MainActivity.this)=" + OtherAppUtil.isTrialApp(MainActivity.this)   , "googlepayment.txt");
		MyApp.saveLog( "isTrialApp OtherAppUtil.isInfinitePeriod()=" + OtherAppUtil.isInfinitePeriod()   , "googlepayment.txt");
		// The licence check runs for a trial app, or for a non-trial app without an unlimited
		// period while a network is present. Example: bTrial false, bInfinite false and network
		// status 1 runs it; the same with status 0 skips it.
		boolean bTrial = OtherAppUtil.isTrialApp(MainActivity.this);
		boolean bInfinite = OtherAppUtil.isInfinitePeriod();
		int iCheckNetworkStatus = MyApp.checkNetworkStatus();
		if ((bTrial)||(!bTrial && !bInfinite && iCheckNetworkStatus > 0))
		{
			// Google builds check through Play billing, which itself falls back to
			// activateVerify_server on any setup or query failure; other builds ask the server
			// directly.
			if (GooglePlayUtil.isGoogleVersion(MainActivity.this))
			{
				MyApp.saveLog("activateVerify_google called"   , "googlepayment.txt");
				activateVerify_google_list(MainActivity.this);

			}
			else
			{
				activateVerify_server(MainActivity.this);
			}
		}
		
		// Beacon and image maps are built before any checkLocation call can use FenceTool.
		FenceTool.initBeaconAndImageMap();
		
		// Either leftover files under the upload folder or a zip left from an earlier attempt
		// triggers the upload prompt; false keeps the app running whichever button is pressed.
		if ((fileCounter(strUploadFolderPath) > 0))
		{
			createDialogForUpload(MainActivity.this, false);					
		}	
		else if(FileUtil.fileExist(strZipFilePath))
		{
			createDialogForUpload(MainActivity.this, false);					
		}
		
		// For every app type except 2, Wi-Fi location starts one second after creation.
		if (GlobalParam.getCurrentAppType() != 2)
		{
			postHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					MyApp.startWifiLocation();
				}
			}, 1000);			
		}

			
	   // An empty path means no saved simulator file; otherwise FloatWindowService.startSimulator
	   // is started with that file.
	   String lastFile = DefinitionAdv.getDefaultLocationSimulatorPath();
	   if (!lastFile.equals(""))
	   {
		   FloatWindowService.startSimulator(lastFile, true , -1, "MainActivity_SdkMapNew oncreate ");

	   }		  
	}
	
	public void loadView() {
		initView();
	}	
	
	  /**
	   * Counts plain files under path, descending into each subdirectory; a missing path or a
	   * plain file gives 0. Example: a folder holding a.txt, c.txt and sub/b.txt gives 3.
	   */
	  private int fileCounter(String path) {
		  File directory = new File(path);
	      int iCounter = 0;
	        // return 0, if directory is file or doesn't exists
	        if ( (!directory.exists()) || (directory.isFile()) ) 
	        	return 0;

	        File[] files = directory.listFiles();
	        for (int index = 0; index < files.length; index++) 
	        {
	            // count plain files
	            File file = files[index];
	            if (file.isFile()) 
	            {
	            	iCounter++;
	            }
	            else            
	            {// goes recursive if directory is found
	            	iCounter += fileCounter(file.getAbsolutePath());
	            }
	        }
	        
	        return iCounter;	    	
	  }
	
	  /**
	   * Zips the upload folder into strZipFilePath and posts that single file with
	   * HttpMultipartPost, with this activity as its finish listener so the zip and the folder are
	   * deleted afterwards. A zip IOException is only printed, and the post still runs with the
	   * same path.
	   */
	  private void uploadAllCalibData()
	  {
		  String strPartialPath = strZipFilePath;
		try {
			ZipUtil.zip(strUploadFolderPath, strPartialPath);			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		List<String>list = new ArrayList<String>();		
		list.add(strPartialPath);		
		HttpMultipartPost httpMultipartPost = new HttpMultipartPost(MainActivity.this, list);
		httpMultipartPost.onFinishListener = MainActivity.this;		
		httpMultipartPost.execute();	  	
	  }
	  
	  /**
	   * Hands the coordinates to FenceTool's full-data beacon lookup and then to its simple
	   * lookup.
	   */
	  public void checkLocation(double x, double y)
	  {
		  FenceTool.getBeaconXY_by_alldata(x, y);
		  FenceTool.getBeaconXY_simple(x, y);
		  
	  }
	  
		/**
		 * Sets up Play billing, then queries the inventory together with the SKUs from
		 * GooglePlayUtil.getGoogleSkuList; the answer lands in mQueryFinishedListener. A setup
		 * failure, or mHelper becoming null before setup finishes, falls back to
		 * activateVerify_server, so a device without billing still gets a licence answer.
		 */
		public void activateVerify_google_list(final Context context) {
			// The static helper is reused when an earlier call already created it, keyed with the
			// public key from OtherAppUtil.
			if (mHelper == null) {
				String base64EncodedPublicKey = OtherAppUtil.getGooglePublicKey();
				mHelper = new IabHelper(context, base64EncodedPublicKey);
			}
			mHelper.enableDebugLogging(true);

			Log.d(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					MyApp.saveLog("activateVerify_google_list finished."   , "googlepayment.txt");
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						MyApp.saveLog("Problem setting up in-app billing: " + result , "googlepayment.txt");
						MyApp.saveLog("Problem setting up in-app billing， 机器没有激活，需要进行trial" , "googlepayment.txt");
						activateVerify_server(MainActivity.this);
						return;
					}
					MyApp.saveLog("activateVerify_google_list finished. continue"   , "googlepayment.txt");

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
					{
						MyApp.saveLog("mHelper == null， 机器没有激活，需要进行trial" , "googlepayment.txt");
						activateVerify_server(MainActivity.this);
						return;
					}

					MyApp.saveLog("activateVerify_google_list successful. Querying inventory."   , "googlepayment.txt");
					List<String> additionalSkuList = GooglePlayUtil.getGoogleSkuList(context);
				      mHelper.queryInventoryAsync(true, additionalSkuList,
				              mQueryFinishedListener);					
					}
				
			});
		}				
	  
		/**
		 * Billing chain that ends in a purchase offer through mGotInventoryListener. It throws a
		 * RuntimeException when the key contains CONSTRUCT_YOUR or the package name starts with
		 * com.example, and it always builds a new helper.
		 */
		private void initPayment()
		{
			String base64EncodedPublicKey = OtherAppUtil.getGooglePublicKey();
			// Some sanity checks on the key and the package name
			if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
				throw new RuntimeException(
						"Please put your app's public key in MainActivity.java. See README.");
			}
			if (getPackageName().startsWith("com.example")) {
				throw new RuntimeException(
						"Please change the sample's package name! See README.");
			}

			// Create the helper, passing it our context and the public key to
			// verify signatures with
			Log.d(TAG, "Creating IAB helper.");
			mHelper = new IabHelper(this, base64EncodedPublicKey);

			mHelper.enableDebugLogging(true);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			Log.d(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
						return;

					// IAB is fully set up. Now, let's get an inventory of stuff
					// we
					// own.
					Log.d(TAG,
							"Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});			
		}

		/**
		 * Logs the message as an error and shows it in an OK-only alert; every failure in
		 * initPayment's chain reports through here.
		 */
		void complain(String message) {
			Log.e(TAG, "**** TrivialDrive Error: " + message);
			alert("Error: " + message);
		}

		/**
		 * Builds the dialog on this activity, so it needs a live window.
		 */
		void alert(String message) {
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setMessage(message);
			bld.setNeutralButton("OK", null);
			Log.d(TAG, "Showing alert dialog: " + message);
			bld.create().show();
		}


	/**
	 * Records the last known location id and type as the last selected spot before opening
	 * NewGuidMapActivity_SdkMapNew.
	 */
	private void gotoMapGuide() {
		TourDataTool.setLast_select_spot(TourDataTool.getLastKnownLocationId(), TourDataTool
				.getLastKnownLocationObjectType(),"MainActivity gotoMapGuide");
		Intent intent = new Intent(MainActivity.this, NewGuidMapActivity_SdkMapNew.class);
		startActivity(intent);
	}

	/**
	 * Unregisters the four receivers registered in onCreate; networkBroadcastReceiver is paired
	 * with onResume and onPause instead.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(getLoctionSuccessBroadcastReceiver);
		unregisterReceiver(downloadOKBroadcastReceiver);
		unregisterReceiver(getActivateResfreshBroadcastReceiver);
		unregisterReceiver(generalBroadcastReceiver);
		super.onDestroy();
		 MyApp.saveLog("MainActivity onDestroy...", "alog.txt");
	}
	
	/**
	 * Exit gate for custom guide mode. An empty entry shows a toast and keeps the dialog open; a
	 * password that ConfigReader.isQuitCustomGuideMode accepts is stored as the last exit code
	 * before the activity finishes and the app quits; a wrong one just closes the dialog.
	 */
	public void createQuitGuideModeDialog() 
	{
		final MainActivity mainActivity = this;
		DialogUtil.createQuitGuideModeDialog(mainActivity, new DialogPlus.DialogPlusListener()
				{

					@Override
					public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) 
					{
						String strPassword = dialogPlus.getInput().getText().toString();
						if (strPassword.equals(""))
						{
							Toast.makeText(mainActivity, getResources().getString(R.string.txt_guidemode_code_empty), Toast.LENGTH_LONG).show();
						}
						else
						{
							if(ConfigReader.isQuitCustomGuideMode(strPassword))
							{
								OtherAppUtil.setLastExitCode(strPassword);
								MainActivity.this.finish();
								MyApp.getInstance().quitApplication();									
							}
							dialogPlus.dismiss();
						}						
					}

					@Override
					public void onDialogPlusNegativeButtonPress(
							DialogPlus dialogPlus) 
					{
						dialogPlus.dismiss();
					}
			
				});
	}
	
	/**
	 * Back-key policy. In custom guide mode only the password dialog can end the app. Otherwise
	 * the first press shows a hint and is consumed, and a later press offers the upload dialog
	 * when data is pending, or quits and ends the process with System.exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	  if (keyCode == KeyEvent.KEYCODE_BACK) {

		if (ConfigReader.isCustomGuideMode())
		{
			createQuitGuideModeDialog();
			return true;
		}

		if (backPressCount == 0)
		{
				 backPressCount ++;
				 Toast.makeText(MainActivity.this, getString(R.string.app_exit_info), Toast.LENGTH_SHORT).show();
				 return true;
			 } 
		else {
				// Same pending-data test as in onCreate, but true makes the dialog's negative
				// button quit the app.
				if ((fileCounter(strUploadFolderPath) > 0))
				{
					createDialogForUpload(MainActivity.this, true);					
					return true;
				}
				else if(FileUtil.fileExist(strZipFilePath))
				{
					
					createDialogForUpload(MainActivity.this, true);					
					return true;
				}			
				else
				{
					MyApp.getInstance().quitApplication();
					this.finish();
					System.exit(0);
					
				}
			 }
	  }
	  
	  return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Inflates activity_main and binds the toolbar, drawer, tab strip, pager and drawer header; it
	 * must run before initFragments, which needs viewPager and tabLayout. The drawer menu is
	 * chosen by app type 1 and then trimmed: Google builds lose the code item, non-debug builds
	 * the setting item, and builds without feature 1 the more-apps item.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		// toolbar
		setContentView(R.layout.activity_main);
		ll_splash = (LinearLayout) findViewById(R.id.ll_splash);
		// A null listener still marks the splash clickable, so touches on it do not reach the
		// views beneath.
		ll_splash.setOnClickListener(null);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// toolbar left
		iv_face = (ImageView) findViewById(R.id.iv_face);
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (drawerLayout != null)
					drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		
		// search
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				gotoSearchActivity();
			}
		});
		
		// view line
		view_1 = (View)findViewById(R.id.view_1);

		// 双层标签
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		Log.e("RouteMainFragment", "tabLayout.getHeight()="+tabLayout.getHeight());

		// 滑动viewpager
		viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		viewPager.setNestedScrollingEnabled(false);
		viewPager.addOnPageChangeListener(this);
		// initFragments later raises this to the tab count.
		viewPager.setOffscreenPageLimit(3);
		
		// 左滑的 navigationView
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		View view = new View(this);
		navigationView.addHeaderView(view);
		navigationView.setNavigationItemSelectedListener(this);
		ColorStateList colorStateList =ColorStateList.valueOf(Color.BLACK);
		navigationView.setItemTextColor(colorStateList);
		// Drawer item text and icon tint are both forced to black.
		navigationView.setItemIconTintList(colorStateList);
		// 左滑 中的个人设置 包括 头像，“个人设置”和个人的昵称
		ll_user =(LinearLayout) findViewById(R.id.ll_user);
		ll_user.setOnClickListener(this);
		iv_user_image = (ImageView) findViewById(R.id.iv_user_image);
		iv_user_image.setOnClickListener(this);
		LinearLayout ll_user_area = (LinearLayout) findViewById(R.id.ll_user_area);
		tv_alias = (TextView) findViewById(R.id.tv_alias);
		ll_user.setOnClickListener(this);

		//修改用户信息
		ll_modify = (LinearLayout) findViewById(R.id.ll_modify);
		ll_modify.setOnClickListener(this);
		//菜单
		if (GlobalParam.getCurrentAppType() == 1)
		{
			navigationView.inflateMenu(R.menu.menu_drawer3);
		}
		else
		{
			navigationView.inflateMenu(R.menu.menu_drawer);
		}
		if (ll_left != null)
		{
			ll_left.setVisibility(View.VISIBLE);
		}

		if(GooglePlayUtil.isGoogleVersion(MainActivity.this))
		{
            navigationView.getMenu().removeItem(R.id.menu_code);
		}
		
		//---------------------------------------//
		if(!DefinitionAdv.getDebugStatus())
		{
			navigationView.getMenu().removeItem(R.id.menu_setting);
		}
		if (!OtherAppUtil.isFeatureAllowed(1))
		{
			navigationView.getMenu().removeItem(R.id.menu_more_app);
		}
		
		//------------------------------//
		view_i_want_to_free = findViewById(R.id.view_i_want_to_free);
		// Hidden until processAds receives a valid advert for a trial app, and toggled later by
		// the share-to-free dialog.
		view_i_want_to_free.setOnClickListener(this);		
		view_i_want_to_free.setVisibility(View.GONE);
	}
	
	/**
	 * Each return to the front does the following. It handles a pending share success and pauses
	 * TTS while other media plays. It resumes analytics, submits the cached orders, releases the
	 * fence lock and reports a visit for the main tour. It then refreshes the drawer header, hides
	 * any wait dialog and registers the network receiver that onPause unregisters.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();

		// bShowDiscount is raised by onComplete; it is cleared here so the success dialog appears
		// once per completed share.
		if(bShowDiscount)
		{
			bShowDiscount = false;
			
			if(this.platform == platform)
			{
				this.platform = null;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						onWechatShareSuccess();
						if (progressHUD != null)
						{
							progressHUD.dismiss();
						}
					}					
				});
			}
		}		

		if(MyApp.isNowMediaPlaying())
		{
			TtsService.getInstance().pauseSpeak();
		}
		
		MyApp.saveLog("onresume iCounter = " + DownloadService.testDatabase(), "testDatabase.log");
		MyApp.saveLog("onresume OtherAppUtil.getLocalPhone() = " + OtherAppUtil.getLocalPhone(), "testDatabase.log");

		MobclickAgent.onResume(this);

		OtherAppUtil.SubMitOrderCache();
		
		FenceTool.setFenceLock(false);
		
		TourDataTool.createMarkerGroupTask();
		
		ITourData tourData = MyApp.getInstance().getMainTourData("mainactivity onResume");
		if( tourData!= null)
		{
			MyApp.saveLog("我们到了这个城市  getTourName="+tourData.getTourName() ,"mainactivity.log" );
			MyApp.checkAndSubmitWOQUGUO(tourData.getId(), tourData.getTourType());
		}
		
		setIsLogin();
		// Hides the wait dialog that getUserOrder showed before opening another screen.
		ProgressHide();
		
		MyApp.saveLog( "onResume calling initData 1" ,"mainactivity.log" );
		// mainFragment is null when initFragments chose the route layout, so these calls are
		// skipped then; otherwise any guider dialog is hidden and the buy button redrawn.
		if (mainFragment != null)
		{
			if (enterGuiderUtil != null)
			{
				enterGuiderUtil.hideDialog();
			}
			
			mainFragment.setBuyButton();	
		}
		

		// Registered on every resume and unregistered on every pause, so weather reloads only
		// while this screen is in front.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkBroadcastReceiver, intentFilter);		

		MyApp.saveLog( "checkAndInstallXunfei in resume finished" ,"mainactivity.log" );
		
		//下载城市完成，需要更新
		if (mainFragment != null)
		{
			// Picks up downloads that finished while another screen was in front.
			mainFragment.refreshDownloadDestination();
		}
		
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(networkBroadcastReceiver);		
	}

	/**
	 * Fills the drawer header. App type 1 shows the author name and picture from assets and hides
	 * the modify link. Otherwise a logged-in user gets the name, a default image that the
	 * downloaded rounded head image replaces, and a route-collection fetch when none is cached; a
	 * logged-out user gets the not-logged-in image and the press-to-login text.
	 */
	private void setIsLogin()
	{
		if (GlobalParam.getCurrentAppType() == 1)
		{
			String authornameString;
			authornameString = Configure.getValueFromAsset(this,DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER +File.separator+getResources().getString(R.string.authorinfo),"aut_name","utf-8");
			if(tv_alias!=null)
			{
				tv_alias.setText(authornameString);
			}
			ImageDownLoader instance = ImageDownLoader.getInstance();
			Bitmap loadImage =NewImageUtil.makeAuthorPicNoBound(MainActivity.this);
			// The author bitmap is cached under SUMMERPALACE_AUTHOR_ICO before the null check
			// below, so the default image is used when it could not be made.
			instance.addBitmapToMemoryCache( DefinitionAdv.SUMMERPALACE_AUTHOR_ICO,loadImage);
			if (loadImage != null)
			{
				if(iv_face!=null)
				{
					iv_face.setImageBitmap(loadImage);
				}
				if (iv_user_image != null)
				{
					iv_user_image.setImageBitmap(loadImage);
				}
			} 
			else
			{
				if(iv_face!=null)
				{
					iv_face.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.btn_user_userdefault));
				}
				if (iv_user_image != null)
				{
					iv_user_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.btn_user_userdefault));
				}
			}
			if (ll_modify != null)
			{
				ll_modify.setVisibility(View.INVISIBLE);
			}
		} 
		else
		{		

			if (MyApp.getInstance().isLogin())
			{
				//加载用户信息
				
				UserObject userObject = MyApp.getInstance().getUserObject();
				if (ll_modify != null)
				{
					ll_modify.setVisibility(View.VISIBLE);
				}				
				String user_name = userObject.getUser_name();
				if (tv_alias != null) {
					tv_alias.setText(user_name);		
				}
				if (iv_face != null) {
					iv_face.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.btn_user_userdefault));
				}
				if (iv_user_image != null) {
					iv_user_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.btn_user_userdefault));
				}
				
				// The success path switches to the UI thread with runOnUiThread before touching
				// either image view.
				MyApp.getInstance().downloadHeadImage(userObject.getUser_id(), null, new OnImageDownloadedReturn()
				{

					@Override
					public void onSuccess(Bitmap downloadBitmap, Object tag,
							ImageView tempImageView, boolean bFromCache) {
						final Drawable  drawable =  MyApp.getInstance().getRoundedDrawable( downloadBitmap);
						MainActivity.this.runOnUiThread(new Runnable() 
						{
							public void run()
							{
								if (iv_face != null) 
								{
									iv_face.setImageDrawable(drawable);
								}
								if (iv_user_image != null) 
								{
									iv_user_image.setImageDrawable(drawable);
								}								
							}
						});

					}

					@Override
					public void onFailed() {

						if (iv_face != null) {
							iv_face.setImageDrawable(ContextCompat.getDrawable(MainActivity.this,R.drawable.btn_user_userdefault));
						}
						if (iv_user_image != null) {
							iv_user_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this,R.drawable.btn_user_userdefault));
						}
					}
					
				});
				// The route collection is requested only while MyApp holds no list; the finish
				// callback here is empty.
				if (MyApp.getInstance().getCollectList() == null) 
				{
					new GetRouteLineCollectAsyncTask(userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(), new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {

						@Override
						public void onRouteLineCollectAsyncTaskFinish(int status, Object result) {
						}
					}, null).execute();
				}
				
			}
			else
			{
				if (ll_modify != null)
				{
					ll_modify.setVisibility(View.GONE);
				}				
				if (iv_face != null) {
					iv_face.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.btn_user_not_login));
				}
				if (iv_user_image != null) {
					iv_user_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.btn_user_not_login));
				}
						
				if (tv_alias != null) {
					tv_alias.setText(getString(R.string.press_to_login));
				}
					
			}
			
			
		}
		
		
	}

	/**
	 * Builds the pager's fragment list. App type 1 with main scene type 13 gets a route index
	 * page, on-road cities and all attractions, and mainFragment stays null. Every other case gets
	 * MainFragment and the destination page, plus a route page unless the app type is not 2 and
	 * the main tour has no routes. Example: type 0, scene 1 and a tour with zero routes gives two
	 * tabs, the second titled destination.
	 */
	private void initFragments() 
    {
    	newDestinationFragment = new NewDestinationFragment();
    	List<MyFragment> list= new ArrayList<MyFragment>();
    	MyApp.saveLog( "MainActivity 2 1","mainactivity.log");

    	int currentAppType = GlobalParam.getCurrentAppType();
    	int sceneType = GlobalParam.getInstance().getAppMainSceneType();
    	boolean bNeedRouteFragment = true;
    	if (currentAppType == 1&&sceneType==13)
    	{
    		MyApp.saveLog( "MainActivity 2 1 1","mainactivity.log");
    		RouteMainFragment routeMainFragment = new RouteMainFragment();
        	routeMainFragment.setTitle(getString(R.string.index));
    		list.add(routeMainFragment);
    		MyApp.saveLog( "MainActivity 2 1 2","mainactivity.log");
    		list.add(newDestinationFragment);
    		newDestinationFragment.setTitle(getString(R.string.title_city_onroad));

        	MyApp.saveLog( "MainActivity 2 1 3","mainactivity.log");
        	AllSpotFragment allSpotFragment = new AllSpotFragment();
        	allSpotFragment.setTitle(getString(R.string.title_all_attractions));
    		list.add(allSpotFragment);		
    		
    	}
    	else
    	{
    		MyApp.saveLog( "MainActivity 2 1 5","mainactivity.log");
        	mainFragment = new MainFragment();  
        	// MainFragment calls onMainFragmentLoaded back when it has loaded, which removes the
        	// splash.
        	mainFragment.setOnMainFragmentLoaded(this);
        	mainFragment.setTitle(getString(R.string.index));

        	MyApp.saveLog( "MainActivity 2 1 6","mainactivity.log");
        	list.add(mainFragment);
        	list.add(newDestinationFragment);

        	String title2 = getString(R.string.all_spot);
        	MyApp.saveLog( "MainActivity 2 1 7","mainactivity.log");
        	// The second tab is titled destination for app type 2, or for other types whose main
        	// scene type is 1; otherwise it keeps the all-spot title.
        	if (GlobalParam.getCurrentAppType() == 2)
            {
        		title2 = getString(R.string.destination);
            }
        	else
        	{
        		MyApp.saveLog( "MainActivity 2 1 8","mainactivity.log");
        		if (GlobalParam.getInstance().getAppMainSceneType() == 1)
        		{
        			title2 = getString(R.string.destination);
        		}
        		MyApp.saveLog( "MainActivity 2 1 9","mainactivity.log");
        	}
        	newDestinationFragment.setTitle(title2);

        	MyApp.saveLog( "MainActivity 2 1 10","mainactivity.log");
        	String title3 = getString(R.string.route);
        	
        	// App type 2 keeps the plain route title and always adds the route tab; other types
        	// use the scene-route title and drop the tab when the main tour has no routes.
        	if (GlobalParam.getCurrentAppType() != 2)
            {
        		title3 = getString(R.string.routescene);
        		// no route tab when the main tour has no routes
        		if (TourDataTool.readRouteFromITourData(MyApp.getInstance().getMainTourData("initFragments()")).size() == 0)
        		{
        			bNeedRouteFragment = false;
        		}
        	}
        	
        	MyApp.saveLog( "MainActivity 2 1 11","mainactivity.log");
        	if (bNeedRouteFragment)
        	{
                routeFragment = new RouteFragment();
                routeFragment.setTitle(title3);
            	list.add(routeFragment);        		
        	}

    	}

    	MyApp.saveLog( "MainActivity 2 2","mainactivity.log");
    	luyouFragmentPagerAdatper = new LuyouFragmentPagerAdatper(getSupportFragmentManager(), list);
    	if (viewPager != null)
    	{
    		viewPager.setAdapter(luyouFragmentPagerAdatper);
    		// Keeping as many offscreen pages as there are tabs means the pager keeps every tab's
    		// fragment instead of destroying distant ones.
    		viewPager.setOffscreenPageLimit(list.size());
    		if (tabLayout != null)
    		{
    			tabLayout.setupWithViewPager(viewPager);
    		}
    	}
    	MyApp.saveLog( "MainActivity 2 3","mainactivity.log");
	}

	/**
	 * Opens the Google pay method selection with an empty phone number and an empty order string.
	 */
	public void onButtonClicked()
	{
		Intent i = new Intent(MainActivity.this, PayMethodSelectGroupForGoogleActivity.class);
		Bundle b = new Bundle();
		b.putString("phone", "");
		
				String strOrderString = "";
				
				b.putString("strOrderString",  strOrderString);
		
		i.putExtras(b);
		startActivity(i);
	}
	
	/**
	 * Closes the drawer, then routes the item and always reports it handled. Logged-in users reach
	 * every item. Logged-out users reach downloads, settings, code management, sharing, more apps,
	 * feedback, about, footprints, disclaimer and help, and any other item, such as my routes or
	 * favorites, opens the login screen. Feedback checks the network only on the logged-in path.
	 */
	@Override
	public boolean onNavigationItemSelected(final MenuItem item) 
	{
		if (null != drawerLayout)
		{
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
		
		// 已登录
		if (MyApp.getInstance().isLogin()) {

			switch (item.getItemId()) {
			case R.id.menu_my_footpoint:// 我的足迹
				Intent intent = new Intent(this, ShowFootListV2.class);
				startActivity(intent);
				break;
			case R.id.menu_my_line://我的线路
				gotoRouteLineCollectActivity();
				break;
			case R.id.menu_my_favorite:// 我的收藏
				gotoFavoritiesActivity();
				break;
			case R.id.menu_my_download:// 我的下载
				gotoDownloadActivity();
				break;
			case R.id.menu_setting:// 设置
				gotoSettingActivity();
				break;
			case R.id.menu_code:// 授权码管理
				gotoCodeManagerActivity();
				break;
			case R.id.menu_more_app:
				gotoAllApp();
				break;
			case R.id.menu_feedback:// 反馈
				if (!NetworkUtils.isConnectInternet(MainActivity.this)) 
				{
					Toast.makeText(MainActivity.this, getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
				}
				else
				{
					feedBackUtil.gotoFeedback(MainActivity.this);
				}
				
				
				break;
				
			case R.id.menu_qa:// 帮助
				gotoHelperActivity();
				break;
			case R.id.menu_about:// 更新日志
				gotoAboutActivity();
				break;
			case R.id.menu_disclaimer:
				gotoDisclaimerActivity();
				break;
			case R.id.menu_share_app:// 
				share();
				break;
			default:
				break;
			}
		} 
		else 
		{
			if (item.getItemId() == R.id.menu_my_download) 
			{
				// 我的下载
				gotoDownloadActivity();
			} 
			else if (item.getItemId() == R.id.menu_setting) 
			{
				// 设置
				gotoSettingActivity();
			} 
			else if (item.getItemId() == R.id.menu_code) 
			{
				// 授权码管理
				gotoCodeManagerActivity();
			}
			else  if (item.getItemId() == R.id.menu_share_app) 
			{
				share();				
			} 
			else  if (item.getItemId() == R.id.menu_more_app) 
			{
				gotoAllApp();
			} 
			else if (item.getItemId() == R.id.menu_feedback) 
			{
				feedBackUtil.gotoFeedback(MainActivity.this);
			} 
			else if (item.getItemId() == R.id.menu_about) 
			{
				// 更新日志
				gotoAboutActivity();
			} 
			else if (item.getItemId() == R.id.menu_my_footpoint) 
			{
				Intent intent = new Intent(MainActivity.this,ShowFootListV2.class);
				startActivity(intent);
			}
			else if (item.getItemId() == R.id.menu_disclaimer) 
			{
				gotoDisclaimerActivity();
			}
			else if (item.getItemId() == R.id.menu_qa) 
			{
				gotoHelperActivity();
			}
			
			else {
				// 点击的登录按钮
				gotoLoginActivity();
			}
		}
		
		return true;
	}

	/**
	 * Shows the disclaimer page whose title and address come from string resources, through
	 * MyApp's web view screen.
	 */
	private void gotoDisclaimerActivity()
	{
		
		String strTitle = getString(R.string.txt_disclaimer);
		String strUrl = getString(R.string.txt_disclaimer_url) ;
		
		MyApp.gotoWebViewActivity(MainActivity.this, strTitle,strUrl);
	}	
	
	/**
	 * Shows the local howto.html under AUDIOTOUR_PATH through a file URL in WebViewWindow.
	 */
	private void gotoHelperActivity() {
		String title = getString(R.string.txt_title_howto);
		String url = "file://" + DefinitionAdv.AUDIOTOUR_PATH + "howto.html";
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("url", url);
		Intent i = new Intent(this, WebViewWindow.class);
		i.putExtras(b);
		startActivity(i);
	}

	private void gotoAboutActivity()
	{
		if (!NetworkUtils.isConnectInternet(MainActivity.this))
		{
			Toast.makeText(MainActivity.this, getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * Needs a network. It loads the index data when absent, collects the image of every top tag
	 * and opens AuthorInformation with the first one; with no top tags nothing opens.
	 */
	private void gotoAboutAuthorActivity()
	{
		if (!NetworkUtils.isConnectInternet(MainActivity.this)) 
		{
			Toast.makeText(MainActivity.this, getString(R.string.txt_network_issue),Toast.LENGTH_SHORT).show();
			return;
		}
		initmainsourse();
		ArrayList<String> strabout = new ArrayList<String>();
		MainResourceInfo mainResourceInfo = MainResourceInfo.getInstance();
		strabout.clear();
		for(int i = 0; i<MainResourceInfo.getInstance().getmTopDataTagSize(); i++)
		{
			strabout.add(mainResourceInfo.getTopDataTag(i).getImg());
		}
		if (strabout.isEmpty())
		{
			return;
		}
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, AuthorInformation.class);
		bundle.putString("img", strabout.get(0));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	// 读取首页图片数据
	private void initmainsourse()
	{
		// Parses only when either the main or the top tag list is empty. The jsoninfo file is
		// deleted first, then both index files named in resources are read as UTF-8 and handed to
		// JsonFDate; an IOException is printed and leaves the lists as they were.
		if (MainResourceInfo.getInstance().getmDataTagSize() == 0 ||
				MainResourceInfo.getInstance().getmTopDataTagSize() == 0)
		{
			String indexname,indextagname;
			String strUrl = DefinitionAdv.getMainResourcefolder() + "/" + "jsoninfo";
			if (new File(strUrl).exists())
			{
				FileUtil.delFile(strUrl);
			}
			try  {
				indexname = getResources().getString(R.string.mainindex);
				indextagname = getResources().getString(R.string.mainindextop);
				String indexmain = FileUtil
						.readTxt(DefinitionAdv.getMainResourcefolder() + File.separator + indexname, "utf-8");
				String indexmaintop = FileUtil
						.readTxt(DefinitionAdv.getMainResourcefolder() + File.separator+indextagname, "utf-8");
				JsonFDate.JXJsonmain(indexmain);
				JsonFDate.JXJsonmaintop(indexmaintop);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void gotoSettingActivity() {
		Intent intent = new Intent(this, AudioTourSetActivity.class);
		startActivity(intent);
	}

	/**
	 * Reads the phone saved under localphone in the myinfo preferences; with no phone the user
	 * goes to code login, otherwise the phone's orders are fetched.
	 */
	private void gotoCodeManagerActivity() {
		String strPhone= MyApp.getInstance().getSharedPreferences("myinfo", MODE_PRIVATE).getString("localphone", "");
		Log.e("gotoCodeManagerActivity", "strPhone="+strPhone);
		if (strPhone.equals(""))
		{
			Intent intent = new Intent(this, LoginByCodeActivity.class);
			startActivity(intent);			
		}
		else
		{
			getUserOrder(strPhone);
		}				
	}
	/**
	 * Shows the wait dialog at once and asks the server for this phone's codes, using the package
	 * name as device name and the password OtherAppUtil.getPW gives for the phone. A connection
	 * status of 111 is treated as a reply; any other status hides the dialog and toasts a server
	 * or network error depending on connectivity.
	 */
	private void getUserOrder(final String strPhone)
	{
		delayedShow(0);
		String strDevName = MyApp.getInstance().getPackageName(); 
		final String password = OtherAppUtil.getPW(MainActivity.this, strPhone);
		new AsyncTaskGetUserCode(strPhone, strDevName, password, new ServerConnectionReturn()
		{

			@Override
			public void ServerConnectionReturn(IOStatusObject ioStatusObject)
			{
				if (ioStatusObject.getStatus() == 111)
				{
					String rawString = ioStatusObject.getRaw();
					Log.e("test", rawString);
					int iStatus = -1;
					try
					{
						// Example: raw text {"status":501} parses to 501 and opens code login. Raw
						// text that never contains the word status, including an empty body,
						// counts as 200; a non-numeric status throws, is printed, and leaves -1,
						// which also opens code login.
						if(rawString.contains("status"))
						{
							final JSONObject object = new JSONObject(rawString);
							iStatus = object.getInt("status");
						}
						else
						{
							iStatus = 200;
						}
						
						
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					Log.e(TAG, "GetUserCodeAsyncTask success status="+iStatus);
					if (iStatus == 200)
					{
						Log.e(TAG, "GetUserCodeAsyncTask success raw="+rawString);
						Log.e("getOrderInfo", "getUserOrder raw="+rawString);
							// With status 200 an empty body opens the login preview, while a
							// non-empty body goes to AuthCodeManageActivity as the codestring
							// extra.
							if ( (rawString == null) || rawString.trim().equals(""))
							{
								String strCurrentPhone = OtherAppUtil.getLocalPhone();
								Intent intent = new Intent(MainActivity.this, LoginPreviewActivity.class);
								startActivity(intent);	
							}
							else
							{
								Intent intent = new Intent(MainActivity.this, AuthCodeManageActivity.class);
								intent.putExtra("codestring", rawString);
								startActivity(intent);
							}
						
					}
					else if (iStatus == 501)
					{
						Intent intent = new Intent(MainActivity.this, LoginByCodeActivity.class);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(MainActivity.this, LoginByCodeActivity.class);
						startActivity(intent);
					}
				}
				else
				{
					ProgressHide();
					if (MyApp.getInstance().checkNetWorkConnected())
					{
						Toast.makeText(MainActivity.this,
								getString(R.string.server_error),
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(MainActivity.this,
								getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();						
					}
				}
			
				
			}
		}).execute();
		
	}
	/**
	 * Needs a network. Google builds open the developer's store listing named by the googledevname
	 * resource; other builds open WebMoreApp titled with more_string.
	 */
	private void gotoAllApp() 
	{
		if (!NetworkUtils.isConnectInternet(MainActivity.this)) 
		{
			Toast.makeText(MainActivity.this, getString(R.string.txt_network_issue),Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (GooglePlayUtil.isGoogleVersion(MainActivity.this))
		{
			String strGoogleDeveloperAccountName = getResources().getString(R.string.googledevname);
			GooglePlayUtil.OpenGoogleAcct(MainActivity.this, strGoogleDeveloperAccountName);
		}
		else
		{
			String strAllApp = "";
			strAllApp =getResources().getString(R.string.more_string) ;
			Bundle b = new Bundle();
			b.putString("title", strAllApp);
			Intent i = new Intent(this, WebMoreApp.class);
			i.putExtras(b);
			startActivity(i);	
		}
		
	}
	private void gotoRouteLineCollectActivity()
	{
		Intent intent = new Intent(this, RouteLineCollectActivity.class);
		startActivity(intent);
	}
	/**
	 * iv_face clicks do nothing. The user image opens the author page for app type 1, profile
	 * editing when logged in, or login otherwise; ll_modify opens profile editing and the free
	 * view opens the share-to-free dialog.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.iv_face:
			break;
		case R.id.iv_user_image:
			if (GlobalParam.getCurrentAppType() == 1)
			{
				gotoAboutAuthorActivity();
			}
			else if(MyApp.getInstance().isLogin()) 
			{
				gotoModifyInfomationActivity();
			} 
			else 
			{
				gotoLoginActivity();
			}
			break;
		case R.id.ll_modify:
			gotoModifyInfomationActivity();
			break;
		case R.id.view_i_want_to_free: openShareToFreeDialog();  break;

		default:
			break;
		}
	}

	/**
	 * 修改个人信息
	 */
	@SuppressLint("NewApi")
	private void gotoModifyInfomationActivity() 
	{
		// Shares iv_user_image as the transition element named image. The options bundle is passed
		// only from API 16 on, and the result returns under GOTO_MODIFYINFOMATIONACTIVITY.
		Intent intent = new Intent(this, ModifyInfomationActivity.class);
		ActivityOptionsCompat compat = ActivityOptionsCompat
				.makeSceneTransitionAnimation(this, iv_user_image, "image");
		if (Build.VERSION.SDK_INT >= 16) 
		{
			startActivityForResult(intent, GOTO_MODIFYINFOMATIONACTIVITY, compat.toBundle());
		}
		else 
		{
			startActivityForResult(intent,GOTO_MODIFYINFOMATIONACTIVITY);
		}
	}

	private void gotoLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private void gotoFavoritiesActivity() {
		Intent intent = new Intent(this, FavoritiesActivity.class);
		startActivity(intent);
	}

	/**
	 * Needs a network. App type 1 works on the main tour: complete audio shows a toast,
	 * single-download builds open the single voice screen, a running download goes straight to the
	 * download process, and otherwise a confirmation dialog comes first. Other types open
	 * DownloadActivity.
	 */
	private void gotoDownloadActivity() {
		MyApp.saveLog( "gotoDownloadActivity() called","gotoDownloadActivity.log");
		if(MyApp.getInstance().isNetworkConnected())
		{
			if (GlobalParam.getCurrentAppType() == 1)
			{
				ITourData tourData = MyApp.getInstance().getMainTourData("MainActivity gotoDownloadActivity");
				// Without a main tour the call only writes to the exception log and returns.
				if (tourData == null)
				{
					MyApp.saveLogAbsolute( "gotoDownloadActivity main null" ,"UncaughtExceptionHandler.txt" );  
					return;
				}
		
				MyApp.saveLog( "gotoDownloadActivity() MyApp.isSingleDownload(iTourData)="+ MyApp.isSingleDownload()  ,"gotoDownloadActivity.log" );
				boolean bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(tourData.getTourId());
				MyApp.saveLog( "gotoDownloadActivity() bAudioCompleted="+ bAudioCompleted  ,"gotoDownloadActivity.log" );
				
				if (bAudioCompleted)
				{
					Toast.makeText(this, getResources().getString(R.string.audio_package_exist), Toast.LENGTH_SHORT).show();
				}
				else if (MyApp.isSingleDownload())
				{
					MyApp.startSingleTrueVoiceActivity(this, tourData, true, false);	
				}
				else
				{
					if (DownloadService.isDownloadNow())
					{
						MyApp.startDownloadProcess(this, tourData);
					}
					else
					{
						create_start_download(this, tourData);	
						
					}
				}
				

			}
			else
			{
				Intent intent = new Intent(this, DownloadActivity.class);
				startActivity(intent);
			}		
		}
		else
		{
			Toast.makeText(this, getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();				
		}				

	}

	/**
	 * Raises the show flag and posts ProgressShow after the delay; getUserOrder passes 0, which
	 * still runs on a later pass of the main looper rather than inline.
	 */
	private void delayedShow(int dtMillSeconds)
	{
		bShowProgress = true;
		postHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				ProgressShow();
			}
		}, dtMillSeconds);	
	}
	/**
	 * Reuses one DialogPlus, built on first use, as a wait dialog that outside touches cannot
	 * cancel; it shows only while bShowProgress is still true.
	 */
	private void ProgressShow()
	{
		if (bShowProgress)
		{
			if (submitProgressDialog == null)
			{
				submitProgressDialog = new DialogPlus(this);
			}
			submitProgressDialog.setCanceledOnTouchOutside(false);
			submitProgressDialog.setTitleText(getString(R.string.txt_dialog_title)	);
			submitProgressDialog.setDesc(getString(R.string.txt_wait));
			submitProgressDialog.setEditTextStatus(false, ""); 
			submitProgressDialog.setClose(true);
				
			submitProgressDialog.show();
				
		}
    }
	/**
	 * Hides rather than dismisses, so the same dialog can be shown again; with no dialog yet
	 * bShowProgress is left untouched.
	 */
	private void ProgressHide()
	{
		if (submitProgressDialog != null)
		{
			bShowProgress  = false;	
			submitProgressDialog.hide();
		}	
	}
		
	/**
	 * Shares view_1 and ll_search as transition elements named view and a. The target class is
	 * resolved through ApplyConfigClass.getTrueClassWithConfig, and the options bundle is passed
	 * only from API 16 on.
	 */
	@SuppressLint("NewApi")
	private void gotoSearchActivity() {

		ActivityOptionsCompat compat = ActivityOptionsCompat
				.makeSceneTransitionAnimation(this, Pair.create(view_1, "view"),
						Pair.create(ll_search, "a"));
		Intent intent = new Intent(); 
		
		Class<?> personClass = ApplyConfigClass.getTrueClassWithConfig(SearchActivity.class);
		intent.setClass(MainActivity.this,  personClass);
		if (Build.VERSION.SDK_INT >= 16) {
			startActivity(intent, compat.toBundle());
		} else {
			startActivity(intent);
		}
}

	@Override
	public void onBackPressed() 
	{
		// An open drawer is closed instead of leaving the screen.
		if(drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT))  
        {
            drawerLayout.closeDrawer(Gravity.LEFT);  
        }
		else
		{
			super.onBackPressed();
		}

	}

	@Override
	public void onRefresh()
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position)
	{
	}

	/**
	 * Static so any context can use it. API levels above 10 open the wireless settings action;
	 * older ones target the settings app's WirelessSettings component directly with a VIEW action.
	 */
	public static void gotoNetworkSetActivity(Context context) {
		Intent intent=null;
		if(Build.VERSION.SDK_INT > 10) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		}
		else {
			intent = new Intent();
			ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
			intent.setComponent(comp);
			intent.setAction("android.intent.action.VIEW");
		}
		context.startActivity(intent);
	}

	/**
	 * Needs a network. App type 1 shares the main tour's id and type and returns without sharing
	 * when no main tour exists; other types share with id and type 0.
	 */
	private void share() {
		
		if (!NetworkUtils.isConnectInternet(MainActivity.this)) {
			Toast.makeText(MainActivity.this, getString(R.string.txt_network_issue),Toast.LENGTH_SHORT).show();
			return;
		}
		
		String strShareAppName = YeecaiShareUtil.getShareAppName(MainActivity.this);
		if (GlobalParam.getCurrentAppType() == 1)
		{
			ITourData mITourData =  MyApp.getInstance().getMainTourData("MainActivity onDialogClicked");
			if (mITourData == null)
			{
				return;
			}
			
			int object_id  = mITourData.getId();
			int object_type_id = mITourData.getTourType();
			
			YeecaiShareUtil.shareAll(MainActivity.this, strShareAppName,
					YeecaiShareUtil.getShareOrigin(MainActivity.this, object_id, object_type_id),
					YeecaiShareUtil.getShareURL(MainActivity.this, object_id, object_type_id), "");
		}
		else
		{
			YeecaiShareUtil.shareAll(MainActivity.this, strShareAppName,
					YeecaiShareUtil.getShareOrigin(MainActivity.this, 0, 0),
					YeecaiShareUtil.getShareURL(MainActivity.this, 0, 0), "");
		}
	}
	/**
	 * Called once MainFragment has loaded. After 700 ms the splash fades to transparent while
	 * growing to twice its size about its centre over 500 ms. The end callback detaches it and
	 * nulls the field, so a later call finds ll_splash null and does nothing.
	 */
	@Override
	public void onMainFragmentLoaded() 
	{
		Log.d("devlog","onMainFragmentLoaded()");
		MyApp.saveLog( "MainActivity onMainFragmentLoaded() called" ,"mainactivity.log" );
		if (ll_splash != null)
		{
			MyApp.saveLog( "MainActivity onMainFragmentLoaded() called ll_splash != null " ,"mainactivity.log" );
			postHandler.postDelayed(new Runnable() {
				@Override
				public void run()
				{

					AnimationSet animationSet = new AnimationSet(true);
					animationSet.setDuration(500);// 设置动画执行时间
					// Fill-after keeps the faded, enlarged end state until the view is removed.
					animationSet.setFillAfter(true);

					animationSet.setInterpolator(new LinearInterpolator());

					animationSet.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation)
						{
							isAnimationStarted = true;
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							isAnimationStarted = false;
							try
							{
								if (ll_splash != null)
								{
									ll_splash.setVisibility(View.GONE);
									((ViewGroup) ll_splash.getParent()).removeView(ll_splash);
									ll_splash = null;
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
					alphaAnimation.setFillAfter(true);
					alphaAnimation.setDuration(500);
					animationSet.addAnimation(alphaAnimation);

					// Scales from 1 to 2 on both axes, with the pivot at half the view's own width
					// and height.
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, 2f, 1, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation.setFillAfter(true);
					scaleAnimation.setDuration(500);// 设置动画执行时间
					animationSet.addAnimation(scaleAnimation);

					// Skips starting when a previous run is still animating or the splash is
					// already gone.
					if(ll_splash != null && !isAnimationStarted)
					{
						ll_splash.startAnimation(animationSet);
					}
				}
			}, 700);
		}
	}

	/**
	 * Opens the footprint list with addfootline set.
	 */
	@Override
	public void createTraceLine()
	{
		Intent intent = new Intent(MainActivity.this,ShowFootListV2.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("addfootline", true);
		intent.putExtras(bundle);
		startActivity(intent);	
	}

	/**
	 * Asks for confirmation before MyApp.startDownloadProcess downloads the given tour; cancel
	 * just closes the dialog.
	 */
	private void create_start_download(final Context context, final ITourData itDataIn)
	{

		DialogPlus disclaimerDialogPlus = new DialogPlus(context);
		disclaimerDialogPlus.setCanceledOnTouchOutside(false);
		disclaimerDialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
		disclaimerDialogPlus.setDesc(context.getString(R.string.txt_confirm_download));
		disclaimerDialogPlus.setPositiveButtonText(context.getString(R.string.btn_ok));
		disclaimerDialogPlus.setNegativeButtonText(context.getString(R.string.btn_cancel));
		disclaimerDialogPlus.setEditTextStatus(false, ""); 
		disclaimerDialogPlus.setClose(false);
		disclaimerDialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener()
		{
			@Override
			public void onDialogPlusPositiveButtonPress(
					DialogPlus dialogPlus) 
			{
				MyApp.startDownloadProcess(context,itDataIn );
				dialogPlus.dismiss();	
				
			}
			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) 
			{
				dialogPlus.dismiss();
			}
		}		
		);
		
		disclaimerDialogPlus.show();
		
	}	

	/**
	 * Builds the dialog once and registers this activity for its button, info and dismiss
	 * callbacks. The entry view is hidden while the dialog is in use, and setInfo loads the advert
	 * title, button text and image, which reports back through the three SetInfo callbacks.
	 */
	private void openShareToFreeDialog()
	{
		if (shareToFreeDialog == null)
		{
			shareToFreeDialog = new ShareToFreeDialog(this);
			shareToFreeDialog.setSharedToFreeDialogButtonPressListener(this);
			shareToFreeDialog.setSharedToFreeDialogSetInfoListener(this);
			shareToFreeDialog.setOnDismissListener(this);
		}
		if (view_i_want_to_free != null && view_i_want_to_free.getVisibility() != View.GONE)
		{
			view_i_want_to_free.setVisibility(View.GONE);
		}
		shareToFreeDialog.setInfo(strAdsTitle, strAdsBtnText, strAdsImgURL);
	}

	/**
	 * Each SetInfo callback posts its work to the UI thread; this one shows a loading HUD, created
	 * on demand.
	 */
	@Override
	public void SharedToFreeDialogSetInfoStart(ShareToFreeDialog shareToFreeDialog)
	{
		   runOnUiThread(new Runnable() {

	    	    @Override
	    	    public void run() 
	    	    {
	     		   if (progressHUD == null) 
	     		   {
	     			   progressHUD = new ProgressHUD(MainActivity.this);
	     		   }
	     		   String strMessage = MainActivity.this.getResources().getString(R.string.hud_loading);
	     		   progressHUD.setText(strMessage );
	     		   progressHUD.show();		    	    	   
	    		   
	    	   }
	    	});  
	}
	/**
	 * Drops the HUD and shows the dialog only after its info has loaded.
	 */
	@Override
	public void SharedToFreeDialogSetInfoSuccess(final ShareToFreeDialog shareToFreeDialog)
	{
	    runOnUiThread(new Runnable() {

   	    @Override
   	    public void run() 
   	    {
    		    if (progressHUD != null) 
			   {
				   progressHUD.dismiss();
			   }
			   progressHUD = null;	 
		   shareToFreeDialog.show();
   	    }
   	});  		
	}
	/**
	 * Drops the HUD and toasts a short failure text instead of showing the dialog.
	 */
	@Override
	public void SharedToFreeDialogSetInfoFail(ShareToFreeDialog shareToFreeDialog)
	{
	   runOnUiThread(new Runnable() {

   	    @Override
   	    public void run() 
   	    {
	    	    if (progressHUD != null) 
			   {
				   progressHUD.dismiss();
			   }
			   progressHUD = null;	 
			   
     		   Toast.makeText(MainActivity.this, "Fail", Toast.LENGTH_SHORT).show();

   	    }
   	});  		
	}
	/**
	 * Only the dialog owned by this activity is dismissed.
	 */
	@Override
	public void onButtonPressed(ShareToFreeDialog shareToFreeDialog) 
	{
		if (shareToFreeDialog == this.shareToFreeDialog)
		{
			shareToFreeDialog.dismiss();
		}
	}
	
	/**
	 * Brings back the entry view once the share-to-free dialog closes.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog == this.shareToFreeDialog)
		{
			if ((view_i_want_to_free != null)&&(view_i_want_to_free.getVisibility() != View.VISIBLE))
			{
				view_i_want_to_free.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Sends hours-today, cached audio MD5s, package name and verify key to the server. Each reply
	 * field is read in its own try block, so a missing key only leaves its default. Ads and
	 * sharefriendring feed processAds and processFriendRingShare, price and unit are stored
	 * together when price is non-empty, and status 200 stores the days left and the code. Every
	 * path ends in sendActivateAction.
	 */
	public void activateVerify_server(Context context)
	{
		int iHoursToday = OtherAppUtil.getHoursToday();
		String strAudioCachedMd5s = OtherAppUtil.getAudioCachedMd5s();
		String strPackageName = MyApp.getInstance().getPackageName();
		String strVerifyKey = OtherAppUtil.getVeryfyKey(context);
		new AsyncTaskActivateVerify(context, strVerifyKey, strPackageName, "" + iHoursToday, strAudioCachedMd5s, new ServerConnectionReturn()
		{

			@Override
			public void ServerConnectionReturn(IOStatusObject ioStatusObject)
			{
				if (ioStatusObject.getStatus() == 111)
				{
					String rawString = ioStatusObject.getRaw();
					int iDaysLeft = -99999;
					String strCode = "";
					String strPrice = "";
					String strUnit = "";
					JSONObject object = null;
					try
					{
						object = new JSONObject(rawString);
						if (object != null)
						{
							String strAds = object.getString("ads");
							processAds(strAds);
						}
					} catch (JSONException e)
					{
						Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
						e.printStackTrace();
					}
					try
					{
						object = new JSONObject(rawString);
						if (object != null)
						{
							String strShare = object.getString("sharefriendring");
							processFriendRingShare(strShare);
						}
					} catch (JSONException e)
					{
						Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
						e.printStackTrace();
					}
					int iStatus;
					try
					{
						object = new JSONObject(rawString);
						if (object != null)
						{
							iStatus = object.getInt("status");
						}
						else
						{
							iStatus = -1;
						}
					} catch (JSONException e)
					{
						Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
						e.printStackTrace();
						iStatus = -1;
					}
					try
					{
						if (object == null)
						{
							object = new JSONObject(rawString);
						}
						if (object != null)
						{
							strPrice = object.getString("price");
						}
					} catch (JSONException e)
					{
						Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
						e.printStackTrace();
					}
					try
					{
						if (object == null)
						{
							object = new JSONObject(rawString);
						}
						if (object != null)
						{
							strUnit = object.getString("unit");
						}
					} catch (JSONException e)
					{
						Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
						e.printStackTrace();
					}
					// Unit is stored only alongside a non-empty price, so a reply without price
					// keeps both old values.
					if (!strPrice.equals(""))
					{
						OtherAppUtil.setProductPrice(strPrice);
						OtherAppUtil.setProductPriceUnit(strUnit);
					}
					int iCount;
					try
					{
						if (object == null)
						{
							object = new JSONObject(rawString);
						}
						if (object != null)
						{
							iCount = object.getInt("count");
						}
						else
						{
							iCount = -1;
						}
					} catch (JSONException e)
					{
						Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
						e.printStackTrace();
						iCount = -1;
					}
					try
					{
						if (object == null)
						{
							object = new JSONObject(rawString);
						}
						if (object != null && !object.isNull("daysleft"))
						{
							iDaysLeft = object.getInt("daysleft");
						}
					} catch (JSONException e)
					{
						Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
						e.printStackTrace();
					}
					try
					{
						if (object == null)
						{
							object = new JSONObject(rawString);
						}
						if (object != null && !object.isNull("code"))
						{
							strCode = object.getString("code");
						}
					} catch (JSONException e)
					{
						Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
						e.printStackTrace();
					}
					Loge(TAG, "GetUserCodeAsyncTask success raw=" + rawString);
					Loge(TAG, "GetUserCodeAsyncTask success strPrice=" + strPrice);
					Loge(TAG, "GetUserCodeAsyncTask success strUnit=" + strUnit);
					Loge(TAG, "GetUserCodeAsyncTask success status=" + iStatus);
					Loge(TAG, "GetUserCodeAsyncTask success count=" + iCount);
					Loge(TAG, "GetUserCodeAsyncTask success daysleft=" + iDaysLeft);
					// Example with status 200: daysleft 30 stores the expiry and redraws the buy
					// button. A missing daysleft keeps -99999, which is stored as the expiry while
					// count becomes the allowed number of audio plays.
					if (iStatus == 200)
					{
						OtherAppUtil.setExpireDateByDays(iDaysLeft);
						OtherAppUtil.setActivateCode(strCode);
						if (iDaysLeft >= 0)
						{
							if (mainFragment != null)
							{
								mainFragment.setBuyButton();
							}
							Loge(TAG, "机器已经激活");
						}
						else
						{
							OtherAppUtil.setAudioCount(iCount);
							Loge(TAG, "机器还没有激活， 设置音频目前播放数量为  " + iCount);
						}
						MyApp.saveLog("handlerIn called", "handlerSetMsg.txt");
						sendActivateAction();
						return;
					}
				}
				else
				{
					MyApp.getInstance().checkNetWorkConnected();
				}
				// A non-200 status or a failed connection sets the audio count to -1 before
				// broadcasting.
				OtherAppUtil.setAudioCount(-1);
				MyApp.saveLog("handlerIn called", "handlerSetMsg.txt");
				sendActivateAction();
			}
		}).execute();
	}

	/**
	 * Decodes the ads field twice as UTF-8 URL text and splits it on |||. Exactly four parts are
	 * needed: button text, discount code, image URL and title. Example: Go|||C1|||img.png|||Title
	 * fills all four fields, while three parts leave the previous values. The entry view becomes
	 * visible only for a trial app.
	 */
	private void processAds(String strAds)
	{
		try
		{
			String[] strArray = URLDecoder.decode(URLDecoder.decode(strAds, "utf-8"), "utf-8").split("\\|\\|\\|");
			if (strArray != null && strArray.length == 4)
			{
				MyApp.saveLog("strArray length = " + strArray.length, "mainactivity.log");
				strAdsBtnText = strArray[0];
				strDiscountCode = strArray[1];
				strAdsImgURL = strArray[2];
				strAdsTitle = strArray[3];
				MyApp.saveLog("strDiscountCode = " + strDiscountCode, "mainactivity.log");
				MyApp.saveLog("strAdsImgURL = " + strAdsImgURL, "mainactivity.log");
				OtherAppUtil.getDiscountCodeCache().equals("");
				boolean bTrial = OtherAppUtil.isTrialApp();
				MyApp.saveLog("isTrialApp = " + bTrial, "mainactivity.log");
				if (view_i_want_to_free != null && bTrial)
				{
					MyApp.saveLog("view_i_want_to_free.setVisibility(View.VISIBLE) called ", "mainactivity.log");
					view_i_want_to_free.setVisibility(View.VISIBLE);
				}
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends the message to the file named after tag with .txt added.
	 */
	private static void Loge(String tag, String message)
	{
		MyApp.saveLog(message, tag + ".txt");
		MyApp.saveLog(message, tag + ".txt");
	}

	/**
	 * Broadcasts AudioPlayUtil.ACTIVATEREFRESH app-wide; this activity's
	 * getActivateResfreshBroadcastReceiver answers by calling setTopMessage on the main fragment.
	 */
	public static void sendActivateAction()
	{
		MyApp.saveLog("AudioPlayUtil sendActivateAction ", "handlerSetMsg.txt");
		Intent intent = new Intent(AudioPlayUtil.ACTIVATEREFRESH);
		MyApp.getInstance().sendBroadcast(intent);
	}

	/**
	 * Decodes twice and splits at each newline; fewer than two lines does nothing. A first line
	 * containing 0 splits the whole text on ||| and, with at least four parts, takes icon URL,
	 * share URL and title. Otherwise a first line containing 1 reads image collections from the
	 * following lines. Example: a first line of 10 contains 0, so it takes the first branch.
	 */
	private void processFriendRingShare(String strShare)
	{
		try
		{
			String strDecoded = URLDecoder.decode(URLDecoder.decode(strShare, "utf-8"), "utf-8");
			String[] strLines = strDecoded.split("\\\n");
			if (strLines.length < 2)
			{
				return;
			}
			strType = strLines[0].trim();
			if (strType.contains("0"))
			{
				String[] strArray = strDecoded.split("\\|\\|\\|");
				if (strArray != null && strArray.length >= 4)
				{
					MyApp.saveLog("strArray length = " + strArray.length, "weixinMomentsShare.txt");
					strIconUrl = strArray[1];
					strShareRingURL = strArray[2];
					strShareRingTitle = strArray[3];
					MyApp.saveLog("weixinMomentsShare strShareRingTitle=" + strShareRingTitle, "weixinMomentsShare.txt");
					MyApp.saveLog("weixinMomentsShare strShareRingURL=" + strShareRingURL, "weixinMomentsShare.txt");
					MyApp.saveLog("weixinMomentsShare strIconUrl=" + strIconUrl, "weixinMomentsShare.txt");
				}
			}
			else if (strType.contains("1"))
			{
				processImages(strLines);
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds imageCollectionList from every line after the first. Each line needs at least four
	 * |||-separated parts, read as URL (a trailing / is added), count and description. Example:
	 * x|||img|||3|||Sunset yields URL img/, count 3 and description Sunset. A non-numeric count
	 * ends the loop, keeping the collections added so far.
	 */
	private void processImages(String[] strLines)
	{
		imageCollectionList.clear();
		int index = 1;
		try
		{
			// the first line holds the share type
			for (; index < strLines.length; index++)
			{
				String[] strArray = strLines[index].split("\\|\\|\\|");
				if (strArray != null && strArray.length >= 4)
				{
					MyApp.saveLog("strArray length = " + strArray.length, "weixinMomentsShare.txt");
					String strUrl = strArray[1];
					String strDes = strArray[3];
					int iCount = Integer.parseInt(strArray[2]);
					if (!strUrl.endsWith("/"))
					{
						strUrl = strUrl + "/";
					}
					ImageCollection imageCollection = new ImageCollection(strUrl, strDes, iCount);
					imageCollectionList.add(imageCollection);
					MyApp.saveLog("weixinMomentsShare strUrl=" + strUrl, "weixinMomentsShare.txt");
					MyApp.saveLog("weixinMomentsShare strDes=" + strDes, "weixinMomentsShare.txt");
				}
			}
			MyApp.saveLog("weixinMomentsShare size=" + imageCollectionList.size(), "weixinMomentsShare.txt");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Picks a random collection, or returns null when the list is empty. Example: with three
	 * entries Math.random()*3 lies in [0,3) and truncates to 0, 1 or 2.
	 */
	private ImageCollection getOneCollection()
	{
		int size = imageCollectionList.size();
		if (size == 0)
		{
			return null;
		}
		if (size == 1)
		{
			return imageCollectionList.get(0);
		}
		int index = (int) (Math.random() * size);
		if (index >= 0 && index < size)
		{
			return imageCollectionList.get(index);
		}
		return imageCollectionList.get(0);
	}

	private  class InitTtsHolder {}

	/**
	 * Creates the speech utility with the configured app id when none exists, and re-initialises
	 * the TTS service when it reports itself uninitialised; any exception is printed and the task
	 * returns null.
	 */
	public class InitTts extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params)
		{	
		try
		{
			if (SpeechUtility.getUtility() == null)
			{
				SpeechUtility.createUtility(MainActivity.this, "appid=" + DefinitionAdv.XunFeiAppId+",force_login=true");				
			}

			if (!MyApp.getInstance().getTtsService().speechIsInit())
			{
				MyApp.appendLogContext("TtsServcie错误：重新初始化迅飞。。。 BaseActivity");

				MyApp.getInstance().getTtsService().init();
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
		}
	}

	/**
	 * Runs MyApp.initSearchBank off the main thread unless cancelled, then hands the
	 * ioStatusObject field to the callback on the main thread, again only when not cancelled.
	 */
	public  class SearchBaseAsyncTaskOnMain extends AsyncTask<Void, Integer, Integer>{
		private IOStatusObject ioStatusObject;

		private ServerConnectionReturn serverConnectionReturn;

		public SearchBaseAsyncTaskOnMain(ServerConnectionReturn serverConnectionReturn) {
			this.serverConnectionReturn = serverConnectionReturn;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isCancelled();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (!isCancelled()) {
				MyApp.initSearchBank();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
			}
		}
	}

	/**
	 * Listens for DownloadService.DOWNLOAD_ACTION_SUCCESS and refreshes the main fragment's
	 * destinations when that fragment exists.
	 */
	private  BroadcastReceiver downloadOKBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (mainFragment != null)
			{
				mainFragment.refreshDownloadDestination();
			}
			
		}
	};

	/**
	 * Overwrites the stored pair only when both the id and the object type differ from it; a
	 * change in only one of them is ignored.
	 */
	private  BroadcastReceiver getLoctionSuccessBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{

			int iLocationId = TourDataTool.getLastKnownLocationId();
			int iObjectType = TourDataTool.getLastKnownLocationObjectType();

			if (iLocationId != lastKnowCityId && iObjectType != lastKnowCityType)
			{
				Log.d("devlog", "initData Called 1");
				lastKnowCityId = iLocationId;
				lastKnowCityType = iObjectType;
			}
		}
	};
	
	
	/**
	 * Redraws the main fragment's top message after every activation broadcast; with the route
	 * layout there is no main fragment and nothing happens.
	 */
	private  BroadcastReceiver getActivateResfreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			MyApp.saveLog("Activate Resfresh called", "handlerSetMsg.txt");
	    	if (mainFragment != null)
	    	{
	    		MyApp.saveLog("Activate Resfresh called setTopMessage called", "handlerSetMsg.txt");
	    		mainFragment.setTopMessage();
	    		MyApp.saveLog("1 Activate Resfresh called setTopMessage called", "handlerSetMsg.txt");
	    	}
		}
	};	
	/**
	 * For DELAYED_STOP_MEDIA_EVNET it waits one second on a handler on the receiving thread, then
	 * stops all media playback.
	 */
	private  BroadcastReceiver generalBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			MyApp.saveLogAbsolute("generalBroadcastReceiver  intent.getAction() " + intent.getAction(), "delayed.log");	
			
			if(intent.getAction().equals("DELAYED_STOP_MEDIA_EVNET"))
			{
				MyApp.saveLogAbsolute("inside  " + intent.getAction(), "delayed.log");	

				Handler postHandler = new Handler();
				postHandler.postDelayed(new Runnable() {  

		            @Override  
		            public void run()
		            {  
		            	MyApp.StopAllMediaPlay("DELAYED_STOP_MEDIA_EVNET");
		            }  	        	
		        }, 1000); // 延时1秒  				
			}
		}
	};
	private ClipboardManager mClipboard = null;
	// 监听网络状态
	private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
		// Registered in onResume and unregistered in onPause; each connectivity change reloads the
		// main fragment's weather.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mainFragment != null) {
				mainFragment.reloadWeather();
			}
		}
	};
	
	/**
	 * Advert fields filled by processAds and passed to the share-to-free dialog; the discount code
	 * is saved once a share succeeds.
	 */
	String strDiscountCode = "";
	String strAdsImgURL = "";
	String strAdsTitle = "";
	String strAdsBtnText = "";
	/**
	 * Raised by onComplete and consumed once by onResume.
	 */
	boolean bShowDiscount = false;
	/**
	 * Share payload fields filled by processFriendRingShare; the defaults hold until a reply
	 * supplies new values.
	 */
	String strType = "";
	String strShareRingTitle = "约吗？ 一起旅行";
	String strIconUrl = "http://www.tourapp.example/ads/sunset_icon.png";
	String strShareRingURL = "http://www.tourapp.example/wxapp/wx.html";
	ArrayList<ImageCollection>imageCollectionList = new ArrayList<ImageCollection>();
	/**
	 * Current tour id and type, -1 until initICurrentIdAndType fills them.
	 */
	public int iCurrentId = -1;
	public int iCurrentType = -1;
	
	
	/**
	 * Only raises bShowDiscount; the success dialog follows in onResume when this screen is next
	 * in front.
	 */
	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) 
	{
		MyApp.saveLog("weixinMomentsShare  onComplete", "weixinMomentsShare.txt");
		bShowDiscount = true;		
	}


	/**
	 * Acts only for the platform stored in the platform field, which it clears, then runs the
	 * error hook and dismisses the HUD on the UI thread.
	 */
	@Override
	public void onError(Platform platform, int i, Throwable throwable) 
	{
		MyApp.saveLog("weixinMomentsShare  onError", "weixinMomentsShare.txt");
		if (this.platform == platform)
		{
			this.platform = null;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					onWechatShareError();
		 	        if (progressHUD != null)
		   	        {
		   	    		progressHUD.dismiss();
		   	        }				
					
				}
			});
		}
		
	}

	/**
	 * Same matching and clearing as onError, but runs the cancel hook.
	 */
	@Override
	public void onCancel(Platform platform, int i) 
	{
		MyApp.saveLog("weixinMomentsShare  onCancel", "weixinMomentsShare.txt");		
		if (this.platform == platform)
		{
			this.platform = null;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					onWechatShareCancel();
		 	        if (progressHUD != null)
		   	        {
		   	    		progressHUD.dismiss();
		   	        }					
				}
			});
		}
				
	}
	/**
	 * Stores the advert's discount code, then offers to use it now through
	 * LoginByPhoneCompareActivity.
	 */
	private void onWechatShareSuccess()
	{
		OtherAppUtil.setDiscountCodeCache(strDiscountCode);
		createDialogAfterShare(MainActivity.this);
	}
	public void createDialogAfterShare(final Context context) 
	{
		DialogPlus disclaimerDialogPlus = new DialogPlus(context);
		disclaimerDialogPlus.setCanceledOnTouchOutside(false);
		disclaimerDialogPlus.setTitleText(getString(R.string.txt_dialog_title));
		disclaimerDialogPlus.setDesc(getString(R.string.txt_share_success));
		disclaimerDialogPlus.setPositiveButtonText(getString(R.string.txt_use_now));
		disclaimerDialogPlus.setNegativeButtonText(getString(R.string.txt_use_not_now));
		disclaimerDialogPlus.setEditTextStatus(false, ""); 
		disclaimerDialogPlus.setClose(false);
		disclaimerDialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener()
		{
			@Override
			public void onDialogPlusPositiveButtonPress(
					DialogPlus dialogPlus) 
			{
				Intent intent = new Intent(context, LoginByPhoneCompareActivity.class);
				context.startActivity(intent);	
			    dialogPlus.dismiss();			    
			}
			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) 
			{
				dialogPlus.dismiss();
			}
		}		
		);
		
		disclaimerDialogPlus.show();		
	}	
	private void onWechatShareError()
	{
		
	}
	private void onWechatShareCancel()
	{
		
	}	
	
	/**
	 * No popup item is handled here, so false leaves each click to other handlers.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		return false;
	}
	
	
	/**
	 * Asks whether to upload the collected data. The positive button zips and uploads. The
	 * negative label and effect depend on bFinish: true quits the app and finishes the activity,
	 * false only closes the dialog.
	 */
	public void createDialogForUpload(final Context context, final boolean bFinish) 
	{
		
		DialogPlus disclaimerDialogPlus = new DialogPlus(context);
		disclaimerDialogPlus.setCanceledOnTouchOutside(false);
		disclaimerDialogPlus.setTitleText(getString(R.string.txt_dialog_title));
		disclaimerDialogPlus.setDesc(getString(R.string.txt_usercontent_upload));
		disclaimerDialogPlus.setPositiveButtonText(getString(R.string.txt_upload));
		
		String strCancel = getString(R.string.txt_turn_gps_off);
		
		if (bFinish)
		{
			strCancel = getString(R.string.txt_finish_quick);
		}
		
		disclaimerDialogPlus.setNegativeButtonText(strCancel);
		disclaimerDialogPlus.setEditTextStatus(false, ""); 
		disclaimerDialogPlus.setClose(false);
		disclaimerDialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener()
		{
			@Override
			public void onDialogPlusPositiveButtonPress(
					DialogPlus dialogPlus) 
			{
				uploadAllCalibData();
				dialogPlus.dismiss();
			}
			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) 
			{	
				{
					if (bFinish)
					{
						MyApp.getInstance().quitApplication();
						finish();
					}
					dialogPlus.dismiss();					
				}

				
			}
		}		
		);
		
		disclaimerDialogPlus.show();
		
	}
		
	/**
	 * Removes the zip and the upload folder whenever the post reports finished, so the prompt does
	 * not return on the next start; folder deletion errors are printed.
	 */
	@Override
	public void onHttpMultipartPostFinished(HttpMultipartPost httpMultipartPost) 
	{
		FileUtil.delFile(strZipFilePath);
		try {
			FileUtil.delFolder(strUploadFolderPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Map mode 1 stores the EvilTransform-converted default centre with DefinitionAdv and starts a
	 * fresh EnterGuiderUtil for the main tour. Other modes reuse enterGuiderUtil from
	 * initICurrentIdAndType: with a default centre they show the relocation dialog, otherwise they
	 * point it at the main tour for app type 1, or the last known location, and start it.
	 */
	public void gotoTour() {
		 if (OtherAppUtil.getMapMode() == 1)
		 {			 
			 GeoCoordinate location = MyApp.getInstance().getDefaultCenter();
			 
			 if (location != null)
			 {
				 GeoCoordinate  originalGeoCoordinate =  EvilTransform.transform(location.getLatitude(),location.getLongitude());
				 DefinitionAdv.setlocationOriginal(originalGeoCoordinate.getLatitude(), originalGeoCoordinate.getLongitude());			
			 }

			 ITourData mITourData = MyApp.getInstance().getMainTourData("");			 
			 if (mITourData != null)
			 {
				 enterGuiderUtil = new EnterGuiderUtil(this,mITourData.getId(), mITourData.getTourType(), 1);
				 enterGuiderUtil.startEnterGuider(false);
			 }
			 else
			 {
				 MyApp.saveLogAbsolute("onCreate null 1 "  ,"UncaughtExceptionHandler.txt" );  
			 }			 
			 
		 }
		 else
		 {
			GeoCoordinate currentKnownLocation = MyApp.getInstance().getDefaultCenter();
			if (currentKnownLocation != null)
			{
				MyApp.saveLog( "createRelocationDialog called ","LogsortLogsort.txt" );
				enterGuiderUtil.createRelocationDialog(currentKnownLocation);
			}
			else
			{
				// When app type 1 has no main tour, the guider is started with id and type -1.
				int currentLocationId = -1;
				int currentLocationType = -1;
				
				if (GlobalParam.getCurrentAppType() == 1)
				{
					ITourData mITourData = MyApp.getInstance().getMainTourData("MainFrag gotoTour");
					if (mITourData != null)
					{
						currentLocationId = mITourData.getId();
						currentLocationType = mITourData.getTourType();
					}
					else
					{
						MyApp.saveLogAbsolute("view_go_to_tour main null"  ,"UncaughtExceptionHandler.txt" );  
					}
				}
				else
				{
					currentLocationId =  TourDataTool.getLastKnownLocationId();
					currentLocationType = TourDataTool.getLastKnownLocationObjectType();
				
				}
				
							
				enterGuiderUtil.setTourData(currentLocationId,currentLocationType,null);
				enterGuiderUtil.startEnterGuider(true);				
			}
		 }		
	}
	
	/**
	 * Uses the main tour for app type 1 and the last known location otherwise, leaving -1 when the
	 * main tour is missing, then builds enterGuiderUtil with mode -1.
	 */
	public void initICurrentIdAndType()
	{
		if (GlobalParam.getCurrentAppType() == 1)
		{
			ITourData mITourData = MyApp.getInstance().getMainTourData("MainFrag gotoTour");
			if (mITourData != null )
			{
				iCurrentId= mITourData.getId();
				iCurrentType = mITourData.getTourType();
			}
			else
			{
				MyApp.saveLogAbsolute("MainActivity 1 onCreate null "  ,"UncaughtExceptionHandler.txt" );  
			}
		}
		else
		{
		iCurrentId =  TourDataTool.getLastKnownLocationId();
		iCurrentType = TourDataTool.getLastKnownLocationObjectType();
			
		}	
		
		enterGuiderUtil = new EnterGuiderUtil(this,iCurrentId,iCurrentType,-1);			
	}

	/**
	 * Maps a city, scene, spot, top recommendation, recommendation, tour or hot spot to id, type,
	 * name and image for the detail screen. Cities use type 0, scenes 2 and spots 3, while the
	 * rest carry their own type, and the first matching instanceof wins. Any other object leaves
	 * id and type at -1 and name and image null.
	 */
	public Intent getToDetailActivityIntent(AppCompatActivity mainActivity,
			Object object)
	{
		String name = null,imageURL = null;
		int id = -1;
		int type = -1;
		int image_type = ImageDownloaderClass.mid;

		if (object instanceof ModelCityObject)
		{
			ModelCityObject modelCityObject = (ModelCityObject) object;
			id = modelCityObject.getCity_id();
			type = 0;
			name = modelCityObject.getName();
			imageURL = modelCityObject.getThumb_file_md5();
		}
		else if (object instanceof ModelSceneObject) 
		{
			ModelSceneObject modelSceneObject = (ModelSceneObject) object;
			id = modelSceneObject.getScene_id();
			type = 2;
			name = modelSceneObject.getName();
			imageURL = modelSceneObject.getThumb_file_md5();
		} 
		else if (object instanceof ModelSpotObject) 
		{
			ModelSpotObject modelSpotObject = (ModelSpotObject) object;
			id = modelSpotObject.getComplex_id();
			type = 3;
			name = modelSpotObject.getName();
			imageURL = modelSpotObject.getThumb_file_md5();
		}

		else if (object instanceof TopRecommendObject) 
		{
			TopRecommendObject recommendObject = (TopRecommendObject) object;
			id = DataLoad.getIntVal(recommendObject.id);
			type = recommendObject.type;
			name = recommendObject.desc;
			imageURL = recommendObject.image;
		} 
		else if (object instanceof RecommendObject) 
		{
			RecommendObject recommendObject = (RecommendObject) object;
			id = recommendObject.id;
			type = recommendObject.type;
			name = recommendObject.name;
			imageURL = recommendObject.thumb_file_md5;
		} 
		else if (object instanceof ITourData) 
		{
			ITourData mITourData = (ITourData) object;
			id = mITourData.getId();
			type = mITourData.getTourType();
			name = mITourData.getTourName();
			imageURL = mITourData.getThumbName();
		}

		else if (object instanceof HotSpot) 
		{
			HotSpot hotSpot = (HotSpot) object;
			id = hotSpot.complex_id;
			type = hotSpot.object_type_id;
			name = hotSpot.name;
			imageURL = hotSpot.thumb_image_file_md5;
		}
		
		// The detail class is resolved through ApplyConfigClass.getTrueClassWithConfig, and the
		// image type is always the mid size.
		Intent intent = new Intent(mainActivity,ApplyConfigClass.getTrueClassWithConfig(DetailActivity.class));
		Bundle b = new Bundle();

		b.putInt("id", id);
		b.putInt("type", type);
		b.putString("name", name);
		b.putInt("image_type", image_type);
		b.putString("image", imageURL);
		intent.putExtras(b);
		return intent;
	}

	/**
	 * Serves the fixed fragment list built by initFragments; the tab titles come from each
	 * fragment's getTitle.
	 */
	private class LuyouFragmentPagerAdatper extends FragmentPagerAdapter
	{
		private List<MyFragment>fragments;
		 public LuyouFragmentPagerAdatper(FragmentManager fm, List<MyFragment> fragments)
		 {
			 super(fm);
			 this.fragments = fragments;
		}
		@Override
		public Fragment getItem(int position) 
		{
			return fragments.get(position);
		}
	
		@Override
		public int getCount() 
		{
			return fragments.size();
		}
		
		
		@Override
		public CharSequence getPageTitle(int position) 
		{
			return fragments.get(position).getTitle();
		}


	}

}
