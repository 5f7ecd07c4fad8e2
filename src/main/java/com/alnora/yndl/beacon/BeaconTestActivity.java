package com.alnora.yndl.beacon;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.BaseActivity;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.floatwindow.FloatWindowService;
import com.alnora.yndl.happytour.utils.BlueToothUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Beacon test / calibration (debug): lists the beacons heard now with their signal strength and
 * their spot; a click on a beacon takes its present signal as the weakest one still used
 * (rssi_min in the beacon file, FenceTool.setBeaconSpotList).
 */
public class BeaconTestActivity extends BaseActivity {

	private static final long REFRESH_TIME = 1000;

	private TextView tv_beacon_status;
	private ListView lv_beacon;
	private ArrayAdapter<String> adapter;
	private final List<String> rows = new ArrayList<String>();
	private final List<iBeaconClass.iBeacon> beacons = new ArrayList<iBeaconClass.iBeacon>();
	private final Handler handler = new Handler();

	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refresh();
			handler.postDelayed(this, REFRESH_TIME);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beacon_test);
		tv_beacon_status = (TextView) findViewById(R.id.tv_beacon_status);
		lv_beacon = (ListView) findViewById(R.id.lv_beacon);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		lv_beacon.setAdapter(adapter);
		lv_beacon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= beacons.size()) {
					return;
				}
				iBeaconClass.iBeacon beacon = beacons.get(position);
				if (FenceTool.getBeaconSpot(beacon.proximityUuid, beacon.getMajor(), beacon.getMinor()) == null) {
					Toast.makeText(BeaconTestActivity.this, R.string.beacon_test_unknown, Toast.LENGTH_SHORT).show();
					return;
				}
				FenceTool.setBeaconSpotList(beacon.getMajor(), beacon.getMinor(), beacon.getRssi());
				Toast.makeText(BeaconTestActivity.this,
						getString(R.string.beacon_test_calibrated, beacon.getMajor(), beacon.getMinor(), beacon.getRssi()),
						Toast.LENGTH_SHORT).show();
				refresh();
			}
		});
		if (BlueToothUtil.blueToothStatus() == BlueToothUtil.STATUS_OFF) {
			BlueToothUtil.enableBlueTooth(this);
		} else if (BlueToothUtil.blueToothStatus() == BlueToothUtil.STATUS_ON) {
			FloatWindowService.startBeacon();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BlueToothUtil.blueToothStatus() == BlueToothUtil.STATUS_ON) {
			FloatWindowService.startBeacon();
		}
		handler.post(refreshRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refreshRunnable);
	}

	private void refresh() {
		beacons.clear();
		synchronized (FloatWindowService.mLeDevices) {
			beacons.addAll(FloatWindowService.mLeDevices);
		}
		rows.clear();
		for (int i = 0; i < beacons.size(); i++) {
			iBeaconClass.iBeacon beacon = beacons.get(i);
			StringBuilder sb = new StringBuilder();
			sb.append(beacon.getName()).append("  ").append(beacon.getMajor()).append("/").append(beacon.getMinor())
					.append("  rssi=").append(beacon.getRssi());
			iBeaconSpot spot = FenceTool.getBeaconSpot(beacon.proximityUuid, beacon.getMajor(), beacon.getMinor());
			if (spot == null) {
				sb.append("\n").append(getString(R.string.beacon_test_unknown));
			} else {
				ITourData td = spot.getSpTourData();
				sb.append("\n").append(td != null ? td.getTourName() : String.valueOf(spot.getSpotid()))
						.append("  rssi_min=").append(spot.getRssi_min());
			}
			rows.add(sb.toString());
		}
		adapter.notifyDataSetChanged();
		int status = BlueToothUtil.blueToothStatus();
		String bt = getString(status == BlueToothUtil.STATUS_ON ? R.string.beacon_test_bt_on
				: (status == BlueToothUtil.STATUS_OFF ? R.string.beacon_test_bt_off : R.string.beacon_test_bt_none));
		tv_beacon_status.setText(getString(R.string.beacon_test_status, bt, beacons.size(),
				FenceTool.getBeaconSpotList().size()));
	}
}
