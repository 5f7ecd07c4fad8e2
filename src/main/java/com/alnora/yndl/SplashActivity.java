/*
 * Splash screen that decides whether bundled asset packs must be extracted before the tour starts,
 * then hands off to the main activity. onCreate records the screen size and compares the stored
 * package version with the installed one. The first onResume (app type 1 only) plays a frame
 * animation, then either continues setup after 2.8 s when the installed marker file exists, or
 * extracts asset zips in a background task. Extraction reports progress through
 * UpdateProgressHandler, where code 101 signals completion and starts scene initialization.
 * SceneReadTask then posts code 1 to handlerSceneLoading, which launches the main activity and
 * finishes this one.
 */
package com.alnora.yndl;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.map.utils.PackageInfos;
import com.alnora.yndl.happytour.utils.AssetsUtil;
import com.alnora.yndl.happytour.utils.DebugTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.ZipUtil_data_custom;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.widget.DialogPlusProgressBar;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.util.UnZipManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Read once in onCreate from GlobalParam; onResume runs the splash flow only when it equals 1.
     */
    private int currentAppType;
    private ImageView splashimg;
    /**
     * Persisted version record loaded in InitPkgInfo; its updateStatus decides in continue_setup
     * whether an installed copy must be extracted again.
     */
    PackageInfos pkgObj;
    private ProgressDialog progressDialog;
    /**
     * Created as a field, so it binds to the main thread's looper; background tasks send progress
     * through it. Runnables posted with postDelayed run directly as callbacks and never reach
     * handleMessage.
     */
    private final UpdateProgressHandler updateProgressHandler = new UpdateProgressHandler(this);
    /**
     * Set when code 1 arrives; from then on, scene-name updates (code 2) are ignored.
     */
    boolean bDataInitialization = false;
    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, here the
     * main thread, so SceneReadTask can switch back to the UI thread through it. Code 1 means
     * scene data is ready; code 2 means a new load name was stored in loadSceneName.
     */
    public Handler handlerSceneLoading = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages can still arrive after finish(); dropping them keeps startTour from running
            // on a closing activity.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1: // InitScene
                    bDataInitialization = true;

                    startTour();

                    break;


                case 2:
                    if (bDataInitialization == false) {

                        setShowText(loadSceneName);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Guard so InitScene starts SceneReadTask at most once per activity instance, even when it is
     * reached more than once.
     */
    boolean iInitScene = false;
    private String loadSceneName = "";
    String assentmaindir = "mainresourse";

    /**
     * Loads main tour data synchronously on the calling thread, then runs SceneReadTask in the
     * background. The flag is set on every call, so repeat calls do nothing.
     */
    private void InitScene() {
        if (iInitScene == false) {
            DebugTool.getElapseTime("before getMainTourData");
            MyApp.getInstance().getMainTourData("SceneReadTask");
            DebugTool.getElapseTime("after getMainTourData");
            new SceneReadTask().execute();
        }
        iInitScene = true;
    }

    public void startTour() {
        DebugTool.getElapseTime("calling startTour");
        // The 100 ms delay is posted on UpdateProgressHandler as a Runnable, so handleMessage is
        // not invoked and no progress dialog appears. Finishing afterwards removes the splash from
        // the back stack.
        updateProgressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMainActivity();
                finish();
            }
        }, 100);
    }

    private boolean isCallMainActivity;

    private void gotoMainActivity() {
        // Blocks a second launch if startTour is triggered twice.
        if (!isCallMainActivity) {
            // The class actually started is resolved by ApplyConfigClass from MainActivity, so the
            // target may be a different activity class.
            Class renew = ApplyConfigClass.getTrueClassWithConfig(MainActivity.class);
            Intent intent = new Intent(this, renew);
            startActivity(intent);
            isCallMainActivity = true;
        }
    }

    Button canceldown;
    Window localWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_splash);
        DefinitionAdv.setCurrentGuideControl(getPackageName());

        MyApp.getInstance().initSystemParam();

        // Needed before onResume, which gates all splash work on this value.
        currentAppType = GlobalParam.getCurrentAppType();

        // Registered here and unregistered in onDestroy, so load-name broadcasts are received for
        // the activity's whole life.
        registerBoradcastReceiver();

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Screen size is stored in DefinitionAdv in pixels, for example 1080 x 1920 on a portrait
        // phone.
        DefinitionAdv.setScreen(dm.widthPixels, dm.heightPixels);

        // Must run before onResume, because continue_setup reads the updateStatus this sets.
        InitPkgInfo();

        splashimg = (ImageView) findViewById(R.id.splashimg);

        // Dismissed in continue_setup and init_setup_cont. The bar seen during extraction is the
        // separate static DialogPlusProgressBar.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.title_loading));
    }

    AnimationDrawable animationDrawable;
    String tag = SplashActivity.class.getSimpleName();

    /**
     * Makes the splash flow run only on the first onResume, so returning to the activity does not
     * restart extraction or the animation.
     */
    boolean bResumeCalled = false;

    @Override
    protected void onResume() {
        super.onResume();

        MyApp.saveLogAbsolute("onResume called", "ModeSelectActivity.log");

        // For any app type other than 1, onResume does nothing more here.
        if (currentAppType == 1 && !bResumeCalled) {

            bResumeCalled = true;
            // The release tasks write this marker file after extraction; its presence means
            // content is already on storage.
            Boolean bInstalled = FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE);

            splashimg.setVisibility(View.VISIBLE);
            startSplashAnimation();
            DefinitionAdv.WriteLog(tag, "startSplashAnimation called");

            if (bInstalled) {
                DebugTool.getElapseTime("onResume Handler().postDelayed called");
                DefinitionAdv.WriteLog(tag, "bInstalled");

                // 2800 ms lets the splash animation play before setup continues; the Runnable runs
                // on the main thread.
                updateProgressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        continue_setup();
                    }
                }, 2800);
                bWaitInitTaskOn = true;
            } else {
                DefinitionAdv.WriteLog(tag, "startUnzip");
                MyApp.saveLog(
                        "--------------> ReleaseContentTask called from resume "
                                , "ReleaseContentTask.log");
                // No marker, so the bundled asset packs are extracted now, with progress reported
                // through UpdateProgressHandler.
                startUnzip();

            }


        }
    }

    public void startSplashAnimation() {
        // R.drawable.animation must be an animation-list for the cast to AnimationDrawable to
        // succeed; any other drawable type makes the cast throw ClassCastException.
        splashimg.setImageResource(R.drawable.animation);
        splashimg.setScaleType(ImageView.ScaleType.FIT_XY);
        animationDrawable = (AnimationDrawable) splashimg.getDrawable();
        animationDrawable.start();
    }

    /**
     * A missing version record or an unchanged version goes straight to scene loading. A new
     * version deletes the installed marker and extracts again, so upgraded assets replace the old
     * files. Re-extraction starts only once the marker is confirmed gone.
     */
    private void continue_setup() {
        if (pkgObj != null) {
            if (pkgObj.updateStatus) {
                String strInstalledFile = DefinitionAdv.INSTALLED_FILE;
                FileUtil.delFile(strInstalledFile);
                if (!FileUtil.fileExist(strInstalledFile)) {

                    progressDialog.dismiss();
                    startUnzip();
                }
            } else {
                checkSceneData();
            }
        } else {
            checkSceneData();
        }
    }

    /**
     * Compares the version stored in PackageInfos with the installed versionName and persists the
     * result. Example: stored "1.2" and installed "1.3" give updateStatus true and save "1.3", so
     * the next launch finds them equal and sets it false. With no stored record (first run), a new
     * record with updateStatus true is created. Any exception, such as NameNotFoundException from
     * getPackageInfo, is only printed.
     */
    private void InitPkgInfo() {
        try {
            DefinitionAdv.filesDirPath = DefinitionAdv.SUMMERPALACE_PATH;
            pkgObj = PackageInfos.getShareAdObject();

            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String myVersion = packInfo.versionName;

            if (pkgObj == null) {
                pkgObj = new PackageInfos();
                pkgObj.updateStatus = true;
                pkgObj.pkgVersion = myVersion;
                PackageInfos.SetShareADObject(pkgObj);
            } else {
                // 如果版本号不一样，说明有了新版本
                if (!pkgObj.pkgVersion.equalsIgnoreCase(myVersion)) {
                    pkgObj.updateStatus = true;
                    pkgObj.pkgVersion = myVersion;
                } else {
                    pkgObj.updateStatus = false;
                }
            }
            // Saved in both branches, so the current version becomes the baseline for the next
            // launch.
            PackageInfos.SaveShareADObject();
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    private void checkSceneData() {
        InitScene();
    }

    /**
     * Completion step for the release tasks, reached through code 101 on the main thread; it
     * closes the ProgressDialog and starts scene loading.
     */
    public void init_setup_cont() {
        progressDialog.dismiss();
        checkSceneData();
    }

    /**
     * createProgressDialog checks for null, so calling this for every progress message builds the
     * dialog only once.
     */
    private void showProgressDialogReleaseResource() {
        createProgressDialog();

    }

    /**
     * Path chosen by startUnzip when the device is online and the simple pack exists. It extracts
     * one zip to SUMMERPALACE_PATH without per-pack progress ranges, then loads tour data and
     * sends code 101. It does not create the installed marker file itself.
     */
    class ReleaseContentTaskSimple extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... pars) {
            DefinitionAdv.WriteLog(tag, "ReleaseContentTaskSimple");

            Log.e("ReleaseContentTask", " 处理  DATA_SIMPLE_EMBED_PACK.zip start");
            String filename = DefinitionAdv.DATA_SIMPLE_EMBED_PACK;


            String unZipFilePath = DefinitionAdv.SUMMERPALACE_PATH;
            try {
                // Failures are only printed; the task still loads tour data and reports
                // completion, so startup proceeds even when extraction fails.
                ZipUtil_data_custom.unZipFilesOnly(unZipFilePath, filename, "");
                DefinitionAdv.WriteLog(tag, "ReleaseContentTaskSimple "
                        + " unZipFilesOnly");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            MyApp.getInstance().getMainTourData("unzip");
            DefinitionAdv.WriteLog(tag, "ReleaseContentTaskSimple "
                    + " getMainTourData");
            Message msg = new Message();
            // 101 lies above the 0..100 progress range; it is the completion code that
            // UpdateProgressHandler checks for.
            msg.what = 101;
            updateProgressHandler.sendMessage(msg);
            return true;

        }

    }

    /**
     * Extracts up to three asset packs in the order speaker, audio, data. The 0..100 progress bar
     * is split among them in proportion to their entry counts. Afterwards it writes the installed
     * marker and reports 101.
     */
    class ReleaseContentTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... pars) {
            DefinitionAdv.WriteLog(tag, "ReleaseContentTask");

            String progress_message_pattern = getResources().getString(
                    R.string.progress_message_pattern);

            MyApp.saveLog("ReleaseContentTask started ", "ReleaseContentTask.log");

            int iCounterAllAudio;// 总背景音数量
            String strAudioFile = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
            if (MyApp.getInstance().isExistInAssets(strAudioFile)) {
                // The default count comes from GlobalParam. It survives only if zipCounters
                // throws; otherwise the zip's own entry count replaces it.
                iCounterAllAudio = GlobalParam.getInstance().getAppMainAudioFileNumCode();
                try {
                    iCounterAllAudio = ZipUtil_data_custom
                            .zipCounters(strAudioFile);
                    DefinitionAdv.WriteLog(tag, "ReleaseContentTask "
                            + " zipCounters strAudioFile");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                iCounterAllAudio = 0;
            }
            MyApp.saveLog("ReleaseContentTask started iCounterAllAudio="
                    + iCounterAllAudio, "ReleaseContentTask.log");

            int iCounterAllSpeaker = 0;
            String strSpeakerFile = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
            if (MyApp.getInstance().isExistInAssets(strSpeakerFile)) {
                try {
                    iCounterAllSpeaker = ZipUtil_data_custom.zipCounters(strSpeakerFile);
                    DefinitionAdv.WriteLog(tag, "ReleaseContentTask  zipCounters strSpeakerFile");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                iCounterAllSpeaker = 0;
            }
            MyApp.saveLog("ReleaseContentTask started iCounterAllSpeaker="
                    + iCounterAllSpeaker, "ReleaseContentTask.log");

            int iCounterAllData = 0;
            String strDataFile = DefinitionAdv.DATA_EMBED_PACK;
            if (MyApp.getInstance().isExistInAssets(strDataFile)) {
                try {
                    iCounterAllData = ZipUtil_data_custom.zipCounters(strDataFile);
                    DefinitionAdv.WriteLog(tag, "ReleaseContentTask  zipCounters strDataFile");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                iCounterAllData = 0;
            }

            // Used as a divisor only inside the count > 0 checks below, so an all-empty set never
            // divides by zero.
            int iCounterAll = iCounterAllAudio + iCounterAllSpeaker
                    + iCounterAllData;

            // Progress ranges, traced: speaker 20, audio 30 and data 50 entries give a total of
            // 100, so speaker gets 0..20, audio 20..50 and data 50..100. Integer division
            // truncates: counts 1, 1, 1 give a total of 3 and ranges 0..33, 33..66, 66..99. A
            // missing pack gets an empty range that starts where the previous one ended.
            int iStart_Speaker = 0;
            int iEnd_Speaker = 0;
            if (iCounterAllSpeaker > 0) {
                iStart_Speaker = 0;
                iEnd_Speaker = iStart_Speaker + iCounterAllSpeaker * 100
                        / iCounterAll;
            }
            MyApp.saveLog(" iStart_Speaker=" + iStart_Speaker + " iEnd_Speaker="
                    + iEnd_Speaker, "ReleaseContentTask.log");

            int iStart_Audio = iEnd_Speaker;
            int iEnd_Audio = iStart_Audio;
            if (iCounterAllAudio > 0) {
                iEnd_Audio = iStart_Audio + iCounterAllAudio * 100 / iCounterAll;
            }
            MyApp.saveLog(" iStart_Audio=" + iStart_Audio + " iEnd_Audio="
                    + iEnd_Audio, "ReleaseContentTask.log");

            int iStart_Data = iEnd_Audio;
            int iEnd_Data = iStart_Data;
            if (iCounterAllData > 0) {
                iEnd_Data = iStart_Data + iCounterAllData * 100 / iCounterAll;
            }
            MyApp.saveLog(" iStart_Data=" + iStart_Data + " iEnd_Data="
                    + iEnd_Data, "ReleaseContentTask.log");

            // 先处理speaker

            MyApp.saveLog(" 处理 speaker start", "ReleaseContentTask.log");
            // 处理speaker.zip
            if (iCounterAllSpeaker > 0) {
                String filename = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
                String unZipFilePath = DefinitionAdv.getAudioPath();
                try {
                    // The handler, the pack's start/end range, its entry count and the message
                    // pattern go to the helper together. Speaker entries go under getAudioPath().
                    ZipUtil_data_custom.unZipFiles2(unZipFilePath, filename, "",
                            updateProgressHandler, progress_message_pattern,
                            iStart_Speaker, iEnd_Speaker, iCounterAllSpeaker);

                    DefinitionAdv.WriteLog(tag,
                            "ReleaseContentTask  unZipFiles2  " + filename);

                    DebugTool.getElapseTime("doInBackground end");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Play mode 2 is stored after the speaker pack is processed, whether or not its
                // extraction succeeded; the audio branch does the same.
                PreferencesUtils.putInt(getApplicationContext(),
                        ApkXFInstaller.PlayModeKey, 2);
            }

            MyApp.saveLog(" 处理 audio.zip start iCounterAllAudio="
                    + iCounterAllAudio, "ReleaseContentTask.log");
            // 处理audio.zip
            if (iCounterAllAudio > 0) {
                String filename = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
                String unZipFilePath = DefinitionAdv.AUDIOTOUR_PATH;
                try {
                    ZipUtil_data_custom.unZipFiles2(unZipFilePath, filename, "",
                            updateProgressHandler, progress_message_pattern,
                            iStart_Audio, iEnd_Audio, iCounterAllAudio);
                    DefinitionAdv.WriteLog(tag,
                            "ReleaseContentTask  unZipFiles2  " + filename);

                    DebugTool.getElapseTime("doInBackground end");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                PreferencesUtils.putInt(getApplicationContext(),
                        ApkXFInstaller.PlayModeKey, 2);
            }

            Log.e("ReleaseContentTask", " 处理  data.zip start");
            // 处理data.zip
            if (iCounterAllData > 0) {
                String filename = DefinitionAdv.DATA_EMBED_PACK;
                String unZipFilePath = DefinitionAdv.SUMMERPALACE_PATH;
                try {
                    // The data pack passes "data" as the entry prefix argument, where the audio
                    // packs pass an empty string.
                    ZipUtil_data_custom.unZipFiles2(unZipFilePath, filename,
                            "data", updateProgressHandler,
                            progress_message_pattern, iStart_Data, iEnd_Data,
                            iCounterAllData);
                    DefinitionAdv.WriteLog(tag,
                            "ReleaseContentTask  unZipFiles2  " + filename);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            Log.e("ReleaseContentTask", " 处理  data.zip end");
            // 写入安装标识文件
            try {
                // The marker is written even if individual extractions failed, since every failure
                // above is caught and printed.
                FileUtil.createFile(DefinitionAdv.INSTALLED_FILE,
                        "installation done");
            } catch (Exception e) {

                e.printStackTrace();
            }

            // Tour data is loaded after extraction and before the 101 completion code.
            MyApp.getInstance().getMainTourData("unzip");
            DefinitionAdv.WriteLog(tag, "ReleaseContentTask "
                    + " getMainTourData" + "  ");
            Message msg = new Message();
            msg.what = 101;
            updateProgressHandler.sendMessage(msg);
            return true;

        }

    }

    /**
     * Full extraction path used by startUnzip. It collects the asset packs that are present into
     * three parallel lists (zip name, target folder, entry prefix), in the order audio, speaker,
     * data. It then hands all three to UnZipManager in one call, together with the progress
     * handler.
     */
    class NewReleaseContentTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... pars) {
            DefinitionAdv.WriteLog(tag, "ReleaseContentTask");

            String resource_info = getResources().getString(
                    R.string.progress_message_pattern);

            // The three lists must stay index-aligned, with entry i of each describing the same
            // zip. Example: with only audio and data present, the zips are [audio, data], the
            // folders [AUDIOTOUR_PATH, getDataFolder()] and the prefixes ["", "data"].
            List<String> zipFileList = new ArrayList<String>();
            List<String> targetDirList = new ArrayList<String>();
            List<String> targetDirStartWithList = new ArrayList<String>();

            MyApp.saveLog("ReleaseContentTask started ", "ReleaseContentTask.log");

            int iCounterAllAudio = 0;// 总背景音数量
            String strAudioFile = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
            if (MyApp.getInstance().isExistInAssets(strAudioFile)) {

                zipFileList.add(strAudioFile);
                targetDirList.add(DefinitionAdv.AUDIOTOUR_PATH);
                targetDirStartWithList.add("");
                // Play mode is set to 2 as soon as the audio pack is found, before any extraction.
                PreferencesUtils.putInt(getApplicationContext(),
                        ApkXFInstaller.PlayModeKey,
                        2);

            }

            MyApp.saveLog("ReleaseContentTask started iCounterAllAudio="
                    + iCounterAllAudio, "ReleaseContentTask.log");

            String strSpeakerFile = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
            if (MyApp.getInstance().isExistInAssets(strSpeakerFile)) {

                zipFileList.add(strSpeakerFile);
                targetDirList.add(DefinitionAdv.getAudioPath());
                targetDirStartWithList.add("");

            }

            String strDataFile = DefinitionAdv.DATA_EMBED_PACK;
            if (MyApp.getInstance().isExistInAssets(strDataFile)) {
                zipFileList.add(strDataFile);
                targetDirList.add(DefinitionAdv.getDataFolder());
                targetDirStartWithList.add("data");
            }

            boolean unzipped = UnZipManager.unZipFileList(zipFileList, targetDirList,
                    targetDirStartWithList, updateProgressHandler,
                    resource_info);
            DefinitionAdv.WriteLog(tag, "NewReleaseContentTask "
                    + " unZip");

            // 写入安装标识文件
            try {
                // The marker depends on UnZipManager's result. When it returns false no marker is
                // written, so the next launch takes the extraction path again.
                if (unzipped)
                    FileUtil.createFile(DefinitionAdv.INSTALLED_FILE,
                            "installation done");
            } catch (Exception e) {

                e.printStackTrace();
            }

            // Tour data loading and the 101 completion code follow whether or not extraction
            // succeeded.
            MyApp.getInstance().getMainTourData("unzip");

            DefinitionAdv.WriteLog(tag, "ReleaseContentTask "
                    + " getMainTourData" + "  ");

            Message msg = new Message();
            msg.what = 101;
            updateProgressHandler.sendMessage(msg);
            return true;

        }

    }

    /**
     * Picks the extraction task. Network status 1 or 2 counts as online; if the device is online
     * and the simple pack is in the assets, ReleaseContentTaskSimple runs, otherwise
     * NewReleaseContentTask. Example: status 1 with the simple pack present picks the simple task,
     * while any other status picks the full one.
     */
    public void startUnzip() {

        DebugTool.getElapseTime("startUnzip()");

        try {
            // The temp folder is created first; a failure is only printed and extraction still
            // starts.
            FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        int networkStatus = MyApp.checkNetworkStatus();
        boolean bNetWorkOn = false;

        if (networkStatus == 1 || networkStatus == 2) {
            bNetWorkOn = true;
        }
        boolean bHasSimpleEmbedPack = AssetsUtil.isAssetFileExist(DefinitionAdv.DATA_SIMPLE_EMBED_PACK);

        if (bNetWorkOn && bHasSimpleEmbedPack) {

            MyApp.saveLog(
                    "--------------> ReleaseContentTask called from startUnzip() "
                    , "ReleaseContentTask.log");
            new ReleaseContentTaskSimple().execute();
        } else {
            MyApp.saveLog(
                    "--------------> ReleaseContentTask called from startUnzip() "
                    , "ReleaseContentTask.log");
            new NewReleaseContentTask().execute();
        }
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // onReceive acts only on DataLoadAction; the second action is registered but is not
        // handled there.
        myIntentFilter.addAction(DataLoad.DataLoadAction);
        myIntentFilter.addAction("location_ready_action");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // catching it lets destruction continue.
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A non-empty DataLoadName is stored and posted as code 2; an empty name is ignored.
            if (action.equals(DataLoad.DataLoadAction)) {
                String strLoadName = intent.getStringExtra("DataLoadName");
                if (strLoadName.length() > 0) {
                    loadSceneName = strLoadName;
                    handlerSceneLoading.sendEmptyMessage(2);
                }
            }

        }
    };

    private void setShowText(String strSceneName) {
    }

    /**
     * Collects .txt file paths two levels down: processSpot scans each subfolder of folderPath,
     * and files placed directly in folderPath are skipped. Example: root/A/intro.txt is collected,
     * root/readme.txt is not.
     */
    private List<String> processOnsite(String folderPath) {

        List<String> list = new ArrayList<String>();

        File f = new File(folderPath);
        if (f.isDirectory()) {
            File list_[] = f.listFiles();
            for (int i = 0; i < list_.length; i++) {
                File fTmp1 = list_[i];
                if (fTmp1.isDirectory()) {
                    list.addAll(processSpot(fTmp1.getAbsolutePath()));
                }
            }
        }
        return list;

    }

    /**
     * Returns absolute paths of files directly in folderPath whose names contain ".txt" (a
     * case-sensitive match anywhere in the name). OTHERINFO.TXT in any letter case is excluded,
     * and subfolders are not searched. A path that is not a directory yields an empty list.
     */
    private List<String> processSpot(String folderPath) {

        List<String> list = new ArrayList<String>();

        File f = new File(folderPath);
        if (f.isDirectory()) {
            File list_[] = f.listFiles();
            for (int i = 0; i < list_.length; i++) {
                File fTmp1 = list_[i];
                // file
                if (fTmp1.isFile()) {
                    Log.v("test", "fTmp = " + fTmp1.getAbsolutePath());
                    String strTmp = fTmp1.getName();
                    if (strTmp.contains(".txt")) {
                        if (!strTmp.toUpperCase().equals("OTHERINFO.TXT")) {
                            list.add(fTmp1.getAbsolutePath());
                        }
                    }
                }
            }
        }
        return list;

    }

    /**
     * Static so the static setProgressDialog and hideProgressDialog can reach it. This class never
     * sets it back to null, so after hide the same dialog object is kept for the rest of the
     * process.
     */
    public static DialogPlusProgressBar dialogPlusProgressBar;

    /**
     * Built once with a 0..100 bar, no close button and no dismissal by touching outside, then
     * shown immediately.
     */
    public void createProgressDialog() {
        if (dialogPlusProgressBar == null) {
            dialogPlusProgressBar = new DialogPlusProgressBar(this);
            dialogPlusProgressBar.setCanceledOnTouchOutside(false);
            dialogPlusProgressBar.setTitleText(this.getString(R.string.Initialing_title));
            dialogPlusProgressBar.setProgressBar(true, 100);
            dialogPlusProgressBar.setProgressBarValue("", 0);
            dialogPlusProgressBar.setEditTextVisible(false, "");
            dialogPlusProgressBar.setClose(false);
            dialogPlusProgressBar.show();
        }
    }

    /**
     * Updates only an existing dialog; calls made before it is created are dropped.
     */
    public static void setProgressDialog(String s, int i) {
        if (dialogPlusProgressBar != null) {
            dialogPlusProgressBar.setProgressBarValue(s, i);
        }
    }

    public static void hideProgressDialog() {
        if (dialogPlusProgressBar != null) {
            dialogPlusProgressBar.hide();
        }

    }

    /**
     * Runs TraceCollection.getInstance off the main thread, then sends code 1 so
     * handlerSceneLoading starts the tour on the main thread.
     */
    class SceneReadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... obj) {

            TraceCollection.getInstance();
            DebugTool.getElapseTime("after TraceCollection.getInstance()");
            handlerSceneLoading.sendEmptyMessage(1);
            return null;

        }

    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity in memory.
     */
    private static class UpdateProgressHandler extends Handler {

        WeakReference<SplashActivity> mActivity;

        UpdateProgressHandler(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }

        /**
         * Every message is treated as progress: msg.what is the percentage and msg.obj the text,
         * which must be a String or null. On 101 the bar is first set to 101, then scene setup
         * starts and the dialog is hidden. Example: what 45 moves the bar to 45 and shows the
         * given text.
         */
        public void handleMessage(Message msg) {
            SplashActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing())
                return;
            activity.showProgressDialogReleaseResource();
            int progressValue = msg.what;
            SplashActivity.setProgressDialog((String) msg.obj, progressValue);
            if (progressValue == 101) {
                activity.init_setup_cont();
                SplashActivity.hideProgressDialog();
                DebugTool.getElapseTime("hideProgressDialog() release is done");
            }

        }

    }

    List<String> all_text = new ArrayList<String>();
    boolean bWaitInitTaskOn = false;
}
