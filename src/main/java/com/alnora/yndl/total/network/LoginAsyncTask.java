/*
 * Logs a user in on a background thread. It sends type, name, password and device through
 * ConnectServerObject.login, then parses the reply into a UserObject. On the main thread it
 * reports back through the LoginInterface given to setLoginInterface. The status field first holds
 * the transport status and then the status from the reply body, and onPostExecute uses it to
 * choose between the success, network-error and failure callbacks.
 */
package com.alnora.yndl.total.network;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.total.model.UserObject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<Void, Integer, Integer> {
	
	/**
	 * Called from onPostExecute, so on the main thread; a finished task calls exactly one of these
	 * if a listener was set.
	 */
	public interface LoginInterface{
		public void loginSuccess(UserObject userObject);
		public void loginFailed(int status);
		public void netWorkError(int status);
	}
	
	private UserObject userObject;
	private String name,pw,device;
	private int status,u_type;
	private LoginInterface loginInterface;
	public void setLoginInterface(LoginInterface loginInterface) {
		this.loginInterface = loginInterface;
	}
	
	public LoginAsyncTask(int u_type,String name,String pw,String device) {
		this.u_type = u_type;
		this.name = name;
		this.pw = pw;
		this.device = device;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		if(!isCancelled()){
			IOStatusObject iosObjec = new ConnectServerObject().login(u_type,name, pw, device);
			// Holds the transport status; only 111 goes on to parse the body.
			status = iosObjec.getStatus();
			if(status==111){
				String raw = iosObjec.getRaw();
				Log.e("zhouxi",""+status);
				try {
					JSONObject jsonObject = new JSONObject(raw);
					// Now replaced by the body's own status; only 130 leads to reading profile
					// fields. If reading "status" throws, the field stays at 111.
					status = DataLoad.getIntVal(jsonObject.getString("status"));
					if(status==130){
						String user_name = change(jsonObject.getString("user_name"));
						String user_address = change(jsonObject.getString("user_address"));
						String user_email = change(jsonObject.getString("user_email"));
						int country_code = DataLoad.getIntVal(jsonObject.getString("country_code"));
						String user_phone = change(jsonObject.getString("user_phone"));
						String head = change(jsonObject.getString("head"));
						int user_id = DataLoad.getIntVal(jsonObject.getString("user_id"));
						// userObject is built only when every string field is non-null and neither
						// country_code nor user_id is -1. Otherwise it stays null and the listener
						// gets loginFailed with status 130.
						if(user_name!=null&&user_address!=null&&user_email!=null&&user_phone!=null&&head!=null){
							if(country_code!=-1){
								if(user_id!=-1){
									// The password given to this task is stored in the UserObject
									// along with the server fields.
									userObject = new UserObject(user_name, user_address, user_email, country_code, user_phone, head, user_id, pw);
									userObject.setU_type(u_type);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	@Override
	protected void onPostExecute(Integer integer) {
		super.onPostExecute(integer);
		if(loginInterface!=null){
			if(userObject!=null){
				loginInterface.loginSuccess(userObject);
			}else{
				// Statuses 222 and 333 are reported as network errors; every other status goes to
				// loginFailed.
				if(status==222||status==333){
					loginInterface.netWorkError(status);
				}else{
					loginInterface.loginFailed(status);
				}
			}
		}
	}
	private String change(String value){
		// Removes every occurrence of the substring "null", not just a whole "null" value; for
		// example, "nullify" becomes "ify".
		return value.replace("null", "");
	}
}
