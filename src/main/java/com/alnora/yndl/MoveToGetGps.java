/*
 * Shows a map page in a WebView so the user can pick a location, and returns that location to the
 * calling activity. The local page is the online or offline variant, chosen by network status.
 * WebAppInterface is exposed to the page as "Android" and serves the start center, spot JSON and
 * selected types. The page's pageLoadFinish call schedules initMyLocation, which pushes
 * GlobalParam's last position into the page. sendLocation sets the result and finishes.
 */
package com.alnora.yndl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.AsyncWebView;
import com.alnora.yndl.service.GlobalParam;

import java.util.ArrayList;

public class MoveToGetGps extends BaseActivity{

	private String TAG = "MoveToGetGps";
	ListView listview;
	public double lastLng =0;
	public double lastLat =0;
	ImageButton menu_back;
	Button foenext;

	
    String rooturl;
    private AlertDialog dlgs;
	AsyncWebView mAsyncWebView;
    private WebView contentWebView=null;
	boolean onlypoi=false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movetogetgps);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			lastLat = extras.getDouble("lastlat");
			// If there are no extras, both stay 0.0 and onlypoi stays false. sendLocation writes
			// its result back under the same "lastlat" and "lasting" keys.
			lastLng = extras.getDouble("lasting");
			onlypoi = extras.getBoolean("onlypoi");
	 		
		}
		
		menu_back = (ImageButton)findViewById(R.id.menu_back);
		menu_back.setOnClickListener(onclicklistener);
		
		foenext= (Button)findViewById(R.id.foenext);
		foenext.setOnClickListener(onclicklistener);
		 
		rooturl = DefinitionAdv.getResourcefolder()+DefinitionAdv.SUMMERPALACE_SPOT_WEBWELLFILL;
		if(!MyApp.getInstance().getNetworkStatus()){
	        rooturl = DefinitionAdv.getResourcefolder()+DefinitionAdv.SUMMERPALACE_SPOT_WEBOFFLINE;
	    }
		
    	mAsyncWebView = (AsyncWebView)findViewById(R.id.webview);
        contentWebView = new WebView(this);
        // The page reaches WebAppInterface as the JavaScript object "Android"; WebView calls its
        // methods on a background thread, not the UI thread.
        contentWebView.addJavascriptInterface(new WebAppInterface(), "Android");

        WebSettings ws = contentWebView.getSettings();
        ws.setJavaScriptEnabled(true); //是否支援javascript
        contentWebView.getSettings().setSupportZoom(false);
        
        contentWebView.setWebChromeClient(new WebChromeClient() {
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Every origin that asks is granted geolocation, and the grant is not remembered
                // (retain is false).
                callback.invoke(origin, true, false);
            }
        });
        
        contentWebView.getSettings().setBuiltInZoomControls(true);
        
        mAsyncWebView.addSubView(contentWebView);
         
        mAsyncWebView.setUrl("file:///"+rooturl, true);
            
        
        setpromptdialog();
        
	}

	private void setpromptdialog()
	{
    	// The dialog is skipped when the activity is already finishing.
    	if(!isFinishing()){
    		View contentView = LayoutInflater.from(MyApp.getInstance())
                    .inflate(R.layout.movegps_promt, null);
    		dlgs = new AlertDialog.Builder(this,R.style.dialog).create();
    		dlgs.setCanceledOnTouchOutside(true);
    		dlgs.show();//有這行才看得到
    		WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();
    		int mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
    		int mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
    		DisplayMetrics metrice=new DisplayMetrics ();
    		Display localDisplay = null;
    		localDisplay = getWindowManager().getDefaultDisplay();//這裡用到了Display類的物件指標localDisplay
    		localDisplay.getMetrics(metrice);
    		float density=metrice.density;

    		dlgs.getWindow();

    		WindowManager.LayoutParams mBtn= new WindowManager.LayoutParams(-2, -2);
      	    Window dialogWindow = dlgs.getWindow();
     		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    		
    		WindowManager wm = (WindowManager) MyApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
    		lp.x = 0; 
    		// With lp.x 0, the dialog window is moved 200 pixels down from its gravity position.
    		lp.y = 200;
    		dialogWindow.setAttributes(lp);

    		// The inflated prompt is added with the window's attribute object, read into
    		// localLayoutParams after show().
    		dlgs.addContentView(contentView, localLayoutParams);
    	}
	}
	
	private void initMyLocation()
    {
        // 測試結果，直接呼叫FUNCTION會出現因為非UIThread而回應無法捕捉JS的狀況，所以這邊需要加上這個東西
        contentWebView.post(new Runnable(){public void run(){
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            // For example, lat 25.03, lng 121.56 and accuracy 10.0 give the call
            // javascript:initMyLocation(25.03,121.56,10.0).
            contentWebView.loadUrl("javascript:initMyLocation("+
            mGlobalParam.getLastLat()+","+mGlobalParam.getLastLng()+","+
            mGlobalParam.getLastAccuracy()+")");
        }});
    }
	public class WebAppInterface
    {
		@JavascriptInterface 
		public void jsPrint(String msg) { 
			
        }
		@JavascriptInterface 
    	public void sendLocation(double lat, double lng) { 
	    	// The launching intent is reused as the result, so its original extras travel back
	    	// along with the new coordinates.
	    	Intent intent=getIntent();  
	    	Bundle bundle=new Bundle();  
	    	bundle.putDouble("lastlat", lat);  
	    	bundle.putDouble("lasting", lng);  
	    	intent.putExtras(bundle);  
	    	// 指定 intent 要傳遞的資料  
			if(onlypoi){
		    	// Which result code is used depends only on the onlypoi extra read in onCreate.
		    	setResult(AddNewSpotActivity.ADDSPOTREMOVE_OnlyRETURN, intent);  
			}else{
		    	setResult(AddNewSpotActivity.ADDSPOTREMOVE_RETURN, intent);  
			}
			
			finish();  
		}
		@JavascriptInterface 
    	public boolean isGetCoord() { 
    		return true;
		}
		@JavascriptInterface
		public int getTemplateType() { 
			return 2;//gps點景點
		}
        /**
         * 取得要顯示在GOOGLE地圖上的景點JSON字串
         * @return 例如："{\"Info\":[{\"SpotID\":1,"+
                                    "\"SpotTitle\":\"XXX\","+
                                    "\"SpotType\":6,"+
                                    "\"SpotLat\":XXX,"+
                                    "\"SpotLng\":YYY},....."+]}"
         */
        @JavascriptInterface
        public String getSpotInfo() {
        	GlobalParam mGlobalParam = GlobalParam.getInstance();
        	// The spot list is fetched from GlobalParam with index 0 and turned into JSON by
        	// getSpotInfos.
        	ArrayList<SpotPlace> mSpotPlaces = mGlobalParam.getSpotPlaces(0);
        	
        	String jsonCache = getSpotInfos(mSpotPlaces);

            return jsonCache;
        }
        
        /**
         * 取得需要預設選取的類型陣列
         * @return 例如："[1,3,6,12]"
         */
        @JavascriptInterface
        public String getSpotTypeSelectedJson() {
            return GlobalParam.getSpotTypeJson();
        }
        
        @JavascriptInterface
        public void pageLoadFinish() {
            // The Handler takes the looper of whatever thread calls this method, so initMyLocation
            // runs 2000 ms later on that thread. That is why initMyLocation posts its work to the
            // WebView.
            new Handler().postDelayed(new Runnable() {  
                public void run() {  
                	initMyLocation();
                }  
            }, 2000);
        }
        
        @JavascriptInterface
        public int getDefType() {
        	//地圖顯示的圖形類型
            return 8;
        }
        
        /**
         * 
         * @return "{\"lat\":A,\"lng\":B,\"zoom\":C}"
         */
        @JavascriptInterface
        public String getCacheParam() {
        	// For lastLat 25.0 and lastLng 121.5 this gives {"lat":25.0,"lng":121.5,"zoom":17};
        	// without extras both are 0.0.
        	String info = "{\"lat\":"+lastLat+",\"lng\":"+lastLng+",\"zoom\":17}";
            return info;
        }

        @JavascriptInterface
        public void loadFinish() {
        	//當網頁載入完畢時會呼叫這個function
        	runOnUiThread(new Runnable()
		   	{
		        @Override
		        public void run()
		        {
		        	
		        }
		    });        	
        }
    }
	
	/**
	 * Joins each spot's getJson() with commas and wraps the result with a count. Two spots A and B
	 * give {"Info":[A,B],"InfoLen":2}; an empty list gives {"Info":[],"InfoLen":0}.
	 */
	public static String getSpotInfos(ArrayList<SpotPlace> chk)
	{
		String jsonin = "";
		SpotPlace mSpotPlace;
		for(int i=0; i<chk.size(); i++)
		{
			mSpotPlace = chk.get(i);
			String onjs = mSpotPlace.getJson();
			jsonin = (i==0)?onjs:jsonin + "," + onjs;
		}
		String jsonfinal = "{\"Info\":[" +jsonin +"],\"InfoLen\":"+chk.size()+"}";
		return jsonfinal;
	}
	
	private View.OnClickListener  onclicklistener = new View.OnClickListener()
    {
        public void onClick(View v)
        {  	
        	switch(v.getId())
        	{	
			case R.id.menu_back:
				// Finishes without calling setResult; in this activity a result is set only in
				// sendLocation.
				finish();				
                break;	
			case R.id.foenext:
				if(contentWebView!=null)
					contentWebView.loadUrl("javascript:getCenterLocation()");
				break;
        	}
        }
    };

}
