/*
 * Shows downloads in two tabs, unfinished items on page 0 and finished ones on page 1, both
 * rebuilt from DownloadService's list in onCreate and on each onResume. onCreate makes sure the
 * service is running, reads the optional single-version flag and package object, builds the
 * fragments into a ViewPager and registers a receiver that turns the service's success, progress,
 * pause, delete and unzip broadcasts into updates of the downloading fragment, moving finished
 * items to the other tab. A long press on a finished item opens a dialog whose delete removes its
 * files, database rows and list entry, then broadcasts the delete.
 */
package com.alnora.yndl.total.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.fragment.MyFragment;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.model.OnRecyclerOnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadActivity extends MyActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DownloadFragment downloadFragment;
    private DownloadingFragment downloadingFragment;
    /**
     * Filled by initData with items whose isDownload() is true, sorted by download_time before
     * being handed to downloadFragment.
     */
    private List<DownloadDataBaseObject> downloadSuccessList;
    /**
     * Filled by initData with every item not finished, whether downloading, waiting or paused.
     */
    private List<DownloadDataBaseObject> downloadProgressList;
    private BroadcastReceiver broadcastReceiver;
    private String TAG = "DownloadActivity";

    /**
     * Package passed as the "object" extra and forwarded unchanged to SelectSubDownloadActivity;
     * when null, the action-bar button does nothing in single-version mode.
     */
    private DownloadDataPackageObject downloadDataPackageObject;
    private boolean isFromSingleVersion = false; // 是否从单城版进入DownloadActivity

    boolean stopResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the service only when its isServiceStart flag is false.
        if (!DownloadService.isServiceStart) {
            DownloadService.startDownloadService(this);
        }

        // Extras are optional; without them isFromSingleVersion stays false and the package object
        // stays null.
        if (getIntent().getExtras() != null) {
            isFromSingleVersion = getIntent().getExtras().getBoolean("isFromSingleVersion",
                    false);
            downloadDataPackageObject = (DownloadDataPackageObject) getIntent().getExtras().getSerializable("object");
        }


        // The lists must exist before initData runs, since it clears them first.
        downloadSuccessList = new ArrayList<>();
        downloadProgressList = new ArrayList<>();
        setContentView(R.layout.total_activity_download);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(getString(R.string.my_download));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        List<MyFragment> fragments = new ArrayList<>();
        downloadFragment = new DownloadFragment();
        downloadFragment.setTitle(getString(R.string.download_ok));
        downloadFragment.setOnRecyclerOnLongClickListener(onDownloadItemLongClickListener);
        downloadingFragment = new DownloadingFragment();
        downloadingFragment.setTitle(getString(R.string.downloading));

        // Adding order fixes the page indexes: the downloading tab is page 0 and the finished tab
        // page 1, the index checkListSize jumps to.
        fragments.add(downloadingFragment);
        fragments.add(downloadFragment);

        DownloadFragmentPagerAdapter countFragmentPagerAdapter = new DownloadFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(countFragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        Loge(TAG, "onCreate called");
        // Must run after the fragments are created, because it hands the lists to them; onResume
        // repeats it each time the screen comes back.
        initData();
        // Registered once here and unregistered in onDestroy.
        registerReceiver();
    }

    /**
     * Rebuilds both tab lists from DownloadService.getDownloadList(): finished items go to the
     * finished tab, all others to the downloading tab. An unfinished item with no place in the
     * service's wait list (position -1) but with a part still marked downloading (status 1) is
     * shown as paused by setting both statuses to 2; for example data 1 and audio 0 with no wait
     * position becomes 2 and 2. The finished list is sorted before both fragments get their data,
     * and checkListSize then picks the tab to show.
     */
    private void initData() {
        // Cleared first because this runs again on every resume and after a cancelled sub-download
        // screen; without it items would be listed twice.
        downloadSuccessList.clear();
        downloadProgressList.clear();
        List<DownloadDataBaseObject> list = DownloadService.getDownloadList();
        for (int i = 0; i < list.size(); i++) {
            DownloadDataBaseObject dtdo = list.get(i);
            boolean isDownloadSuccess = dtdo.isDownload();
            Loge(TAG, "query" + isDownloadSuccess + "," + dtdo.tour_name + "," + dtdo.isDownloadAudio + "," + dtdo.isDownloadData);
            if (isDownloadSuccess) {
                downloadSuccessList.add(dtdo);
                Loge(TAG, TAG + dtdo.tour_name + "已经下载");
            } else {
                int waitListPosition = DownloadService.getWaitListPosition(dtdo.tour_id, dtdo.tour_type);

                if (waitListPosition == -1) {
                    if ((dtdo.dataDownloadStatus == 1 || dtdo.audioDownloadStatus == 1)) {
                        dtdo.dataDownloadStatus = 2;
                        dtdo.audioDownloadStatus = 2;
                    }

                }
                Loge(TAG, TAG + dtdo.tour_name + "没下完或暂停" + waitListPosition);
                downloadProgressList.add(dtdo);
            }
        }
        Loge(TAG, TAG + downloadSuccessList.size() + "," + downloadProgressList.size());
        sortList(downloadSuccessList);

        downloadingFragment.setDataSet(downloadProgressList);
        downloadFragment.setDownloadListObject(downloadSuccessList);
        checkListSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads both tabs so the lists match the service's state each time the screen comes
        // back.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one always-shown item whose view is a custom layout; the click listener is set on
        // that layout view, not on the menu item.
        final MenuItem menuItem = menu.add(getString(R.string.i_want_download));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        LayoutInflater inflater = LayoutInflater.from(this);
        View item = inflater.inflate(R.layout.actionview_show_download, null);
        TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
        tv_name.setText(getString(R.string.i_want_download));
        //小版本不允许自由行切换主城版
        if (GlobalParam.getCurrentAppType() == 1) {
            tv_name.setVisibility(View.GONE);
            menu.removeItem(menuItem.getItemId());
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single-version mode the button does nothing without a package object; with
                // one it opens SelectSubDownloadActivity for a result under
                // MapVoiceSelectActivity's request code, which onActivityResult handles.
                if (isFromSingleVersion == true) {
                    if (downloadDataPackageObject != null) {
                        Intent intent = new Intent(DownloadActivity.this, SelectSubDownloadActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("object", downloadDataPackageObject);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, MapVoiceSelectActivity.GOTO_MapVoiceSelectActivity);
                    }
                } else // 如果是从主城版进入，则进入自由行切换界面
                {
                    MyApp.startMainTrueVoiceActivity(DownloadActivity.this, null, true);
                }
            }
        });
        menuItem.setActionView(item);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For that request code, RESULT_OK closes this screen and any other result reloads both
        // lists from the service.
        if (requestCode == MapVoiceSelectActivity.GOTO_MapVoiceSelectActivity) {
            if (resultCode == RESULT_OK) {
                DownloadActivity.this.finish();
            } else {
                initData();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches to the finished tab (page 1) only when nothing is in the downloading tab and at
     * least one item is finished; for example 0 waiting and 3 finished selects page 1, while 2
     * waiting and 3 finished leaves the current page.
     */
    private void checkListSize() {
        int waitingSize = downloadingFragment.size();
        int successSize = downloadFragment.getListObjectList().size();
        if (waitingSize == 0 && successSize > 0) {
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Sorts in place by download_time ascending, so the earliest download comes first; for example
     * times 300, 100, 200 become 100, 200, 300.
     */
    private void sortList(List<DownloadDataBaseObject> list) {
        Collections.sort(list, new Comparator<DownloadDataBaseObject>() {
            @Override
            public int compare(DownloadDataBaseObject lhs, DownloadDataBaseObject rhs) {
                return Long.valueOf(lhs.download_time).compareTo(rhs.download_time);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate so it does not stay registered after the
        // activity is destroyed.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        super.onDestroy();
    }


    /**
     * Listens for the service's five download actions and routes each to the downloading fragment
     * using the id, type and, where sent, downloadType extras, each defaulting to -1 when absent.
     * The receiver object is created once and reused if this method runs again.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_PROGRESS);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_PAUSE);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_DELETE);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_UNZIP);
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(DownloadService.DOWNLOAD_ACTION_SUCCESS)) {
                        Log.e("dltrace", "DOWNLOAD_SUCCESS");
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);

                        if (downloadingFragment != null) {
                            // A non-null item returned here is also added to the finished tab;
                            // null leaves the finished tab unchanged.
                            DownloadDataBaseObject downloadDataBaseObject = downloadingFragment.updateDownloadSuccess(id, type, downloadType);
                            if (downloadDataBaseObject != null && downloadFragment != null) {
                                downloadFragment.addNewItem(downloadDataBaseObject);
                            }
                        }

                    } else if (action.equals(DownloadService.DOWNLOAD_ACTION_PROGRESS)) {
                        Log.e("dltrace", "DOWNLOAD_PROGRESS");
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);
                        String name = intent.getStringExtra("name");
                        // Both sizes default to -1 when the extras are missing and are passed on
                        // as current size then total size, the reverse of the order they are read
                        // here.
                        long allSize = intent.getLongExtra("allLength", -1);
                        long nowSize = intent.getLongExtra("nowLength", -1);

                        if (downloadingFragment != null) {
                            downloadingFragment.updateItemData(id, type, downloadType, name, nowSize, allSize);
                        }

                    } else if (action.equals(DownloadService.DOWNLOAD_ACTION_PAUSE)) {
                        Log.e("dltrace", "DOWNLOAD_ACTION_PAUSE");
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);

                        if (downloadingFragment != null) {
                            downloadingFragment.updateDownloadPause(id, type);
                        }

                    } else if (action.equals(DownloadService.DOWNLOAD_ACTION_DELETE)) {
                        Log.e("dltrace", "DOWNLOAD_ACTION_DELETE");
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        if (downloadingFragment != null) {
                            downloadingFragment.updateDownloadFileDelete(id, type);
                        }
                    } else if (action.equals(DownloadService.DOWNLOAD_ACTION_UNZIP)) {
                        Log.e("dltrace", "DOWNLOAD_ACTION_UNZIP");
                        // Unzip broadcasts carry downloadType like success and progress, while
                        // pause and delete pass only id and type to the fragment.
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);
                        if (downloadingFragment != null) {
                            downloadingFragment.unzip(id, type, downloadType);
                        }
                    }

                }
            };
        }
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Delete sits on the negative button and cancel on the positive one, so the switch runs
     * deleteData only for BUTTON_NEGATIVE; either button dismisses the dialog. The dialog is built
     * but not shown here.
     */
    private AlertDialog createDeleteDialog(int position, final DownloadDataBaseObject downloadDataBaseObject) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        deleteData(downloadDataBaseObject);
                        dialog.dismiss();
                        break;
                    case AlertDialog.BUTTON_POSITIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog).setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.is_delete_data))
                .setPositiveButton(getString(R.string.cancel), onClickListener)
                .setNegativeButton(getString(R.string.delete), onClickListener)
                .create();
        return dialog;
    }

    /**
     * Deletes the item's files in DeleteFilesAsyncTask and, once it reports finish, removes every
     * download row matching tour_id and tour_type, removes the item from the finished tab and
     * broadcasts DOWNLOAD_ACTION_DELETE with id and type. This activity's own receiver also gets
     * that broadcast and passes it to the downloading fragment.
     */
    private void deleteData(final DownloadDataBaseObject downloadDataBaseObject) {
        DeleteFilesAsyncTask deleteFilesAsyncTask = new DeleteFilesAsyncTask(this, downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, new DeleteFilesAsyncTask.OnDeleteFileFinish() {
            @Override
            public void onFinish() {
                SQLiteDatabase db = DownloadService.getSQLiteDatabase();
                Cursor cursor = db.rawQuery("SELECT _id FROM download WHERE (tour_id=" + downloadDataBaseObject.tour_id + " AND tour_type=" + downloadDataBaseObject.tour_type + ")", null);
                List<Integer> idList = new ArrayList<Integer>();
                // All matching ids are read from the cursor first and then deleted one row at a
                // time.
                while (cursor.moveToNext()) {
                    idList.add(cursor.getInt(0));
                }
                for (int id : idList) {
                    db.execSQL("DELETE FROM download WHERE _id=" + id);
                }

                downloadFragment.removeAData(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);

                Intent intent = new Intent();
                intent.setAction(DownloadService.DOWNLOAD_ACTION_DELETE);
                intent.putExtra("id", downloadDataBaseObject.tour_id);
                intent.putExtra("type", downloadDataBaseObject.tour_type);
                sendBroadcast(intent);
            }
        });
        deleteFilesAsyncTask.execute();
    }

    /**
     * Writes each message both to the app's log file named after the tag plus ".txt" and to logcat
     * at verbose level.
     */
    private void Loge(String fileName, String msg) {
        MyApp.saveLog(msg, fileName + ".txt");
        Log.v(fileName, msg);
    }

    /**
     * 长按删除
     */
    private OnRecyclerOnClickListener onDownloadItemLongClickListener = new OnRecyclerOnClickListener() {
        @Override
        public void onRecyclerOnClick(int position, Object... objects) {
            // objects[0] must be the DownloadDataBaseObject of the pressed row, or the cast fails.
            DownloadDataBaseObject downloadDataBaseObject = (DownloadDataBaseObject) objects[0];
            createDeleteDialog(position, downloadDataBaseObject).show();
        }
    };
}
