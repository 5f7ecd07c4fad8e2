/*
 * Lets the user turn guide-playback settings on and off, saving each change as soon as a control
 * changes. Most values go through GlobalParam; background audio and click-to-play go to the
 * "ifremind" SharedPreferences file. onCreate runs initView, which binds the views and registers
 * this activity as every listener, and then initData, which loads the stored values into the
 * controls. Every path ends in onCheckedChanged or onProgressChanged: a row click toggles its
 * switch, and checking a walk/drive radio button or moving the seek bar also lands there. The
 * auto-play panel lets the user pick walk or drive mode and a drive radius from 1 to 10.
 */
package com.alnora.yndl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnora.yndl.service.GlobalParam;

public class GuideSettingActivity extends BaseAppCompatActivity implements CompoundButton.OnCheckedChangeListener, 
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_guide_setting);
		// initData must run after initView, because it uses the bound fields and relies on the
		// listeners already being registered.
		initView();
		initData();
	}
	
	private void initView()
	{
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				onBackPressed();
			}});
        
        //共用景點
        rl_slideSwitch_common = (RelativeLayout)findViewById(R.id.rl_slideSwitch_common);
        // Tapping anywhere on the row toggles its switch through onClick, so the row and the
        // switch share the one save path in onCheckedChanged.
        rl_slideSwitch_common.setOnClickListener(this);
        
        slideSwitch_common = (SwitchCompat)findViewById(R.id.slideSwitch_common);
        slideSwitch_common.setOnCheckedChangeListener(this);
	
		//周邊景點
		rl_slideSwitch_periphery = (RelativeLayout)findViewById(R.id.rl_slideSwitch_periphery);
		rl_slideSwitch_periphery.setOnClickListener(this);
		
		slideSwitch_periphery = (SwitchCompat)findViewById(R.id.slideSwitch_periphery);
		slideSwitch_periphery.setOnCheckedChangeListener(this);
	
		//開啟景點自動播放
		rl_slideSwitch_auto_play = (RelativeLayout)findViewById(R.id.rl_slideSwitch_auto_play);
		rl_slideSwitch_auto_play.setOnClickListener(this);
		
		slideSwitch_auto_play = (SwitchCompat)findViewById(R.id.slideSwitch_auto_play);	
		slideSwitch_auto_play.setOnCheckedChangeListener(this);
		
		ll_autoplayon = (LinearLayout) findViewById(R.id.ll_autoplayon);
		rg_foot_set = (RadioGroup) findViewById(R.id.rg_foot_set);
		// This listener is registered before showAutoPlay checks a radio button, so the first
		// check already saves walk mode and sets the seek bar's visibility.
		rg_foot_set.setOnCheckedChangeListener(this);
		
		rb_walk_set = (AppCompatRadioButton) findViewById(R.id.rb_walk_set);
		rb_drive_set_all = (AppCompatRadioButton) findViewById(R.id.rb_drive_set_all);
		layout_drvieset = (LinearLayout) findViewById(R.id.layout_drvieset);
		sb_drive  = (SeekBar) findViewById(R.id.sb_drive);
		// Because this listener is set here, every later setProgress call from showAutoPlay or
		// showSeekBar also saves the radius through playDistChange.
		sb_drive.setOnSeekBarChangeListener(this);
		
		rl_slideSwitch_spot_noreport = (RelativeLayout)findViewById(R.id.rl_slideSwitch_spot_noreport);
		rl_slideSwitch_spot_noreport.setOnClickListener(this);
	
		// No checked-change listener is set on this switch, so toggling it from its row changes
		// only the switch; initData also hides the row.
		slideSwitch_spot_noreport = (SwitchCompat)findViewById(R.id.slideSwitch_spot_noreport);
		
		txt_walk_note = (TextView) findViewById(R.id.txt_walk_note);
		txt_drive_note = (TextView) findViewById(R.id.txt_drive_note);
	
		//開啟背景播放
		rl_slideSwitch_bg_audio = (RelativeLayout)findViewById(R.id.rl_slideSwitch_bg_audio);
		rl_slideSwitch_bg_audio.setOnClickListener(this);
		
		slideSwitch_bg_audio = (SwitchCompat)findViewById(R.id.slideSwitch_bg_audio);
		slideSwitch_bg_audio.setOnCheckedChangeListener(this);
		
		//啟動點擊播放
		rl_slideSwitch_click_play = (RelativeLayout)findViewById(R.id.rl_slideSwitch_click_play);
		rl_slideSwitch_click_play.setOnClickListener(this);
		slideSwitch_click_play = (SwitchCompat)findViewById(R.id.slideSwitch_click_play);
		slideSwitch_click_play.setOnCheckedChangeListener(this);
	
		rl_slideSwitch_foot = (RelativeLayout) findViewById(R.id.rl_slideSwitch_foot);
		rl_slideSwitch_foot.setOnClickListener(this);
		
		slideSwitch_foot
				= (SwitchCompat)findViewById(R.id.slideSwitch_foot);	
		slideSwitch_foot.setOnCheckedChangeListener(this);
	}
	
	/**
	 * setChecked calls the listeners registered in initView only when the stored value differs
	 * from the switch's current state. When it does, onCheckedChanged writes the same value back
	 * and, for auto play, runs show/hide again.
	 */
	private void initData()
	{
		//共用景點
		boolean created = GlobalParam.getShowCommodSpot();
		slideSwitch_common.setChecked(created);
		
		//周邊景點
		created = GlobalParam.getShowPeripherySpot();
		slideSwitch_periphery.setChecked(created);

		//開啟景點自動播放
		created = GlobalParam.getAppAutoPlay();
		slideSwitch_auto_play.setChecked(created);
		
		// The panel is shown only when auto play is on and GlobalParam.isAllowDriveMode() returns
		// true; this is the same rule the auto-play case in onCheckedChanged uses.
		if(created && GlobalParam.isAllowDriveMode())
		{
			showAutoPlay();
		}else
		{
			hideAutoPlay();
		}
		
		//開啟背景播放
		SharedPreferences settingPreferences = getSharedPreferences("ifremind", 0);
		created = settingPreferences.getBoolean("BG_AUDIO_STATUS_TAG", 
				false);
		Log.e("test", "bg_audio "+created);
		slideSwitch_bg_audio.setChecked(created);
		//啟動點擊播放
		created = settingPreferences.getBoolean("CLICK_PLAY_STATUS_TAG", 
				true);
		Log.e("test", "click_play "+created);
		slideSwitch_click_play.setChecked(created);
		
		created = GlobalParam.getInstance().isScenicAreaRecordFoots();
		slideSwitch_foot.setChecked(created);	
		//開啟景點遺鬚提示(開啟景點語音播放) Temp hide
		rl_slideSwitch_spot_noreport.setVisibility(View.GONE);

		// This runs after the show/hide choice above, so a nonzero scene type hides the panel even
		// if showAutoPlay just made it visible.
		int type = GlobalParam.getInstance().getAppMainSceneType();
		//移動步行0
		if(type != 0 )
		{
			ll_autoplayon.setVisibility(View.GONE);
		}
	}
	
	private void showAutoPlay()
	{
		// The radius is kept as 1..10 and the seek bar as 0..9, so progress is the radius minus
		// one: a stored radius of 4 gives progress 3.
		int dist = GlobalParam.getAppDriveAutoPlayRadius();
		ll_autoplayon.setVisibility(View.VISIBLE);
		boolean mode = GlobalParam.isWalkMode();
		//開的是我要步行
		if(mode)
		{
			// Checking a radio button fires onCheckedChanged(RadioGroup), which saves walk mode
			// again and shows or hides the seek bar row.
			rb_walk_set.setChecked(true);
		}else
		{
			rb_drive_set_all.setChecked(true);
		}
		//-1因為seekbar是從0開始
		sb_drive.setProgress(dist-1);
	}
	
	private void hideAutoPlay()
	{
		ll_autoplayon.setVisibility(View.GONE);
	}
	
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		Log.e("test", "isChecked = "+isChecked);
		// Each case saves its value at once; ids not listed, such as slideSwitch_spot_noreport,
		// are ignored.
		switch(buttonView.getId())
		{
			case R.id.slideSwitch_common:
				GlobalParam.setShowCommodSpot(isChecked);
				break;
			case R.id.slideSwitch_periphery:
				GlobalParam.setShowPeripherySpot(isChecked);
				break;
			case R.id.slideSwitch_auto_play:
				GlobalParam.setAppAutoPlay(isChecked, true, "GuideSettingActivity");
				//主內容自動播放開關
				if(isChecked && GlobalParam.isAllowDriveMode())
				{
					showAutoPlay();
				}else
				{
					hideAutoPlay();
				}
				break;
			case R.id.slideSwitch_bg_audio :
			{
				SharedPreferences settingPreferences = getSharedPreferences(
						"ifremind",
						MODE_PRIVATE);
				SharedPreferences.Editor settingEditor = settingPreferences.edit();
				settingEditor.putBoolean("BG_AUDIO_STATUS_TAG",
						isChecked);
				// apply() updates the in-memory preferences at once and writes to disk in the
				// background, so the next getBoolean already sees the new value.
				settingEditor.apply();
			}
				break;
			case R.id.slideSwitch_click_play:
			{
				SharedPreferences settingPreferences = getSharedPreferences(
						"ifremind",
						MODE_PRIVATE);
				SharedPreferences.Editor settingEditor = settingPreferences.edit();
				settingEditor.putBoolean("CLICK_PLAY_STATUS_TAG",
						isChecked);
				settingEditor.apply();
			}
				break;
			case R.id.slideSwitch_foot:
				GlobalParam.getInstance().setScenicAreaRecordFoots(isChecked);
				break;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Each row only flips its switch; saving happens in that switch's onCheckedChanged.
		switch(v.getId())
		{
		
			case R.id.rl_slideSwitch_common:
				slideSwitch_common.setChecked(slideSwitch_common.isChecked()?false:true);			
				break;
			case R.id.rl_slideSwitch_periphery:
				slideSwitch_periphery.setChecked(slideSwitch_periphery.isChecked()?false:true);
				break;
			case R.id.rl_slideSwitch_auto_play:
				slideSwitch_auto_play.setChecked(slideSwitch_auto_play.isChecked()?false:true);
				break;
			case R.id.rl_slideSwitch_spot_noreport:
				slideSwitch_spot_noreport.setChecked(slideSwitch_spot_noreport.isChecked()?false:true);
				break;
			case R.id.rl_slideSwitch_bg_audio:
				slideSwitch_bg_audio.setChecked(slideSwitch_bg_audio.isChecked()?false:true);
				break;
			case R.id.rl_slideSwitch_click_play:
				slideSwitch_click_play.setChecked(slideSwitch_click_play.isChecked()?false:true);
				break;
			case R.id.rl_slideSwitch_foot:
				slideSwitch_foot.setChecked(slideSwitch_foot
						.isChecked() ? false : true);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Only the two known buttons are handled; any other id, including -1 when the group is
		// cleared, changes nothing.
		switch(checkedId)
		{
		//我要步行
			case R.id.rb_walk_set:
				GlobalParam.setWalkMode(true);
				txt_walk_note.setVisibility(View.VISIBLE);
				hideSeekBar();
				break;
		//我要開車
			case R.id.rb_drive_set_all:
				GlobalParam.setWalkMode(false);
				txt_walk_note.setVisibility(View.GONE);
				showSeekBar();
				break;
		}
	}
	
	private void showSeekBar()
	{
		layout_drvieset.setVisibility(View.VISIBLE);
		int maxDriveArea = 10;
		int minDriveArea = 1;
		// A max of 9 gives ten positions, 0..9, for radii 1..10: a radius of 10 sits at progress
		// 9.
		sb_drive.setMax(9);

		int dist = GlobalParam.getAppDriveAutoPlayRadius();
		Log.e("test", "maxDriveArea "+maxDriveArea+" appDriveAutoPlayDist "+dist);
		//-1因為seekbar是從0開始
		sb_drive.setProgress(dist-minDriveArea);
	}
	
	private void hideSeekBar()
	{
		layout_drvieset.setVisibility(View.GONE);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		Log.e("test", "onProgressChanged "+progress);
		// fromUser is not checked, so programmatic setProgress calls save and update the note just
		// as user drags do.
		playDistChange(progress);
	}
	//seekbar是由0開始計算的
	private void playDistChange(int dist)
	{
		Log.e("test", "playDistChange "+dist);
		//+1因為seekbar是從0開始
		int newValue = dist+1;
		GlobalParam.setAppDriveAutoPlayDist(newValue);
		String note = getString(R.string.txt_drive_note);
		// The radius is formatted into the txt_drive_note string resource, so that resource must
		// have a placeholder that takes an int.
		note = String.format(note, newValue);
		txt_drive_note.setText(note);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * Each setting has a SwitchCompat and the RelativeLayout row around it; onClick maps a row id
	 * to its switch.
	 */
	private SwitchCompat slideSwitch_common;
	private RelativeLayout rl_slideSwitch_common;
	
	private SwitchCompat slideSwitch_periphery;
	private RelativeLayout rl_slideSwitch_periphery;
	
	private SwitchCompat slideSwitch_auto_play;
	private RelativeLayout rl_slideSwitch_auto_play;
	
	private LinearLayout ll_autoplayon;
	
	private RadioGroup rg_foot_set;
	private AppCompatRadioButton rb_walk_set;
	private AppCompatRadioButton rb_drive_set_all;
	private LinearLayout layout_drvieset;
	private SeekBar	sb_drive;
	
	private TextView txt_walk_note;
	private TextView txt_drive_note;
	
	private SwitchCompat slideSwitch_spot_noreport;
	private RelativeLayout rl_slideSwitch_spot_noreport;
	
	private SwitchCompat slideSwitch_bg_audio;
	private RelativeLayout rl_slideSwitch_bg_audio;
	
	private SwitchCompat slideSwitch_click_play;
	private RelativeLayout rl_slideSwitch_click_play;
	private SwitchCompat slideSwitch_foot;
	private RelativeLayout rl_slideSwitch_foot;

}
