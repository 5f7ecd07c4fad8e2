/*
 * Fragment that fills a page of image tiles from its arguments and sends taps on them to other
 * screens. Once the view is created it walks the inflated layout depth-first, giving each
 * UrlImageView the next local path and title plus a click listener carrying startIndex plus its
 * slot. A tap either opens the web page or activity named by MainResourceInfo's entry for that
 * position, or opens an album screen, first asking through a dialog on one network status unless
 * the user opted out. The arguments are written back under the same keys so a recreated fragment
 * rebuilds the same page.
 */
package com.alnora.yndl.popbook.yeexm.recommended.indicator;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alnora.yndl.AlbumView;
import com.alnora.yndl.AlbumViewSmart;
import com.alnora.yndl.BriefActivity;
import com.alnora.yndl.ForJson.MainResourceInfo;
import com.alnora.yndl.ForJson.SpotTypeClass;
import com.alnora.yndl.ForJson.TopDataTag;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.dialog.CustomAlterDialogforcheck;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.service.GlobalParam;

import java.util.ArrayList;

public class FirstDisplayFragment extends Fragment {
	    
	/**
	 * Argument keys; getDataFromBundle reads and onSaveInstanceState writes this same set, so a
	 * new key must be added to both.
	 */
	public static final String KEY_LAYOUT_RES = "layout_res";
	public static final String KEY_LOCAL_PATHS = "key_local_paths";
	public static final String KEY_TITLE = "key_title";
	public static final String KEY_CLASS_NAME = "key_class_name";
	public static final String KEY_START_INDEX = "key_start_index";
	public static final String KEY_BOOLEAN = "key_boolean";

	private int mLayoutRes;
	private String TAG = "FirstDisplayFragment";
	private String[] localPaths;
	private String[] titleArray;
	private String class_name;
	private int startIndex;
	/**
	 * Selects the tap behaviour: true uses MainResourceInfo entries, false opens the album flow.
	 */
	private boolean judgeformain = false;
	
	private DownloadManager mgr=null;
	private long lastDownload=-1L;

	/**
	 * Cursor into localPaths and titleArray, advanced by findImageView as it binds each tile; it
	 * starts at 0 and is not reset.
	 */
	private int dataIndex = 0;

	private View mParent;

	public Context con;

	public ArrayList<String> list;
	
	/**
	 * Kept from onAttach and used for overridePendingTransition after each launch.
	 */
	Activity mactivity;
	
	private CustomAlterDialogforcheck mInfoDialog;
	
	private String strCurRootPath;

	/**
	 * Tap handler bound to one tile; pos is the absolute index, startIndex plus the tile's slot,
	 * so several pages share one index space.
	 */
	public class OnSmartImageClickListener implements View.OnClickListener {
		
		  private final int pos;
		  
		  public OnSmartImageClickListener(int pos) {
		    this.pos = pos;
		  }

		@Override
		public void onClick(View v) {
			if (judgeformain) {
				MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
				TopDataTag mTopDataTag = mMainResourceInfo.getTopDataTag(pos);
				ArrayList<SpotPlace> listSpot = new ArrayList<SpotPlace>();

				if (mTopDataTag.getUrltype().equals("web")) {
					Uri uri = Uri.parse("http://" + mTopDataTag.getUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					mactivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
				} else if (mTopDataTag.getUrltype().equals("activity")) {
					Intent myIntent = new Intent();
					Bundle bundle = new Bundle();
					// Picks the last spot in list 1000 whose name ends with the entry's parameter;
					// with no match iIndex stays 0 and the first spot's position is passed.
					if (mTopDataTag.isIntentdata()) {
						int iIndex = 0;
						listSpot.clear();
						SpotTypeClass.getInstance();
						listSpot = GlobalParam.getInstance().getSpotPlaces(1000);
						for(int i=0;i<listSpot.size();i++){
							SpotPlace mSpotPlace = listSpot.get(i);
							if(mSpotPlace.getName().endsWith(mTopDataTag.getPara())){
								iIndex = i;
							}
						}
						bundle.putInt("spinnerindex", 1000);
						bundle.putInt("listposi", iIndex);
						bundle.putBoolean("forguid", false);
						bundle.putBoolean("forsearch", false);
						myIntent.putExtras(bundle);
					}
					// Activity entries name a class relative to com.alnora.yndl, e.g. a url of
					// BriefActivity launches com.alnora.yndl.BriefActivity.
					myIntent.setClassName(FirstDisplayFragment.this.getActivity(), "com.alnora.yndl." + mTopDataTag.getUrl());
					startActivity(myIntent);
					mactivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
				}
			} else {
				SharedPreferences preferencedata = FirstDisplayFragment.this.getActivity().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
				// The dialog appears only for network status 2 while the wifiremind preference is
				// false; once the user ticks the dialog's box, taps go straight to forintent.
				if ((MyApp.checkNetworkStatus(MyApp.getInstance()) == 2) && 
						(!preferencedata.getBoolean("wifiremind", false))) {
					wifidialog(pos);
				} else {
					forintent(pos);
				}
			}

		}
	}

	public FirstDisplayFragment() {
		
	}
		

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mactivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // If the fragment is recreated (such as from screen rotate), restore
	        // the state saved by onSaveInstanceState().
	        if (!getDataFromBundle(getArguments())) {
	            getDataFromBundle(savedInstanceState);
	        }
	        // Inflates the layout chosen by the arguments; tiles are bound later, in
	        // onViewCreated.
	        mParent = inflater.inflate(mLayoutRes, container, false);
	        return mParent;
	    }
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mgr=(DownloadManager)this.getActivity().getSystemService(getActivity().DOWNLOAD_SERVICE);
		// Tiles are bound only after the view exists, starting from the root kept in mParent.
		findImageView(mParent);
	}
	
	/**
	 * Recursive depth-first walk, so tiles receive data in layout order: with startIndex 4, the
	 * first UrlImageView found gets localPaths[0] and pos 4, the second localPaths[1] and pos 5.
	 * Tiles beyond the array length are left unbound.
	 */
	private void findImageView(View view) {

		if (view instanceof UrlImageViewStyle) {
			
			System.out.println("yyyyyyyyyyyyyyyyy1");
			UrlImageViewStyle img = (UrlImageViewStyle) view;
			img.setlocal(localPaths[dataIndex], titleArray[dataIndex]);
			dataIndex++;
		}
		 
		if (view instanceof UrlImageView) {
			System.out.println("yyyyyyyyyyyyyyyyy2");		
			if (dataIndex < localPaths.length) {
				UrlImageView img = (UrlImageView) view;
				img.setOnClickListener(new OnSmartImageClickListener(startIndex + dataIndex));
				img.setlocal(localPaths[dataIndex], titleArray[dataIndex]);
				dataIndex++;
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				findImageView(vg.getChildAt(i));
			}
		}
	}
	
	private void dismissInfoDialog() {
		if (mInfoDialog != null) {		
			mInfoDialog.dismiss();
		}
	}
	
	/**
	 * Opens the album for pos. When every image listed in the brief's index file exists locally,
	 * AlbumViewSmart gets absolute paths; otherwise AlbumView gets the bare names plus the local
	 * directory and the root built from the base URL.
	 */
	private void forintent(int pos) {
		Bundle bn = new Bundle();
		bn.putInt("cur_index", pos);
		list = FileHandler.parseImages(DefinitionAdv.SUMMERPALACE_BRIEF_PATH + DefinitionAdv.SUMMERPALACE_BRIEF_IMAGES_FILE,
				DefinitionAdv.SUMMERPALACE_BRIEF_PATH + DefinitionAdv.THUMB_PATH);
		Intent intent = null;
		if (BriefActivity.isFilesExist(DefinitionAdv.SUMMERPALACE_BRIEF_PATH, list)) {
			ArrayList<String> list1 = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				list1.add(DefinitionAdv.SUMMERPALACE_BRIEF_PATH + list.get(i));
			}
			bn.putStringArrayList("cur_list", list1);
			intent = new Intent(this.getActivity(), AlbumViewSmart.class);
		} else {
			// With network status 0 the missing images cannot be fetched, so it shows a toast and
			// starts nothing.
			if (MyApp.checkNetworkStatus() == 0) {
				Toast.makeText(this.getActivity(), R.string.data_disconnect, Toast.LENGTH_LONG).show();
				return;
			}
			
			bn.putString("cur_imgdir", DefinitionAdv.SUMMERPALACE_BRIEF_PATH);
			bn.putString("cur_imgroot", DefinitionAdv.getBaseUrl() + DefinitionAdv.SUMMERPALACE_BRIEF_NAME);
			bn.putStringArrayList("cur_list", list);
			intent = new Intent(this.getActivity(), AlbumView.class);
		}		
		intent.putExtras(bn);
		startActivity(intent);
		mactivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
	}

	/**
	 * Closes any open dialog, then builds a fresh one so its listeners capture this poi.
	 */
	private void wifidialog(final int poi) {
		dismissInfoDialog();
		mInfoDialog = new CustomAlterDialogforcheck(this.getActivity());

		String t1 = getResources().getString(R.string.wifi_disconnect_online_warning);
		String t2 = getResources().getString(R.string.title_wifi_disconnect);

		mInfoDialog.setTitle(t2);
		GenUtil.print(TAG, "t1 " + t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);

		mInfoDialog.setCheckClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// Writes the opt-out to first_pref on every toggle, so the choice holds even if
				// the dialog is then cancelled.
				if (mInfoDialog.ischeck()) {
					mInfoDialog.cancelclickable(false);
					editor.putBoolean("wifiremind", true);
				} else {
					mInfoDialog.cancelclickable(true);
					editor.putBoolean("wifiremind", false);
				}
				editor.commit();
			}
		});

		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the album before dismissing; if forintent returns early with a toast, the
				// dialog still closes.
				forintent(poi);
				mInfoDialog.dismiss();

			}
		});

		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});

		mInfoDialog.show();
	}

	/**
	 * Accepts a bundle only when both the layout and path keys are present and returns false
	 * otherwise, letting onCreateView fall back to savedInstanceState. Titles, class name, start
	 * index and flag take their type defaults when absent.
	 */
	private boolean getDataFromBundle(Bundle args) {
		if (args != null && args.containsKey(KEY_LAYOUT_RES) && args.containsKey(KEY_LOCAL_PATHS)) {
			mLayoutRes = args.getInt(KEY_LAYOUT_RES, R.layout.fragment_list_item);
			localPaths = args.getStringArray(KEY_LOCAL_PATHS);
			titleArray = args.getStringArray(KEY_TITLE);
			class_name = args.getString(KEY_CLASS_NAME);
			startIndex = args.getInt(KEY_START_INDEX);
			judgeformain = args.getBoolean(KEY_BOOLEAN);
			return true;
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_LAYOUT_RES, mLayoutRes);
		outState.putStringArray(KEY_LOCAL_PATHS, localPaths);
		outState.putStringArray(KEY_TITLE, titleArray);
		outState.putString(KEY_CLASS_NAME, class_name);
		outState.putInt(KEY_START_INDEX, startIndex);
		outState.putBoolean(KEY_BOOLEAN, judgeformain);
		super.onSaveInstanceState(outState);
	}
}
