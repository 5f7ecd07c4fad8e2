package com.alnora.yndl.total.detail;

import android.os.AsyncTask;

import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

/**
 * 查询服务器上某个城市/景区是否有离线下载包（tour/downinfonew），结果为下载包信息的JSON数组
 */
public class CheckHaveDownloadPackageAsyncTask extends AsyncTask<Void, Integer, Integer> {
    private int type;
    private int id;
    private IOStatusObject ioStatusObject;
    private ServerConnectionReturn serverConnectionReturn;

    public CheckHaveDownloadPackageAsyncTask(int type, int id, ServerConnectionReturn scr) {
        this.type = type;
        this.id = id;
        this.serverConnectionReturn = scr;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!isCancelled()) {
            ioStatusObject = new ConnectServerObject().downloadInfo(id, type);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled() && ioStatusObject != null) {
            if (serverConnectionReturn != null) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }
}
