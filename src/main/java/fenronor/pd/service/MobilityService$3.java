/*
 * Handles one broadcast action that carries battery level, scale and status extras, and keeps the
 * charging, status and drain-rate fields of the shared MobilityService.state up to date. When
 * charging starts or stops, it logs the change and calls access$3500 with 4, unless runMode is 1.
 * The level is turned into a percentage and compared with lastLevel. A drop updates the drain
 * rates, and a rise re-bases all drain tracking. recordProcessingTime is called with the start
 * time at the end of every call, whether or not the action matched.
 */
package fenronor.pd.service;

import fenronor.pd.internal.ServiceLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The receiver keeps its MobilityService only to pass it to access$3500. The static counters and
 * key are shared by every instance.
 */
public final class MobilityService$3 extends BroadcastReceiver
{
    private MobilityService service;
    private static long xorKey = -6203373134300165099L;
    private static int counterA = 0;
    private static int counterB = 1;
    private static char[] cipherText = {};
    
    /**
     * Builds length chars from cipherText starting at offset. Each char is XORed with i * xorKey,
     * cut down to char, and with startKey. offset + length must not pass the array end, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static String decodeString(char startKey, int offset, int length) {
        char[] output = new char[length];
        for (int i = 0; i < length; i++) {
            output[i] = (char) (MobilityService$3.cipherText[offset + i] ^ i * xorKey ^ startKey);
        }
        
        return new String(output);
    }
    
    MobilityService$3(MobilityService service) {
        super();
        this.service = service;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The start time is taken before any work, so the time recorded at the end covers the
        // whole handler.
        final long nanoTime = System.nanoTime();
        // equals is called on the action itself, so a null action throws NullPointerException.
        if (intent.getAction().equals(decodeString((char)0,0,37).intern())) {
            counterA = (counterB + 41) % 128;
            // The old status is saved before the status chain below overwrites batteryStatus. Only
            // the counter block reads it.
            int previousStatus = MobilityService.state.batteryStatus;
            // A missing level counts as 0 and a missing scale as 100, so the percentage falls to 0
            // rather than failing.
            int level = intent.getIntExtra(decodeString((char)0xefc,37,5).intern(), 0);
            int scale = intent.getIntExtra(decodeString((char)0,42,5).intern(), 100);
            // The charging flag comes from MobilityService.isCharging, not from this intent.
            boolean charging = MobilityService.isCharging();
            if (charging) {
                counterA = (counterB + 45) % 128;
                // The log and the service call happen only on the change from not charging to
                // charging. A repeated charging broadcast does nothing here.
                if (!MobilityService.state.charging) {
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((char)0x71e4,47,21).intern());
                    if (MobilityService.state.runMode != 1L) {
                        counterB = (counterA + 5) % 128;
                        MobilityService.access$3500(this.service, 4);
                    }
                }
            } else if (MobilityService.state.charging) {
                counterB = (counterA + 39) % 128;
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((char)0x3563,68,22).intern());
                if (MobilityService.state.runMode != 1L) {
                    MobilityService.access$3500(this.service, 4);
                }
            }
            // This is stored only after both change checks, so they compare against the value from
            // the previous broadcast.
            MobilityService.state.charging = charging;
            // A missing status defaults to 1, which reaches the final branch and sets
            // batteryStatus to 4.
            final int status = intent.getIntExtra(decodeString((char)0x4400,90,6).intern(), 1);
            // Status 2 maps to batteryStatus 0 and sets drainReset, so the next drop re-bases
            // instead of computing a rate.
            if (status == 2) {
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((char)0,96,23).intern());
                MobilityService.state.batteryStatus = 0;
                MobilityService.state.drainReset = true;
                this.service.lastStatusMessage = decodeString((char)0,96,23).intern();
            } else if (status == 3) {
                counterB = (counterA + 15) % 128;
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((char)0,119,26).intern());
                this.service.lastStatusMessage = decodeString((char)0,119,26).intern();
                MobilityService.state.batteryStatus = 1;
            } else if (status == 4) {
                counterB = (counterA + 113) % 128;
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((char)0,145,27).intern());
                this.service.lastStatusMessage = decodeString((char)0,145,27).intern();
                MobilityService.state.batteryStatus = 2;
            } else {
                boolean statusHandled = false;
                if (status == 5) {
                    counterA = (counterB + 83) % 128;
                    // Repeats of status 5 with the same stored message are skipped entirely, so
                    // lastStatusTime keeps the time of the first one and batteryStatus is left as
                    // it was.
                    if (!this.service.lastStatusMessage.equalsIgnoreCase(decodeString((char)0,172,19).intern())) {
                        counterB = (counterA + 47) % 128;
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((char)0,172,19).intern());
                        this.service.lastStatusMessage = decodeString((char)0,172,19).intern();
                        MobilityService.state.batteryStatus = 3;
                        MobilityService.state.drainReset = true;
                        MobilityService.state.lastStatusTime = System.currentTimeMillis();
                    }
                    statusHandled = true;
                }
                // Every status other than 2 to 5 ends up as batteryStatus 4.
                if (!statusHandled) {
                    MobilityService.state.batteryStatus = 4;
                }
            }
            // Only the counters depend on the previous and the new status here
            counterCheck: {
                if (previousStatus != 0) {
                    counterA = (counterB + 41) % 128;
                    if (previousStatus != 3) {
                        counterA = (counterB + 59) % 128;
                        if (MobilityService.state.batteryStatus != 0) {
                            counterA = (counterB + 49) % 128;
                        }
                        if (MobilityService.state.batteryStatus == 0 || MobilityService.state.batteryStatus == 3) {
                            break counterCheck;
                        }
                    }
                    counterA = (counterB + 7) % 128;
                    if (previousStatus != 3) {
                        break counterCheck;
                    }
                }
                if (MobilityService.state.batteryStatus != 0) {
                    counterA = (counterB + 81) % 128;
                }
            }
            // The percentage is computed in float, for example level 45 with scale 200 gives 22.5.
            // A scale of 0 gives Infinity, or NaN when level is also 0. NaN fails both comparisons
            // below, so no state changes.
            final float percent = level * 100.0f / scale;
            if (percent < MobilityService.state.lastLevel) {
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((char)0x229b,191,12).intern(),
                        decodeString((char)0xbc34,203,5).intern(), percent);
                // After a reset, the first drop only sets the start points of all three measures
                // to the current level and time. No rate is computed from the old points.
                if (MobilityService.state.drainReset) {
                    MobilityService.state.drainStartLevel = percent;
                    MobilityService.state.lastLevel = percent;
                    MobilityService.state.windowStartLevel = percent;
                    MobilityService.state.lastLevelTime = SystemClock.elapsedRealtime();
                    MobilityService.state.windowStartTime = SystemClock.elapsedRealtime();
                    MobilityService.state.drainStartTime = SystemClock.elapsedRealtime();
                } else if (percent < MobilityService.state.drainStartLevel) {
                    counterA = (counterB + 125) % 128;
                    // The rate is in percent per hour: the level lost times 3600000 ms, divided by
                    // the elapsed ms plus 1. The plus 1 avoids dividing by zero. For example,
                    // going from 80 to 78 over 1799999 ms gives 2 * 3600000 / 1800000 = 4.
                    MobilityService.state.drainRate = (MobilityService.state.drainStartLevel - percent) * 3600000.0f / (SystemClock.elapsedRealtime() - MobilityService.state.drainStartTime + 1L);
                }
                if (!MobilityService.state.drainReset) {
                    // This is the rate since the previous drop only, and it feeds the lowest-rate
                    // record.
                    final float drainRate = (MobilityService.state.lastLevel - percent) * 3600000.0f / (SystemClock.elapsedRealtime() - MobilityService.state.lastLevelTime + 1L);
                    if (!(MobilityService.state.minDrainRate > drainRate)) {
                        counterB = (counterA + 113) % 128;
                    }
                    // Keep the lowest rate, a negative value means none was stored yet
                    if (MobilityService.state.minDrainRate > drainRate || MobilityService.state.minDrainRate < 0.0f) {
                        MobilityService.state.minDrainRate = drainRate;
                    }
                    // A window must pass 720000 ms (12 minutes) before its rate is taken. The
                    // window then restarts at the current level.
                    final long windowLength = SystemClock.elapsedRealtime() - MobilityService.state.windowStartTime + 1L;
                    if (windowLength > 720000.0f) {
                        final float windowDrainRate = (MobilityService.state.windowStartLevel - percent) * 3600000.0f / windowLength;
                        if (!(MobilityService.state.maxWindowDrainRate < windowDrainRate)) {
                            counterB = (counterA + 39) % 128;
                        }
                        // Keep the highest rate, a negative value means none was stored yet
                        if (MobilityService.state.maxWindowDrainRate < windowDrainRate || MobilityService.state.maxWindowDrainRate < 0.0f) {
                            MobilityService.state.maxWindowDrainRate = windowDrainRate;
                        }
                        MobilityService.state.windowStartTime = SystemClock.elapsedRealtime();
                        MobilityService.state.windowStartLevel = percent;
                    }
                }
                // Clearing the reset here means the next drop computes rates from the points
                // stored below.
                MobilityService.state.drainReset = false;
                MobilityService.state.lastLevel = percent;
                MobilityService.state.lastLevelTime = SystemClock.elapsedRealtime();
            }
            // A drop just set lastLevel to percent, so a rise cannot also run in the same call. A
            // rise re-bases every start point and sets drainReset, so charging gains never count
            // as negative drain.
            if (percent > MobilityService.state.lastLevel) {
                counterA = (counterB + 85) % 128;
                MobilityService.state.lastLevel = percent;
                MobilityService.state.windowStartLevel = percent;
                MobilityService.state.drainStartLevel = percent;
                MobilityService.state.lastLevelTime = SystemClock.elapsedRealtime();
                MobilityService.state.windowStartTime = SystemClock.elapsedRealtime();
                MobilityService.state.drainStartTime = SystemClock.elapsedRealtime();
                MobilityService.state.drainReset = true;
            }
        }
        MobilityService.recordProcessingTime(nanoTime);
    }  
}
