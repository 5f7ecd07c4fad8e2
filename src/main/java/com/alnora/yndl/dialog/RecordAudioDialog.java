/*
 * Shows a full-screen, bottom-anchored dialog where the user holds a button to record microphone
 * audio into a given file, then plays it back, saves it or discards it. Pressing the record button
 * starts a 100 ms tick timer at once and starts MediaRecorder on a worker thread one second later;
 * releasing stops both, and holds shorter than one second are reported as too short. Tick messages
 * update record_mintag on the main thread, and both the release check and the playback progress
 * runnable read it. Saving passes the file path to the OnRecordListener. Showing the dialog enters
 * the app's recording mode, and cancelling leaves it after a two second delay.
 */
package com.alnora.yndl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.trace.DateUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioDialog extends Dialog {
    private Button btn_restart;
    private Button btn_play;
    private Button ok_save;
    private Button cancel_save;
    private MediaRecorder mMediaRecorder;
    private Thread thread;
    /**
     * Elapsed press time in milliseconds, derived from timer ticks (tick times iTimerUnit), not
     * from the recorder itself.
     */
    private  int record_mintag;

    private int iTimerUnit; //ms

    public static final int TOOSHORT=1099;
    private static final int MIN_INTERVAL_TIME = 1000;// 1s

    /**
     * Set by the worker thread only after MediaRecorder.start succeeds, and read on release after
     * thread.join, so it tells whether a recording actually began.
     */
    private boolean isruning;
    private Activity context = null;
    private File path;
    private TextView re_time;
    private Timer re_timer;
    private boolean playing;
    private String strFilePath;
    /**
     * Pairs each press with its release, so a second ACTION_DOWN cannot start a new recording and
     * a stray ACTION_UP without a press is ignored.
     */
    private boolean btn_restartclickable;

    private  String tempFName  ;
    private final String TAG="RecordAudioDialog:";

    private boolean record_appear;
    /**
     * Counts iTimerUnit steps of playback progress, not seconds.
     */
    private int elapsedSeconds;

    private OnRecordListener onRecordListener;
    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    public RecordAudioDialog(Activity context, String strFilePath) {
        super(context, R.style.full_screen_dialog);

        this.context=context;

        tempFName="recaudio_";
        iTimerUnit=100;

        this.strFilePath = strFilePath;
        Log.e(TAG,TAG+this.strFilePath);

        // Any file already at the target path is removed and its directories are created up front,
        // so the recorder always writes a fresh file.
        path = new File(this.strFilePath);
        path.getParentFile().mkdirs();
        if(path.exists()){
            path.delete();
        }

        btn_restartclickable=true;
        setCanceledOnTouchOutside(true);
        // Leaving recording mode is delayed by 2000 ms after any cancel, which includes the
        // cancel() calls from the save and exit buttons.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyApp.getInstance().stopRecordingMode();
                    }
                },2000);
            }
        });

        final Window window = getWindow();
        LayoutInflater inflate = window.getLayoutInflater();
        View view = inflate.inflate(R.layout.dialogforrecord, null);


        // The inflated layout is wrapped in a full-size vertical container with bottom gravity, so
        // the dialog content sits at the bottom of the full-screen window.
        LinearLayout linearLayout = new LinearLayout(view.getContext());
        linearLayout
                .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.BOTTOM);
        linearLayout.addView(view);
        window.setContentView(linearLayout);

        final WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        attributes.width=WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height=WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        re_time = (TextView) window.findViewById(R.id.re_time);

        //开始录音
        btn_restart = (Button) window.findViewById(R.id.restart);
        // Recording runs only while the button is held: ACTION_DOWN starts it and ACTION_UP or
        // ACTION_CANCEL ends it. The listener returns false, so the button's own touch handling
        // still runs.
        btn_restart.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //开始录音
                        if (btn_restartclickable) {
                            // State is reset before the worker starts, so a failed record() leaves
                            // isruning false and the release path resets the UI.
                            btn_restartclickable=false;
                            isruning = false;
                            record_mintag = 0;
                            if(path.exists()){ path.delete();}
                            re_time.setTextColor(getContext().getResources().getColor(R.color.red));
                            re_time.setTextSize(getContext().getResources().getDimension(R.dimen.sildersizelarge));
                            GenUtil.print(TAG, "--->Recording started!");
                            // The worker waits one second before recording, so a 2.5 s hold yields
                            // about 1.5 s of audio. A hold shorter than the wait is rejected by
                            // the MIN_INTERVAL_TIME check below.
                            thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    record();
                                }
                            });
                            thread.start();
                            startTimer();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        //结束录音
                        if (!btn_restartclickable) {
                            // Stopping the ticks first freezes record_mintag. join then blocks the
                            // UI thread until the worker has finished its sleep and record(), so
                            // isruning and mMediaRecorder are settled before they are read.
                            re_timer.cancel();
                            try {
                                thread.join();
                            } catch (InterruptedException e) {

                            }

                            // stop can throw when almost nothing was recorded; finally still
                            // releases the recorder and clears the field.
                            if (isruning && mMediaRecorder != null) {
                                try {
                                    mMediaRecorder.stop();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    mMediaRecorder.release();
                                    mMediaRecorder = null;
                                }
                            }
                            MyApp.saveLog("record_mintag=" + record_mintag, "RecordAudioDialog.log");

                            // Example: a release after 600 ms leaves record_mintag near 600, which
                            // is below 1000, so the listener gets onPressTooShort and the display
                            // resets. A 2500 ms hold instead reveals the play, save and discard
                            // buttons.
                            if (record_mintag < MIN_INTERVAL_TIME) {
                                if (onRecordListener != null) {
                                    MyApp.saveLog("onPressTooShort called", "RecordAudioDialog.log");
                                    onRecordListener.onPressTooShort();
                                }
                                resetall();
                            } else if (!isruning) {
                                resetall();
                            } else {
                                playbtn_nodisplay();
                            }
                            btn_restartclickable = true;
                        }
                    default:
                        break;
                }
                return false;
            }
        });

        // 播放录音
        btn_play = (Button) window.findViewById(R.id.btn_play);
        btn_play.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                record_appear=true;
                String text = OtherUtil.FormatDuration_re(record_mintag / 1000);
                // Acts as a toggle: a second tap stops playback and shows 00:00 over the total
                // length; the first tap plays the file from the start and begins the progress
                // loop.
                if (playing) {
                    resetTime(text);
                    GenUtil.print("test", "停止播放");
                    playing = false;
                    btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
                    RingPlayer.getShareRingPlayer().pausePlayback();
                }else{
                    elapsedSeconds= 0;
                    playing = true;
                    btn_play.setBackgroundResource(R.drawable.xml_btn_re_stop);
                    RingPlayer.getShareRingPlayer().onlinePlay(strFilePath, 0,
                            getContext().getResources().getString(R.string.btn_record),0);
                    handler_timeprogress.post(runnableUi);
                }
            }
        });


        //保存
        ok_save = (Button) window.findViewById(R.id.ok_save);
        // Order matters: playback and progress are stopped before the path is handed to the
        // listener, and only then is the dialog cancelled.
        ok_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetall();
                recordsave();
                record_appear=false;
                cancel();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyApp.getInstance().stopRecordingMode();
                    }
                },2000);

                updatetimer();
            }
        });


        //取消
        cancel_save = (Button)window.findViewById(R.id.cancel_save);
        // Discarding only resets the UI and brings back the record button. The file stays on disk
        // until the next press deletes it.
        cancel_save.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                resetall();
                playbtn_display();
                MyApp.getInstance().stopRecordingMode();
            }
        });

        //退出
        Button btn_cancel = (Button) window.findViewById(R.id.cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record_appear=false;
                cancel();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyApp.getInstance().stopRecordingMode();
                    }
                },2000);
                updatetimer();
            }
        });
        // Starts with the time label hidden and playback idle.
        resetall();
    }


    /**
     * Runs on the worker thread. A leftover recorder is stopped and released before a new one is
     * configured. On any failure the recorder is released and isruning stays false.
     */
    public void record() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置从麦克风采集声音
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mMediaRecorder.setOutputFile(path.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isruning = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    /**
     * Runs on the main thread for each timer tick. Example: tick 37 gives record_mintag 3700 and
     * shows 3 whole seconds. Ticks that arrive after the activity starts finishing are ignored.
     */
    private Handler record_handler = new Handler() {
        public void handleMessage(Message msg) {

            if(context.isFinishing()){
                return;
            }

            int tick = msg.what;
            record_mintag = tick * iTimerUnit;
            String text = OtherUtil.FormatDuration_re(tick * iTimerUnit / 1000);
            re_time.setText(text);
        }
    };

    public void startTimer() {
        re_timer = new Timer();
        re_timer.schedule(new TimerTask() {
            // The tick counter belongs to this task only, so each startTimer call counts again
            // from 0, and the first message (tick 0) is sent at once.
            int tick = 0;

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = tick++;
                record_handler.sendMessage(msg);
            }
        }, 0, iTimerUnit);
    }

    private   Handler handler_timeprogress = new Handler();
    private   Runnable runnableUi=new  Runnable(){
        @Override
        public void run() {

            String text = OtherUtil.FormatDuration_re(record_mintag / 1000);

            // Every 100 ms the step count rises until it reaches the recorded length in steps.
            // Example: record_mintag 2500 allows 25 steps, and after 12 runs the label shows 1
            // second out of 2. The runnable keeps reposting itself until resetall or resetTime
            // removes it.
            if(elapsedSeconds < record_mintag/iTimerUnit ){
                elapsedSeconds++;
                String s = OtherUtil.FormatDuration_re(elapsedSeconds*iTimerUnit / 1000);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(s).append("/").append(text);
                re_time.setText(stringBuilder.toString());
            }
            handler_timeprogress.postDelayed(this, 100);
        }

    };

    /**
     * Stops playback and the progress loop. It then writes 00:00 in a transparent color at the
     * smaller size, which hides the label until the next press turns it red and large.
     */
    private void resetall(){
        playing = false;
        RingPlayer.getShareRingPlayer().pausePlayback();
        handler_timeprogress.removeCallbacks(runnableUi);

        re_time.setText("00:00");
        btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
        re_time.setTextColor(getContext().getResources().getColor(R.color.transparent));
        re_time.setTextSize(getContext().getResources().getDimension(R.dimen.sildersize));
    }

    /**
     * Shows the total length with zero progress and stops the progress loop, but leaves playback
     * to the caller.
     */
    public void resetTime(String time){
        re_time.setText("00:00/"+time);
        handler_timeprogress.removeCallbacks(runnableUi);
    }

    /**
     * The listener receives the same path that was given to the constructor, which is where the
     * recorder wrote.
     */
    public  void recordsave(){
        if (onRecordListener != null) {
            onRecordListener.onRecordSave(strFilePath);
        }
    }

    /**
     * Renames by path string; renameTo's result is not returned.
     */
    public void fileRename(String oldName, String newName) {
        File oldFile = new File(oldName);
        File newFile = new File(newName);
        oldFile.renameTo(newFile);
    }

    /**
     * Switches from the record state to the review state: the record button is hidden and
     * playback, save and discard are shown.
     */
    private void playbtn_nodisplay(){
        btn_restart.setVisibility(View.GONE);
        btn_play.setVisibility(View.VISIBLE);
        ok_save.setVisibility(View.VISIBLE);
        cancel_save.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the time of the last save or exit tap, taken from DateUtil.getMillis.
     */
    private long lastUserTouchTimer = 0;
    private void updatetimer(){
        lastUserTouchTimer = DateUtil.getMillis();
    }

    private void playbtn_display(){
        btn_restart.setVisibility(View.VISIBLE);
        btn_play.setVisibility(View.GONE);
        ok_save.setVisibility(View.GONE);
        cancel_save.setVisibility(View.GONE);
    }




    /**
     * Recording mode is entered and the listener told before the window appears.
     */
    @Override
    public void show() {
        MyApp.getInstance().startRecordingMode();
        if (onRecordListener != null) {
            onRecordListener.onRecordDialogShow();
        }
        super.show();
    }

    /**
     * The listener is told before the window is removed.
     */
    @Override
    public void dismiss() {
        if (onRecordListener != null) {
            onRecordListener.onRecordDialogDismiss();
        }
        super.dismiss();
    }


    /**
     * Callbacks from the dialog: onRecordDialogShow and onRecordDialogDismiss bracket its
     * visibility, onPressTooShort fires for holds under one second, and onRecordSave receives the
     * recorded file's path.
     */
    public interface OnRecordListener {
        void onRecordSave(String strWavFileName);
        void onRecordDialogShow();
        void onRecordDialogDismiss();
        void onPressTooShort();
    }

}
