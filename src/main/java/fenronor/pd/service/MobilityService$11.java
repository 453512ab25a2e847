/*
 * Primary location listener. Every update adds to the primary counter in the shared config. A fix
 * with usable coordinates is copied into the static tracking state, mirrored as the config's last
 * latitude and longitude, and timestamped. It is then passed to the service's handleLocation and
 * onLocationEvent with code 7. The processing time is recorded on every call, including null or
 * rejected fixes.
 */
package fenronor.pd.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

public final class MobilityService$11 implements LocationListener {
    private MobilityService service;

    MobilityService$11(MobilityService ms) {
        service = ms;
    }

    @Override
    public final void onLocationChanged(Location location) {
        long start = System.nanoTime();
        // The count goes up before any check, so null and rejected fixes are counted too.
        MobilityService.config.primaryLocationCount++;
        if (location != null) {
            // A coordinate of -1000.0 is treated as no fix, and a NaN latitude is rejected as
            // well. Either case drops the update without touching the shared state.
            if (location.getLatitude() != -1000.0 && location.getLongitude() != -1000.0 && !Double.isNaN(location.getLatitude()) && !Double.isNaN(location.getLatitude())) {
                MobilityService.trackingState.latitude = location.getLatitude();
                MobilityService.trackingState.longitude = location.getLongitude();
                MobilityService.trackingState.altitude = location.getAltitude();
                MobilityService.trackingState.speed = location.getSpeed();
                // Bearing and accuracy are reset to zero first, so a fix that lacks them does not
                // keep the previous fix's values.
                MobilityService.trackingState.bearing = 0.0f;
                MobilityService.trackingState.accuracy = 0.0f;
                MobilityService.trackingState.lastLocation = location;
                MobilityService.config.lastLatitude = MobilityService.trackingState.latitude;
                MobilityService.config.lastLongitude = MobilityService.trackingState.longitude;
                if (location.hasBearing()) {
                    MobilityService.trackingState.bearing = location.getBearing();
                }
                if (location.hasAltitude()) {
                    MobilityService.trackingState.altitude = location.getAltitude();
                }
                if (location.hasAccuracy()) {
                    MobilityService.trackingState.accuracy = location.getAccuracy();
                }
                // elapsedRealtime is a monotonic clock, so this timestamp is not shifted when the
                // wall clock changes.
                MobilityService.trackingState.locationTimestamp = SystemClock.elapsedRealtime();
                // The service is notified only after the shared state is filled, so handleLocation
                // and onLocationEvent see this fix's values.
                service.handleLocation(location);
                service.onLocationEvent(7);
            }
        }
        MobilityService.recordProcessingTime(start);
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onProviderDisabled(String s) {
    }
}
