package com.alnora.yndl.pay;

import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class AsyncTaskGetCodeVerify extends AsyncTask<Void, Integer, Integer> {
	
	private String  code;
	private String  packname;
	private String  verifykey;
	private IOStatusObject ioStatusObject;
	private ServerConnectionReturn serverConnectionReturn;
	
	public AsyncTaskGetCodeVerify(String code, String packname, String verifykey,ServerConnectionReturn serverConnectionReturn){
		this.code = code;
		this.packname = packname;
		this.verifykey = verifykey;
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
		ioStatusObject = connectServerObject.getCodeVerify(code, packname, verifykey);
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
