package com.alnora.yndl.happytour.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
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
				final Activity owner = activity;
				owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityDestroyed(Activity a) {
						if (a == owner) {
							sensorManager.unregisterListener(CompassTool.this);
							owner.getApplication().unregisterActivityLifecycleCallbacks(this);
						}
					}

					@Override
					public void onActivityCreated(Activity a, Bundle b) {
					}

					@Override
					public void onActivityStarted(Activity a) {
					}

					@Override
					public void onActivityResumed(Activity a) {
					}

					@Override
					public void onActivityPaused(Activity a) {
					}

					@Override
					public void onActivityStopped(Activity a) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity a, Bundle b) {
					}
				});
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
