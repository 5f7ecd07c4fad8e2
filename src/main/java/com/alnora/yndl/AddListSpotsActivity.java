/*
 * Lists spot places of one spot type, chosen with a spinner, and hands a picked or edited spot
 * back to the screen that started this one. Spot lists come from GlobalParam.getInstance(). Once
 * GenLocation has had a first location, they are sorted by distance. The inner PlaceAdapter shows
 * them through getSize and getElement. Tapping a row returns the spot directly. The row button
 * opens AddNewSpotForJustActivity, and onActivityResult relays its JSON reply with result code
 * 1007. A main-thread Handler is shared by a timer, background threads and the UI: it refreshes
 * the list on message 0 and shows the progress dialog on message 5886.
 */
package com.alnora.yndl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.ForJson.SpotIndexForTypeSeriable;
import com.alnora.yndl.ForJson.SpotTypeClass;
import com.alnora.yndl.ForJson.Spotindex;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.RoundedImageView;
import com.alnora.yndl.service.GenLocation;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.GpsTestRunnable;
import com.alnora.yndl.spinner.SpinnerOnlyForSelect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class AddListSpotsActivity extends Activity implements SpinnerOnlyForSelect.OnSpinnerChangedListener {
    /**
     * Built in initView and shown by the handler on message 5886; its cancel button closes the
     * whole screen.
     */
    private ProgressDialog pdg;

    /**
     * Code the timer posts once a second; the handler's switch sends it to the default branch.
     */
    public static final int GETGPSJUDGE = 1021;

    /**
     * Request code for the relocation reply; onActivityResult acts only when the result code
     * equals ADDSPOTREMOVE_RETURN.
     */
    public static final int ADDSPOTREMOVE = 1031;

    public static final int ADDSPOTREMOVE_RETURN = 1041;

    /**
     * Request code for the edit screen; onActivityResult acts only when the result code equals
     * JUSTSPOTEDIT_RETURN.
     */
    public static final int JUSTSPOTEDIT = 1051;

    public static final int JUSTSPOTEDIT_RETURN = 1061;

    /**
     * Posted by startGPSLocation when a GPS run begins.
     */
    public static final int SHOWLOAD = 1010;

    public static final int UNSHOWLOAD = 1011;

    /**
     * Created in onCreate before the timer is scheduled, because the timer task posts to it from
     * the Timer's own thread.
     */
    private Handler handler;

    /**
     * Set when the progress dialog is cancelled, just before the activity finishes.
     */
    private boolean bStop = false;

    private ListView listView;
    private PlaceAdapter adapter;

    /**
     * Spots now shown; replaced as a whole on each spinner change. It may be null, which getSize
     * and getElement treat as an empty list.
     */
    private ArrayList<SpotPlace> list = null;

    /**
     * Current confirm dialog; formakechoice dismisses the previous one before building a new one,
     * so only one stays open.
     */
    private CustomAlertDialog mInfoDialog = null;

    private static final String TAG = "AdNewjustSpotActivity";

    //定时向handler发送GETGPSJUDGE消息
    Timer timer = new Timer();

    Dialog formakechoice;

    AlertDialog choiceDialog;

    //首次进入标记
    Boolean first;

    /**
     * Row index saved when the user confirms relocation; onActivityResult uses it to find the spot
     * that the returned coordinates belong to.
     */
    int middlepoi;

    /**
     * JSON of the user-made spot copy built in onActivityResult and sent back to the caller.
     */
    String jsonfinal;

    int spinnerposition = 0;

    // spinner选择框
    private SpinnerOnlyForSelect spinner;
    /**
     * Parallel lists filled together by initDataList: entry i of spinnerList is the name of entry
     * i of spinnerListindex, so one spinner position indexes both.
     */
    ArrayList<String> spinnerList = new ArrayList<String>();
    ArrayList<Spotindex> spinnerListindex = new ArrayList<Spotindex>();
    private ArrayAdapter<String> adapterss;

    //头部（同主列表）
    RelativeLayout btn_layout_top;
    //返回按钮
    ImageButton menu_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adjust_spot);

        //控制按钮
        btn_layout_top = (RelativeLayout) findViewById(R.id.btn_layout_top);

        menu_back = (ImageButton)findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        first = false;

        // Work is skipped once the activity is finishing, so late timer or thread messages don't
        // touch dismissed views; only codes 0 and 5886 do anything.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (!isFinishing()) {
                    switch (msg.what) {
                        case 0:
                            adapter.notifyDataSetChanged();
                            break;
                        case 5886:
                            pdg.show();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        // Must run before the timer starts, because it creates pdg and the adapter that the
        // handler uses.
        initView();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = GETGPSJUDGE;
                handler.sendMessage(message);
            }
        };
        // First tick after 100 ms, then every 1000 ms on the Timer's background thread, until
        // onDestroy cancels it.
        timer.schedule(task, 100, 1000);
    }

    //取消dialog
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on Back but still passes the event on to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Asks the user to confirm relocating the spot at row poi. On OK, a row inside the list is
     * stored in middlepoi and startGPSLocation runs on a new thread. An out-of-range row or a null
     * spot only closes the dialog.
     */
    private void formakechoice(final int poi) {

        dismissInfoDialog();

        mInfoDialog = new CustomAlertDialog(AddListSpotsActivity.this);

        String t1 = this.getResources().getString(R.string.foradjust);

        mInfoDialog.setIcon(R.drawable.icon);

        mInfoDialog.setMessage(t1);

        mInfoDialog.setPositiveName(R.string.btn_ok);

        mInfoDialog.setNegativeName(R.string.text_dialog_cancle);

        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (poi >= 0 && poi < list.size()) {
                    middlepoi = poi;
                    final SpotPlace sp = (SpotPlace) getElement(poi);
                    if (sp != null) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                startGPSLocation(sp);
                            }
                        }, "startgps thread").start();
                    }
                }
                mInfoDialog.dismiss();
            }
        });

        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mInfoDialog.dismiss();
            }
        });

        // The dialog is not shown while the activity is finishing, to avoid opening a window for a
        // closing screen.
        if (!isFinishing()) {
            mInfoDialog.show();
        }
    }

    /**
     * pos indexes spinnerListindex, and the spots for that type's id replace list. Each spot's
     * distance is refreshed and the list sorted only after GenLocation has had a first location;
     * before that, the stored order is kept.
     */
    @Override
    public void onSpinnerChanged(int pos) {
        Spotindex mSpotindex = spinnerListindex.get(pos);
        Log.v(TAG, "pos = " + pos);

        GlobalParam mGlobalParam = GlobalParam.getInstance();
        list = mGlobalParam.getSpotPlaces(mSpotindex.getId());

        // 如果排序
        if (list != null && (GenLocation.isFirstLocation)) {

            for (int i = 0; i < list.size(); i++) {
                list.get(i).updateDistance();
            }
            Collections.sort(list, new Sort());
        }
        // Also runs when list is null, which leaves the list view empty because getSize returns 0.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached only while the screen is in the foreground and removed in
        // onPause, so a paused screen gets no spinner changes.
        if (spinner != null) {
            spinner.setOnSpinnerChangedListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (spinner != null) {
            spinner.setOnSpinnerChangedListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it no longer posts to the handler after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Rebuilds both spinner lists from the spot-index store. Clearing them first keeps a second
     * call from doubling the entries.
     */
    private void initDataList() {
        spinnerList.clear();
        spinnerListindex.clear();

        SpotTypeClass.getInstance();
        ArrayList<Spotindex> tmpList = SpotIndexForTypeSeriable.getInstance().getSpotIndexs(true);

        for (int i = 0; i < tmpList.size(); i++) {
            Spotindex mSpotindex = tmpList.get(i);
            spinnerList.add(mSpotindex.getName());
            spinnerListindex.add(mSpotindex);
        }
    }

    /**
     * Builds the progress dialog, the first spot list, the list view and the type spinner. The
     * static currentIndex is reset to 0 before the spinner is set up, so it starts on the first
     * entry.
     */
    private void initView() {
        //设置默认indx
        SpinnerOnlyForSelect.currentIndex = 0;

        pdg = new ProgressDialog(this);
        pdg.setTitle(getResources().getText(R.string.txt_gps_recording));
        pdg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdg.setCancelable(true);
        pdg.setButton(getResources().getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                bStop = true;
                AddListSpotsActivity.this.finish();
            }
        });

        GlobalParam mGlobalParam = GlobalParam.getInstance();
        // Type id 1 supplies the list shown before any spinner change.
        list = mGlobalParam.getSpotPlaces(1);

        // 如果排序
        if (list != null && (GenLocation.isFirstLocation)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).updateDistance();
            }
            Collections.sort(list, new Sort());
        }

        // Logs the order after sorting; the null check in the loop condition lets a null list
        // pass.
        for (int i = 0; list != null && i < list.size(); i++) {

            SpotPlace info = (SpotPlace) list.get(i);

            Log.v(TAG, "after " + info.getName() + " " + info.getDistance());
        }

        listView = (ListView) findViewById(R.id.list);
        // A tapped row is returned to the caller as serializable extra "spot" with result code
        // 1009, and this screen closes.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unused")
            @Override
            public void onItemClick(AdapterView<?> adaptView, View view,
                                    final int iIndex, long lindex) {
                final SpotPlace sp = (SpotPlace) getElement(iIndex);

                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("spot", sp);

                data.putExtras(bundle);
                setResult(1009, data);

                finish();
            }

        });
        adapter = new PlaceAdapter();
        listView.setAdapter(adapter);

        //频道列表数据初始化
        initDataList();

        // 点列表spinner
        spinner = (SpinnerOnlyForSelect) findViewById(R.id.spinner);

        // The height is copied after layout by posting to the header view, because getHeight
        // returns 0 before the first layout pass.
        btn_layout_top.post(new Runnable() {
            @Override
            public void run() {
                spinner.setHeight(btn_layout_top.getHeight());
            }
        });
        spinner.setList(spinnerList);
        // 数据适配器
        adapterss = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setGravity(Gravity.CENTER);
                ((TextView) v).setTextSize(20f);
                ((TextView) v).setTextColor(getResources().getColor(R.color.white));
                return v;
            }
        };
        spinner.setAdapter(adapterss);

    }

    /**
     * Offers three choices for a row: relocate it (through formakechoice), edit its details in
     * AddNewSpotForJustActivity with the spot's tour id under "spotId", or cancel.
     */
    private void createSelectDialog(final int iIndex) {
        choiceDialog = new AlertDialog.Builder(AddListSpotsActivity.this).create();
        // show() comes before setContentView on the window, so the custom layout replaces the
        // dialog's own content. Clearing FLAG_ALT_FOCUSABLE_IM lets the window take the soft
        // keyboard.
        choiceDialog.show();
        Window localWindow = choiceDialog.getWindow();
        localWindow.setContentView(R.layout.dialogforadjustselect);
        choiceDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button xzposition = (Button) localWindow.findViewById(R.id.xzposition);
        xzposition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formakechoice(iIndex);
                choiceDialog.cancel();

            }
        });

        Button xzinformation = (Button) localWindow.findViewById(R.id.xzinformation);
        xzinformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceDialog.cancel();
                final SpotPlace sp = (SpotPlace) getElement(iIndex);
                Intent intent = new Intent(AddListSpotsActivity.this, AddNewSpotForJustActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("spotId", sp.getTourId());
                intent.putExtras(bundle);
                AddListSpotsActivity.this.startActivityForResult(intent, JUSTSPOTEDIT);
            }
        });

        Button cancle = (Button) localWindow.findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceDialog.cancel();
            }
        });


    }

    /**
     * Returns 0 for a null or empty list, so the adapter never reads a null list.
     */
    private int getSize() {

        if (list != null && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Bounds-checked lookup that returns null for a null list or an index outside 0..size-1; for
     * example, index 5 with 5 spots gives null.
     */
    private Object getElement(int index) {
        if (list != null && index >= 0 && index < list.size()) {
            return list.get(index);
        } else {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both handled branches reply with result code 1007 and extra "jsondata", placed on this
        // screen's own launch intent, and then finish.
        switch (requestCode) {

            case ADDSPOTREMOVE:
                //判断返回的resultCode正确性
                if (ADDSPOTREMOVE_RETURN == resultCode) {
                    // Coordinates arrive as "lastlat" and "lasting". The spot at middlepoi gets
                    // them in place. A fresh SpotPlace copies its name, folder, type and audio
                    // flag, is marked as a user spot and becomes the JSON sent back.
                    Bundle b = data.getExtras();
                    double lat = b.getDouble("lastlat");
                    double lon = b.getDouble("lasting");
                    final SpotPlace sp = (SpotPlace) getElement(middlepoi);
                    SpotPlace spot = new SpotPlace();
                    spot.setName(sp.getName());
                    spot.setFoldername(sp.getFoldername());
                    spot.setType(sp.getType());
                    spot.setWithaudio(sp.getWithaudio());
                    spot.setUserspot(true);

                    sp.setLat(lat);
                    sp.setLon(lon);

                    spot.setLon(lon);
                    spot.setLat(lat);

                    jsonfinal = spot.getJson();

                    ArrayList<SpotPlace> places = new ArrayList<SpotPlace>();
                    places.add(sp);
                    Log.v("json", jsonfinal);
                    Log.v("json","dLonSum:"+lon+";dLatSum:"+lat);
                    if (places.size() > 0) {

                    }
                    Intent intent = getIntent();
                    if (intent != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("jsondata", jsonfinal);
                        intent.putExtras(bundle);
                        setResult(1007, intent);
                    } else {
                        Log.i(TAG, "intent is null");
                    }

                    // Finishes even when the intent is null, in which case no result is set here.
                    finish();

                }
                break;
            case JUSTSPOTEDIT:
                //判断返回的resultCode正确性
                if (JUSTSPOTEDIT_RETURN == resultCode) {
                    // An empty string sends nothing back, but the screen still closes because the
                    // result code matched.
                    String jsondata = data.getExtras().getString("jsonfinal");
                    if (!jsondata.equals("")) {
                        Intent intent = getIntent();
                        //判断intent，再将其中携带的jsondata数据传出去
                        if (intent != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("jsondata", jsondata);
                            intent.putExtras(bundle);
                            setResult(1007, intent);
                        } else {
                            Log.i(TAG, "intent is null");
                        }
                    }

                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the thread started by formakechoice. It sets first, sends SHOWLOAD to the
     * main-thread handler via obtainMessage, then starts GpsTestRunnable on its own thread with
     * the argument 4 and this handler.
     */
    private void startGPSLocation(SpotPlace sp) {
        first = true;
        handler.obtainMessage(SHOWLOAD).sendToTarget();
        new Thread(new GpsTestRunnable(4, handler)).start();
    }

    /**
     * Info dialog whose confirm button closes this screen.
     */
    private void endShow() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.txt_dialog_title))
                .setMessage(getResources().getString(R.string.tip_adjust))
                .setIcon(R.drawable.icon_tiny)
                .setPositiveButton(getResources().getString(R.string.btn_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .show();
    }

    /**
     * Reads the activity's list through getSize and getElement, so replacing list and calling
     * notifyDataSetChanged is enough to show new data.
     */
    public class PlaceAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        @Override
        public int getCount() {
            return getSize();
        }

        @Override
        public Object getItem(int index) {
            return getElement(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates only when no recycled row is offered, and keeps the sub-views in a
            // ViewHolder tag, so reused rows skip findViewById.
            if (convertView == null) {
                if (inflater == null) {
                    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adjust_spot_item, null);
                holder.iv_ico = (RoundedImageView) convertView.findViewById(R.id.iv_ico);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_txt);
                holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.selectpoint = (ImageButton) convertView.findViewById(R.id.selectpoint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SpotPlace info = (SpotPlace) getElement(position);

            ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
            String iconPath = info.getSpotIconPath();
            Bitmap bmp = null;
            // The cached bitmap is looked up only when the icon file exists; a missing file or a
            // cache miss shows the default picture.
            if (FileUtil.fileExist(iconPath)) {
                bmp = mImageDownLoader.showCacheBitmap(iconPath);
            }
            if (bmp != null) {
                holder.iv_ico.setImageBitmap(bmp);
            } else {
                holder.iv_ico.setImageDrawable(getResources().getDrawable(R.drawable.defaultpicture));
            }

            // The shown name is the debug name followed by the spot name.
            holder.tv_name.setText(info.getDebugName() + info.getName());

            // Distance text is the getToDist value formatted by OtherUtil.FormatDistanceNew.
            int dis = info.getToDist();
            String strDistance = OtherUtil.FormatDistanceNew(dis);
            holder.tv_distance.setText(strDistance);

            //为按钮实现点击跳转功能
            holder.selectpoint.setOnClickListener(new View.OnClickListener() {
                // Set again on every bind because recycled rows keep their old listener; position
                // is the row being bound now.
                @Override
                public void onClick(View v) {
                    final SpotPlace sp = (SpotPlace) getElement(position);
                    Intent intent = new Intent(AddListSpotsActivity.this, AddNewSpotForJustActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("spotId", sp.getTourId());
                    intent.putExtras(bundle);
                    AddListSpotsActivity.this.startActivityForResult(intent, JUSTSPOTEDIT);
                }
            });

            return convertView;
        }
    }

    private class ViewHolder {
        RoundedImageView iv_ico;
        TextView tv_name;
        TextView tv_distance;
        ImageButton selectpoint;

    }


    /**
     * Ascending order by getDistance(): 3.5 against 1.2 returns 1, so the nearer spot comes first,
     * and equal distances return 0.
     */
    class SortDistance implements Comparator<SpotPlace> {
        @Override
        public int compare(SpotPlace sp1, SpotPlace sp2) {
            float[] results1 = new float[1];
            results1[0] = sp1.getDistance();
            float[] results2 = new float[1];
            results2[0] = sp2.getDistance();

            Log.i(TAG, "sp1 =" + sp1.getName() + "results1=" + results1[0] + " sp2 =" + sp2.getName() + ", results2=" + results2[0]);

            return results1[0] - results2[0] > 0 ? 1 : ((results1[0] - results2[0] < 0) ? -1 : 0);
        }
    }

    /**
     * Ascending order by getToDist(), used for both list sorts. Two zeros compare equal at once.
     * For example, sp1 at 120 and sp2 at 45 give 45 - 120 = -75, which returns 1, so sp2 sorts
     * first.
     */
    class Sort implements Comparator<SpotPlace> {

        @Override
        public int compare(SpotPlace sp1, SpotPlace sp2) {
            if (sp1.getToDist() == 0 && sp2.getToDist() == 0) {
                Log.i(TAG, "AudioTourActivity.currentLocation = null");
                return 0;
            }

            float[] results1 = new float[1];
            results1[0] = sp1.getToDist();
            float[] results2 = new float[1];
            results2[0] = sp2.getToDist();


            return (results2[0] - results1[0] > 0 ? -1 : (results2[0] - results1[0] < 0 ? 1 : 0));
        }

    }

}
