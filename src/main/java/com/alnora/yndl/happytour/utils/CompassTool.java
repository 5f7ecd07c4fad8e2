package com.alnora.yndl.happytour.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Compass arrow: points an arrow at a bearing (degrees from north) while the phone turns,
 * using the heading from the orientation sensor, and shows the distance to the target.
 */
public class CompassTool implements SensorEventListener {

	private ImageView arrowView;
	private TextView distanceView;
	private SensorManager sensorManager;
	private float heading = 0;
	private int targetAngle = 0;

	public CompassTool(Activity activity) {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			@SuppressWarnings("deprecation")
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	public void setCompassArrow(ImageView arrow) {
		arrowView = arrow;
		updateArrow();
	}

	public void setCompassDistance(TextView tv) {
		distanceView = tv;
	}

	/** Bearing of the target, in degrees clockwise from north. */
	public void adjustArrow(int angle) {
		targetAngle = angle;
		updateArrow();
	}

	/** Distance to the target in metres. */
	public void setDistance(double meters) {
		if (distanceView == null) {
			return;
		}
		if (meters < 1000) {
			distanceView.setText(String.format(Locale.US, "%dm", (int) Math.round(meters)));
		} else {
			distanceView.setText(String.format(Locale.US, "%.1fkm", meters / 1000));
		}
	}

	private void updateArrow() {
		if (arrowView == null) {
			return;
		}
		float rotation = (targetAngle - heading) % 360;
		if (rotation < 0) {
			rotation += 360;
		}
		arrowView.setRotation(rotation);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		heading = event.values[0];
		updateArrow();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
