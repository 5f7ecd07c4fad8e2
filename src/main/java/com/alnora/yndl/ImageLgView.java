package com.alnora.yndl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnora.yndl.service.AsyncWebView;

public class ImageLgView extends BaseActivity{

    AsyncWebView mAsyncWebView;
    /** 顯示網頁元件 */ 
    private WebView webView;  
    private Handler handler;  
    /**
     * These stay 0 for web URLs; for a local file they hold the size read from the file header.
     */
    private int iImgWidth,iImgHeight;  
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.original_image_brief);
        mAsyncWebView = (AsyncWebView)findViewById(R.id.web_image_view);

        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished is delivered on the main thread, so it runs only after onCreate
				// has returned and assigned handler below.
				handler.sendEmptyMessage(0);
			}  
        });
        
        
        mAsyncWebView.addSubView(webView);
        // 取得附加的資料
		Bundle extras = getIntent().getExtras();
		// 如果有資料的話則取出資料
		if (extras != null) {
			// 取得資料內容
			String strImagePath = extras.getString("cur_image");

            // Upper-casing makes the check ignore case, and indexOf finds "HTTP:" or "HTTPS:"
            // anywhere in the path, not just at the start.
            if(strImagePath.toUpperCase().indexOf("HTTP:") > -1 || strImagePath.toUpperCase().indexOf("HTTPS:") > -1){
                mAsyncWebView.setUrl(Uri.parse(strImagePath).toString(), true);    
            }else{  
                 /* 只讀取圖片尺寸，不載入圖片本身 */  
                BitmapFactory.Options options =new BitmapFactory.Options();  
                options.inJustDecodeBounds =true;  
                // With inJustDecodeBounds set, decodeFile reads only the header, returns null and
                // fills outWidth and outHeight.
                Bitmap bitmap = BitmapFactory.decodeFile(strImagePath,options);
                iImgWidth =options.outWidth;
                iImgHeight =options.outHeight;
                if (bitmap != null) {
                    bitmap.recycle();  
                }
                mAsyncWebView.setUrl("file://"+Uri.parse(strImagePath).toString(), true);    
            }  
		}
        
        handler =new Handler(){  
            @Override
            public void handleMessage(Message msg) {  
                super.handleMessage(msg);  
                
            	 // For a 2000x1500 image in a 1000x800 view, the scroll goes to (500, 350), which
            	 // centers the image.
            	 int Width = webView.getWidth(); 
            	 int Height = webView.getHeight(); 
                 // 捲動到圖片中央
                 webView.scrollTo((iImgWidth-Width)/2,(iImgHeight-Height)/2);  
            }  
        }; 
	}
	
}
