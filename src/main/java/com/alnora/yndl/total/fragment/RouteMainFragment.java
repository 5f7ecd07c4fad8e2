/*
 * Shows a route tour's home screen of five image buttons: travel notes, audio download or audio
 * list, Q&A, auto tour and simulator. Each entry point reads the main tour from the MyApp
 * singleton, and most paths cast it to RouteDataObject, so the main tour is expected to be a
 * route. onViewCreated sizes the buttons from the screen width. It also picks the audio button
 * image from whether all audio for the tour is complete, and setUserVisibleHint and onResume
 * recheck that state later. The auto tour button and both simulator dialog choices go through
 * gotoTour, which starts the map activity with a simulator flag and a from-start flag.
 */
package com.alnora.yndl.total.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.NewGuidMapActivity_SdkMapNew;
import com.alnora.yndl.R;
import com.alnora.yndl.ShowFootListV2;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.RouteDataObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.total.QAActivity;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.total.widget.DialogPlus;
import com.alnora.yndl.tts.AudioPlayAsyncTask;
import com.alnora.yndl.tts.TourGuider;
import com.alnora.yndl.tts.VoiceDataReturn;

import java.util.List;

/**
 * The fragment is its own OnClickListener, so every button wired in onCreateView lands in the one
 * onClick switch keyed on view id.
 */
public class RouteMainFragment extends MyFragment implements View.OnClickListener {
	private ImageView iv_cover;
	private ImageView iv_youji;
	private ImageView iv_audiodown;
	private ImageView iv_qaalone;
	private ImageView iv_autotour;
	private ImageView iv_simulator;
			
	/**
	 * Loaded once in onViewCreated and kept so that setUserVisibleHint and onResume can swap the
	 * audio image without reloading. They stay null if onViewCreated returns early for a missing
	 * main tour.
	 */
	BitmapDrawable drawable_youji = null;
	BitmapDrawable drawable_audiolist = null;
	BitmapDrawable drawable_offlinedownload = null;
	BitmapDrawable drawable_autotour = null;
	BitmapDrawable drawable_simulator = null;
	BitmapDrawable drawable_qaalone = null;
	
	/**
	 * Only createRelocationDialog1 assigns this; dismissInfoDialog closes a previous one before a
	 * new dialog is built.
	 */
	private AlertDialog mInfoDialog;	
	/**
	 * Cached result of isAllAudioDataCompleteByTourId, refreshed in onViewCreated, onClick,
	 * setUserVisibleHint and onResume. True selects the audio-list image and the playback branch
	 * of the audio button.
	 */
	boolean bAudioCompleted = false;
	
	private List<ITourData> spotList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		Log.e("RouteMainFragment", "onCreateView1");
		
		// Only finds views and wires listeners here; images and sizes wait for onViewCreated,
		// which needs the main tour and the display metrics.
		View view = inflater.inflate(R.layout.view_route_main_fragment, container, false);
		
		iv_cover   = (ImageView) view.findViewById(R.id.iv_cover);
		
		iv_youji = (ImageView) view.findViewById(R.id.iv_youji);
		iv_youji.setOnClickListener(this);
		
		iv_audiodown = (ImageView) view.findViewById(R.id.iv_audiodown);
		iv_audiodown.setOnClickListener(this);
		
		iv_qaalone = (ImageView) view.findViewById(R.id.iv_qaalone);
		iv_qaalone.setOnClickListener(this);
		
		iv_autotour = (ImageView) view.findViewById(R.id.iv_autotour);
		iv_autotour.setOnClickListener(this);
		
		iv_simulator = (ImageView) view.findViewById(R.id.iv_simulator);
		iv_simulator.setOnClickListener(this);
							
        return view;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    Log.e("RouteMainFragment", "onCreateView2");
	    
    	// With no main tour this logs and returns, leaving every button without an image or height
    	// change.
    	ITourData main = MyApp.getInstance().getMainTourData("RouteMainFragment");
    	if (main == null)
    	{
    		MyApp.saveLogAbsolute("RouteMainFragment onViewCreated main null", "UncaughtExceptionHandler.txt");
    		return;
    	}

		// A main tour that is not a RouteDataObject throws ClassCastException here.
		bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(((RouteDataObject)main).getTourId());
		
		drawable_youji = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.youji);
    	drawable_offlinedownload = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.offlinedownload);
        drawable_audiolist = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.audiolist);
        drawable_autotour = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.autotour);        
        drawable_simulator = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.simulator);
        drawable_qaalone = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.qaalone);
    	    	
        iv_youji.setImageDrawable(drawable_youji);
        
        // Not yet complete shows the offline-download image; complete shows the audio list.
        if ( bAudioCompleted )
            iv_audiodown.setImageDrawable(drawable_audiolist);
        else
            iv_audiodown.setImageDrawable(drawable_offlinedownload);
        
        iv_autotour.setImageDrawable(drawable_autotour);
                
        iv_simulator.setImageDrawable(drawable_simulator);
        
        DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Each button slot is a quarter of the screen width, for example 270 px on a 1080 px wide
		// screen.
		float scale = dm.widthPixels/4f;
        
        // Dividing the slot width by the drawable's width/height ratio keeps its aspect. A 200x100
        // drawable has ratio 2, so on a 1080 px screen the height is 270 / 2 = 135.
        int h = (int) (scale/measureWidthHeightRatio(drawable_youji));
		setHeight(iv_youji, h);
		
		h = (int) (scale/measureWidthHeightRatio(drawable_audiolist));
		setHeight(iv_audiodown, h);
		
		h = (int) (scale/measureWidthHeightRatio(drawable_autotour));
		setHeight(iv_autotour,h);
		
		h = (int) (scale/measureWidthHeightRatio(drawable_autotour));
		setHeight(iv_simulator,h);
		
		// Centres the Q&A button in a quarter-width slot. The difference is cast to int before the
		// integer halving, so scale 271 and intrinsic width 150 give (121)/2 = 60.
		int w = (int) (scale-drawable_qaalone.getIntrinsicWidth())/2;
		iv_qaalone.setX(w);
	}		
		
	private void loadAudio(final int index)
	{
		if ( spotList == null || index >= spotList.size() )
		{
			return;
		}
		
		final ITourData spot = spotList.get(index);
		
		VoiceDataReturn data = TourGuider.getInfoDirect(spot, OtherUtil.getLangType(spot.getTtsBrief()));
        AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(data, new ServerConnectionReturn() {
						
			@Override
			public void ServerConnectionReturn(IOStatusObject io) {				
				MyApp.saveLog("loadAudio   " + index, "Logsort1.txt");
				// play the next spot once this one is done
				loadAudio(index+1);
			}
		});
		audioPlayAsyncTask.execute();
	}

	/**
	 * Returns intrinsic width over intrinsic height, or 0 when the drawable is null.
	 */
	private float measureWidthHeightRatio(Drawable dd)
	{
		float kk = 0;

		if (dd != null)
		{
			float w = dd.getIntrinsicWidth();
			float h = dd.getIntrinsicHeight();

			kk = w/h;
		}

		return kk;

	}

	/**
	 * Changes the existing LayoutParams in place without setLayoutParams or requestLayout. Called
	 * from onViewCreated, before the first layout pass, the new height is picked up by that pass.
	 */
	private void setHeight(View container,int height)
	{
		if (container != null)
		{
			ViewGroup.LayoutParams lp = container.getLayoutParams();
			lp.height = height;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{						 
		case R.id.iv_youji:
			startActivity(new Intent(getActivity(), ShowFootListV2.class));	
			Log.e("RouteMainFragment", "iv_youji called");
			break;

		case R.id.iv_audiodown:
			// Re-reads the tour and its completion state at click time, since audio may have
			// finished downloading after the view was built.
			ITourData main = MyApp.getInstance().getMainTourData("iv_audiodown");
	    	if (main != null)
	    	{
				int tour_type = main.getTourType();

				bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(main.getTourId());
				// Complete audio opens the voice activity with the fixed argument 2 plus the
				// tour's id, type and name; otherwise the whole tour object is passed with the
				// flag true.
				if ( bAudioCompleted )
					MyApp.startCityTrueVoiceActivity_with_input(getActivity(), 2, main.getId(), tour_type, main.getTourName(), false);
				else
					MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), main, true);
	    	}
	    	else
	    	{
	    		MyApp.saveLogAbsolute("iv_audiodown main null", "UncaughtExceptionHandler.txt");
	    	}

			Log.e("RouteMainFragment", "iv_truevoice called");
			break;

		case R.id.iv_qaalone:
			startActivity(new Intent(getActivity(), QAActivity.class));
			Log.e("RouteMainFragment", "iv_qaalone called");
			break;

		case R.id.iv_autotour:
			// Auto tour opens the map outside simulator mode, with isFromStart false.
			gotoTour(false, false);
			Log.e("RouteMainFragment", "iv_autotour called");
			break;

		case R.id.iv_simulator:
			// The simulator asks the user to start from the route's start city or its end city
			// before opening the map.
			createRelocationDialog();
			Log.e("RouteMainFragment", "iv_autotour called");
			break;		
			
		default:
			break;
		}		
	}
	
	/**
	 * Offers the same start/end choice as createRelocationDialog, but through a support
	 * AlertDialog kept in mInfoDialog so that a later call can dismiss it.
	 */
	public void createRelocationDialog1() {
    			
    	ITourData main = MyApp.getInstance().getMainTourData("RouteMainFragment");
    	if (main == null)
    	{
    		MyApp.saveLogAbsolute("createRelocationDialog1 main null", "UncaughtExceptionHandler.txt");
    		return;
    	}
    	RouteDataObject data = ((RouteDataObject) main);
    	
    	// The names stay empty when the route lacks a start or end city, so the button label is
    	// formatted with an empty name.
    	String startName = "";
    	String endName = "";
    	
    	if ( data != null )
    	{
    		if ( data.itCityStart!=null )
    			startName = data.itCityStart.getTourName();
    		
    		if ( data.itCityEnd!=null )
    			endName = data.itCityEnd.getTourName();
    	}
    	
    	
        dismissInfoDialog();
                
        String moveText = getString(R.string.txt_movetoappsimulation);
        String buttonText_from = getString(R.string.txt_trysimulation);
        
        // One format string labels both buttons, filled with the start name for the positive
        // button and the end name for the negative.
        String positiveText = String.format(buttonText_from,startName);
        String netagiveText = String.format(buttonText_from,endName);
        
        mInfoDialog = new AlertDialog.Builder(getContext(), R.style.dialog_material_design)
				.setIcon(R.drawable.icon)
				.setTitle(getString(R.string.text_tips))
        		.setMessage(moveText)
        		.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoTour(true,true);
						dialog.dismiss();
					}
				})
				.setNegativeButton(netagiveText, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoTour(true, false);
						dialog.dismiss();
					}
				})
				.create();
        
        // getButton returns the buttons only once the dialog is shown, so setAllCaps has to come
        // after show().
        mInfoDialog.show();
        
        Button bu = mInfoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(bu != null) {
            bu.setAllCaps(false);
        }
        
        bu = mInfoDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(bu != null) {
            bu.setAllCaps(false);
        }
	}
	
	/**
	 * Used by the simulator button. The positive choice runs gotoTour(true, true) and the negative
	 * gotoTour(true, false). This dialog is a DialogPlus and is not stored in mInfoDialog, so a
	 * later dismissInfoDialog call does not close it.
	 */
	public void createRelocationDialog() {
    			
    	ITourData main = MyApp.getInstance().getMainTourData("RouteMainFragment");
    	if (main == null)
    	{
    		MyApp.saveLogAbsolute("createRelocationDialog main null", "UncaughtExceptionHandler.txt");
    		return;
    	}
    	RouteDataObject data = ((RouteDataObject) main);
    	
    	String startName = "";
    	String endName = "";
    	
    	if ( data != null )
    	{
    		if ( data.itCityStart!=null )
    			startName = data.itCityStart.getTourName();
    		
    		if ( data.itCityEnd!=null )
    			endName = data.itCityEnd.getTourName();
    	}    	
    	
        dismissInfoDialog();
                
        String moveText = getString(R.string.txt_movetoappsimulation);
        String buttonText_from = getString(R.string.txt_trysimulation);
        
        String positiveText = String.format(buttonText_from,startName);
        String netagiveText = String.format(buttonText_from,endName);
          
        DialogPlus dialogPlus = new DialogPlus(getActivity());
				
		// Touching outside does not cancel, so the dialog is left only through its own controls.
		dialogPlus.setCanceledOnTouchOutside(false);
		
		dialogPlus.setTitleText(getString(R.string.txt_modify_title));

		dialogPlus.setDesc(moveText);

		dialogPlus.setPositiveButtonText(positiveText);

		dialogPlus.setNegativeButtonText(netagiveText);

		dialogPlus.setEditTextStatus(false, "");
		
		dialogPlus.setClose(true);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus plus) {		
				gotoTour(true,true);
				plus.dismiss();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus plus) {
				gotoTour(true, false);
				plus.dismiss();
			}
		});

		dialogPlus.show();
	}    
	
	/**
     * 关闭提示窗
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }
    
    /**
     * Shared launcher for the map activity: bSimulator goes into the extra "issimulator" and
     * fromSatrt into "isFromStart". The route id is recorded as the last selected spot only for
     * tour type 13; for other types city stays -1 and nothing is recorded.
     */
    private void gotoTour(boolean bSimulator, boolean fromSatrt)
    {
    	ITourData main = MyApp.getInstance().getMainTourData("RouteMainFrag gotoTour");
    	if (main != null)
        {
    		int city = -1;

    		int tour_type = main.getTourType();
    		if ( tour_type == 13 )
    			city = ((RouteDataObject)main).getId();
    		
    		if (city >= 0){
        		TourDataTool.setLast_select_spot(city, tour_type, "RouteMainFragment gotoTour");
        	}
            
            Intent i = new Intent(getContext(), NewGuidMapActivity_SdkMapNew.class);
            i.putExtra("issimulator", bSimulator);
            i.putExtra("isFromStart", fromSatrt);

            // getContext() is null once the fragment is detached, so this path relies on the
            // fragment still being attached.
            getContext().startActivity(i);
        }
        else
        {
        	MyApp.saveLogAbsolute("gotoTour 1111 main null", "UncaughtExceptionHandler.txt");
        }
    }
		
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("routefragment", "setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
		
        if (isVisibleToUser)
        {
        	ITourData main = MyApp.getInstance().getMainTourData("RouteMainFragment");
        	if (main != null && iv_audiodown != null)
        	{
        		RouteDataObject data = ((RouteDataObject) main);
            	if ( data != null )
            	{
            		bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(data.getTourId());
					if ( bAudioCompleted )
					{
						iv_audiodown.setImageDrawable(drawable_audiolist);
					}
            	}
        	}
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
    	ITourData main = MyApp.getInstance().getMainTourData("RouteMainFragment");
    	if (main != null && iv_audiodown != null)
    	{
    		RouteDataObject data = ((RouteDataObject) main);
        	if ( data != null )
        	{
        		bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(data.getTourId());
        	}
        	
        	if ( bAudioCompleted )
			{
				iv_audiodown.setImageDrawable(drawable_audiolist);
			}
    	}  	
	}
}
