package com.alnora.yndl.tts;

import android.content.Context;
import android.os.AsyncTask;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

/**
 * 试用版：在后台向服务器上报一次真人语音的播放（tour/audioPlayEvent），完成后回调：
 * 状态 111 为服务器已接受
 */
public class AudioPlayEventAsyncTask extends AsyncTask<Void, Void, IOStatusObject> {
	private Context context;
	private String strMd5;
	private String strFrom;
	private ServerConnectionReturn callback;

	public AudioPlayEventAsyncTask(Context context, String strMd5, String strFrom, ServerConnectionReturn callback) {
		this.context = context;
		this.strMd5 = strMd5;
		this.strFrom = strFrom;
		this.callback = callback;
	}

	@Override
	protected IOStatusObject doInBackground(Void... params) {
		IOStatusObject ioStatusObject = new IOStatusObject();
		try {
			boolean accepted = new AudioPlayUtil().updateAudioPlayEvent(context, strMd5, strFrom);
			ioStatusObject.setStatus(accepted ? IOStatusObject.STATUS_OK : IOStatusObject.STATUS_HTTP_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			MyApp.saveLog("AudioPlayEventAsyncTask error " + e.toString(), "AudioEventReporter.log");
			ioStatusObject.setStatus(IOStatusObject.STATUS_EXCEPTION);
		}
		return ioStatusObject;
	}

	@Override
	protected void onPostExecute(IOStatusObject ioStatusObject) {
		if (callback != null) {
			callback.ServerConnectionReturn(ioStatusObject);
		}
	}
}
