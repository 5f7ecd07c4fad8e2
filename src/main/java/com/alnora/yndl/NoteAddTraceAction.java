/*
 * Activity for writing a note for a trace action, returned to the caller as a TraceAction. Extras
 * "editnote" and "emptyok" prefill the text and allow an empty confirm. On confirm it builds a
 * TraceAction of type 2, stamped with the current millis, puts it in the launching intent under
 * "action" and sets result code 2000. The back key and the back button both go through forcancel,
 * which asks before dropping typed text. initActionBar must find the action bar buttons before
 * onCreate attaches the shared click listener.
 */
package com.alnora.yndl;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.happytour.utils.BaseTools;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TraceAction;
import com.alnora.yndl.ui.StatusBarTint;

public class NoteAddTraceAction extends BaseActivity{
		
	ImageButton menu_back ,oktoadd;
    EditText ev_desc ;
    /**
     * Stays false unless the "emptyok" extra is true; when false, an empty note cannot be
     * confirmed.
     */
    boolean bEmptyOk = false;
    private View.OnClickListener onclicklistener = new View.OnClickListener() { 
        public void onClick(View v) {
        	final Intent mainintent ;
        	switch(v.getId()){
        		case R.id.menu_back:
        			forcancel();
        			break;
        			
        		case R.id.oktoadd:  
        			String str = ev_desc.getText().toString() ;
        			// An empty note without permission shows an alert, and the break leaves the
        			// switch without finishing or setting a result.
        			if(str.length() <= 0 && bEmptyOk == false){
        			    // The dialog field is shared, so any dialog still open is dismissed before
        			    // the field is replaced.
        			    dismissInfoDialog();

        				mInfoDialog = new CustomAlertDialog(NoteAddTraceAction.this);
        				String s = NoteAddTraceAction.this.getResources().getString(R.string.contentempty);
        				Log.v("test", "t1 "+s);
        				mInfoDialog.setIcon(R.drawable.icon);
        				mInfoDialog.setMessage(s);
        				mInfoDialog.setPositiveName(R.string.btn_ok);
        				mInfoDialog.setNegativeButtonGone();
        				mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
        					@Override
        					public void onClick(View v) {
        						mInfoDialog.cancel();
        					}
        				});
        				// The dialog is not shown once the activity is finishing.
        				if (!isFinishing()){
        					mInfoDialog.show();
        				}	
        				break;
        			}
        			// The timestamp is taken at the moment of confirmation, not when the screen
        			// opened.
        			long lStamp = DateUtil.getMillis();
        			TraceAction tempa = new TraceAction();
        	    	tempa.setType(2);
        	    	tempa.setTimeStamp(lStamp);
        	    	tempa.setActionNote(str);
        			// The launching intent is reused as the result; if it is null, no result is
        			// set before finishing.
        			mainintent = getIntent();
        			if(mainintent!=null)
        			{
        				mainintent.putExtra("action", tempa);
        				setResult(2000,mainintent);
        			}
            		finish();
            		exitActivityAnimation();
            		break;
        			
        	}
        }
    };
       
	public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        switch(keyCode)
        {
        	// Returning true consumes the back key, so the activity closes only through
        	// forcancel's rules.
        	case KeyEvent.KEYCODE_BACK:
        		  forcancel();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the listeners are set, because it assigns menu_back and oktoadd.
        initActionBar();
		setContentView(R.layout.noteaddfortraceaction);
		menu_back.setOnClickListener(onclicklistener);
		
    	oktoadd.setOnClickListener(onclicklistener);
    	
    	ev_desc = (EditText) findViewById(R.id.ev_desc);
    	
    	// 读取传入的备注内容和是否允许为空
    	Bundle extras = getIntent().getExtras();
    	if(extras != null){
    		String tempstr = extras.getString("editnote");
    		// Only text longer than one character is prefilled; a one-character note starts empty.
    		if(tempstr != null && tempstr.length() > 1)
    			ev_desc.setText(tempstr);

    		bEmptyOk = extras.getBoolean("emptyok", false);
    	}
    	
    	BaseTools.showKeyBoard(ev_desc, 300);
    	
    }

	 private void dismissInfoDialog(){
			if (mInfoDialog != null)
				mInfoDialog.dismiss();
		}
	
		public void forcancel()
		{
    		// With no text there is nothing to lose, so it closes at once without asking.
    		if(ev_desc.getText().toString().length() <= 0){
    		 	finish();
        		exitActivityAnimation();
        		return;
    		}
    		
    		dismissInfoDialog();
    		
    		mInfoDialog = new CustomAlertDialog(NoteAddTraceAction.this);
    		String s = NoteAddTraceAction.this.getResources().getString(R.string.suretogiveup);
    		Log.v("test", "t1 "+s);
    		mInfoDialog.setIcon(R.drawable.icon);
    		mInfoDialog.setMessage(s);
    		mInfoDialog.setPositiveName(R.string.btn_ok);
    		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
    		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Confirming the discard closes the dialog, then finishes without setting a
    				// result.
    				mInfoDialog.cancel();
    				finish();
    	    		exitActivityAnimation();
    			}
    		});
    		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Declining only closes the dialog and keeps the typed text.
    				mInfoDialog.dismiss();
    			}
    		});
    		if (!isFinishing()){
    			mInfoDialog.show();	
    		}
		}

	/**
	 * Sets a custom action bar layout and looks up both buttons from its view, not from the
	 * content layout.
	 */
	private void initActionBar() {
		 StatusBarTint.tintActivity(this);
			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_ok);
			((TextView) actionBar.getCustomView().findViewById(R.id.txt_title))
					.setText(getString(R.string.addnote));
			menu_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
	    	oktoadd = (ImageButton) actionBar.getCustomView().findViewById(R.id.oktoadd);
			
		}
	
  /**
   * One dialog reference serves both the empty-note alert and the discard prompt.
   */
  private CustomAlertDialog mInfoDialog ;
	
}
