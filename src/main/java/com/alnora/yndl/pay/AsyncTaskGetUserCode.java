package com.alnora.yndl.pay;

import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class AsyncTaskGetUserCode extends AsyncTask<Void, Integer, Integer> {
	
	private String  strPhone;
	private String  strPackage;
	private String  strPW;
	private IOStatusObject ioStatusObject;
	private ServerConnectionReturn serverConnectionReturn;
	
	public AsyncTaskGetUserCode(String strPhone, String strPackage, String strPW,ServerConnectionReturn serverConnectionReturn){
		this.strPhone = strPhone;
		this.strPackage = strPackage;
		this.strPW = strPW;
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
		ioStatusObject = connectServerObject.getUserCode(strPhone, strPackage, strPW);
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
