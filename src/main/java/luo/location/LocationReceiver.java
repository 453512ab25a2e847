/*
 * Asks the parking-detection service where the car is parked and passes the answer to one
 * callback. startLocating sends the request. The answer comes back as an ACTION_PARKING_UPDATE
 * broadcast, which onReceive sees only while the receiver is registered with the filter from
 * intentFilter. onReceive unpacks the extras into a Baidu LatLng, a radius and a time.
 */
package luo.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.mapapi.model.LatLng;

import fenronor.pd.service.MobilityService;

/**
 * Receives the parking-detection service's parking place for the Baidu map.
 */
public class LocationReceiver extends BroadcastReceiver {

	public interface LocationCallback {
		void onLocationResult(LatLng carLatLng, float radius, long timestamp);
	}

	private LocationCallback callback;

	public IntentFilter intentFilter() {
		return new IntentFilter(MobilityService.ACTION_PARKING_UPDATE);
	}

	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

	public void startLocating(Context context) {
		Intent command = new Intent(MobilityService.ACTION_GET_PARKING_UPDATE);
		// Naming the service class in this app's own package makes the request an explicit intent.
		command.setClassName(context.getPackageName(), MobilityService.class.getName());
		context.startService(command);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callback == null) return;
		LatLng latLng = null;
		// The position is null unless both coordinates are present. The callback is still called,
		// and a missing radius or time arrives as 0.
		if (intent.hasExtra(MobilityService.EXTRA_LATITUDE) && intent.hasExtra(MobilityService.EXTRA_LONGITUDE)) {
			latLng = new LatLng(intent.getDoubleExtra(MobilityService.EXTRA_LATITUDE, 0),
					intent.getDoubleExtra(MobilityService.EXTRA_LONGITUDE, 0));
		}
		callback.onLocationResult(latLng, intent.getFloatExtra(MobilityService.EXTRA_RADIUS, 0f),
				intent.getLongExtra(MobilityService.EXTRA_TIME, 0L));
	}
}
