package com.alnora.yndl.upload;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.forshare.ShareClientNew;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.total.widget.DialogPlusProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> implements
		ShareClientNew.OnUploadFileListener {
	private Context context;
	private long totalSize = 0;
	private long uploadSize = 0;
	boolean isDelete=true;
	private List<String> uploadFileList = new ArrayList<String>();

	private String strMessage = "Uploading....";
	private DialogPlusProgressBar dialogPlusProgressBar = null;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int ps = msg.what;
			Log.e("HttpMultipartPost", "handler msg what " + msg.what);
			dialogPlusProgressBar.setProgressBarValue(ps + "%", ps);
		}
	};

	public HttpMultipartPost(Context context, String filePath) {
		this.context = context;
		uploadFileList.add(filePath);
	}
	
	public HttpMultipartPost(Context context, String filePath,boolean isDelete) {
		this.context = context;
		uploadFileList.add(filePath);
		this.isDelete=isDelete;
	}

	public HttpMultipartPost(Context context, List<String> filePaths) {
		this.context = context;
		if (filePaths != null) {
			uploadFileList.addAll(filePaths);
		}
	}
	public HttpMultipartPost(Context context, List<String> filePaths,boolean isDelete) {
		this.context = context;
		if (filePaths != null) {
			uploadFileList.addAll(filePaths);
		}
		this.isDelete=isDelete;
	}

	public void setMessage(String message) {
		this.strMessage = message;
	}

	private void initDialog() {
		dialogPlusProgressBar = new DialogPlusProgressBar(context);
		dialogPlusProgressBar.setCanceledOnTouchOutside(false);
		dialogPlusProgressBar.setTitleText(context
				.getString(R.string.txt_data_uploading));
		dialogPlusProgressBar.setProgressBar(true, 100);
		dialogPlusProgressBar.setProgressBarValue("", 0);
		dialogPlusProgressBar.setEditTextVisible(false, "");
		dialogPlusProgressBar.setClose(false);
		dialogPlusProgressBar.show();

	}

	@Override
	protected void onPreExecute() {
		Log.e("HttpMultipartPost", " onPreExecute() called");
		initDialog();
	}

	@Override
	protected String doInBackground(String... params) {
		uploadFileCheck();
		MyApp.saveLogAbsolute("HttpMultipartPost start...", "atask.log");
		Log.e("HttpMultipartPost", " doInBackground() called uploadFileList.size()="+uploadFileList.size());
		if (uploadFileList.size() > 0) {
			uploadFile();
		}
		MyApp.saveLogAbsolute("HttpMultipartPost stop...", "atask.log");
		return null;

	}

	// Drops (and optionally deletes) files the server already has.
	private void uploadFileCheck() {
		String json = getJson();
		String uploadUrl = com.alnora.yndl.service.NetWorkTools.getTourUploadUrl() + "check";
		Log.e("HttpMultipartPost", " doInBackground() called json="+json);
		String result= ShareClientNew.CallHttpPost(uploadUrl, json);
		Log.e("HttpMultipartPost", " doInBackground() called result="+result);
		try {
			Gson gson = new Gson();
			List<CheckObject> list = gson.fromJson(result,
					new TypeToken<List<CheckObject>>() {
					}.getType());
			Log.e("test", "ps " + list.size());
			for (int i = uploadFileList.size() - 1; i >=0 ; i--) {
				File item=new File(uploadFileList.get(i));
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getName().equalsIgnoreCase(item.getName())) {
						Log.e("test", "服务器已存在文件： " + item.getName());
						if(isDelete) {
							FileUtil.delFile_Return(uploadFileList.get(i));
						}
						uploadFileList.remove(i);
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.e("HttpMultipartPost", " doInBackground() called uploadFileList.size()="+uploadFileList.size());
		
	}

	private String getJson() {
		String result = "";
		for (int i = 0; i < uploadFileList.size(); i++) {
			File item=new File(uploadFileList.get(i));
			result += ",{\"name\":\"" + item.getName() + "\"}";
		}
		if (result.length() > 2) {
			result = result.substring(1);
		}

		Log.e("test", "json " + result);
		return "[" + result + "]";
	}

	private String uploadFile() {
		String uploadUrl = com.alnora.yndl.service.NetWorkTools.getTourUploadUrl() + "upload?id="+MyApp.getInstance().getPackageName();
		Log.e("Uploadjson", "uploadFile called url=" + uploadUrl);
		ShareClientNew.uploadFileWithListener(uploadUrl, uploadFileList, handler);
		return null;
	}

	protected void onProgressUpdate(Integer... progress) {
		if (progress.length > 0) {
			int ps = progress[0];
			Log.e("HttpMultipartPost", "handler msg what " + ps);
			dialogPlusProgressBar.setProgressBarValue(ps + "%", ps);
		}

	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("test", "result: " + result);

		if (dialogPlusProgressBar != null) {
			dialogPlusProgressBar.dismiss();
		}
		Intent intent=new Intent("Upload_Broadcast");
		intent.putExtra("Upload_Event_Type",259);

		MyApp.getInstance().sendBroadcast(intent);

		if(onFinishListener!=null){
			onFinishListener.onHttpMultipartPostFinished(this);
		}
	}

	@Override
	protected void onCancelled() {
		if(onFinishListener!=null){
			onFinishListener.onHttpMultipartPostFinished(this);
		}
	}

	@Override
	public void sendMessage(Message msg) {
		onProgressUpdate(msg.what);
	}
	public interface OnHttpMultipartPostFinishListener{
		public void onHttpMultipartPostFinished(HttpMultipartPost httpMultipartPost);
	}
	public OnHttpMultipartPostFinishListener onFinishListener;
}
