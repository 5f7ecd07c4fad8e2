/*
 * Records a microphone clip to a temporary file, shows elapsed time while recording, and lets the
 * user replay, save or discard it. The start button toggles between starting and stopping.
 * Starting runs record() on a worker thread and starts a Timer whose ticks reach the UI thread
 * through a Handler that updates the time label. Stopping releases the recorder, joins the worker
 * thread and enables play and save through setButtons. Playback goes through the shared
 * RingPlayer, whose listener is added in onResume and removed in onPause. Save renames the temp
 * file to the brief-audio path and finishes.
 */
package com.alnora.yndl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActPage extends BaseActivity implements RingPlayer.OnStateChangedListener{
	private final static String TAG = "RecordActPage";
	 
	public Boolean isRecording = false;
	private Button mBtnStart;
	private Button mBtnSave;
	private Button mBtnCancel;
	private ImageView takeplay;
	private long lStartTime = 0;
	private MediaRecorder mMediaRecorder = null;
	private String strFilePath = "";
	private File home = null;
	private File path = null;
	private String tempFName = "recaudio_";
	private String recordFName = "rec";
	private Thread thread;
	/**
	 * Ceiling for getMaxAmplitude readings; louder values are clamped to it before the angle is
	 * computed.
	 */
	private float fMaxSound = 30000;
	public TextView tv_time;
	/**
	 * Timer period in milliseconds, also used to turn a tick count back into seconds.
	 */
	int iTimerUnit =  100;
	Timer timer;
	Handler handler;

	private float mValues = 0;
	private Paint mPaint = new Paint();
	private boolean mAnimate;
	private Path mPath = new Path();
	
	
	/**
	 * Play-button toggle state; reset to false when the player reports that online playback
	 * stopped.
	 */
	boolean playing = false;
	
	@Override  
    public void onBackPressed() {
	   super.onBackPressed();  
	   RingPlayer.getShareRingPlayer().clear();   
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped only when the shared player is in mode 0; the listener is removed in
		// either case, so a paused page gets no callbacks.
		if(RingPlayer.getShareRingPlayer().getPlayMode() == 0){
			RingPlayer.getShareRingPlayer().stopPlayback();
		}
		RingPlayer.getShareRingPlayer().removeListener(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		RingPlayer.getShareRingPlayer().addListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_spot_record);
		takeplay = (ImageView)findViewById(R.id.takeplay);
		mBtnStart = (Button) findViewById(R.id.btn_start);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);

		tv_time = (TextView) findViewById(R.id.tv_timer);
		tv_time.setText(FormatDuration(0));

		strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
		path = new File(strFilePath);
		// Creates the temp directory first so the recorder can write the file; a clip left over
		// from earlier is deleted next.
		path.getParentFile().mkdirs();
	
		if (path.exists())
			path.delete();

		// Play and save stay disabled until a recording has been stopped.
		setButtons(false);

		mBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GenUtil.print(TAG, "mBtnStart called");
				String strStart = (String) (RecordActPage.this.getResources().getText(
						R.string.btn_begin));
				String restrStart = (String) (RecordActPage.this.getResources()
						.getText(R.string.btn_rebegin));
				String strStop = (String) (RecordActPage.this.getResources().getText(
						R.string.btn_stop));
				GenUtil.print(TAG, "strStart = " + strStart);
				GenUtil.print(TAG, "strStrestrStartart = " + restrStart);
				GenUtil.print(TAG, "strStop = " + strStop);
				// The current button label picks the action: the begin or re-begin label starts a
				// recording, and any other label (stop) ends it.
				if (mBtnStart.getText().equals(strStart)
						|| mBtnStart.getText().equals(restrStart)) {

					setButtons(false);
					if (path.exists())
						path.delete();

					mBtnStart.setText(strStop);

					thread = new Thread(new Runnable() {
						public void run() {

							record();
						}
					});
					thread.start();
					startTimer();

				 
				} else {
				
					setButtons(true);
					timer.cancel();
					

					File file = new File(strFilePath);
					if (file != null) {
						mBtnStart.setText(restrStart);
					} else {
						mBtnStart.setText(strStart);
					}
					// stop() can throw, for example when nothing was captured, so release() sits
					// in finally and the field is always cleared.
					if (mMediaRecorder != null) {
						try {
							mMediaRecorder.stop();
						} catch (Exception e) {

						} finally {
							mMediaRecorder.release();
							mMediaRecorder = null;
						}
					}
					try {
						// Waits for the worker thread so that record() has returned before the
						// user can play or save.
						thread.join();
					} catch (InterruptedException e) {

					}
				}

			}
		});

		takeplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  
                if(playing){  
                    GenUtil.print(TAG, "停止播放");
                    playing = false; 
                    takeplay.setBackgroundResource(R.drawable.re_play);
                    RingPlayer.getShareRingPlayer().pausePlayback(); 
                }else{  
                    GenUtil.print(TAG, "开始播放");

                    playing = true;
                    takeplay.setBackgroundResource(R.drawable.re_pause);
                    RingPlayer.getShareRingPlayer().onlinePlay(strFilePath, DefinitionAdv.sScenicName ,0);      
                }  
            }  
        });


		mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks a random number from 0 to 999999.
				int iFileNo = (int)(Math.random()*1000000);

				String strRecordPath =  DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
				File file= new File(strRecordPath);
				if(!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				fileRename(strFilePath, strRecordPath);

				GenUtil.print(TAG, "save: rec_file=" + strRecordPath);
				// Clears the shared player only in mode 0, as in cancel, before closing the page.
				if(RingPlayer.getShareRingPlayer().getPlayMode() == 0){
					RingPlayer.getShareRingPlayer().clear();
				}
				finish();
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(RingPlayer.getShareRingPlayer().getPlayMode() == 0){
					RingPlayer.getShareRingPlayer().clear();
				}
				finish();
				
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Ticks that arrive after finish() are ignored so no views are touched.
				if (RecordActPage.this.isFinishing()) {

				} else {

					GenUtil.print(TAG, "msg.what = " + msg.what);
					int iTime = msg.what;
					// Converts the tick count to whole seconds, e.g. tick 37 gives 100*37/1000 =
					// 3, shown as "00:03".
					String strMsg = FormatDuration(iTimerUnit * iTime / 1000);
					tv_time.setText(strMsg);
					try {
						// Throws when the recorder is null or not recording, and the catch absorbs
						// it; the label above is still updated.
						float fSound = mMediaRecorder.getMaxAmplitude();
						if (fSound > fMaxSound)
							fSound = fMaxSound;
						// Maps amplitude to an angle in -90..90: 0 gives -90, 15000 gives 0, 30000
						// or more gives 90.
						float fAngle = 180f * fSound / fMaxSound - 90f;
						 
						GenUtil.print(TAG, "----> sound output = " + fSound + " " + fMaxSound
								+ " " + fAngle);
					} catch (Exception e) {

					}

				}
			}
		};

	}

	public void startTimer() {

		timer = new Timer();
		// First tick fires at once, then every iTimerUnit ms on the Timer thread, so the UI update
		// is handed to the Handler; the counter starts at 0 for each new task.
		timer.schedule(new TimerTask() {
			int i = 0;

			public void run() {
			 
				GenUtil.print(TAG, Thread.currentThread().getName());
				Message msg = new Message();
				msg.what = (i++);
				handler.sendMessage(msg);

			}
		}, 0, iTimerUnit);
	}

	/**
	 * Runs on the worker thread. MediaRecorder needs this order: source, format, encoder, output
	 * file, prepare, start. An IOException from prepare is only logged, leaving a recorder that
	 * never started.
	 */
	public void record() {
		try {

			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}

			mMediaRecorder = new MediaRecorder();
			GenUtil.print(TAG, "strFilePath1 = " + strFilePath);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			GenUtil.print(TAG, "strFilePath2 = " + strFilePath);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			GenUtil.print(TAG, "strFilePath3 = " + strFilePath);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			GenUtil.print(TAG, "strFilePath4 = " + strFilePath);
			mMediaRecorder.setOutputFile(path.getAbsolutePath());

			GenUtil.print(TAG, "strFilePath5 = " + strFilePath);

			mMediaRecorder.prepare();
			GenUtil.print(TAG, "strFilePath6 = " + strFilePath);
			mMediaRecorder.start();

			GenUtil.print(TAG, "strFilePath7 = " + strFilePath);

		} catch (IOException e) {
			e.printStackTrace();
			GenUtil.print(TAG, "e.toString() = " + e.toString());
		}
	}

		public void play() {
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/test.pcm");
			// Each sample is a 16-bit short, so the array holds half the file length; e.g. 22050
			// bytes give 11025 samples, one second of mono audio at 11025 Hz.
			int musicLength = (int) (file.length() / 2);
			short[] music = new short[musicLength];

			try {
				InputStream is = new FileInputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				DataInputStream dis = new DataInputStream(bis);

				// samples are stored in reverse order
				int i = 0;
				while (dis.available() > 0) {
					music[musicLength - 1 - i] = dis.readShort();
					i++;
				}

				dis.close();

				AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, musicLength,
						AudioTrack.MODE_STREAM);

				audioTrack.play();
				// The whole array is written in one call after play(); write returns once the data
				// is queued.
				audioTrack.write(music, 0, musicLength);

			} catch (Throwable t) {
				GenUtil.print(TAG, "Playback Failed");
			}
		}


	/**
	 * Takes seconds. Hours appear only when non-zero: 3725 gives "01:02:05", while 125 gives
	 * "02:05".
	 */
	public static String FormatDuration(int iDuration) {

		int iHour = iDuration / 3600;
		int iMinute = ((iDuration % 3600) / 60);
		int iSecond = (iDuration % 60);
		String strDuration = "";
		if (iHour > 0) {
			strDuration = "" + GetFormatted(iHour) + ":"
					+ GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
		} else {
			strDuration = "" + GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
		}
		return strDuration;
	}

	/**
	 * Pads single digits with a leading zero; values of 10 or more, or negative ones, are returned
	 * as they are.
	 */
	public static String GetFormatted(int i) {

		String strTmp = "" + i;
		if (i < 10)
			strTmp = "0" + strTmp;
		return strTmp;

	}

	public static void delFile(String filePathAndName) {
		String filePath = filePathAndName;
		File myDelFile = new File(filePath);
		if (myDelFile.exists()) {
			myDelFile.delete();
		}
	}

	/**
	 * true shows the play icon and enables play and save; false shows the neutral icon and
	 * disables both.
	 */
	public void setButtons(Boolean b) {

		if(b){
			takeplay.setBackgroundResource(R.drawable.re_play);
		}
		else{
			takeplay.setBackgroundResource(R.drawable.re_middle);
		}
		takeplay.setEnabled(b);
		mBtnSave.setEnabled(b);
	}


		public void fileRename(String strIn, String strOut) {
			File fileIn = new File(strIn);
			File fileOut = new File(strOut);
			fileIn.renameTo(fileOut);
		}

		private Canvas getDrawCanvas(int iWidth, int iHeight)
		{
			
			Canvas canvas = new Canvas();
			Paint paint = mPaint;
			canvas.drawColor(Color.WHITE);

			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);

			int w = canvas.getWidth();
			int h = canvas.getHeight();
			int cx = w / 2;
			int cy = h / 2;
			canvas.translate(cx, cy);
			canvas.rotate(-(mValues));

			canvas.drawPath(mPath, mPaint);
			return canvas;
			
		}

	 
		@Override
		protected void onDestroy() {
			// Same stop-and-release pattern as the stop button, so a recording still running when
			// the page is destroyed frees the microphone.
			if (mMediaRecorder != null) {
				try {
					mMediaRecorder.stop();
				} catch (Exception e) {

				} finally {
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
			}
			super.onDestroy();

		}

		@Override
		public void onStateChanged(int state) {
			GenUtil.print(TAG, "onStateChanged");
			
		}

		@Override
		public void onPauseEvent(String url, float percentage) {
			GenUtil.print(TAG, "onPauseEvent "+url+" " +percentage);
			
		}

		@Override
		public void onStartOnlinePlay(String url) {
			GenUtil.print(TAG, "onStartOnlinePlay()");
			
		}
		
		@Override
		public void onOnlinePlayStop() {
			GenUtil.print(TAG, "onOnlinePlayStop()");
			// Playback ended on the player side, so the toggle and icon return to the play state
			// and the next tap starts playback again.
			playing = false;
			takeplay.setBackgroundResource(R.drawable.re_play);
			
		}		

		@Override
		public void onError(int error) {
			GenUtil.print(TAG, "onError()");
			
		} 
	}
