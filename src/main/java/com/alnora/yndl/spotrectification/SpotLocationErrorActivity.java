package com.alnora.yndl.spotrectification;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.BaseFragmentActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.CalibObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;

import java.util.Locale;

/**
 * Report of a wrong spot position: the right position is the phone's present location or typed in;
 * it is saved as the spot's location calibration (locationinfo.txt) and queued for upload,
 * like the other spot error reports.
 */
public class SpotLocationErrorActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView tv_spot_name, tv_old_location;
    private EditText et_lat, et_lng;
    private EditText et_nickname, et_email;
    private Button btn_current_location, btn_submit;

    private SpotPlace sp;
    private String[] strUserInfo = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_location_error);
        setTitle(R.string.txt_location_wrong);
        initView();
        int itourid = -1;
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            itourid = mBundle.getInt("itourid", mBundle.getInt("spotId", -1));
        }
        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, itourid);
        if (td instanceof SpotPlace) {
            sp = (SpotPlace) td;
        }
        if (sp == null) {
            Toast.makeText(this, R.string.txt_location_error_nospot, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        tv_spot_name.setText(sp.getTourName());
        tv_old_location.setText(getString(R.string.txt_location_error_old, formatCoord(sp.getTourLat()), formatCoord(sp.getTourLng())));
        et_lat.setText(formatCoord(sp.getTourLat()));
        et_lng.setText(formatCoord(sp.getTourLng()));

        strUserInfo = MyApp.ReadGuestInfo();
        if (!strUserInfo[0].trim().equals("")) {
            et_nickname.setText(strUserInfo[0]);
        }
        if (!strUserInfo[1].trim().equals("")) {
            et_email.setText(strUserInfo[1]);
        }
    }

    private void initView() {
        tv_spot_name = (TextView) findViewById(R.id.tv_spot_name);
        tv_old_location = (TextView) findViewById(R.id.tv_old_location);
        et_lat = (EditText) findViewById(R.id.et_lat);
        et_lng = (EditText) findViewById(R.id.et_lng);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_email = (EditText) findViewById(R.id.et_email);
        btn_current_location = (Button) findViewById(R.id.btn_current_location);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_current_location.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_current_location) {
            GeoCoordinate loc = GlobalParam.getInstance().getLastLocation();
            if (loc == null) {
                Toast.makeText(this, R.string.no_location_info, Toast.LENGTH_SHORT).show();
                return;
            }
            et_lat.setText(formatCoord(loc.getLatitude()));
            et_lng.setText(formatCoord(loc.getLongitude()));
        } else if (v.getId() == R.id.btn_submit) {
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(et_lat.getText().toString().trim());
                lng = Double.parseDouble(et_lng.getText().toString().trim());
            } catch (NumberFormatException e) {
                lat = 999;
                lng = 999;
            }
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                Toast.makeText(this, R.string.txt_location_error_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            saveGuestInfo();
            saveSpotInfo(lat, lng);
        }
    }

    private void saveSpotInfo(double lat, double lng) {
        sp.setLatlng(lat, lng);
        GlobalParam.tourDataUpdate(GlobalParam.Upload_Correction_Ok);
        CalibObject calibObj = new CalibObject(sp, MyApp.getInstance().getDeviceId_2(), strUserInfo[0], strUserInfo[1], "");
        calibObj.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE);
        TourDataTool.refreshData(sp);
        calibObj.copyFolderTo(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH);
        Toast.makeText(this, getString(R.string.txt_save_success), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void saveGuestInfo() {
        strUserInfo[0] = "" + et_nickname.getText();
        strUserInfo[1] = "" + et_email.getText();
        MyApp.SaveGuestInfo(strUserInfo);
    }

    private static String formatCoord(double value) {
        return String.format(Locale.US, "%.6f", value);
    }
}
