/*
 * Reads the accelerometer and the magnetometer and turns each usable pair of readings into a
 * heading. It then turns compass_view against that heading so that the view keeps pointing north.
 * The layout is inflated straight into content_layout. OK stops the sensors, saves the last
 * heading in the shared FenritorOrder, clears the compass views and puts
 * AssistanceMainMenuFragment in their place.
 */
package com.fenritor.veihjelp.ui.autohelp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.libs.templatefragment.TemplateFragmentActivity;
import com.fenritor.veihjelp.models.user.FenritorOrder;

/**
 * Compass that measures the driving direction. OK stores the heading in the order and shows the
 * order menu in this activity.
 */
public class GetDirectionByComPassActivity extends TemplateFragmentActivity implements SensorEventListener {

	private SensorManager sensorManager;
	/**
	 * Latest copy of each sensor's values; both must be non-null before a heading can be worked
	 * out.
	 */
	private float[] gravity;
	private float[] geomagnetic;
	/**
	 * Degrees from north, 0 to 360; -1 until the first reading.
	 */
	private float heading = -1;
	private View compassView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ViewGroup content = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.fragment_directionbycompass, content);
		compassView = findViewById(R.id.compass_view);

		findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no reading has arrived yet, the stored direction is -1.
				sensorManager.unregisterListener(GetDirectionByComPassActivity.this);
				FenritorOrder.sharedInstance().Direction = heading;
				// The compass views were inflated as plain views, not as a fragment, so replace()
				// would not remove them; they are cleared first.
				content.removeAllViews();
				addFragment(new AssistanceMainMenuFragment(), false, 0, false);
			}
		});

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Both sensors feed this same listener; onSensorChanged tells their events apart by sensor
		// type.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onDestroy() {
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Copied because the system may reuse the event and its array after this call returns.
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		float[] rotation = new float[9];
		if (gravity != null && geomagnetic != null
				&& SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			// orientation[0] is the azimuth in radians, from -π to π. Adding 360 to it and taking
			// the remainder maps it into 0 to 360; for example, -90° becomes 270°.
			heading = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
			// Turning the view by the negative heading keeps its north mark on magnetic north as
			// the phone turns.
			compassView.setRotation(-heading);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
