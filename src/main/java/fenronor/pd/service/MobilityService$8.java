/*
 * Turns each accelerometer event into several outputs held on the owning MobilityService. It
 * appends the reading to the activity tracker's motion window, periodically runs classification
 * and copies the result into the tracker, and forwards a SensorSample to the sensor dispatcher. It
 * also keeps running sample-interval statistics and, every samplesPerReport events, hands the raw
 * values to accelerationHandler. Most of this state is shared static data in
 * MobilityService.runtimeState and MobilityService.settings, so step order matters: interval
 * figures computed during one event decide how many later events pass before a report.
 */
package fenronor.pd.service;

import fenronor.pd.internal.ActivityResult;
import fenronor.pd.internal.AccelerometerParams;
import fenronor.pd.internal.ActivityTracker;
import fenronor.pd.internal.AppLogger;
import fenronor.pd.internal.DebugLog;
import fenronor.pd.internal.GyroscopeParams;
import fenronor.pd.internal.MotionWindow;
import fenronor.pd.internal.SensorContext;
import fenronor.pd.internal.SensorDispatcher;
import fenronor.pd.internal.SensorSample;
import fenronor.pd.service.activityclassification.IActivityClassification;
import fenronor.pd.service.sensors.SensorType;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.util.Log;

public final class MobilityService$8 implements SensorEventListener {
    private static long xorKey = 2406890599612627481L;
    private static int primaryState = 0;
    private static int secondaryState = 1;
    private MobilityService service;

    // Decodes an obfuscated string constant; the first character seeds the key.
    private static String decode(String str) {
        int i = primaryState + 101;
        secondaryState = i % 128;
        if (i % 2 == 0) {
        }
        char[] charArray = str.toCharArray();
        // The first character is only a seed. Output character j-1 is input character j XORed with
        // j times the seed and with the low 16 bits of xorKey, so the result is one character
        // shorter than the input.
        char seed = charArray[0];
        char[] decoded = new char[charArray.length - 1];
        for (int j = 1; j < charArray.length; j++) {
            decoded[j - 1] = (char) (charArray[j] ^ j * seed ^ xorKey);
        }
        return new String(decoded);
    }

    MobilityService$8(MobilityService mobilityService) {
        this.service = mobilityService;
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent sensorEvent) {
        // sensor type 1 is the accelerometer
        if (sensorEvent.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        // Events with fewer than three values are dropped so the reads of indices 0 to 2 below
        // cannot fail.
        if (sensorEvent.values.length < 3) {
            return;
        }
        long timestamp = sensorEvent.timestamp;
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        ActivityTracker activityTracker = this.service.activityTracker;
        if (activityTracker.enabled) {
            try {
                MotionWindow motionWindow = activityTracker.motionWindow;
                // SensorEvent timestamps are in nanoseconds; the window keeps seconds as doubles.
                double seconds = timestamp / 1.0E9d;
                // a gap of more than two minutes starts a new window
                if (seconds - motionWindow.lastTimestamp > 120.0d) {
                    // For example, a last sample at 100 s and a new one at 250 s differ by 150 s,
                    // so all four parallel lists are cleared together and stay the same length.
                    motionWindow.xValues.clear();
                    motionWindow.yValues.clear();
                    motionWindow.zValues.clear();
                    motionWindow.timestamps.clear();
                }
                motionWindow.lastTimestamp = seconds;
                motionWindow.xValues.add(Double.valueOf(x));
                motionWindow.yValues.add(Double.valueOf(y));
                motionWindow.zValues.add(Double.valueOf(z));
                motionWindow.timestamps.add(Double.valueOf(seconds));
            } catch (Exception e) {
                // The failure is logged and swallowed so the rest of the event is still processed.
                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, ActivityTracker.decode("").intern() + Log.getStackTraceString(e));
            }
        }
        if (MobilityService.settings.debugEnabled) {
            int i = secondaryState + 111;
            primaryState = i % 128;
            if (i % 2 == 0) {
            }
            if (MobilityService.settings.logAccelerometer) {
                // Dividing the timestamp by 1,000,000 logs it in milliseconds.
                DebugLog.log(decode("").intern(), (timestamp / 1000000L) + decode("").intern() + x + decode("").intern() + y + decode("").intern() + z);
            }
        }
        // A zero timestamp means no classification has run yet, so the first event only starts the
        // clock.
        if (MobilityService.runtimeState.lastClassificationTimestamp == 0L) {
            int i = primaryState + 105;
            secondaryState = i % 128;
            if (i % 2 != 0) {
            }
            MobilityService.runtimeState.lastClassificationTimestamp = sensorEvent.timestamp;
        } else if ((sensorEvent.timestamp - MobilityService.runtimeState.lastClassificationTimestamp) / 1000000L > MobilityService.settings.classificationInterval) {
            int i = secondaryState + 117;
            primaryState = i % 128;
            if (i % 2 != 0) {
            }
            ActivityTracker tracker = this.service.activityTracker;
            if (tracker.enabled) {
                try {
                    // classify() fills motionWindow.result, which is read just after. A null
                    // result leaves the tracker's earlier values unchanged.
                    tracker.motionWindow.classify();
                    ActivityResult activityResult = tracker.motionWindow.result;
                    if (activityResult != null) {
                        tracker.classIndex = activityResult.classIndex;
                        tracker.probabilities = activityResult.probabilities;
                        tracker.details = activityResult.details;
                        tracker.scoreSum = 0.0d;
                        tracker.weightSum = 0.0d;
                        // When probabilities is null, currentActivity and currentProbability keep
                        // their earlier values.
                        if (tracker.probabilities != null) {
                            // A negative class index maps to UNKNOWN with probability 0. Otherwise
                            // the index selects both the probability and the entry of activities,
                            // so both must hold at least classIndex+1 entries.
                            if (tracker.classIndex < 0) {
                                tracker.currentActivity = IActivityClassification.Activity.UNKNOWN;
                                tracker.currentProbability = 0.0d;
                            } else {
                                tracker.currentProbability = tracker.probabilities[tracker.classIndex];
                                tracker.currentActivity = tracker.activities.get(tracker.classIndex);
                                tracker.lastActivity = tracker.currentActivity;
                            }
                        }
                    }
                } catch (Exception e2) {
                    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, ActivityTracker.decode("").intern() + Log.getStackTraceString(e2));
                }
            }
            // The timestamp advances even when the tracker is disabled or classification throws,
            // so the next attempt waits a full interval.
            MobilityService.runtimeState.lastClassificationTimestamp = sensorEvent.timestamp;
        }
        // Processing time is measured from here, so the tracking and classification work above is
        // not counted.
        long nanoTime = System.nanoTime();
        if (MobilityService.access$4900(this.service)) {
            int i = primaryState + 9;
            secondaryState = i % 128;
            if (i % 2 != 0) {
            }
            if (this.service.sensorDispatcher != null) {
                SensorDispatcher sensorDispatcher = this.service.sensorDispatcher;
                double sampleX = sensorEvent.values[0];
                double sampleY = sensorEvent.values[1];
                double sampleZ = sensorEvent.values[2];
                long timeMillis = sensorEvent.timestamp / 1000000L;
                if (sensorDispatcher.processor.isActive()) {
                    SensorContext sensorContext = sensorDispatcher.sensorContext;
                    SensorSample sensorSample = new SensorSample(sampleX, sampleY, sampleZ, timeMillis);
                    // The setup's parameter map must hold entries for both ACCELEROMETER and
                    // GYROSCOPE, since their fields are read without a null check.
                    AccelerometerParams accelerometerParams = (AccelerometerParams) sensorContext.sensorSetup.parameters.byType.get(SensorType.ACCELEROMETER);
                    sensorSample.accelerometerRange = accelerometerParams.maximumRange;
                    sensorSample.accelerometerResolution = accelerometerParams.resolution;
                    sensorSample.accelerometerMinDelay = accelerometerParams.minDelay;
                    GyroscopeParams gyroscopeParams = (GyroscopeParams) sensorContext.sensorSetup.parameters.byType.get(SensorType.GYROSCOPE);
                    sensorSample.gyroscopeRange = gyroscopeParams.maximumRange;
                    sensorSample.gyroscopeResolution = gyroscopeParams.resolution;
                    sensorDispatcher.processor.process(sensorSample, timeMillis);
                }
            }
        }
        // elapsedRealtime counts milliseconds since boot and is unaffected by wall-clock changes,
        // so interval sums stay consistent.
        MobilityService.runtimeState.sampleTime = SystemClock.elapsedRealtime();
        // A previousSampleTime of -1 means there is no earlier sample, so the first event adds no
        // interval.
        if (MobilityService.runtimeState.previousSampleTime != -1L) {
            MobilityService.runtimeState.intervalSum += MobilityService.runtimeState.sampleTime - MobilityService.runtimeState.previousSampleTime;
            MobilityService.runtimeState.intervalCount++;
        }
        // every 20 intervals the average sample interval is updated
        if (MobilityService.runtimeState.intervalCount == 20) {
            int i = secondaryState + 25;
            primaryState = i % 128;
            if (i % 2 == 0) {
            }
            long count = MobilityService.runtimeState.intervalCount;
            long previousAverage = MobilityService.runtimeState.averageInterval;
            if (count > 0L) {
                // Integer division gives the mean interval in milliseconds. For example, 20
                // intervals summing to 400 ms give 20 ms, which is logged below as round(1000/20)
                // = 50 samples per second.
                MobilityService.runtimeState.averageInterval = MobilityService.runtimeState.intervalSum / count;
                if (MobilityService.settings.logSampleRate) {
                    if (MobilityService.runtimeState.averageInterval > 0L) {
                        int round = Math.round(1000.0f / MobilityService.runtimeState.averageInterval);
                        MobilityService.settings.sampleRateSum += (long) round;
                        MobilityService.settings.sampleRateCount++;
                        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.SAMPLE_RATE, decode("").intern(), round + decode("").intern(), decode("").intern(), (float) MobilityService.runtimeState.averageInterval);
                    } else {
                        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.SAMPLE_RATE, decode("").intern(), decode("").intern());
                    }
                }
            }
            // Sum and count restart so that each average covers only the next 20 intervals.
            MobilityService.runtimeState.intervalSum = 0L;
            MobilityService.runtimeState.intervalCount = 0;
            // samplesPerReport is derived from the average as it stood before this update. A value
            // of 0, meaning none computed yet, skips the step.
            if (previousAverage > 0L) {
                int i2 = primaryState + 83;
                secondaryState = i2 % 128;
                if (i2 % 2 != 0) {
                }
                // Dividing 200 by the interval and rounding gives the number of samples spanning
                // about 200 ms. A previous average of 20 ms yields 200/20 + 0.5 = 10.5, truncated
                // to 10.
                MobilityService.runtimeState.samplesPerReport = (int) (200.0d / previousAverage + 0.5d);
            }
        }
        // track the longest gap between two samples
        if (MobilityService.runtimeState.previousSampleTime > 0L) {
            int i = primaryState + 55;
            secondaryState = i % 128;
            if (i % 2 != 0) {
            }
            // The check that previousSampleTime is above 0 also skips the -1 start value.
            // maxSampleGap in settings only ever grows.
            if (MobilityService.runtimeState.sampleTime - MobilityService.runtimeState.previousSampleTime > MobilityService.settings.maxSampleGap) {
                MobilityService.settings.maxSampleGap = MobilityService.runtimeState.sampleTime - MobilityService.runtimeState.previousSampleTime;
            }
        }
        // Saved only after the interval and gap checks, because both need the earlier value.
        MobilityService.runtimeState.previousSampleTime = MobilityService.runtimeState.sampleTime;
        MobilityService.runtimeState.samplesSinceReport++;
        // The event that brings samplesSinceReport up to samplesPerReport is reported, and the
        // counter resets. With samplesPerReport at 10, every tenth event is reported; a value of 1
        // or less reports every event.
        switch (MobilityService.runtimeState.samplesSinceReport < MobilityService.runtimeState.samplesPerReport ? '`' : 'I') {
            case '`':
                break;
            default:
                MobilityService.runtimeState.samplesSinceReport = 0;
                MobilityService.runtimeState.reportedTimestamp = sensorEvent.timestamp;
                MobilityService.runtimeState.reportedX = sensorEvent.values[0];
                MobilityService.runtimeState.reportedY = sensorEvent.values[1];
                MobilityService.runtimeState.reportedZ = sensorEvent.values[2];
                // The reported values are kept in runtimeState before the handler receives them.
                MobilityService.accelerationHandler.handleSample(this.service, MobilityService.runtimeState.reportedX, MobilityService.runtimeState.reportedY, MobilityService.runtimeState.reportedZ);
                break;
        }
        MobilityService.recordProcessingTime(nanoTime);
    }

    @Override // android.hardware.SensorEventListener
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
