package com.alnora.yndl.pay;

import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class AsyncTaskGetOrderInfo extends AsyncTask<Void, Integer, Integer> {
	
	private String packname;
	private String code;
	
	private IOStatusObject ioStatusObject;
	private ServerConnectionReturn serverConnectionReturn;
	
	public AsyncTaskGetOrderInfo(String packname,String code, ServerConnectionReturn serverConnectionReturn){

		this.packname = packname;
		this.code = code;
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
		ioStatusObject = connectServerObject.getOrderInfo(packname,code);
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
