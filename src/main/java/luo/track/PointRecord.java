package luo.track;

import com.google.android.gms.maps.model.LatLng;

/** One recorded point of the current track. */
public class PointRecord {
	public LatLng latLng;
	/** Time of the fix, ms since the epoch. */
	public long time;
	/** m/s */
	public float speed;
	public double altitude;

	public PointRecord(LatLng latLng, long time, float speed, double altitude) {
		this.latLng = latLng;
		this.time = time;
		this.speed = speed;
		this.altitude = altitude;
	}
}
