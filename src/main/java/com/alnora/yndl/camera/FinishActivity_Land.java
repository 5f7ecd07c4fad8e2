/*
 * Shows a just-taken photo full screen and lets the user keep or discard it. onCreate reads the
 * file path from the "tmpsavepath" extra, decodes that file and shows it. The cancel button
 * recycles the bitmap and deletes the file. The confirm button hands the same path back to the
 * caller as "finalsavepath" with result code 2.
 */
package com.alnora.yndl.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alnora.yndl.R;

import java.io.File;

/**
 *         用户拍完照后保存照片的界面*/
public class FinishActivity_Land extends Activity implements View.OnClickListener {
    /**
     * Decoded image of the temporary file, kept so that cancel can recycle it before closing.
     */
    private Bitmap bitmap;
    private String strBitmapPath; // 文件的路径
    public static final int FINASH_REQUEST = 1000;
    Bundle bundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.finish_activity__land);
        // 获取界面传递过来的文件的路径
        bundle = getIntent().getExtras();
        if (bundle != null) {
            strBitmapPath = bundle.getString("tmpsavepath");
            Log.v("strBitmapPath", "strBitmapPath=======" + strBitmapPath);
        }
        // 获得imageview 然后加载到图片到imageview中
        ImageView im = (ImageView) findViewById(R.id.imageView1);
        View btn_cancle = findViewById(R.id.btn_cancel);
        btn_cancle.setOnClickListener(this);
        View btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        // Decoded at full resolution with no sampling, on the main thread.
        bitmap = BitmapFactory.decodeFile(strBitmapPath);
        im.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // 回收bitmap资源
               bitmap.recycle();
               //开始删除刚生成的临时文件
              File deletefile=new File(strBitmapPath);
              deletefile.delete();
                finish();
                break;
            case R.id.btn_sure:
                // 成功后关闭当前finish当前界面 并把数据传递给上一个界面保存
            	Intent intent = getIntent();
				Bundle bundle=new Bundle();
				bundle.putString("finalsavepath", strBitmapPath);
				intent.putExtras(bundle);
                setResult(2, intent);
                finish(); 
            default:
                break;
        }
    }
}
