package com.alnora.yndl.pay;

import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class AsyncTaskVerifyUserAcct extends AsyncTask<Void, Integer, Integer> {
	
	private String phone;
	private String zone;
	private String key;
	private String code;
	private String packname;
	private String pwmd5;
	
	private IOStatusObject ioStatusObject;
	private ServerConnectionReturn serverConnectionReturn;
	
	public AsyncTaskVerifyUserAcct(String phone, String zone, String key, String code, String packname,String pwmd5,ServerConnectionReturn serverConnectionReturn){
		this.phone = phone;
		this.zone = zone;
		this.key = key;
		this.code = code;
		this.packname = packname;
		this.pwmd5 = pwmd5;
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
		ioStatusObject = connectServerObject.verifyUserAcct(phone, zone,key,code,packname,pwmd5);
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
