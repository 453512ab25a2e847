/*
 * Location listener that keeps the newest fix in its own field and writes a LOCATION entry to the
 * shared logger on every location change and every status change. The provider enable and disable
 * callbacks do nothing.
 */
package fenronor.pd.service;

import fenronor.pd.internal.AppLogger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class MobilityService$10 implements LocationListener {
    private static long key = 1284138599652548085L;
    private static int flowState = 1;
    /**
     * Written only by onLocationChanged, and only here: the shared tracking state is not touched
     * by this listener.
     */
    private Location lastLocation;
    private MobilityService service;

    // Decodes an obfuscated string constant; the first char is the seed.
    private static String decode(String encoded) {
        if ((flowState + 43) % 2 != 0) {
        }
        char[] chars = encoded.toCharArray();
        char seed = chars[0];
        char[] result = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            // Each output char is the input char at position i XORed with i times the seed and
            // with the key, cut to 16 bits by the char cast. The seed char is not part of the
            // result, so the output is one char shorter than the input.
            result[i - 1] = (char) (chars[i] ^ i * seed ^ key);
        }
        return new String(result);
    }

    MobilityService$10(MobilityService ms) {
        service = ms;
    }

    @Override
    public final void onLocationChanged(Location location) {
        lastLocation = location;
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decode("").intern());
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decode("").intern());
    }
}
