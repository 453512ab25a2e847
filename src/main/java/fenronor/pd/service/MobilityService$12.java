/*
 * Secondary location listener. Every update adds to the secondary counter in the shared config.
 * Any non-null fix, with no coordinate checks, is stored as the tracking state's secondary
 * location and passed to handleLocation and onLocationEvent with code 8. The processing time is
 * recorded on every call.
 */
package fenronor.pd.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class MobilityService$12 implements LocationListener {
    private MobilityService service;

    MobilityService$12(MobilityService ms) {
        service = ms;
    }

    @Override
    public final void onLocationChanged(Location location) {
        long start = System.nanoTime();
        MobilityService.config.secondaryLocationCount++;
        if (location != null) {
            MobilityService.trackingState.secondaryLocation = location;
            service.handleLocation(location);
            service.onLocationEvent(8);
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
