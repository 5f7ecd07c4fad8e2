package com.alnora.yndl.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.forshare.ShareClientNew;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.total.widget.DialogPlusProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HttpMultipartPostForTrace extends AsyncTask<String, Integer, String> {
    private Context context;
    private long totalSize;
    private String md5 = "";
    private String strMessage = "";
    private List<String> uploadFileList = new ArrayList<String>();
    private DialogPlusProgressBar dialogPlusProgressBar = null;
    private String strUploaded = "";

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int ps = msg.what;
            Log.e("HttpMultipartPost", "handler msg what " + msg.what);
            dialogPlusProgressBar.setProgressBarValue(strUploaded + ps + "%", ps);
        }
    };

    OnHttpMultipartPostForTraceListener listener = null;

    public HttpMultipartPostForTrace(Context context, List<String> filePaths,
                                     String md5, OnHttpMultipartPostForTraceListener listener) {
        this.context = context;
        this.listener = listener;
        this.md5 = md5;
        if (filePaths != null) {
            uploadFileList.addAll(filePaths);
        } else {
            if (this.listener != null) {
                this.listener.onCancle();
            }
        }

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
        strUploaded = context.getString(R.string.txt_data_uploaded);

    }

    @Override
    protected void onPreExecute() {
        initDialog();
    }

    @Override
    protected String doInBackground(String... params) {
        MyApp.saveLogAbsolute("HttpMultipartPostForTrace start...",
                "atask.log");
        Log.e("ShowFootListV2"," 开始检查数据文件...");
        uploadFileCheck();
        Log.e("ShowFootListV2", "startShare() called 3");
        String result = null;
        if (uploadFileList.size() > 0) {
            Log.e("ShowFootListV2"," 开始上传数据文件..."+uploadFileList.size());
            uploadFile();
            Log.e("ShowFootListV2"," 开始上传数据文件...2 "+uploadFileList.size());
            result = createYouJi();
            Log.e("ShowFootListV2"," 开始生成游记模板..."+result);

        }

        MyApp.saveLogAbsolute("HttpMultipartPostForTrace stop...",
                "atask.log");
        return result;

    }

    public String createYouJi() {
        String uploadUrl = com.alnora.yndl.service.NetWorkTools.
                getTraceLineServerCreate() + "?md5=" + md5;
        String result = ShareClientNew.Uploadjson(uploadUrl, "");
        MyApp.saveLog("HttpMultipartPostForTrace  " + uploadUrl + "  result " + result, "trace.txt");
        return result;
    }

    // Drops files the server already has from the upload list.
    private void uploadFileCheck() {
        String json = getJson();
        String uploadUrl = com.alnora.yndl.service.NetWorkTools.
                getTourTraceLineServerCheckUrl() + "?md5=" + md5;
        MyApp.saveLog("uploadFileCheck    uploadUrl " + uploadUrl, "trace.txt");
        String result = ShareClientNew.Uploadjson(uploadUrl, json);
        Log.e("ShowFootListV2", "uploadFileCheck result=" + result);
        Log.e("ShowFootListV2", "uploadFileCheck json=" + json);
        Log.e("ShowFootListV2", "uploadFileCheck uploadFileList.size()=" + uploadFileList.size());
        MyApp.saveLog("uploadFileCheck    json " + json, "ShowFootListV2.txt");

        try {
            Gson gson = new Gson();
            List<CheckObject> list = gson.fromJson(result,
                    new TypeToken<List<CheckObject>>() {
                    }.getType());
            Log.e("test", "ps " + list.size());
            for (int i = uploadFileList.size() - 1; i >= 0; i--) {
                File item = new File(uploadFileList.get(i));
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getName().equalsIgnoreCase(item.getName())) {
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
        String result = "";
        for (int i = 0; i < uploadFileList.size(); i++) {
            File item = new File(uploadFileList.get(i));
            result += ",{\"name\":\"" + item.getName() + "\"}";
        }
        if (result.length() > 2) {
            result = result.substring(1);
        }

        Log.e("test", "json " + result);
        return "[" + result + "]";
    }

    private String uploadFile() {
        String uploadUrl = com.alnora.yndl.service.NetWorkTools.
                getTraceLineServerUploadUrl() + "?md5=" + md5;
		String result=ShareClientNew.uploadFile(uploadUrl, uploadFileList, handler);
        Log.e("ShowFootListV2", "uploadFile serverResponse=" + result);
        return result;
    }

    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(String result) {
        Log.e("ShowFootListV2", "uuuuuuuuuuuuuuuuuuuu result: " + result);
        if (dialogPlusProgressBar != null) {
            dialogPlusProgressBar.dismiss();
        }
        if (listener != null) {
            Log.e("ShowFootListV2", "uuuuuuuuuuuuuuuuuuuu listener.onFinish called result: " + result);
            listener.onFinish(result);
        }
    }

    public interface OnHttpMultipartPostForTraceListener {
        void onFinish(String result);

        void onCancle();
    }

    @Override
    protected void onCancelled() {
        Log.e("test", "cancle");
    }
}
