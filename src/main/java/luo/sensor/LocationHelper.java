/*
 * Turns accelerometer and magnetic-field readings into a compass heading for one listener. start
 * registers this object for both sensors, and each event stores the newest reading of its own
 * sensor. Once both readings exist, they give a rotation matrix whose azimuth is converted to
 * degrees in the range 0 to 360. stop unregisters this object from every sensor.
 */
package luo.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Heading of the device from the accelerometer and the magnetic field sensor, in degrees from
 * north (0 to 360), handed to its listener on each change.
 */
public class LocationHelper implements SensorEventListener {

	public interface HeadingListener {
		void onHeadingChanged(float degrees);
	}

	private final SensorManager sensorManager;
	private HeadingListener listener;
	private float[] gravity;
	private float[] geomagnetic;

	public LocationHelper(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setHeadingListener(HeadingListener listener) {
		this.listener = listener;
	}

	public void start() {
		register(Sensor.TYPE_ACCELEROMETER);
		register(Sensor.TYPE_MAGNETIC_FIELD);
	}

	/**
	 * A missing sensor is skipped. If either sensor is absent, no heading is ever reported,
	 * because both readings are needed.
	 */
	private void register(int type) {
		Sensor sensor = sensorManager.getDefaultSensor(type);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The values are copied because the platform may reuse the event's array for later
			// events.
			gravity = event.values.clone();
		} else {
			geomagnetic = event.values.clone();
		}
		float[] rotation = new float[9];
		// getRotationMatrix returns false when no matrix can be computed, for example in free fall
		// when gravity is near zero. Such an event yields no heading.
		if (gravity == null || geomagnetic == null
				|| !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			return;
		}
		float[] orientation = new float[3];
		SensorManager.getOrientation(rotation, orientation);
		float degrees = (float) Math.toDegrees(orientation[0]);
		if (listener != null) {
			// The azimuth ranges from -180 to 180. Adding 360 and taking the remainder gives 0 to
			// 360, so -90 becomes 270 and 45 stays 45.
			listener.onHeadingChanged((degrees + 360) % 360);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
