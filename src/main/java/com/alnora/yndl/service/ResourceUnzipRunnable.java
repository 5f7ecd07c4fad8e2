/*
 * Prepares app resources in a fixed order when run, usually on a worker thread. It first unpacks
 * the bundled resources, then also extracts thumb.zip for app type 2. It then writes processed
 * number and route marker images into the POI image folders.
 */
package com.alnora.yndl.service;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.ImageUtil;
import com.alnora.yndl.image.ImageTools;

public class ResourceUnzipRunnable implements Runnable
{
	@Override
	public void run()
	{
		Log.e("GMap", "ResourceUnzipRunnable start.. ");
		MyApp.resourceUnzip();
		if(GlobalParam.getCurrentAppType() == 2) {
			MyApp.unzipToMainFolder("thumb.zip");
		}
		Bitmap numberBm = ImageUtil.getImageForAssets( "img/sign_jd" );
		ImageTools.tourLineImageProcess( numberBm, DefinitionAdv.getPoiImagePath( "/number" ) ,50);
		// The bitmap is released only after the processed image has been written.
		numberBm.recycle();
		
		//源文件准备
		Bitmap srcBm = ImageUtil.getImageForAssets("beacon/sign_jd.png");
		// The route images are skipped if the asset could not be loaded.
		if(srcBm != null ) {
			ImageTools.tourLineImageProcess( srcBm , DefinitionAdv.getPoiImagePath( "/route" ) ,50,Color.RED,30,52);
			srcBm.recycle();
		}
	}

}
