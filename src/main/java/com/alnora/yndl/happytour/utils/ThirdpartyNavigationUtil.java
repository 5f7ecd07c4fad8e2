package com.alnora.yndl.happytour.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;

import java.util.Locale;

/**
 * Hands the selected spot over to a navigation app installed on the phone (a geo: intent that
 * Gaode, Baidu or Google Maps answer). The map's navigation button opens the choice.
 */
public class ThirdpartyNavigationUtil implements View.OnClickListener {

	private final Activity activity;
	private final View button;
	private double lat;
	private double lng;
	private String name = "";
	private boolean hasTarget = false;

	public ThirdpartyNavigationUtil(Activity activity, View button) {
		this.activity = activity;
		this.button = button;
		if (button != null) {
			button.setOnClickListener(this);
		}
	}

	/** The destination for the next show(). */
	public void initThirdpartyNavi(double lat, double lng, String name) {
		this.lat = lat;
		this.lng = lng;
		this.name = name == null ? "" : name;
		hasTarget = true;
		if (button != null) {
			button.setVisibility(View.VISIBLE);
		}
	}

	public Intent getNaviIntent() {
		String uri = String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", lat, lng, lat, lng, Uri.encode(name));
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	/** Lets the user pick a navigation app, which then guides to the destination. */
	public void show() {
		if (!hasTarget) {
			return;
		}
		Intent intent = getNaviIntent();
		MyApp.saveLog("ThirdpartyNavigation " + intent.getData(), "thirdpartynavi.log");
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			Toast.makeText(activity, R.string.txt_thirdparty_navi_none, Toast.LENGTH_SHORT).show();
			return;
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.txt_thirdparty_navi_title)));
	}

	@Override
	public void onClick(View v) {
		show();
	}
}
