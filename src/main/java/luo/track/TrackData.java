package luo.track;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The track being recorded: its points and the totals the dashboard shows. Points are added by
 * the recorder thread and read by the views, so the list is synchronized.
 */
public class TrackData {
	public final List<PointRecord> items = Collections.synchronizedList(new ArrayList<PointRecord>());
	private float distance;
	private float maxSpeed;

	/** Starts a new, empty track. */
	public synchronized void load() {
		items.clear();
		distance = 0;
		maxSpeed = 0;
	}

	/** Appends a point and adds its distance from the last one. */
	public synchronized void add(PointRecord point) {
		if (!items.isEmpty()) {
			PointRecord last = items.get(items.size() - 1);
			float[] result = new float[1];
			Location.distanceBetween(last.latLng.latitude, last.latLng.longitude, point.latLng.latitude, point.latLng.longitude, result);
			distance += result[0];
		}
		maxSpeed = Math.max(maxSpeed, point.speed);
		items.add(point);
	}

	public List<PointRecord> getPoints() {
		return items;
	}

	/** Time of the first point, 0 while the track is empty. */
	public synchronized long getStartTime() {
		return items.isEmpty() ? 0 : items.get(0).time;
	}

	/** ms from the first point to the last. */
	public synchronized long getDuration() {
		return items.isEmpty() ? 0 : items.get(items.size() - 1).time - items.get(0).time;
	}

	/** Metres. */
	public synchronized float getDistance() {
		return distance;
	}

	/** m/s */
	public synchronized float getMaxSpeed() {
		return maxSpeed;
	}

	/** m/s over the whole duration, 0 before a second has passed. */
	public synchronized float getAverageSpeed() {
		long duration = getDuration();
		return duration < 1000 ? 0 : distance / (duration / 1000f);
	}

	/** Altitude of the last point. */
	public synchronized double getAltitude() {
		return items.isEmpty() ? 0 : items.get(items.size() - 1).altitude;
	}
}
