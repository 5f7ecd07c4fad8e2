package com.alnora.yndl.spotrectification;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.yndl.BaseFragmentActivity;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;

import java.util.Locale;

/**
 * Add-new-spot wizard, step 2/4: the position (the present location by default) and the range in
 * metres of the new spot (DefinitionAdv.spNew), then AddSpotImageActivity; back to step 1.
 */
public class AddSpotLocationRangeActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final int DEFAULT_RANGE = 30;

    private EditText et_lat, et_lng, et_range;
    private Button btn_current_location, btn_back, btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_location_range);
        setTitle(getString(R.string.txt_poi_add) + "(2/4)");
        if (DefinitionAdv.spNew == null) {
            DefinitionAdv.createSpNew(null);
        }
        et_lat = (EditText) findViewById(R.id.et_lat);
        et_lng = (EditText) findViewById(R.id.et_lng);
        et_range = (EditText) findViewById(R.id.et_range);
        btn_current_location = (Button) findViewById(R.id.btn_current_location);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_current_location.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        double lat = DefinitionAdv.spNew.getTourLat();
        double lng = DefinitionAdv.spNew.getTourLng();
        if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
            et_lat.setText(formatCoord(lat));
            et_lng.setText(formatCoord(lng));
        } else {
            useCurrentLocation(false);
        }
        double radius = DefinitionAdv.spNew.getRadius();
        et_range.setText(String.valueOf(radius > 0 ? (int) radius : DEFAULT_RANGE));
    }

    private void useCurrentLocation(boolean showTips) {
        GeoCoordinate loc = GlobalParam.getInstance().getLocationRough();
        if (loc == null) {
            if (showTips) {
                Toast.makeText(this, R.string.no_location_info, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        et_lat.setText(formatCoord(loc.getLatitude()));
        et_lng.setText(formatCoord(loc.getLongitude()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_current_location) {
            useCurrentLocation(true);
        } else if (v.getId() == R.id.btn_next) {
            double lat;
            double lng;
            int range;
            try {
                lat = Double.parseDouble(et_lat.getText().toString().trim());
                lng = Double.parseDouble(et_lng.getText().toString().trim());
                range = Integer.parseInt(et_range.getText().toString().trim());
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.txt_location_error_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || range <= 0) {
                Toast.makeText(this, R.string.txt_location_error_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            DefinitionAdv.spNew.setLatlng(lat, lng);
            DefinitionAdv.spNew.setRadius(range);
            startActivity(new Intent(this, AddSpotImageActivity.class));
            finish();
        } else if (v.getId() == R.id.btn_back) {
            backPressed();
        }
    }

    private void backPressed() {
        startActivity(new Intent(this, AddSpotNameTypeActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static String formatCoord(double value) {
        return String.format(Locale.US, "%.6f", value);
    }
}
