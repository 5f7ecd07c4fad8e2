package com.alnora.yndl.newmodule.util;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.yndl.newmodule.objects.ContinentJSONObject;
import com.alnora.yndl.total.model.DecodeJSONObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;

import org.json.JSONArray;

import java.util.List;

/**
 * 取全部有语音的城市列表 (tour/voicelist)：按洲 -> 国家 -> 城市 的 ContinentJSONObject 列表
 */
public class GetVoiceListAsyncTask extends AsyncTask<Void, Void, List<ContinentJSONObject>> {
	private static final String TAG = "GetVoiceListAsyncTask";

	public interface OnGetVoiceListInterface {
		/** @param result List&lt;ContinentJSONObject&gt; */
		void onGetVoiceListSuccess(Object result);

		void onGetVoiceListFailed();
	}

	private OnGetVoiceListInterface listener;

	public GetVoiceListAsyncTask(OnGetVoiceListInterface listener) {
		this.listener = listener;
	}

	@Override
	protected List<ContinentJSONObject> doInBackground(Void... params) {
		IOStatusObject iosObject = new ConnectServerObject().GetVoiceList();
		if (iosObject.getStatus() != IOStatusObject.STATUS_OK) {
			return null;
		}
		try {
			return DecodeJSONObject.decodeContinentJSONObjects(new JSONArray(iosObject.getRaw()));
		} catch (Exception e) {
			Log.e(TAG, "voicelist parse failed " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<ContinentJSONObject> result) {
		if (listener == null) {
			return;
		}
		if (result != null) {
			listener.onGetVoiceListSuccess(result);
		} else {
			listener.onGetVoiceListFailed();
		}
	}
}
