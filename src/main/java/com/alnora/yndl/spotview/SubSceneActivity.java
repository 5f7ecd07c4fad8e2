/*
 * Shows one sub-scene, found by the "sub_scene_id" extra in the app's scene list, in a
 * pull-to-zoom list with a header image, a back button, a coordinate button and an adapter over
 * the scene. Tapping the header opens an image album, gated by checkNetworkStatus. A status of 0
 * shows a toast and a status of 1 opens the album at once. For any other status the album opens if
 * the stored "wifiremind" preference is true; otherwise a confirm dialog is shown first. The
 * dialog's OK stores the checkbox state and opens the album. onResume fills the header from the
 * image cache, or from a default picture when nothing is cached.
 */
package com.alnora.yndl.spotview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.AlbumView;
import com.alnora.yndl.BaseActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.SingleSpotWebActivity;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.ui.PullToZoomListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SubSceneActivity extends BaseActivity {

    private SceneObject sub_scene_object;
    private int sub_scene_id;
    private ImageButton menu_back;
    SubSceneAdapter subSceneAdapter;
    private PullToZoomListView listView;
    private CheckBox cb_select;
    private AlertDialog mInfoDialog;
    /**
     * Follows the checkbox in the latest dialog and is read when OK is pressed; it starts false.
     */
    private boolean wifiremind = false;

    ImageView img_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sub_scene_id = getIntent().getExtras().getInt("sub_scene_id",-1);
        Log.e("tesr", "" + sub_scene_id);
        sub_scene_object = getSceneObjectList(sub_scene_id);
        if (sub_scene_object == null) {
            // finish() does not return from onCreate, so initView still runs with a null scene;
            // onResume checks for null before it reads the icon.
            finish();
        }
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Bitmap bmp = null;

        if (sub_scene_object != null) {
            // Only the cache is read here, so the header keeps the default picture until the icon
            // has been cached.
            bmp = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(sub_scene_object.getIconPath());
        }

        if (bmp != null) {
            listView.getHeaderView().setImageBitmap(bmp);
        } else {
            listView.getHeaderView().setImageResource(R.drawable.defaultpicture);
        }
        // The adapter is created in initView, so it exists by the first onResume.
        subSceneAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NewApi") private void initView() {
        setContentView(R.layout.layout_subscene);

        listView = (PullToZoomListView) findViewById(R.id.listview);

        // This must run before the top layout and header view fields are read below.
        listView.loadSpotInfoHeadLayout();
        RelativeLayout spot_info_top_layout = listView.spot_info_top_layout;
        int statusBarHeight = getStatusBarHeight();
        // Moves the top bar below the status bar; the step is skipped when the height lookup
        // returned 0. The cast assumes the bar's parent is a FrameLayout.
        if (spot_info_top_layout != null && statusBarHeight > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) spot_info_top_layout.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            spot_info_top_layout.setLayoutParams(layoutParams);
        }
        img_top = listView.getHeaderView();
        img_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header does nothing unless the scene has at least one image.
                if (sub_scene_object != null && sub_scene_object.getImages().size() > 0) {
                    SharedPreferences preferencedata = MyApp.getInstance().getSharedPreferences("first_pref", 0);
                    // The status is queried once for each comparison, so up to twice per tap.
                    if (MyApp.checkNetworkStatus() == 0) {
                        Toast.makeText(SubSceneActivity.this, R.string.data_disconnect, Toast.LENGTH_LONG).show();
                    } else if (MyApp.checkNetworkStatus() == 1) {
                        showImageList();
                    } else {
                        // Written by the dialog's OK button; once true, later taps skip the
                        // dialog.
                        if (preferencedata.getBoolean("wifiremind", false)) {
                            showImageList();
                        } else {
                            wifidialog();
                        }
                    }
                }
            }
        });
        // Both buttons are looked up inside the top layout, so that layout must be non-null here.
        menu_back = (ImageButton) spot_info_top_layout.findViewById(R.id.menu_back);
        ImageButton btn_spot_coord = (ImageButton) spot_info_top_layout.findViewById(R.id.btn_spot_coord);
        btn_spot_coord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent(SubSceneActivity.this, SingleSpotWebActivity.class);
                // Passes the scene's type, name and tour id as extras.
                localIntent.putExtra("type", sub_scene_object.getScene_type());
                localIntent.putExtra("name", sub_scene_object.getScene_name());
                localIntent.putExtra("id", sub_scene_object.getTourId());
                startActivity(localIntent);
            }
        });
        menu_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);

        // INVISIBLE keeps the head layout's space in the list, which GONE would remove.
        listView.spot_info_head_layout.setVisibility(View.INVISIBLE);
        subSceneAdapter = new SubSceneAdapter(this, sub_scene_object);
        listView.setAdapter(subSceneAdapter);
    }

    private void showImageList() {

        Bundle localBundle = new Bundle();
        // The album opens at the first image; the names are copied into an ArrayList because
        // putStringArrayList takes only that type.
        localBundle.putInt("cur_index", 0);
        Intent localIntent = new Intent(SubSceneActivity.this, AlbumView.class);
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(sub_scene_object.getImages());
        // The album also gets the image directory, a download root, the tour id and the scene name
        // as its title.
        localBundle.putString("cur_imgdir", DefinitionAdv.getImagePath());
        localBundle.putString("cur_imgroot", DefinitionAdv.getImageDownloadUrl("", 1));
        localBundle.putInt("cur_name", sub_scene_object.getTourId());
        localBundle.putStringArrayList("cur_list", list);
        localBundle.putString("titlename", sub_scene_object.getScene_name());
        localIntent.putExtras(localBundle);
        startActivity(localIntent);
    }

    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    private void wifidialog() {
        // Closes any earlier dialog before mInfoDialog is replaced, so repeated header taps do not
        // stack dialogs.
        dismissInfoDialog();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.view_wifidialog, null);
        mInfoDialog = new AlertDialog.Builder(this,R.style.dialog_material_design).setView(view).create();
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        // cb_select and its listener are replaced with each new dialog.
        cb_select = (CheckBox) view.findViewById(R.id.cb_select);

        String t1 = getResources().getString(R.string.wifi_disconnect_online_warning);
        String t2 = getResources().getString(R.string.title_wifi_disconnect);
        mInfoDialog.setTitle(t2);
        mInfoDialog.setIcon(R.drawable.icon);
        tv_message.setText(t1);
        DialogInterface.OnClickListener btClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener, but only OK acts; the dialog closes itself on
                // either button.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (wifiremind) {
                        SharedPreferences remindinfo = MyApp.getInstance().getSharedPreferences("first_pref", 0);
                        SharedPreferences.Editor remindoption = remindinfo.edit();
                        remindoption.putBoolean("wifiremind", true);
                        // commit writes synchronously, so the choice is stored before the album
                        // starts.
                        remindoption.commit();
                    } else {
                        SharedPreferences remindinfo = MyApp.getInstance().getSharedPreferences("first_pref", 0);
                        SharedPreferences.Editor remindoption = remindinfo.edit();
                        remindoption.putBoolean("wifiremind", false);
                        remindoption.commit();
                    }
                    showImageList();
                }
            }
        };
        mInfoDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_ok), btClick);
        mInfoDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_dialog_cancle), btClick);
        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                wifiremind = isChecked;
            }
        });
        mInfoDialog.show();
    }

    /**
     * Linear search that returns the first scene with a matching id, or null: so is reset after
     * each miss, so an empty list or no match ends with null, e.g. ids [4, 7] with 7 returns the
     * second, and with 9 returns null.
     */
    private SceneObject getSceneObjectList(int sub_scene_id) {
        SceneObject so = null;

        List<SceneObject> sl = MyApp.getInstance().sceneList;
        for (int i = 0; i < sl.size(); i++) {
            so = sl.get(i);
            if (so.getScene_id() == sub_scene_id) {
                break;
            }
            so = null;
        }

        return so;
    }

    // Reads the system status bar height through the internal dimen resource
    private int getStatusBarHeight() {
        int statusBarHeight1 = 0;
        try {
            // Any failure here is caught and logged, leaving the height at 0, which makes initView
            // skip the margin.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field's value is converted to text and parsed back into the int resource id that
            // getDimensionPixelSize needs.
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight1 = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.e("test", "statusbar_height" + statusBarHeight1);
        return statusBarHeight1;
    }
}
