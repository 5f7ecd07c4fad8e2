package com.alnora.yndl.total.network;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.total.model.UserObject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private int u_type;
    private String name;
    private String pw;
    private String device;
    private int status;

    private UserObject userObject;

    private LoginInterface loginInterface;

    public interface LoginInterface {
        void loginSuccess(UserObject userObject);
        void loginFailed(int status);
        void netWorkError(int status);
    }

    public void setLoginInterface(LoginInterface loginInterface) {
        this.loginInterface = loginInterface;
    }

    public LoginAsyncTask(int u_type, String name, String pw, String device) {
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.device = device;
    }
    @Override
    protected Integer doInBackground(Void... params) {
        if(isCancelled()==false){
            ConnectServerObject connectServerObject = new ConnectServerObject();
            IOStatusObject ioStatusObject = connectServerObject.login(u_type,name,pw,device);
            status = ioStatusObject.getStatus();
            if(status==111){
                String raw = ioStatusObject.getRaw();
                Log.e("zhouxi",status+","+raw);
                try {
                    JSONObject jsonObject = new JSONObject(raw);
                    status = DataLoad.getIntVal(jsonObject.getString("status"));
                    if(status==130){
                        String user_name = jsonObject.getString("user_name");
                        user_name = change(user_name);

                        String user_address = jsonObject.getString("user_address");
                        user_address = change(user_address);

                        String user_email = jsonObject.getString("user_email");
                        user_email = change(user_email);

                        int country_code = DataLoad.getIntVal(jsonObject.getString("country_code"));

                        String user_phone = jsonObject.getString("user_phone");
                        user_phone = change(user_phone);

                        String head = jsonObject.getString("head");
                        head = change(head);

                        int user_id = DataLoad.getIntVal(jsonObject.getString("user_id"));

                        if(user_name !=null &&user_address!=null&&user_email!=null&&country_code!=-1&&user_phone!=null&&head!=null &&user_id!=-1) {
                            userObject = new UserObject(user_name,user_address,user_email,country_code,user_phone,head,user_id,pw);

                            userObject.setU_type(u_type);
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
            if(userObject!=null)
                loginInterface.loginSuccess(userObject);
            else if(status == 222||status == 333){
                loginInterface.netWorkError(status);
            }else
                loginInterface.loginFailed(status);
        }
    }

    private String change(String src) {
        return src.replace("null", "");
    }
}
