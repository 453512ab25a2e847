package luo.digitaldashboardgps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import luo.track.PointRecord;

/**
 * The recorder's tick: while not paused, adds the newest fix to the track when it is new and,
 * with a distance interval set, at least that many metres from the last recorded point.
 */
public class UpdateThread extends Thread {
	public volatile boolean stopped = false;
	private final LocalService service;
	private final int delayMillis;
	private long lastFixTime = -1;

	public UpdateThread(LocalService service, int delayMillis) {
		this.service = service;
		this.delayMillis = delayMillis;
	}

	@Override
	public void run() {
		while (!stopped) {
			tick();
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void tick() {
		Location fix = service.tracker.getLocation();
		if (service.app.isPaused() || !service.tracker.isFixed() || fix.getTime() == lastFixTime) {
			return;
		}
		service.latitude = fix.getLatitude();
		service.longitude = fix.getLongitude();
		if (!service.items.isEmpty()) {
			double step = service.distanceMeters(service.previousLatitude, service.previousLongitude,
					service.latitude, service.longitude);
			if (step < service.app.getDistanceInterval()) {
				return;
			}
		}
		lastFixTime = fix.getTime();
		service.store.add(new PointRecord(new LatLng(service.latitude, service.longitude), fix.getTime(),
				fix.getSpeed(), fix.getAltitude()));
		service.totalDistance = service.store.getDistance();
		service.previousLatitude = service.latitude;
		service.previousLongitude = service.longitude;
	}
}
