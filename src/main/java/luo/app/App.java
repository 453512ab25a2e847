package luo.app;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import luo.database.DatabaseManager;
import luo.gps.GpsData;
import luo.track.TrackData;

/**
 * Holds what the screens and the recorder share: the GPS state, the recorded track, the wake
 * lock, the distance interval and the paused flag.
 */
public class App extends Application {
	private GpsData gpsData;
	private TrackData trackData;
	private PowerManager.WakeLock wakeLock;
	private boolean keepScreenOn = false;
	private volatile int distanceInterval = -1;
	private volatile boolean paused = false;

	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseManager.initialize(new DatabaseManager.Helper(this));
		gpsData = new GpsData(this);
		trackData = new TrackData();
	}

	public GpsData getGpsData() {
		return gpsData;
	}

	public TrackData getTrackData() {
		return trackData;
	}

	public PowerManager.WakeLock getWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "luo:dashboard");
		}
		return wakeLock;
	}

	public boolean isKeepScreenOn() {
		return keepScreenOn;
	}

	public void setKeepScreenOn(boolean keepScreenOn) {
		this.keepScreenOn = keepScreenOn;
	}

	/** Metres between recorded points; -1 records every new fix. */
	public void setDistanceInterval(int metres) {
		this.distanceInterval = metres;
	}

	public int getDistanceInterval() {
		return distanceInterval;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
}
