package com.alnora.yndl.tts;

import android.os.AsyncTask;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * 播放前的准备：导览对象有真人语音但本地没有时，先从服务器下载（tourUpload/audio），
 * 然后把 VoiceDataReturn 交给回调去播放（真人语音或 TTS 文本）
 */
public class AudioPlayAsyncTask extends AsyncTask<Void, Void, IOStatusObject> {
	private VoiceDataReturn vdReturn;
	private ServerConnectionReturn callback;

	public AudioPlayAsyncTask(VoiceDataReturn vdReturn, ServerConnectionReturn callback) {
		this.vdReturn = vdReturn == null ? new VoiceDataReturn() : vdReturn;
		this.callback = callback;
	}

	@Override
	protected IOStatusObject doInBackground(Void... params) {
		IOStatusObject ioStatusObject = new IOStatusObject();
		ioStatusObject.setStatus(IOStatusObject.STATUS_OK);
		ITourData td = vdReturn.getITourData();
		if (td != null && td.isAudioFlag() && !td.isAudioLocalExist()) {
			String strUrl = td.getAudioUrl();
			String strPath = td.getAudioPath();
			ioStatusObject.setUrl(strUrl);
			ioStatusObject.setSavePath(strPath);
			if (strUrl != null && strUrl.startsWith("http") && MyApp.checkNetworkStatus() != 0
					&& OtherAppUtil.isAudioPlayable()) {
				try {
					int code = DownloadAsyncTask.download(strUrl, strPath, null);
					MyApp.saveLog("AudioPlayAsyncTask download " + strUrl + " code=" + code, "logtts.txt");
					if (code != HttpURLConnection.HTTP_OK) {
						ioStatusObject.setStatus(IOStatusObject.STATUS_HTTP_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					MyApp.saveLog("AudioPlayAsyncTask download error " + e.toString(), "logtts.txt");
					ioStatusObject.setStatus(IOStatusObject.STATUS_EXCEPTION);
				}
			}
			if (new File(strPath).exists() && !hasUnit(vdReturn.getTrueVoiceAll(), strPath)) {
				vdReturn.getTrueVoiceAll().add(new VoiceUnit(strPath, td.getTourName(), VoiceUnit.TYPE_DETAIL));
			}
		}
		ioStatusObject.setVoiceDataReturn(vdReturn);
		return ioStatusObject;
	}

	private static boolean hasUnit(List<VoiceUnit> list, String strPath) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPath().equals(strPath)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(IOStatusObject ioStatusObject) {
		if (callback != null) {
			callback.ServerConnectionReturn(ioStatusObject);
		}
	}
}
