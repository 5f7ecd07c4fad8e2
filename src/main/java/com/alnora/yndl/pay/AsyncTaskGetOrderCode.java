package com.alnora.yndl.pay;

import android.os.AsyncTask;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.happytour.utils.DebugTool;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class AsyncTaskGetOrderCode extends AsyncTask<Void, Integer, Integer> {
	
	private String  productname;
	private String  phone;
	private String  packname;
	private String  orderstring;
	private String  verifykey;
	private String  activateonce;
	private String  discountcode;
	
	private IOStatusObject ioStatusObject;
	private ServerConnectionReturn serverConnectionReturn;
	
	public AsyncTaskGetOrderCode(String phone, String productname, String packname, String orderstring, String verifykey
			                    ,String activateonce, String discountcode, ServerConnectionReturn serverConnectionReturn){

		this.phone = phone;
		this.productname = productname;
		
		MyApp.saveLog("GetOrderCodeAsyncTask productname=" + productname, "getOrderInfo.log");
		
		this.packname = packname;
		this.orderstring = orderstring;
		this.verifykey = verifykey;
		this.activateonce = activateonce;
		this.discountcode = discountcode;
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
		
		DebugTool.setStartTime("GetOrderCodeAsyncTask doInBackground");

		ConnectServerObject connectServerObject = new ConnectServerObject();
		ioStatusObject = connectServerObject.getOrderVerify(phone, productname, packname, orderstring, verifykey, activateonce, discountcode);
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
