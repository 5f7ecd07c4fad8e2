package com.alnora.yndl.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

public class AsyncTaskActivateVerify  extends AsyncTask<Void, Integer, Integer> {
	
	private Context context;
	private String  strVerifyKey;
	private String  strPackage;
	private String  strHours;
	private String	strCachedMd5s;
	private IOStatusObject ioStatusObject;
	private ServerConnectionReturn serverConnectionReturn;
	
	public AsyncTaskActivateVerify(Context context,String strVerifyKey, String strPackage,String strHours,String strCachedMd5s ,ServerConnectionReturn serverConnectionReturn){
		this.context = context;                            //后台网络请求,不阻塞用户界面
		this.strPackage = strPackage;
		this.strVerifyKey = strVerifyKey;
		this.strHours = strHours;
		this.strCachedMd5s = strCachedMd5s;
		this.serverConnectionReturn = serverConnectionReturn;
	}
	
	@Override
	protected void onPreExecute() {                    //异步后台处理开始
		super.onPreExecute();
		if (isCancelled()) {                           //是否中断取消
			return ;
		}
	}

	@Override
	protected Integer doInBackground (Void... arg0) {//后台异步线程，非阻塞式

		if (isCancelled()) {
			return null;
		}

		//非试用版且处于无限期
		if(!OtherAppUtil.isTrialApp(context) && OtherAppUtil.isInfinitePeriod()){
			ioStatusObject = new IOStatusObject();
			ioStatusObject.setRaw("{\"status\":200,\"count\":1000}");
			ioStatusObject.setStatus(111);
			return null;
		}
		
		ConnectServerObject connectServerObject = new ConnectServerObject();
		ioStatusObject = connectServerObject.activateVerify(strPackage, strVerifyKey, strHours, strCachedMd5s);
		if (ioStatusObject.getStatus() == 111) {
			return null;
		}
		
		if(!OtherAppUtil.isTrialApp(context)) //非试用版
		{
			ioStatusObject = new IOStatusObject();
			ioStatusObject.setRaw("{\"status\":200,\"count\":1000}");
			ioStatusObject.setStatus(111);
			return null;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer result) {  //异步处理完成，主线程中绘制UI
		super.onPostExecute(result);

		if (isCancelled()) {
			return ;
		}
		//回调界面类
		serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
	}
}
