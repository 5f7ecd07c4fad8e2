/*
 * Plays one audio source at a time, from a local path or a URL, through a single Android
 * MediaPlayer held by a shared instance. It reports state and progress to the AudioPlayBase
 * parent, to registered listeners and to GlobalParam.playLock. startPlayback prepares
 * synchronously and starts at once, while onlinePlay prepares and leaves the seek and start to
 * onPrepared. While audio plays, a Timer pushes the position, duration and percent through
 * onSpeakProgressEvent every 200 ms. Pause, stop, error and completion cancel the timer, keep or
 * release the player and fan events out to listeners; the states set are 0 with no player, 1 after
 * start, 2 after pause and 3 after stop.
 */
package com.alnora.yndl.happytour.utils;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.tts.AudioPlayBase;
import com.alnora.yndl.tts.TtsService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class RingPlayer extends AudioPlayBase implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {

    /**
     * Bundle key under which saveState stores the sample file's absolute path.
     */
    private static final String SAMPLE_PATH_KEY = "sample_path";
    /**
     * Error codes passed to setError and on to each listener's onError.
     */
    public static final int NO_ERROR = 0;
    public static final int STORAGE_ACCESS_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int IN_CALL_RECORD_ERROR = 3;
    /**
     * Lazily created instance returned by getShareRingPlayer.
     */
    private static RingPlayer shareRingPlayer;
    /**
     * Static title of the item last started by startPlayback or onlinePlay.
     */
    public static String strTitleName = "";

    /**
     * The timer is static but the task belongs to the instance; startTimer cancels both before
     * scheduling a fresh pair.
     */
    private static Timer timer;
    TimerTask task = null;

    /**
     * Runs on the timer thread. It converts milliseconds to whole seconds and computes a percent.
     * For example, position 30500 ms, player duration 120000 ms and audio_duration 125 give lPos
     * 30 and lDu 125, and progress 30*100/125 = 24.
     */
    private synchronized void timerOut() {
        if (mPlayer == null) {
            return;
        }
        int lPos = 0;
        int lDu = 0;
        if (mPlayer != null) {
            lPos = mPlayer.getCurrentPosition() / 1000;
            lDu = mPlayer.getDuration() / 1000;
            // The duration read by TourDataTool wins when it is longer than what the player
            // reports.
            if (audio_duration > lDu) {
                lDu = audio_duration;
            }
        }
        int currentProgress = 0;
        // A zero position or duration reports 0 percent, which also keeps the division safe during
        // the first second.
        if (lPos != 0 && lDu != 0) {
            currentProgress = lPos * 100 / lDu;
        }
        onSpeakProgressEvent(currentProgress, lPos, lDu);
    }

    /**
     * Replaces any running timer, so repeated calls, such as startPlayback followed by
     * onStartPlayEvent, still leave only one ticking. The first tick comes after 10 ms and then
     * every 200 ms.
     */
    public void startTimer() {

        if (timer != null) {
            try {
                timer.cancel();
                timer = null;
            } catch (Exception e) {
                Log.e("lvyou", e.getMessage());
            }
        }
        if (task != null) {
            try {
                task.cancel();
            } catch (Exception e) {
                Log.e("lvyou", e.getMessage());
            }
        }

        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                timerOut();
            }
        };
        timer.schedule(task, 10, 200);
    }

    /**
     * Cancels and nulls both timer and task; exceptions are only logged.
     */
    private void stopTimer() {
        if (timer != null) {
            try {
                timer.cancel();
                timer = null;
            } catch (Exception e) {
                Log.e("lvyou", e.getMessage());
            }
        }
        if (task != null) {
            try {
                task.cancel();
                task = null;
            } catch (Exception e) {
                Log.e("lvyou", e.getMessage());
            }
        }
    }

    /**
     * The lock on the class object makes concurrent first calls share one instance.
     */
    public static RingPlayer getShareRingPlayer() {
        synchronized (RingPlayer.class) {
            if (shareRingPlayer == null) {
                shareRingPlayer = new RingPlayer();
            }
            return shareRingPlayer;
        }
    }

    /**
     * Set to the current time on a fresh start, or set back by the current position when resuming,
     * so now minus it approximates the time played.
     */
    private long mSampleStart = 0; // Time at which latest play operation started.
    private File mSampleFile = null;
    private MediaPlayer mPlayer = null;
    /**
     * Compared case-insensitively by startPlayback to decide whether to reuse the player, and by
     * stopPlayback against the TTS error audio path.
     */
    public String currentPlayPath = "";

    /**
     * True when no sample file is set.
     */
    public boolean syncStateWithService() {
        return mSampleFile == null;
    }

    /**
     * Writes nothing when no sample file is set.
     */
    public void saveState(Bundle recorderState) {
        if (mSampleFile != null) {
            recorderState.putString(SAMPLE_PATH_KEY, mSampleFile.getAbsolutePath());
        }
    }

    private List<OnStateChangedListener> listenList = new ArrayList<OnStateChangedListener>();

    /**
     * Duplicates are ignored. This method is synchronized on the instance, so it shares a lock
     * with the playback methods.
     */
    public synchronized void addListenerSelf(OnStateChangedListener OnChange) {
        if (!listenList.contains(OnChange)) {
            listenList.add(OnChange);
        }
    }

    public synchronized void removeListenerSelf(OnStateChangedListener OnChange) {
        if (listenList.contains(OnChange)) {
            listenList.remove(OnChange);
        }
    }

    public void addListener(OnStateChangedListener OnChange) {
        addListenerSelf(OnChange);
    }

    public void removeListener(OnStateChangedListener OnChange) {
        removeListenerSelf(OnChange);
    }

    /**
     * Returns 0 without a player and 1 while MediaPlayer reports playing; otherwise it falls back
     * to the parent's stored status, which is 2 after a pause.
     */
    public synchronized int state() {
        if (mPlayer == null) {
            return 0;
        }
        if (mPlayer.isPlaying()) {
            return 1;
        }
        return getPlayStatus();
    }

    public synchronized boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        }
        if (mPlayer.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * Ask the current player how much progress it has made. While playing or
     * paused, reports the number of seconds played. Otherwise returns 0.
     */
    public int progress() {
        if ((getPlayStatus() == 1 || getPlayStatus() == 2) && mPlayer != null) {
            return (int) (mPlayer.getCurrentPosition() / 1000);
        }
        return 0;
    }

    /**
     * Falls back to "00:00", while the formatters below fall back to "0:00".
     */
    public String progressformation() {
        if (getPlayStatus() == 1 || getPlayStatus() == 2) {
            if (mPlayer != null) {
                return AudioUtil.getDurationFormat((int) (mPlayer.getCurrentPosition() / 1000));
            }
        }
        return "00:00";
    }

    /**
     * Ask the current player what is the maximum progress it can make. 返回多少秒
     * Reports the number of seconds in the sample being played, or 0 without a player.
     */
    public int Duration() {
        MyApp.saveLog("RingPlayer Duration() called", "logttslogtts.txt");
        if (mPlayer != null) {
            MyApp.saveLog("RingPlayer mPlayer.getDuration() =" + mPlayer.getDuration(), "logttslogtts.txt");
            return (int) (mPlayer.getDuration() / 1000);
        } else {
            MyApp.saveLog("RingPlayer Duration() is 0", "logttslogtts.txt");
            return 0;
        }
    }

    /**
     * Formats "position/duration". For example, 65000 ms and 180000 ms format 65 and 180 seconds
     * around a slash.
     */
    public String getPlayProgress() {
        String strTime = "0:00";
        if (getPlayStatus() == 1 || getPlayStatus() == 2) {
            if (mPlayer != null) {
                strTime = AudioUtil.getDurationFormat((int) (mPlayer.getCurrentPosition() / 1000));
                strTime += "/";
                strTime += AudioUtil.getDurationFormat((int) (mPlayer.getDuration() / 1000));
            }
        }
        return strTime;
    }

    public String getNowPlayProgress() {
        String strTime = "0:00";
        if (getPlayStatus() == 1 || getPlayStatus() == 2) {
            if (mPlayer != null) {
                strTime = AudioUtil.getDurationFormat((int) (mPlayer.getCurrentPosition() / 1000));
            }
        }
        return strTime;
    }

    /**
     * Remaining time, for example (180000 - 65000) / 1000 = 115 seconds before formatting.
     */
    public String getNowPlayProgressLeft() {
        String strTime = "0:00";
        if (getPlayStatus() == 1 || getPlayStatus() == 2) {
            if (mPlayer != null) {
                strTime = AudioUtil.getDurationFormat((mPlayer.getDuration()- mPlayer.getCurrentPosition()) / 1000);
            }
        }
        return strTime;
    }

    public String getAllPlayProgress() {
        String strTime = "0:00";
        if (getPlayStatus() == 1 || getPlayStatus() == 2) {
            if (mPlayer != null) {
                strTime = AudioUtil.getDurationFormat((int) (mPlayer.getDuration() / 1000));
            }
        }
        return strTime;
    }

    /**
     * Fraction of the track played, for example 45000 / 180000 = 0.25, or 0 with no player.
     */
    public float playProgress() {
        float playProgress = 0;
        if (mPlayer != null) {
            playProgress = (float) mPlayer.getCurrentPosition() / (float) mPlayer.getDuration();
        }
        return playProgress;
    }

    public File sampleFile() {
        return mSampleFile;
    }

    /**
     * False when no file is set, otherwise whether it exists on disk.
     */
    public boolean getSampleStatus() {
        if (mSampleFile == null) {
            return false;
        }
        boolean bResult = mSampleFile.exists();
        return bResult;
    }

    /**
     * Uses play mode 0.
     */
    public synchronized void startPlayback(String strRingPath, String name, float startpoint) {
        startPlayback(strRingPath, name, startpoint, 0);
    }

    /**
     * Resumes the existing player at its current position; does nothing without a player.
     */
    public synchronized void continuePlayback() {
        MyApp.saveLog("continuePlayback called", "playwindow.txt");
        if (mPlayer != null) {
            MyApp.saveLog("continuePlayback called 1", "playwindow.txt");
            mPlayer.start();
            setState(1, "continuePlayback()");

            startTimer();
        }
    }

    /**
     * Prepares synchronously, seeks, starts and returns the player. startpoint is a fraction of
     * the duration, so 0.5 on a 200000 ms track seeks to 100000 ms. On IllegalArgumentException or
     * IOException it releases the player, reports the matching error code to listeners and returns
     * null; other exceptions propagate.
     */
    public MediaPlayer createMediaPlayer(String strRingPath, float startpoint) {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();

            // 设置准备时要播放的路径
            mp.setDataSource(strRingPath);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);
            mp.setOnBufferingUpdateListener(this);
            mp.setOnPreparedListener(this);
            mp.prepare();
            if (startpoint > 0) {
                mp.seekTo((int) (startpoint * mp.getDuration()));
            }
            this.audio_duration = 0;
            // 读取时长

            {
                // Kept in audio_duration so timerOut can use it when it exceeds the player's own
                // duration.
                audio_duration = TourDataTool.getTrueVoiceDuration(strRingPath);
            }
            // Cleared so that onPrepared does not apply a millisecond offset left by onlinePlay.
            iSeekPlay = 0;
            mp.start();

            mSampleStart = System.currentTimeMillis();
            return mp;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mp.release();
            setError(INTERNAL_ERROR);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            mp.release();
            setError(STORAGE_ACCESS_ERROR);
        }
        return null;
    }

    /**
     * Clears TtsService manual play first. For the same path (case ignored), an existing player
     * resumes from where it was, and startpoint is then ignored. For a new path, the old player is
     * paused and released before a new one is built. If creation fails, it returns before the
     * timer and the start event.
     */
    public synchronized void startPlayback(String strRingPath, String name, float startpoint, int playmode) {
        TtsService.getInstance().clearManualPlay();
        setPlayMode(playmode, "startPlayback");
        strTitleName = name;
        boolean bPlaySamePath = false;
        // 是同一个path
        if (currentPlayPath.equalsIgnoreCase(strRingPath)) {
            bPlaySamePath = true;
        }
        if (bPlaySamePath) {
            if (mPlayer != null) {
                mSampleStart = System.currentTimeMillis() - mPlayer.getCurrentPosition();
                mPlayer.start();
                setState(1, "startPlayback");
            } else {
                mPlayer = createMediaPlayer(strRingPath, startpoint);
            }
        } else {
            // Recorded before creation, so the new path stays current even if creation fails.
            currentPlayPath = strRingPath;
            if (mPlayer != null) {
                // Pausing first stops the timer, sets state 2, fires the pause event and calls
                // delayedPlay before the old player is released.
                pausePlayback();
                clearPlayer();
                mPlayer = createMediaPlayer(strRingPath, startpoint);

                mSampleStart = System.currentTimeMillis();

                if (mPlayer != null) {
                    setState(1, "startPlayback1");
                }
            } else {
                // 两个path不同
                mPlayer = createMediaPlayer(strRingPath, startpoint);
            }
        }
        if (mPlayer == null) {
            return;
        }
        startTimer();
        onStartPlayEvent();
    }

    /**
     * Rebuilds the current path unless state() reports 2, in which case it seeks the paused player
     * to the fraction startpoint and resumes. The timer is started by onStartPlayEvent.
     */
    public synchronized void startPlayback(float startpoint) {
        setPlayMode(1, "startPlayback");
        if (state() == 2) {
            if (mPlayer != null) {
                mSampleStart = System.currentTimeMillis() - mPlayer.getCurrentPosition();
                mPlayer.seekTo((int) (startpoint * mPlayer.getDuration()));
                mPlayer.start();
                setState(1, "startPlayback2");
            } else {
                mPlayer = createMediaPlayer(currentPlayPath, startpoint);
            }
        } else {

            pausePlayback();
            clearPlayer();
            mPlayer = createMediaPlayer(currentPlayPath, startpoint);
            mSampleStart = System.currentTimeMillis();
            if (mPlayer != null) {
                setState(1, "startPlayback3");
            }
        }
        iSeekPlay = 0;
        if (mPlayer == null) {
            return;
        }
        onStartPlayEvent();
    }

    /**
     * Starts from offset 0.
     */
    public void onlinePlay(String strRingPath, String name, int playmode) {
        onlinePlay(strRingPath, 0, name, playmode);
    }

    // 新增实现播放网络资源的功能方法
    public synchronized void onlinePlay(String strRingPath, int startpoint, String name, int playmode) {
        // 打印播放路径
        Log.e("test", "onlinePlay url " + strRingPath);
        strTitleName = name;
        setPlayMode(playmode, "onlinePlay");
        // 暂停播放
        pausePlayback();
        // The old player is released before the new one is created, so only one MediaPlayer exists
        // at a time.
        clearPlayer();
        currentPlayPath = strRingPath;
        mPlayer = new MediaPlayer();

        try {
            this.audio_duration = 0;
            audio_duration = TourDataTool.getTrueVoiceDuration(strRingPath);

            mPlayer.setDataSource(strRingPath);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnPreparedListener(this);
            iSeekPlay = startpoint;
            mPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            setError(STORAGE_ACCESS_ERROR);
            Log.e("onlinePlayerror", "STORAGE_ACCESS_ERROR:" + e.toString());
            MyApp.saveLogAbsolute("onlinePlay  error=" + e.toString(),"a_9_8.txt");
            mPlayer.release();
            mPlayer = null;
            return;
        }
        startTimer();
        onStartPlayEvent();
    }

    /**
     * True whenever a player object exists, whether it is playing or paused.
     */
    @Override
    public boolean isResumd() {
        return mPlayer != null;
    }

    /**
     * Not synchronized. With a player, it clears any delayed task, fires the resumed event, sets
     * status and lock to 1 and restarts the timer. Without one, it only records status and lock 2.
     */
    public void resumePlay() {
        if (mPlayer != null) {
            clearDelayedTask();
            onSpeakResumedEvent();
            setPlayStatus(1, "RingPlayer resumePlay");
            GlobalParam.playLock.setState(1, "RingPlayer resumePlay()");
            mPlayer.start();
            startTimer();
        } else {
            setPlayStatus(2, "RingPlayer resumePlay");//暂停状态
            GlobalParam.playLock.setState(2, "RingPlayer resumePlay()");
        }
    }

    /**
     * Without a player it only sets state 0. Otherwise pause() is called only while playing, yet
     * state 2, the pause event, the UI flags, the lock and delayedPlay follow in every case.
     */
    public synchronized void pausePlayback() {
        if (mPlayer == null) {
            setState(0, "pausePlayback1");
            return;
        }
        stopTimer();
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        setState(2, "pausePlayback2");
        onPauseEvent();
        MyApp.getInstance().clearAllNotify();
        MyApp.getInstance().mStopUiUpdate = true;
        GlobalParam.playLock.setState(2, "RingPlayer pausePlayback()");
        delayedPlay();// 触发延迟播放
    }

    /**
     * Releases and nulls the player. Only the empty case changes state, to 0.
     */
    private void clearPlayer() {
        if (mPlayer == null) {
            setState(0, "clearPlayer");
            return;
        }
        mPlayer.release();
        mPlayer = null;
    }

    public void stopPlayback() {
        stopPlayback("stopPlayback()");
    }

    /**
     * Releases the player and sets state 3. The lock goes to 3 only when no collection item can
     * play next. Stopping the TTS error audio restarts the app, and onStopEvent then stops the
     * timer and notifies listeners.
     */
    public synchronized void stopPlayback(String strFrom) {
        MyApp.saveLog("RingPlayer stopPlayback  strFrom=" + strFrom, "autoTourControl.log");
        clearPlayer();
        setState(3, "stopPlayback1");
        MyApp.getInstance().clearAllNotify();
        MyApp.getInstance().mStopUiUpdate = true;
        if (!MyApp.canCollectionPlayNext()) {
            GlobalParam.playLock.setState(3, "RingPlayer stopPlayback()");
        }
        if (currentPlayPath.equalsIgnoreCase(DefinitionAdv.getTtsErrorAudioPath())) {
            MyApp.getInstance().restartApp();
        }
        onStopEvent();
    }

    /**
     * Like stopPlayback but without the app restart and without onStopEvent, so listeners hear
     * nothing. The timer keeps ticking, but timerOut returns at once with no player.
     */
    public synchronized void resetPlayback(String strFrom){
        MyApp.saveLog("RingPlayer resetPlayback  strFrom=" + strFrom,"autoTourControl.log");
        clearPlayer();
        setState(3,"stopPlayback1");
        MyApp.getInstance().clearAllNotify();
        MyApp.getInstance().mStopUiUpdate = true;
        if (!MyApp.canCollectionPlayNext()){
            GlobalParam.playLock.setState(3, "RingPlayer stopPlayback()");
        }
    }

    public void stop(String strFrom) {
        MyApp.saveLog("RingPlayer stop  strFrom=" + strFrom, "autoTourControl.log");
        stopPlayback("ringplayer stop()");
    }

    /**
     * stop already fires onStopEvent, so listeners get onOnlinePlayStop twice before
     * onError(STORAGE_ACCESS_ERROR). Returning true marks the error as handled, so MediaPlayer
     * does not go on to call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("onlinePlayerror", "onError called ");
        stop("onError");
        onStopEvent();
        setError(STORAGE_ACCESS_ERROR);
        return true;
    }

    /**
     * 播放成功事件，通知切换定时器和监听者状态变化
     */
    public synchronized void onStartPlayEvent() {
        // Stamps the time of the last start and marks the lock as playing before notifying
        // listeners.
        GlobalParam.lastTtsPlayTimer = System.currentTimeMillis();
        GlobalParam.playLock.setState(1, "RingPlayer onStartPlayEvent()");
        if (listenList != null && listenList.size() > 0) {
            for (int i = 0; i < listenList.size(); i++) {
                if (listenList.get(i) != null) {
                    listenList.get(i).onOnlinePlayStart(currentPlayPath);
                }
            }
        }
        startTimer();
        onSpeakStartEvent();
    }

    public synchronized void onPauseEvent() {
        onSpeakPauseEvent();
    }

    /**
     * 播放结束事件，通知切换定时器和监听者状态变化
     */
    public synchronized void onStopEvent() {
        // The timer stops before listeners are told, so no progress tick follows the stop event.
        stopTimer();
        if (listenList != null && listenList.size() > 0) {
            for (int i = 0; i < listenList.size(); i++) {
                if (listenList.get(i) != null) {
                    listenList.get(i).onOnlinePlayStop();
                }
            }
        }
        onSpeakStopEvent();
    }

    /**
     * The player is already released when CollectionPlayNext runs; its result only selects which
     * line is logged.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stop("onCompletion");
        if (MyApp.CollectionPlayNext()) {
            MyApp.saveLog("RingPlayer stopPlayback() MyApp.CollectionPlayNext()", "autoTourControl.log");
        } else {
            MyApp.saveLog(MyApp.getTimeShort() + "  delayedPlay：", "2015-10-19.log");
        }

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Millisecond offset applied in onPrepared. onlinePlay sets it; createMediaPlayer and
     * startPlayback(float) reset it to 0.
     */
    private int  iSeekPlay = 0;

    @Override
    public void onPrepared(MediaPlayer mp) {
        GlobalParam.playLock.setState(1, "RingPlayer onPrepared()");
        if (mp != null && mp == mPlayer) {
            if(iSeekPlay>0) {
                mp.seekTo(iSeekPlay);
            }
            MyApp.getInstance().startNewVibrato();
            mp.start();
            mSampleStart = System.currentTimeMillis();

            setState(1, "onPrepared");
        }
    }

    /**
     * 设置状态
     */
    public void setState(int state, String strFrom) {
        MyApp.saveLog("Ringplayer setState  strFrom=" + strFrom, "autoTourControl.log");
        MyApp.saveLog("Ringplayer setState  state=" + state + " mState=" + getPlayStatus(), "autoTourControl.log");
        if (state == getPlayStatus()) {
            return;
        }
        setPlayStatus(state, "ringplay setState..");
    }

    /**
     * 设置播放状态变化监听
     */
    public interface OnStateChangedListener {

        public void onStateChanged(int state);

        public void onError(int error);

        public default void onOnlinePlayStart(String path) {
            onStartOnlinePlay(path);
        }

        public default void onStartOnlinePlay(String path) {
        }

        public void onOnlinePlayStop();

        public void onPauseEvent(String strTag, float paused_count);
    }


    /**
     * Notifies listeners only; the play state is left as it is.
     */
    public void setError(int error) {
        if (listenList != null && listenList.size() > 0) {
            for (int i = 0; i < listenList.size(); i++) {
                if (listenList.get(i) != null) {
                    listenList.get(i).onError(error);
                }
            }
        }
    }


    @Override
    public synchronized void clearManualPlay() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            mPlayer.release();
            mPlayer = null;
        }
        stopTimer();
        GlobalParam.playLock.setState(0, "tts clearManualPlay()");
    }
}
