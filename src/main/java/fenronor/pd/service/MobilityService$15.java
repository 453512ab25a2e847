/*
 * GPS status listener. On each satellite status event it fetches the current status from the
 * service's location manager. It counts status events and the satellites with a positive
 * signal-to-noise ratio. Once enough events have arrived, it stores each satellite's SNR in a
 * shared map keyed by PRN. The number of satellites with signal is appended to the tracking
 * state's debug text. decode builds a string by stepping two char arrays through Scrambler for
 * each position.
 */
package fenronor.pd.service;

import fenronor.pd.internal.Scrambler;

import android.location.GpsSatellite;
import android.location.GpsStatus;

public final class MobilityService$15 implements GpsStatus.Listener {
    private static int xorKey = -1856342520;
    private static int flowSeed = 0;
    private static int flowState = 1;
    private MobilityService service;

    // Decodes an obfuscated string constant using a rolling key state.
    private static String decode(String keyText, String stateText, String data) {
        int step = flowSeed + 107;
        flowState = step % 128;
        char[] input = data.toCharArray();
        char[] stateChars = stateText.toCharArray();
        step = flowSeed + 123;
        flowState = step % 128;
        // Working copies are changed here and by Scrambler.step, so the argument strings stay as
        // they were.
        char[] keyState = keyText.toCharArray().clone();
        char[] mixState = stateChars.clone();
        keyState[0] ^= 0xbdc6;
        mixState[2] += 51345;
        char[] output = new char[input.length];
        for (int i = 0; i < input.length; i++) {
            int loopStep = flowSeed + 59;
            flowState = loopStep % 128;
            if (loopStep % 2 == 0) {
            }
            Scrambler.step(keyState, mixState, i);
            // The key char is taken at index (i+3)%4, so keyState needs at least four chars. For
            // example, i=0 reads index 3 and i=1 reads index 0.
            output[i] = (char) ((input[i] ^ keyState[(i + 3) % 4]) ^ xorKey);
        }
        return new String(output);
    }

    MobilityService$15(MobilityService ms) {
        service = ms;
    }

    @Override
    public final void onGpsStatusChanged(int event) {
        // Other GPS events, such as start, stop or first fix, are ignored.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            int step = flowSeed + 83;
            flowState = step % 128;
            if (step % 2 == 0) {
            }
            GpsStatus xGpsStatus = null;
            try {
                // Any throwable from the manager is printed and leaves the status null. In that
                // case the event is skipped, and neither the counters nor the timestamp change.
                xGpsStatus = service.locationManager.getGpsStatus(null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (xGpsStatus != null) {
                MobilityService.trackingState.gpsStatusTime = System.currentTimeMillis();
                int num = 0;
                // This counter grows once per event that yields a status, and it gates the SNR
                // recording below.
                MobilityService.trackingState.gpsStatusCount++;
                for (GpsSatellite xSatellite : xGpsStatus.getSatellites()) {
                    int loopStep = flowState + 1;
                    flowSeed = loopStep % 128;
                    if (loopStep % 2 != 0) {
                    }
                    if (xSatellite.getSnr() > 0.0f) {
                        // Signal strengths are recorded only after the first few status events.
                        if (MobilityService.trackingState.gpsStatusCount > 7) {
                            int fixStep = flowSeed + 17;
                            flowState = fixStep % 128;
                            if (fixStep % 2 == 0) {
                            }
                            // With the count above 7, the eighth counted status event is the first
                            // that can set the fix flag and add SNR entries.
                            MobilityService.trackingState.hasSatelliteFix = true;
                            MobilityService.satelliteSnr.put(xSatellite.getPrn(), xSatellite.getSnr());
                        }
                        // num counts every satellite with positive SNR, including during the early
                        // events that record no SNR.
                        num++;
                    }
                }
                MobilityService.trackingState.debugInfo += decode("", "", "").intern() + num;
            }
        }
    }
}
