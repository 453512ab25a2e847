/*
 * Handles two broadcast actions that mark the device active or inactive. It sets DeviceStateHolder
 * and MobilityService.state.deviceActive to the same value. For each action it calls access$3500
 * with 5, unless runMode is 1. Processing time is recorded once per call on every path.
 */
package fenronor.pd.service;

import fenronor.pd.internal.DeviceStateHolder;
import fenronor.pd.internal.ServiceLogger;
import fenronor.pd.internal.StringCipher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MobilityService$4 extends BroadcastReceiver
{	
	private MobilityService service;
    private static int[] keyWords = {
}
    ;
    private static int counterA = 0;
    private static int counterB = 1;
    
    /**
     * Reads k in pairs of ints and splits each pair into four 16-bit chars, high half first. Each
     * group of four is decrypted with a fresh copy of keyWords, so keyWords itself is never
     * changed by decrypt. The result holds 2 * k.length chars cut to length. For example, 4 ints
     * give 8 chars and a length of 7 keeps the first 7. k needs an even count.
     */
    private static String decodeString(int[] k, int length) {
        char[] output = new char[k.length << 1];
        
        char[] data = new char[4];
        int[] key = keyWords.clone();
        for (int i = 0; i < k.length; i += 2) {
            data[0] = (char) (k[i] >>> 16);
            data[1] = (char) k[i];
            data[2] = (char) (k[i + 1] >>> 16);
            data[3] = (char) k[i + 1];
            
            StringCipher.decrypt(data, key);
            
            output[i << 1] = data[0];
            output[(i << 1) + 1] = data[1];
            output[(i << 1) + 2] = data[2];
            output[(i << 1) + 3] = data[3];
        }
        
        return new String(output, 0, length);
    }
    MobilityService$4(MobilityService service) {
        super();
        this.service = service;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        final long nanoTime = System.nanoTime();
        if (intent.getAction().equals(decodeString(new int[] {
}, 31).intern())) {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(new int[] {
}, 16).intern());
            DeviceStateHolder.getInstance().setActive(true);
            MobilityService.state.deviceActive = true;
            if (MobilityService.state.runMode != 1L) {
            	MobilityService.access$3500(this.service, 5);
            }
            // Only the counter depends on whether the last event was less than 600000 ms ago.
            if (System.currentTimeMillis() - MobilityService.state.lastEventTime < 600000L) {
                counterB = (counterA + 67) % 128;
            }
        }
        // This is a separate if, not an else-if, so the action is tested against both strings on
        // every call.
        if (intent.getAction().equals(decodeString(new int[] {
}, 32).intern())) {
            counterA = (counterB + 103) % 128;
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(new int[] {
}, 17).intern());
            DeviceStateHolder.getInstance().setActive(false);
            MobilityService.state.deviceActive = false;
            // The early return skips the final call, so it records the processing time itself.
            if (MobilityService.state.runMode == 1L) {
            	MobilityService.recordProcessingTime(nanoTime);
            	return;
            }
            counterA = (counterB + 17) % 128;
            MobilityService.access$3500(this.service, 5);
        }
    	MobilityService.recordProcessingTime(nanoTime);
    }
}
