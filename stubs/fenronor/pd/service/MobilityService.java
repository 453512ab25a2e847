// Stand-in for the parking-detection library's service: it answers GET_PARKING_UPDATE by
// broadcasting PARKING_UPDATE with the device's last known GPS location as the parking place.
// Without a known location the broadcast carries no position.
package fenronor.pd.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

public class MobilityService extends Service {
	public static final String ACTION_GET_PARKING_UPDATE = "fenronor.pd.service.GET_PARKING_UPDATE";
	public static final String ACTION_PARKING_UPDATE = "fenronor.pd.service.intent.PARKING_UPDATE";
	public static final String EXTRA_LATITUDE = "latitude";
	public static final String EXTRA_LONGITUDE = "longitude";
	public static final String EXTRA_RADIUS = "radius";
	public static final String EXTRA_TIME = "time";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_GET_PARKING_UPDATE.equals(intent.getAction())) {
			Intent update = new Intent(ACTION_PARKING_UPDATE);
			update.setPackage(getPackageName());
			Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				update.putExtra(EXTRA_LATITUDE, location.getLatitude());
				update.putExtra(EXTRA_LONGITUDE, location.getLongitude());
				update.putExtra(EXTRA_RADIUS, location.getAccuracy());
				update.putExtra(EXTRA_TIME, location.getTime());
			}
			sendBroadcast(update);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
