/*
 * Shows one guide report by loading its local copy or its remote page into a WebView, and lets the
 * user open the page's images in an album view. After each page load an injected script hands the
 * page HTML back through a JavaScript bridge, which collects the image names found in imgClick
 * calls into totalurl; a later imgClick looks the clicked name up there and starts AlbumView with
 * the list and position. A main-thread handler can append text fragments and scaled images to a
 * TextView, skipping picture-field text until the next image. Download helpers run
 * MultiDownloadNew with progress dialogs, registering threads in mThreadsList so stopAllThreads
 * can stop them, while the bIndownload flag stops QueryImgTask's monitor loop.
 */
package com.alnora.yndl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.download.MultiDownloadNew;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.ZipUtil_data;
import com.alnora.yndl.service.AsyncWebView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DetailGuideActivity extends BaseActivity {

	private static final String TAG = "DetailGuideActivity";
	private TextView txt_title;
	private TextView tvDetail;
	private ImageButton menu_back;
	private Context context;
	/**
	 * File name from the "guide_file" extra; used both for the local path and for the remote URL,
	 * and its name without extension names the image folder.
	 */
	private String strGuideFile = "";
	private String strGuidePath = "";
	/**
	 * Message codes for the activity handler: APPEND_TEXT carries a text fragment, APPEND_IMG
	 * carries an image file name relative to the report path.
	 */
	private static final int APPEND_TEXT = 1300;
	private static final int APPEND_IMG = 1301;
	/**
	 * Set when a text fragment starts with INCLUDEPICTURE and cleared by the next APPEND_IMG, so
	 * all text between a picture field and its image is dropped.
	 */
	private boolean bSkip = false;
	AsyncWebView mAsyncWebView;
	private Handler handler;
    private ProgressDialog dialog;
    private MyHandler myHandler;
    /**
     * True while QueryImgTask's monitor loop should keep running; the cancel button of the
     * progress dialog sets it to false to end that loop.
     */
    private boolean bIndownload = false;
    private String strURL = "";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_guide);
		context = this;
		txt_title = (TextView) findViewById(R.id.txt_title);
		tvDetail = (TextView) findViewById(R.id.tv_details);
		menu_back = (ImageButton) findViewById(R.id.menu_back);
		mAsyncWebView = (AsyncWebView)findViewById(R.id.webview_guid);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				exitActivityAnimation();
			}
		});
		
		// Extras are read before display() runs, because display() builds its path and URL from
		// strGuideFile and strGuidePath.
		Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
          String strGuideName = bundle.getString("guide_name");
          strGuideFile = bundle.getString("guide_file");
          GenUtil.print(TAG, " strGuideFile = " + strGuideFile);
          strGuidePath = DefinitionAdv.SUMMERPALACE_REPORT_PATH + strGuideFile;
          GenUtil.print(TAG, "strGuidePath:" +strGuidePath);
          txt_title.setText(strGuideName);
        }
        
        // Created in onCreate, so it runs on the main thread; the isFinishing check keeps it from
        // touching views of a closing activity. Messages with what 0, sent by the download
        // dialogs, fall into the default case and do nothing.
        handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {				
				super.handleMessage(msg);
				
				if(!isFinishing()){
					switch(msg.what){
						case APPEND_TEXT:
							String text = (String)msg.obj;
							if(bSkip == false)
							{
								GenUtil.print(TAG, "text = " + text);
								String strTmp = text.trim();
								// The test is on the trimmed, upper-cased text, so leading spaces
								// and letter case do not matter.
								if(strTmp.toUpperCase().startsWith("INCLUDEPICTURE"))
								{
									GenUtil.print(TAG, "Skiped");
									bSkip = true;
									break;
								}
								// A HYPERLINK fragment is dropped on its own without setting
								// bSkip, so the text after it is still shown.
								if(strTmp.toUpperCase().startsWith("HYPERLINK"))
								{
									GenUtil.print(TAG, "Skiped");
									break;
								}
								// The character class also contains '|', so pipe characters are
								// removed along with CR and LF.
								text = text.replaceAll("[\\r|\\n]", "");
								GenUtil.print(TAG, text);
								tvDetail.append(text);
							}
							
							break;

						case APPEND_IMG:
							bSkip = false;
							String filename = (String)msg.obj;
							// The height and width attributes are not what decides the size; the
							// ImageGetter below sets the drawable bounds.
							String strImgHtml = "<img src=\""
							+ DefinitionAdv.SUMMERPALACE_REPORT_PATH
							+ filename
							+ "\" height=\"500\" width=\"480\"  />";
							Spanned cs = null;
							cs = Html.fromHtml(strImgHtml, new Html.ImageGetter() {  
								
							@Override
							public Drawable getDrawable(String source) {  
								Drawable drawable = null;
								try
								{
									drawable = Drawable.createFromPath(source);
									GenUtil.print(TAG, "drawable.getIntrinsicWidth() = " + drawable.getIntrinsicWidth());
									GenUtil.print(TAG, "drawable.getIntrinsicHeight() = " + drawable.getIntrinsicHeight());
									                     
									int iWidth = 0;
									int iHeight = 0;                    
									// Scales the image to the screen: with a screen width of 720
									// and a 1000x500 image, iWidth is 700 and iHeight is
									// 720*500/1000 = 360. The height uses the full screen width,
									// not the reduced width, and when the intrinsic width is not
									// positive the bounds stay 0x0.
									if (drawable.getIntrinsicWidth() > 0.0f)
										{
											iWidth = DefinitionAdv.getScreenWidth() - 20;
											iHeight = (int) (((float) DefinitionAdv.getScreenWidth() * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth());
									}
									GenUtil.print(TAG, "iWidth = " + iWidth);
									GenUtil.print(TAG, "iHeight = " + iHeight);
									drawable.setBounds(0,0,iWidth, iHeight);
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
								
								return drawable;  
							}  
							},null);  
							
							GenUtil.print(TAG, "image cs = " + cs.toString());
							tvDetail.append(cs);
							
							break;
						default:
							break;
					}
				}
			}
		};
		
		myHandler = new MyHandler();
    	// Shared by QueryImgTask and MyHandler; its cancel button ends the QueryImgTask loop
    	// through bIndownload and stops every registered download.
    	dialog = new ProgressDialog(this);
    	dialog.setButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				bIndownload = false;
		    	stopAllThreads();
			}
		});
    	
    	display(strGuidePath);
	}
    
    
    private void display(String docfile)
    {  
        GenUtil.print(TAG, "docfile = " + docfile);
        
        // The remote page lives under the base URL in the "yhy_report" folder with the same file
        // name as the local copy.
        strURL = DefinitionAdv.getBaseUrl() + DefinitionAdv.strRootName + "/yhy_report/" + strGuideFile;
        GenUtil.print(TAG, "strURL = " + strURL);
        GenUtil.print(TAG, "strGuidePath = " + strGuidePath);
        WebView webview_guid = new WebView(this);
        WebSettings ws = webview_guid.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		webview_guid.getSettings().setSupportZoom(false);
		webview_guid.getSettings().setBuiltInZoomControls(true);
		// Exposes this activity to page script as "Android", which is how the injected script
		// reaches showSource and page links reach imgClick.
		webview_guid.addJavascriptInterface(this, "Android");
		webview_guid.setWebViewClient(new MyWebViewClient());
		mAsyncWebView.addSubView(webview_guid);
		// A local copy wins; without it the remote URL is loaded only when network status is not
		// 0, otherwise a toast is shown and nothing loads.
		if(!FileUtil.fileExist(docfile))
		{
			if(MyApp.checkNetworkStatus() == 0){
				Toast.makeText(context, R.string.data_disconnect, Toast.LENGTH_LONG).show();
			}
			else
				mAsyncWebView.setUrl(strURL, true);
		}
		else
			mAsyncWebView.setUrl("file:///" + docfile, true);
    } 

    ArrayList<HashMap<String, String>> urllist=null;  
     
    /**
     * Image names in the order they first appear in the page, without duplicates; imgClick's index
     * into this list is the position passed to AlbumView.
     */
    List<String> totalurl = new ArrayList<String>();
    
    private class MyWebViewClient extends WebViewClient{  
    
    	// hand the loaded page source back to showSource()
        public void onPageFinished(WebView view, String url) {  
           // Runs after every finished load, so names from each loaded page are added to totalurl;
           // duplicates are filtered out by showSource.
           view.loadUrl("javascript:window.Android.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");  
           super.onPageFinished(view, url);  
        }  
      
    }  
   

   /**
    * Scans the page text for each literal "window.Android.imgClick('" and takes the text up to the
    * next single quote. For example "...window.Android.imgClick('a.jpg')..." yields "a.jpg"; the
    * next search starts at that closing quote.
    */
   @JavascriptInterface
    public void showSource(String htmlString) 
    {  
       String searchHeader="window.Android.imgClick('";
   
       int len = searchHeader.length();
       
       String endChar="'";
       int start=htmlString.indexOf(searchHeader);
       int end = -1;
       while(start!=-1){
           end=htmlString.indexOf(endChar,start+len);
           String info=htmlString.substring(start+len,end);
           GenUtil.print(TAG, "info "+info);
           if(!totalurl.contains(info)){
               totalurl.add(info);
           }
           
           start=htmlString.indexOf(searchHeader,end);
       }
       
       
    }  
   
   /**
    * Page script calls this off the main thread, so the lookup and the activity start are posted
    * with runOnUiThread.
    */
   @JavascriptInterface
   public void imgClick(final String name) {
   
       runOnUiThread(new Runnable() {

           @Override
           public void run() {
               int poi = 0;
                // Nothing happens until showSource has collected at least one name, so a click
                // before the page finished loading is ignored.
                if(totalurl.size()>0)
                {
                    for(int i=0;i<totalurl.size();i++)
                    {
                        System.out.println("330:"+totalurl.get(i));
                        // Keeps the last matching index; a name not in the list leaves the
                        // position at 0.
                        if(totalurl.get(i).equals(name))
                        {
                            poi = i;
                        }
                    }
                    
                    // Image folder named after the guide file without its extension, for example
                    // "guide1.html" gives "guide1/"; both the local folder and the remote root are
                    // passed so AlbumView can use either.
                    String mulv = strGuideFile.substring(0,strGuideFile.toString().lastIndexOf("."))+"/";
                    System.out.println("mulv:"+mulv);
                    Intent intents = new Intent(DetailGuideActivity.this,AlbumView.class);
                    intents.putExtra("cur_index", poi);
                    intents.putExtra("cur_imgdir", DefinitionAdv.SUMMERPALACE_REPORT_PATH+mulv);
                    intents.putExtra("cur_imgroot", DefinitionAdv.getBaseUrl() + DefinitionAdv.strRootName + "/yhy_report/"+mulv);
                    intents.putStringArrayListExtra("cur_list", (ArrayList<String>)totalurl);
                    startActivity(intents);
                    startActivityAnimation();
                }
           }
               
       });
   }
   
   /**
    * Must be called on a thread with a Looper, since it creates a Handler with no arguments. The
    * local handler declared below shadows the activity's handler field; the cancel listener,
    * written before it, still refers to the field.
    */
   private void showProgressDialog(String strWeb,final String strDest,final String strTemp) {
       final ProgressDialog downloadDialog = new ProgressDialog(context);
       downloadDialog.setTitle(context.getText(R.string.DOWNLOAD_IN_PROGRESS_MESSAGE));
       downloadDialog.setCancelable(true);
       downloadDialog.setButton(context.getText(R.string.btn_cancel),
         new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
          	stopAllThreads();
              downloadDialog.dismiss();
              handler.sendEmptyMessage(0);
          }
         });
       downloadDialog.show();

       // start the download
       final MultiDownloadNew multiDownload = new MultiDownloadNew(
         DefinitionAdv.DOWNLOAD_THREAD_COUNTS,
         strWeb,
         strDest,
         strTemp);
       // Registering the download lets stopAllThreads, called from the cancel button, stop it.
       mThreadsList.add(multiDownload);
       multiDownload.start();

       // here a handler to refresh the dialog message
       final Handler handler = new Handler() {

            public void handleMessage(Message msg) {
            	
            	if(!isFinishing()){
                     // check if we are done
                     if (multiDownload.getPercntInt() >= 100) {
                       
                     	// Completion needs both 100 percent and the destination file on disk
                     	// before the dialog is dismissed and the unzip question is shown.
                     	File file = new File(strDest);
                     	if (file.exists()) {
                     		
                          downloadDialog.dismiss();
                          AlertDialog.Builder completeDialog = new AlertDialog.Builder(DetailGuideActivity.this.context)
                                                 .setTitle(DetailGuideActivity.this.context.getString(R.string.DOWNLOAD_COMPLETE_TITLE))
                                                 .setMessage(DetailGuideActivity.this.context.getString(R.string.DOWNLOAD_COMPLETE_MESSAGE))
                                                 .setPositiveButton(
                                                		   R.string.btn_yes,
                                                         new DialogInterface.OnClickListener() {
                                                        	 	public void onClick(DialogInterface dialog, int whichButton) {
                          
                                                        	 		 try {
                      											// Extracts the downloaded archive into the audio
                      											// tour folder; any exception from the extraction is
                      											// ignored and the dialog still closes.
                      											ZipUtil_data.unZipFile(
                      													 	DefinitionAdv.AUDIOTOUR_PATH,
                      													    strDest,"yyyxxx");
                      	                                     } catch (Exception ioExcep) {
                      	                                    }
                          
                                                        	 		 dialog.dismiss();
                                                        	 		 DetailGuideActivity.this.handler.sendEmptyMessageDelayed(0, 0);
                                                        	 	}
                          
                                                         });
                          
                          completeDialog.show();
                          }
                      }
                      
                      // update the dialog message
                      String strMsg = MessageFormat.format(context.getString(R.string.DOWNLOAD_MESSAGE_PATTERN), multiDownload.getPercntInt(),
                      	OtherUtil.FormatFileSize(multiDownload.getFileTotalSize()));
                      downloadDialog.setMessage(strMsg);
                      
				}
                 }
             };

          // create a thread for updating the progress bar
          Thread updateThread = new Thread() {
               public void run() {
                   // Posts a tick every second while the progress dialog is showing; dismissing
                   // the dialog, by cancel or on completion, ends the loop.
                   while (true && downloadDialog!=null && downloadDialog.isShowing()) {
                       try {
                           sleep(1000);
                            handler.sendEmptyMessage(0);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                         }
                     }
                 }
               };
              updateThread.start();

           // update the dialog message
           String message = MessageFormat.format(context.getString(R.string.DOWNLOAD_MESSAGE_PATTERN), multiDownload.getPercntInt(),
              OtherUtil.FormatFileSize(multiDownload.getFileTotalSize()));
            downloadDialog.setMessage(message);
         }
       /**
        * Only showProgressDialog adds to this list and it adds only MultiDownloadNew objects,
        * which is what the cast in stopAllThreads relies on; downloads started by QueryImgTask are
        * not added.
        */
       private ArrayList<Thread> mThreadsList = new ArrayList<Thread>();
       
       /**
        * Stops each download that is still alive and then clears the list, so a second call does
        * nothing until a new download is registered.
        */
       public void stopAllThreads() {
		for (int iIndex = 0; iIndex < mThreadsList.size(); iIndex++) {
			MultiDownloadNew curThread = (MultiDownloadNew) mThreadsList.get(iIndex);

			if (curThread != null && curThread.isAlive()) {
				curThread.stopRun();
			}
		}
		mThreadsList.clear();
	}
   
    /**
     * Created in onCreate on the main thread, so the progress dialog is shown and dismissed from
     * there. Messages 1 and -2 dismiss the dialog; 6 shows it only while bIndownload is true; -1,
     * sent when the monitor is interrupted, matches no case.
     */
    class MyHandler extends Handler
    {
        private static final int DISMISS_PROGRESSBAR = 3;
        private static final int SHOW_PROGRESSBAR = 2;
        private static final int SHOW_DOWNLOAD_PERCENT = 4;
        private static final int NOTIFY_DATA = 1;
        private static final int SHOW_DIALOG = 6;
        private static final int DISMISS_DIALOG = 7;
        private static final int SHOW_MSG = 8;
        
        private static final String INFO = "info";
        
        /**
         * Sends what 1, the NOTIFY_DATA code, which dismisses the progress dialog.
         */
        private void notifyDataSetChanged()
        {
            Message localMessage = new Message();
            localMessage.what = 1;
            sendMessage(localMessage);
        }
        
        private void showMyDialog()
        {
            sendEmptyMessage(SHOW_DIALOG);
        }
        
        private void dismissMyDialog()
        {
            sendEmptyMessage(DISMISS_DIALOG);
        }
        
        
        public void handleMessage(Message paramMessage)
        {
        	if(!isFinishing()){
	        	 switch (paramMessage.what){  
	              case -2:
	                  dialog.dismiss();
	                  break;
	                  
	              case NOTIFY_DATA:
	                  if(dialog!=null)
	                      dialog.dismiss();
	                  
	                  break;
	
	              case SHOW_DIALOG:
	            	  
	                  if (dialog != null && bIndownload)
	                  {
	                      dialog.setMessage("Loading " + (String)paramMessage.obj);
	                      dialog.show();
	                  }
	                  break;
	                  
	              case DISMISS_DIALOG:
	            	  GenUtil.print(TAG, "DISMISS_DIALOG called!");
	                  if (dialog != null)
	                  {
	                      GenUtil.print(TAG, "1 DISMISS_DIALOG called!");
	                     dialog.dismiss();
	                  } 
	                  break;
	              
	            }
	
	          super.handleMessage(paramMessage);
        	}
         

        }

     }
   
    /**
     * Expects four parameters: [0] the source URL, [1] the destination path, [2] an Integer thread
     * count and [3] the temporary folder. doInBackground starts the download and a monitor thread
     * and returns true at once, so the task ends before the download does.
     */
    class QueryImgTask extends AsyncTask{

	    /**
	     * Has an int parameter, so it is a separate method called directly by the monitor thread
	     * rather than through publishProgress. While downloading it posts SHOW_DIALOG with text
	     * such as "45%"; after cancellation it dismisses the dialog.
	     */
	    protected void onProgressUpdate(int iPercent) {
	        GenUtil.print(TAG, "onProgressUpdate = " + iPercent);
	        if(!bIndownload)
	        {
	            dialog.dismiss();
	        }
	        else
	        {
	            Message m = new Message();
	            m.what = 6;
	            m.obj = "" + iPercent + "%";
	            myHandler.sendMessageDelayed(m, 0);
	        }
	            
	    }

	    
	    @Override
	    protected Object doInBackground(Object[] arrParams) {
	        bIndownload = true;
	        final String bookFolderTMP = (String)arrParams[3];
	        int startThread = ((Integer)arrParams[2]).intValue();
	        System.out.println((String)arrParams[0]);
	        System.out.println((String)arrParams[1]);
	        System.out.println(bookFolderTMP);
	        final String strObj = (String)arrParams[1];
	        final MultiDownloadNew multiDownload = new MultiDownloadNew(
	            startThread,
	            (String)arrParams[0],
	            (String)arrParams[1],
	            bookFolderTMP);
	        multiDownload.start();
	        myHandler.sendEmptyMessage(6);
	       
	        Thread tdDownload = new Thread(new Runnable() {

	            
	            @Override
	            public void run() {
	                long timeStart = new Date().getTime();
	                // Polls every 200 ms until the download reports 100 percent or bIndownload is
	                // cleared by the cancel button.
	                while(multiDownload.getPercntInt() < 100 && bIndownload)
	                {
	                    try {
	                        Thread.sleep(200);
	                        onProgressUpdate(multiDownload.getPercntInt());
	                    } catch (InterruptedException e) {
	                        Message m1 = new Message();
	                        m1.what = -1;
	                        myHandler.sendMessage(m1);
	                    }
	                    
	                }
	                
	                 Message m = new Message();
	                 // On success MyHandler gets what 1 with the destination path; after a cancel
	                 // it gets -2. Both cases dismiss the dialog.
	                 if((multiDownload.getPercntInt() == 100) && bIndownload)
	                 {
	                    m.what = 1;
	                    m.obj = strObj;
	                 }
	                 else
	                 {
	                    m.what = -2;
	                    dialog.dismiss();
	                 }
	                 
	                 myHandler.sendMessage(m);
	            }
	        });
	        
	        tdDownload.start();
	        
	        return true;
	    }

	}
    
}
