/*
 * Screen for adding an entry to a trace line. It shows a photo, takes an optional text note, and
 * can take an optional voice clip, then returns a TraceAction to the caller. onCreate reads the
 * photo path and the timestamp id, shows a scaled bitmap and deletes any leftover temporary audio
 * file. The record dialog captures audio into that temporary file on a worker thread while a Timer
 * counts 100 ms ticks. It then plays the clip back through the shared RingPlayer. On confirm, the
 * photo and any recording are copied into the trace line folder under names built from myTimer,
 * and the result is set with code 1052.
 */
package com.alnora.yndl;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TraceAction;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/* Collect foot line action Activity*/
public class CarmaAddTraceAction extends BaseActivity implements RingPlayer.OnStateChangedListener {

	private static final String TAG = "CarmaAddTraceAction";
	ImageView cameradisplay;
	String picpath;
	/**
	 * Timestamp of the entry. It names the copied .jpg and .amr files and is stored on the
	 * TraceAction, coming from the "picId" extra or from the photo file's modification time.
	 */
	long myTimer = 0; 
	EditText ev_desc;
	Button forrecord;
	LinearLayout recordbtn;
	ImageButton menu_back,//return
		        oktoadd;//ok add
	TextView pic_time,//photo time
	         re_time,//record time
	         record_time; 
	String pic_timer;
	public final static int CAMERA_REQUEST = 1001;
	AlertDialog choiceDialog;
	/**
	 * Set once the record dialog has been opened. It is returned to the caller and decides whether
	 * the shared RingPlayer is stopped or cleared when leaving.
	 */
	boolean dialogshowed = false;
	/**
	 * Recordings shorter than this many milliseconds are rejected as too short.
	 */
	private final static int MIN_INTERVAL_TIME = 1000;
	/**
	 * Length of the last recording in ms, computed as tick index times iTimerUnit. For example,
	 * tick 25 with a 100 ms unit gives 2500.
	 */
	int record_mintag;
	Handler record_handler;
	Timer re_timer;
	Button btn_restart,//restart
		   btn_play,//play
		   ok_save,//save
		   cancel_save;//cancel
 
	/**
	 * Main-thread handler that shows the too-short toast. It does nothing once the activity is
	 * finishing.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!isFinishing()){
				switch (msg.what) {
					case TOOSHORT: 
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(CarmaAddTraceAction.this, getResources().getString(R.string.timetoshort), 0).show();
						break;
					default: 
						break;
				}
			}
		}
	};
	Bitmap bitmap;
	
	private View.OnClickListener onclicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) { 
			switch(v.getId()){
				case R.id.oktoadd://go back to foot line list
					// Copies the photo to <myTimer>.jpg in the trace line folder. A failed copy is
					// only printed, and the result is still returned.
					String tt = DefinitionAdv.getTraceLineFolder()+myTimer+".jpg";
					try{
						FileUtil.copyFile(picpath, tt);
					}catch(Exception e){e.printStackTrace();}
					String notcontext = ev_desc.getText().toString();
					TraceAction items = new TraceAction();
					items.setType(0);
					items.setTimeStamp(myTimer); 
					// The note is attached only when the field is not empty.
					if (!notcontext.equals("")) { items.setActionNote(notcontext); }
					// A recording counts as present only if the temporary audio file exists. In
					// that case its timestamp is set to the photo's, and recordsave moves it into
					// place.
					strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
					path = new File(strFilePath);
					path.getParentFile().mkdirs();
					if (path.exists()){
						items.setRecordTimeStamp(myTimer);
						recordsave(myTimer);
					}
					Intent intent = getIntent(); 
					if (null != intent) {
						intent.putExtra("action", items);
						intent.putExtra("dialogshowed", dialogshowed);
						// Every exit path uses result code 1052 and writes its extras onto the
						// intent that started this activity.
						setResult(1052, intent);						
					}			
					finish();
					break;
				case R.id.menu_back:// go back
					Intent intents = getIntent();
					if (null != intents) {
						intents.putExtra("dialogshowed", dialogshowed);	
						setResult(1052, intents);	
					} 
					finish();
					exitActivityAnimation();
					break;
				case R.id.recordbtn:// add record
					dialogshowed = true;
					DialogForRecord();
					break; 		
			} 
		} 
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here the same way as the menu_back button, and the method
		// returns true so the key is consumed.
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){ //return the result and leave
			Intent intent = getIntent(); 
			if (null != intent) {
				intent.putExtra("dialogshowed", dialogshowed);	
				setResult(1052, intent);						
			}
			exitActivityAnimation();
			finish();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void onBackPressed() { 
		super.onBackPressed();
		// The shared player is cleared only if the record dialog was ever opened.
		if(dialogshowed){
			RingPlayer.getShareRingPlayer().clear();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Playback is stopped only in play mode 0, which is the mode onlinePlay is called with
		// below. The listener is removed on each pause and re-added in onResume, so player
		// callbacks arrive only while the screen is in front.
		if(RingPlayer.getShareRingPlayer().getPlayMode() == 0&&dialogshowed ){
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.camerafortraceaction);
        // The current time string is shown as the photo time.
        pic_timer = DateUtil.gettime();
		strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
		path = new File(strFilePath);
		path.getParentFile().mkdirs();
		// Deletes a temporary recording left from an earlier session so it is not attached to this
		// entry.
		if (path.exists()) path.delete();
		
		// Extras supply the photo path and id. Without extras, the id falls back to the file's
		// last-modified time.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			picpath = bundle.getString("picpath");
			myTimer = bundle.getLong("picId");
		} else {
			if(FileUtil.fileExist(picpath)){
				final File f = new File(picpath);
				myTimer = f.lastModified();
			}
		}
		// The scaled bitmap is put in the shared memory cache under the photo path. initview then
		// hands it to the ImageView and drops this field's reference.
		bitmap = OtherUtil.getBitmapFromLargeWidth(picpath, DefinitionAdv.iConSize);
		ImageDownLoader.getShareImageDownLoader().addBitmapToMemoryCache(picpath, bitmap);
		initview();
		// Receives the tick index sent by startTimer. With a 100 ms unit, tick 25 sets
		// record_mintag to 2500 and shows FormatDuration_re(2).
		record_handler = new Handler(  ) {
			@Override
			public void handleMessage( Message msg ) {
				if(!isFinishing()){
					int iTime = msg.what ;
					record_mintag = iTimerUnit * iTime;
					String strMsg  = OtherUtil.FormatDuration_re(iTimerUnit * iTime/1000);
					re_time.setText( strMsg);
				}
			}
		};
		
        // Asks the input method to show the keyboard for the description field about one second
        // after creation, from a Timer thread.
        Timer timer = new Timer();         
        timer.schedule(new TimerTask() {             
            @Override  
            public void run() {                 
                InputMethodManager inputManager = 
                        (InputMethodManager) ev_desc.getContext().  
                        getSystemService(Context.INPUT_METHOD_SERVICE);  
                inputManager.showSoftInput(ev_desc, 0);  
              }         
          },998); 
	}

	/**
	 * Relies on menu_back and oktoadd having been set by initActionBar, so it must run after that
	 * call, as it does in onCreate.
	 */
	public void initview() {
		menu_back.setOnClickListener(onclicklistener);
		cameradisplay = (ImageView) findViewById(R.id.cameradisplay);
		cameradisplay.setImageBitmap(bitmap); bitmap = null;
		ev_desc = (EditText) findViewById(R.id.ev_desc);
		forrecord = (Button) findViewById(R.id.forrecord);
		pic_time = (TextView) findViewById(R.id.pic_time);
		pic_time.setText(pic_timer);
		record_time = (TextView) findViewById(R.id.record_time);
 		recordbtn = (LinearLayout) findViewById(R.id.recordbtn);
		recordbtn.setOnClickListener(onclicklistener);
		oktoadd.setOnClickListener(onclicklistener);
	}
	
	/**
	 * Puts the app in recording mode and builds the record dialog. Closing the dialog through save
	 * or cancel leaves recording mode two seconds later.
	 */
	private void DialogForRecord(){
		MyApp.getInstance().startRecordingMode();
		choiceDialog = new AlertDialog.Builder(this).create();
		choiceDialog.setCanceledOnTouchOutside(false);
		choiceDialog.show();
		Window localWindow = choiceDialog.getWindow();
		localWindow.setContentView(R.layout.dialogforrecord);
		// Clearing this flag lets the dialog window interact with the soft keyboard.
		choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		re_time = (TextView) localWindow.findViewById(R.id.re_time);//record time
		btn_restart = (Button) localWindow.findViewById(R.id.restart);
		// Hold-to-record: pressing starts a recording and releasing or cancelling the touch stops
		// it.
		btn_restart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int i = event.getAction();
				switch(i){
					case MotionEvent.ACTION_DOWN: //press the recording button
						// isruning is cleared first so the release branch can tell whether
						// record() actually reached start().
						isruning = false;
						record_mintag = 0;
						if (path.exists()) path.delete();
						// record() runs on a worker thread. The release branch joins this thread
						// before reading isruning, so stop() is not issued before start() has
						// returned.
						thread = new Thread( new Runnable(){
							@Override
							public void run() { 
								record();
							}
						} );
						thread.start();
						startTimer();
						re_time.setTextColor(getResources().getColor(R.color.red));
						re_time.setTextSize(getResources().getDimension(R.dimen.sildersizelarge));
						break;
					case MotionEvent.ACTION_UP: 
					case MotionEvent.ACTION_CANCEL:
						// Ticks are cancelled first so record_mintag stops growing before it is
						// checked.
						re_timer.cancel();
						try {thread.join();} catch (InterruptedException e) { } 
						if(isruning){
							if(mMediaRecorder!=null){ 
								try{
									mMediaRecorder.stop();
								}catch(Exception e){ 
								}finally{
									mMediaRecorder.release();
									mMediaRecorder = null;
								}
							}
						}
						// For example, a release after 8 ticks gives 800 ms, which is below 1000,
						// so the toast is shown and the controls are reset.
						if(record_mintag < MIN_INTERVAL_TIME){ //hint for short time
							sendMessage(TOOSHORT);
							resetall();
						}else if(!isruning){
							resetall();
						}else{//show the play, save and cancel buttons
							playbtn_nodisplay();
						}
						break;  
				} 
				// Returns false so the touch is not consumed here.
				return false; 
			}
		});
		btn_play = (Button) localWindow.findViewById(R.id.btn_play);//play button
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks that playback was started from the dialog, so onOnlinePlayStop resets the
				// controls when playback ends.
				record_appear = true;
				String time = OtherUtil.FormatDuration_re(record_mintag/1000);
				// The play button toggles: when playing it pauses and shows the total time,
				// otherwise it starts from the beginning.
				if(playing){ 
					resetTime(time);
					GenUtil.print(TAG, "\u505c\u6b62\u64ad\u653e");
					playing = false;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
					RingPlayer.getShareRingPlayer().pausePlayback();
				}else{
					// Resets the progress counter that runnableUi advances.
					s=0;
					playing = true;
					GenUtil.print(TAG, "\u5f00\u59cb\u64ad\u653e");
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
					RingPlayer.getShareRingPlayer().onlinePlay(strFilePath, getResources().getString(R.string.btn_record), 0); 
					handler_timeprogress.post(runnableUi);
				}
			}
		});
		// Save stops playback and shows the clip length on the main screen if the temporary file
		// exists, otherwise it shows the no-record icon.
		ok_save = (Button)localWindow.findViewById(R.id.ok_save);//save
		ok_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetall();
				record_appear = false;
				strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
				path = new File(strFilePath);
				path.getParentFile().mkdirs();
				if (path.exists()){ 
					record_time.setVisibility(View.VISIBLE);
					String time = OtherUtil.FormatDuration_re(record_mintag/1000);
					forrecord.setBackgroundResource(R.drawable.addfoot_play);
					record_time.setText(time + "s");
				}else{
					record_time.setVisibility(View.GONE);
					forrecord.setBackgroundResource(R.drawable.addfoot_norecord);
				}
				choiceDialog.cancel(); 
				new Handler().postDelayed(new Runnable(){ 
					@Override
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}}, 2000);
			}
		});
		// Cancel-save deletes the temporary file and brings back the record button in place of the
		// play, save and cancel buttons.
		cancel_save = (Button)localWindow.findViewById(R.id.cancel_save);//cancel
		cancel_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
				path = new File(strFilePath);
				path.getParentFile().mkdirs();
				if (path.exists()){
					path.delete();
					record_time.setVisibility(View.GONE);
					forrecord.setBackgroundResource(R.drawable.addfoot_norecord);
				}
				resetall();
				playbtn_display();
			}
		});
		// Closes the dialog without deleting anything, so an existing temporary recording is still
		// attached on confirm.
		Button cancle = (Button)localWindow.findViewById(R.id.cancel);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				record_appear = false;
				choiceDialog.cancel();
				new Handler().postDelayed(new Runnable(){ 
					@Override
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}}, 2000);
			}
		});
		// When the dialog is reopened with a recording present, the play, save and cancel buttons
		// are shown with the recorded length.
		strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
		path = new File(strFilePath);
		path.getParentFile().mkdirs();
		if(path.exists()){
			record_time.setVisibility(View.VISIBLE);
			playbtn_nodisplay();
			String time = OtherUtil.FormatDuration_re(record_mintag/1000);
			re_time.setText("00:00/" + time);
		}
		resetall();
	}
	
	/**
	 * Number of 100 ms progress steps shown so far during playback.
	 */
	int s;
	/**
	 * Pauses playback, stops the progress updates, and returns the time label to "00:00" in its
	 * idle colour and size.
	 */
	public void resetall(){
		playing = false;
		RingPlayer.getShareRingPlayer().pausePlayback();
		handler_timeprogress.removeCallbacks(runnableUi);
		re_time.setText("00:00");
		btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		re_time.setTextColor(getResources().getColor(R.color.transparent));
		re_time.setTextSize(getResources().getDimension(R.dimen.sildersize));
	}
	
	public void resetTime(String time){
		re_time.setText("00:00/" + time);
		handler_timeprogress.removeCallbacks(runnableUi);
	}

	/**
	 * Renames the temporary file to the brief-audio path, then copies it to <tmpTimer>.amr in the
	 * trace line folder. The copy happens only if the renamed file exists, and copy errors are
	 * ignored.
	 */
	public void recordsave(long tmpTimer){//Copy files
		String strRecordPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		File file = new File(strRecordPath);
		if (!file.getParentFile().exists()) { file.getParentFile().mkdirs(); }
		fileRename(strFilePath, strRecordPath);
		File fRec = new File(strRecordPath);
		if (fRec.exists()) {
			String strCurRecorderFileDest = DefinitionAdv.getTraceLineFolder()+tmpTimer+".amr";
			try {FileUtil.copyFile(strRecordPath, strCurRecorderFileDest);
			} catch (Exception e) { } 
		}
	}
	
	/**
	 * Moves strIn to strOut with File.renameTo. The boolean result is not used, so callers test
	 * the destination file instead.
	 */
	public void fileRename(String strIn, String strOut) {
		File fileIn = new File(strIn);
		File fileOut = new File(strOut);
		fileIn.renameTo(fileOut);
	}

	/**
	 * Shows the play, save and cancel buttons and hides the record button.
	 */
	public void playbtn_nodisplay(){
		btn_restart.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);
		ok_save.setVisibility(View.VISIBLE);
		cancel_save.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the record button and hides the play, save and cancel buttons.
	 */
	public void playbtn_display(){
		btn_restart.setVisibility(View.VISIBLE); 
		btn_play.setVisibility(View.GONE);
		ok_save.setVisibility(View.GONE);
		cancel_save.setVisibility(View.GONE);
	}
	
	/**
	 * Sends tick indexes 0, 1, 2 and so on to record_handler every iTimerUnit ms, with the first
	 * tick sent immediately.
	 */
	public void startTimer() {
		re_timer = new Timer();
		re_timer.schedule(new TimerTask() {
			int i = 0;
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i++;
				record_handler.sendMessage(msg);
			}
		}, 0, iTimerUnit);
	}
	
	/** recording thread */
	public void record( ) {
		try {
			if(mMediaRecorder != null){
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			mMediaRecorder=new MediaRecorder();
			Log.v("myring1", "strFilePath1 = " + strFilePath);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);	 //microphone input
			Log.v("myring1", "strFilePath2 = " + strFilePath);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); 
			Log.v("myring1", "strFilePath3 = " + strFilePath);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); 
			Log.v("myring1", "strFilePath4 = " + strFilePath);
			mMediaRecorder.setOutputFile(path.getAbsolutePath());
			Log.v("myring1", "strFilePath5 = " + strFilePath);
			mMediaRecorder.prepare();
			Log.v("myring1", "strFilePath6 = " + strFilePath);
			mMediaRecorder.start();
			Log.v("myring1", "strFilePath7 = " + strFilePath); 
			isruning = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("myring1", "e.toString() = " + e.toString());
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			}
	}
	
	/**
	 * Posts the given id to the main handler, where TOOSHORT shows a toast.
	 */
	private void sendMessage(int id){
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg );
	}
	
	@Override
	public void onStateChanged(int oldState) {

	}

	@Override
	public void onPauseEvent(String mp3Path, float percentage) {
		GenUtil.print(TAG, "onPauseEvent " + mp3Path + " " + percentage);
	}

	@Override
	public void onStartOnlinePlay(String mp3Url) {

	}

	/**
	 * When playback ends from the dialog, the play button and the "00:00/total" label are restored
	 * and the progress updates are stopped.
	 */
	@Override
	public void onOnlinePlayStop() {
		if(record_appear){
			playing = false;
			String time = OtherUtil.FormatDuration_re(record_mintag/1000);
			re_time.setText("00:00/" + time);
			handler_timeprogress.removeCallbacks(runnableUi);
			btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		}
	}

	@Override
	public void onError(int error) {

	}
	
	/**
	 * Every 100 ms the runnable advances s until it reaches record_mintag/iTimerUnit. For example,
	 * 2500 ms gives 25 steps, after which the label stays at the total while the runnable keeps
	 * reposting until its callbacks are removed.
	 */
	Handler handler_timeprogress = new Handler();
	Runnable runnableUi=new Runnable(){ 
		@Override
	    public void run() {  
			String time = OtherUtil.FormatDuration_re(record_mintag/1000);
	        GenUtil.print(TAG, "ss" + (record_mintag/iTimerUnit));
	        if(s < record_mintag/iTimerUnit){
	        	s+=1;
				String progress = OtherUtil.FormatDuration_re(s*iTimerUnit/1000);
				GenUtil.print(TAG, "progress:" + progress +";time:" + time);
	        	re_time.setText(progress + "/" + time); 
	        }
	        handler_timeprogress.postDelayed(runnableUi, 100); 
	    } 
	  };
	
	  private MediaRecorder mMediaRecorder = null;
	  private File path = null;	
	  private String strFilePath = "";
	  private String tempFName = "recaudio_tmp";//Temporary file name
	  boolean playing = false;
	  boolean record_appear = false;
	  private Thread thread;	
	  private boolean isruning = false;
	  /**
	   * Message id for the too-short recording toast.
	   */
	  public final static int TOOSHORT = 1002;
	  /**
	   * Tick length in ms, used both for the recording timer and for the playback progress steps.
	   */
	  int iTimerUnit = 100;
	 
	  /**
	   * Puts a custom view in the action bar and looks up the back and confirm buttons that
	   * initview wires up.
	   */
	  private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_ok);
		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.addfootline)); 
		menu_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
		oktoadd = (ImageButton) actionBar.getCustomView().findViewById(R.id.oktoadd);
	}
}
