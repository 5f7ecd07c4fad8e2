package com.alnora.yndl.total;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DefinitionAdv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base of the "total" screens: screen size, a progress dialog, and a small
 * object cache (serialized objects kept under a folder).
 */
public class MyActivity extends AppCompatActivity {

	private DisplayMetrics metric = new DisplayMetrics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DefinitionAdv.setRoot(MyApp.getInstance().getPackageName());

		if (DefinitionAdv.getScreenWidth() < 1) {
			//set global screen width
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			DefinitionAdv.setScreen(dm.widthPixels, dm.heightPixels);
		}
	}

	public int screenWidth() {
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	/**
	 * A not cancelable waiting dialog showing the message; the caller shows and dismisses it.
	 */
	public ProgressDialog getProgressBar(String message) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}

	public static Object getObject(String path, String name) {
		File file = new File(path + "/" + name);
		if (!file.exists()) {
			return null;
		}
		Object obj = null;
		try {
			FileInputStream fileStream = new FileInputStream(file);
			ObjectInputStream is = new ObjectInputStream(fileStream);
			obj = is.readObject();
			is.close();
			fileStream.close();
		} catch (IOException e) {
			MyApp.saveLog("MyActivity getObject " + name + " " + e.toString(), "alog.txt");
		} catch (ClassNotFoundException e) {
			MyApp.saveLog("MyActivity getObject " + name + " " + e.toString(), "alog.txt");
		}
		return obj;
	}

	public static void saveObject(Object obj, String path, String name) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, name);
		try {
			FileOutputStream fileStream = new FileOutputStream(file);
			ObjectOutputStream os = new ObjectOutputStream(fileStream);
			os.writeObject(obj);
			os.flush();
			os.close();
			fileStream.close();
		} catch (IOException e) {
			MyApp.saveLog("MyActivity saveObject " + name + " " + e.toString(), "alog.txt");
		}
	}

	public static boolean deleteFile(String path, String name) {
		File file = new File(path + "/" + name);
		return file.exists() && file.delete();
	}
}
