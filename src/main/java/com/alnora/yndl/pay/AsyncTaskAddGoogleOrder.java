package com.alnora.yndl.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class AsyncTaskAddGoogleOrder extends AsyncTask<Void, Integer, Integer> {
	
	private Context context;
	private String  strVerifyKey;
	private String  strPackage;
	private IOStatusObject ioStatusObject;
	private ServerConnectionReturn serverConnectionReturn;
	
	public AsyncTaskAddGoogleOrder(Context context,String strVerifyKey, String strPackage, ServerConnectionReturn serverConnectionReturn){
		this.context = context;
		this.strPackage = strPackage;
		this.strVerifyKey = strVerifyKey;
		this.serverConnectionReturn = serverConnectionReturn;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isCancelled()) {
			return ;
		}
	}

	@Override
	protected Integer doInBackground (Void... arg0) {//后台异步线程，非阻塞式

		if (isCancelled()) {
			return null;
		}
		
		ConnectServerObject connectServerObject = new ConnectServerObject();
		ioStatusObject = connectServerObject.addGoogleOrder(strPackage, strVerifyKey);
		if (ioStatusObject.getStatus() == 111) {
			return null;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		if (isCancelled()) {
			return ;
		}
		
		serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
	}
}
