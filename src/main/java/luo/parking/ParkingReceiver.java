package luo.parking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import fenronor.pd.service.MobilityService;

/**
 * Turns the parking-detection service's PARKING_UPDATE broadcast into a car position. An update
 * without a position reaches the listener as a null LatLng.
 */
public class ParkingReceiver extends BroadcastReceiver {

	public interface ParkingUpdateListener {
		void onParkingUpdate(LatLng latLng, float radiusInMeters, long timeStamp);
	}

	private ParkingUpdateListener listener;

	public void setParkingUpdateListener(ParkingUpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null) {
			return;
		}
		LatLng latLng = null;
		if (intent.hasExtra(MobilityService.EXTRA_LATITUDE)) {
			latLng = new LatLng(intent.getDoubleExtra(MobilityService.EXTRA_LATITUDE, 0),
					intent.getDoubleExtra(MobilityService.EXTRA_LONGITUDE, 0));
		}
		listener.onParkingUpdate(latLng, intent.getFloatExtra(MobilityService.EXTRA_RADIUS, 0f),
				intent.getLongExtra(MobilityService.EXTRA_TIME, 0L));
	}
}
