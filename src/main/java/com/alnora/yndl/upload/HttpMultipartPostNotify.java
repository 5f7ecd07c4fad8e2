package com.alnora.yndl.upload;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.forshare.ShareClient;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPostNotify extends AsyncTask<String, Integer, String> {

	private long totalSize;
	boolean isDelete = true;
	private List<String> uploadFileList = new ArrayList<String>();

	public HttpMultipartPostNotify(String file) {
		this.uploadFileList.add(file);
	}
	public HttpMultipartPostNotify(String file, boolean del) {
		this.uploadFileList.add(file);
		this.isDelete = del;
	}
	public HttpMultipartPostNotify(List<String> fileList) {
		if (fileList != null) {
			this.uploadFileList.addAll(fileList);
		}
	}
	public HttpMultipartPostNotify(List<String> fileList, boolean del) {
		if (fileList != null) {
			this.uploadFileList.addAll(fileList);
		}
		this.isDelete = del;
	}

	@Override
	protected void onPreExecute() {

		Intent mIntent = new Intent("Upload_Broadcast");
		mIntent.putExtra("Upload_Event_Type", 257);
		MyApp.getInstance().sendBroadcast(mIntent);
	}

	@Override
	protected String doInBackground(String... params) {
		String res = null;
		uploadFileCheck();
		
		for (int i=0; i<uploadFileList.size();i++) {
			String response = uploadFile(uploadFileList.get(i));
			if(response != null && response.trim().equalsIgnoreCase("ok") && isDelete) {
				Log.e("test", "文件上传成功：" + uploadFileList.get(i));
				FileUtil.delFile_Return(uploadFileList.get(i));
			}
		}

		return res;
	}
	
	// Asks the server which files it already has; those are dropped from the upload list
	private void uploadFileCheck() {
		
		String sjson = getJson();
		String sUrl = DefinitionAdv.getTourUploadUrl() + "check";
		
		String result = ShareClient.Uploadjson(sUrl, sjson);
		try {
			Gson gson = new Gson();
			List<CheckObject> ps = gson.fromJson(result,
					new TypeToken<List<CheckObject>>() {
					}.getType());
			Log.e("test", "ps " + ps.size());
			
			for(int i=uploadFileList.size()-1;i>=0;i--) {
				File fui = new File (uploadFileList.get(i));
				for(int j=0;j<ps.size();j++) {
					if (ps.get(j).getName().equalsIgnoreCase(fui.getName())) {
						Log.e("test", "服务器已存在文件： "+ fui.getName());
					
						if(isDelete) {
							Log.e("test", "文件上传成功：" + uploadFileList.get(i));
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
	}
	
	private String getJson() {
		String json = "";
		for(int i=0;i<uploadFileList.size();i++) {
			File file = new File (uploadFileList.get(i));
			json += ",{\"name\":\""+file.getName()+"\"}";
		}
		
		if(json.length()>2) {
			json = json.substring(1);
		}
		
		Log.e("test", "json "+json);
		
		return "[" + json + "]";
	}

	private String uploadFile(String fileScr) {
		String strResponse = null;

		String sUrl = DefinitionAdv.getTourUploadUrl() + "upload?id="
				+ MyApp.getInstance().getPackageName();

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(sUrl);
			httpClient.getParams().setParameter("http.connection.timeout",
					10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);

			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});

			multipartContent.addPart("data", new FileBody(new File(fileScr)));

			totalSize = multipartContent.getContentLength();

			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			strResponse = EntityUtils.toString(response.getEntity());

		} catch (Exception e) {

			e.printStackTrace();
		}
		return strResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Intent mIntent = new Intent("Upload_Broadcast");
		mIntent.putExtra("Upload_Event_Type", 258);
		mIntent.putExtra("Upload_Change_Event", progress[0].intValue());

		MyApp.getInstance().sendBroadcast(mIntent);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("test", "result: " + result);

		Intent mIntent = new Intent("Upload_Broadcast");
		mIntent.putExtra("Upload_Event_Type", 259);

		MyApp.getInstance().sendBroadcast(mIntent);
	}

	@Override
	protected void onCancelled() {
		Log.e("test", "cancle");
	}

}
