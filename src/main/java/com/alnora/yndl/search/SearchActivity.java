package com.alnora.yndl.search;

import android.content.Intent;
import android.os.Bundle;

/**
 * Search opened by the older spot screens with [type, spinnerindex, forguid, (fromMap)]:
 * the same screen as total.SearchActivity. forguid (the caller wants the chosen place back,
 * result code 722) is what total.SearchActivity calls fromMap.
 */
public class SearchActivity extends com.alnora.yndl.total.SearchActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra("fromMap", intent.getBooleanExtra("forguid", false));
		super.onCreate(savedInstanceState);
	}
}
