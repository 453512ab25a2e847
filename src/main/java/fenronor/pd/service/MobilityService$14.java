/*
 * Location listener that routes each fix by its provider name. Fixes from one provider go to the
 * primary listener held in the shared tracking state, and fixes from a second provider go to the
 * secondary listener. Each routed fix is logged under LOCATION first. Fixes from any other
 * provider are ignored. The provider names and log texts are built at run time by decode from
 * slices of the static char table.
 */
package fenronor.pd.service;

import fenronor.pd.internal.AppLogger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class MobilityService$14 implements LocationListener {
    private static char[] encoded = {};
    private static long key = -3211443138298021992L;
    private static int flowState = 1;
    private MobilityService service;

    // Decodes an obfuscated string constant from the shared char table.
    private static String decode(int offset, int length, char mask) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            if ((flowState + 1) % 2 != 0) {
                // The char at table position offset+i is XORed with i times the key and with mask,
                // then cut to 16 bits.
                result[i] = (char) (encoded[offset + i] ^ i * key ^ mask);
            } else {
                result[i] = (char) (encoded[offset + i] ^ i * key ^ mask);
            }
        }
        return new String(result);
    }

    MobilityService$14(MobilityService ms) {
        service = ms;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The provider names are compared without regard to case.
        if (location.getProvider().equalsIgnoreCase(decode(0, 3, '\ue0d2').intern())) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decode(3, 16, '\0').intern(), decode(19, 20, '\u4c2d').intern());
            // The fix goes to whichever listener the tracking state holds at this moment, so
            // routing follows any later replacement of that listener.
            MobilityService.trackingState.primaryLocationListener.onLocationChanged(location);
        } else if (location.getProvider().equalsIgnoreCase(decode(39, 7, '\0').intern())) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decode(3, 16, '\0').intern(), decode(46, 24, '\ubaea').intern());
            MobilityService.trackingState.secondaryLocationListener.onLocationChanged(location);
        }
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
