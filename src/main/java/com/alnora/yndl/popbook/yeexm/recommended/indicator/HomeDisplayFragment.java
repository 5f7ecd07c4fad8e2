/*
 * Shows a page of tour images: the layout and path arrays come from the fragment arguments, or
 * from saved state when arguments lack them, and the inflated layout is then walked depth-first.
 * Each image view found there takes the next entries of the local-path, download-path and title
 * arrays through the shared dataIndex cursor. Clicks on image views look up the spot for tourId
 * and open the album activity with that spot's image list. onSaveInstanceState writes back every
 * key that getDataFromBundle reads, plus tourId.
 */
package com.alnora.yndl.popbook.yeexm.recommended.indicator;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.yndl.AlbumView;
import com.alnora.yndl.DetailAlbumView;
import com.alnora.yndl.R;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GlobalParam;

import java.util.ArrayList;

public class HomeDisplayFragment extends Fragment {
	    
	public static final String KEY_LAYOUT_RES = "layout_res";
	public static final String KEY_LOCAL_PATHS = "key_local_paths";
	public static final String KEY_DOWN_PATHS = "key_down_paths";
	public static final String KEY_TITLE = "key_title";
	public static final String KEY_CLASS_NAME = "key_class_name";
	public static final String KEY_START_INDEX = "key_start_index";
	public static final String KEY_TOUR_ID = "key_tour_id";

	private int mLayoutRes;
	private String TAG = "HomeDisplayFragment";
	private String[] localPaths;
	private String[] downPaths;
	private String[] titleArray;
	private String class_name;
	private int startIndex;
	
	private DownloadManager mgr=null;
	private long lastDownload=-1L;

	/**
	 * Cursor into localPaths, downPaths and titleArray, advanced once for each image view filled,
	 * so images take array entries in the order the traversal meets them.
	 */
	private int dataIndex = 0;

	private View mParent;

	public Context con;
	
	private String strCurRootPath;
	int tourId = -1;
	
	public class OnSmartImageClickListener implements View.OnClickListener {
		
		  /**
		   * Absolute index of the clicked image, later passed to the album as cur_index.
		   */
		  private final int pos;
		  
		  public OnSmartImageClickListener(int pos) {
		    this.pos = pos;
		  }
		  
		@Override
		public void onClick(View v) {
				Bundle bn = new Bundle();
		        bn.putInt("cur_index", pos);
				Intent intent = null;
				// This intent is replaced by the album-view intent when a spot is found for
				// tourId; when getSpotPlaceForId returns null, no activity is started.
				intent = new Intent(HomeDisplayFragment.this.getActivity(),DetailAlbumView.class);;
				strCurRootPath = DefinitionAdv.SUMMERPALACE_SPOT_PATH + tourId + "/";
				
				SpotPlace tmp = GlobalParam.getInstance().getSpotPlaceForId(tourId);
				if (tmp != null) {
					ArrayList<String> list = tmp.getSpotImageList();
					bn.putString("cur_imgdir", DefinitionAdv.SUMMERPALACE_PATH
							+ DefinitionAdv.SUMMERPALACE_SPOT_IMAGE_PATH);
					bn.putString("cur_imgroot", DefinitionAdv.getBaseUrl() + DefinitionAdv.SUMMERPALACE_NAME
							+ DefinitionAdv.SUMMERPALACE_SPOT_IMAGE_PATH);
					bn.putInt("cur_name", tourId);
					bn.putStringArrayList("cur_list", list);					
					intent = new Intent(HomeDisplayFragment.this.getActivity(),AlbumView.class);
					intent.putExtras(bn);
					startActivity(intent);
			}	
		}
	}

	public HomeDisplayFragment() {
		
	}
	
	/**
	 * tourId is not stored in the arguments, so after the fragment is recreated it comes back only
	 * through onSaveInstanceState.
	 */
	public HomeDisplayFragment(int id) {
		this.tourId = id;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // If the fragment is recreated (such as from screen rotate), restore
	        // the state saved by onSaveInstanceState().
	        if (!getDataFromBundle(getArguments())) {
	            // Used only when the arguments lack the layout or local-path key, for example when
	            // the fragment was built with the id constructor.
	            getDataFromBundle(savedInstanceState);
	        }
	        if (savedInstanceState != null) {
	            // A saved tourId overrides the constructor value; if the key is absent, the
	            // current value is kept.
	            tourId = savedInstanceState.getInt(KEY_TOUR_ID, tourId);
	        }

	        mParent = inflater.inflate(mLayoutRes, container, false);

	        return mParent;
	    }
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mgr=(DownloadManager)this.getActivity().getSystemService(getActivity().DOWNLOAD_SERVICE);
		// mParent is the same view that onCreateView returned, so the walk starts at the layout
		// root.
		findImageView(mParent);
	}
	
	private void findImageView(View view) {

		if (view instanceof UrlImageViewStyle) {
			UrlImageViewStyle img = (UrlImageViewStyle) view;
			img.setlocal(localPaths[dataIndex], titleArray[dataIndex]);
			dataIndex++;
		}
		 
		if (view instanceof UrlImageView) {
			if (dataIndex < localPaths.length) {
				UrlImageView img = (UrlImageView) view;
				// The position is offset by startIndex, so with startIndex 8 the third filled
				// image (dataIndex 2) reports position 10.
				img.setOnClickListener(new OnSmartImageClickListener(startIndex + dataIndex));
				img.setUrl(downPaths[dataIndex], localPaths[dataIndex]);
				dataIndex++;
			}

		} else if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int size = vg.getChildCount();
			// Children are visited in order and recursively, so image numbering follows the
			// layout's depth-first order.
			for (int i = 0; i < size; i++) {
				findImageView(vg.getChildAt(i));
			}
		}
	}

	private boolean getDataFromBundle(Bundle args) {
		// Both the layout and local-path keys must be present; otherwise no field is changed and
		// false tells the caller to try the other bundle.
		if (args != null && args.containsKey(KEY_LAYOUT_RES) && args.containsKey(KEY_LOCAL_PATHS)) {
			mLayoutRes = args.getInt(KEY_LAYOUT_RES, R.layout.fragment_list_item);
			downPaths = args.getStringArray(KEY_DOWN_PATHS);
			localPaths = args.getStringArray(KEY_LOCAL_PATHS);
			titleArray = args.getStringArray(KEY_TITLE);
			class_name = args.getString(KEY_CLASS_NAME);
			startIndex = args.getInt(KEY_START_INDEX);
			return true;
		}

		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the same keys getDataFromBundle reads, so onCreateView can restore from this
		// bundle when the arguments do not supply them.
		outState.putInt(KEY_LAYOUT_RES, mLayoutRes);
		outState.putStringArray(KEY_LOCAL_PATHS, localPaths);
		outState.putStringArray(KEY_DOWN_PATHS, downPaths);
		outState.putStringArray(KEY_TITLE, titleArray);
		outState.putString(KEY_CLASS_NAME, class_name);
		outState.putInt(KEY_START_INDEX, startIndex);
		outState.putInt(KEY_TOUR_ID, tourId);
		super.onSaveInstanceState(outState);
	}
}
