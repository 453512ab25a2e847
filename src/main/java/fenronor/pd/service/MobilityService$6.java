/*
 * For one broadcast action, reads a boolean extra into MobilityService.state.extraEnabled, where a
 * missing extra counts as false, and then calls access$3500 with 11. Processing time is recorded
 * for every broadcast, whether or not the action matched.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MobilityService$6 extends BroadcastReceiver {
    private MobilityService service;

    /**
     * Adds shift to each char and subtracts key, then rotates left by rotation places, then
     * reverses the result if asked. For example, a rotation of 2 on "abcde" gives "cdeab". source
     * must hold at least length chars, and rotation must not exceed length.
     */
    private static String decodeString(int length, boolean reverse, int shift, int rotation, String source) {
        char[] input = source.toCharArray();
        char[] output = new char[length];
        for (int index = 0; index < length; index++) {
            counterA = (counterB + 55) % 128;
            output[index] = (char) (input[index] + shift);
            output[index] = (char) (output[index] - key);
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(output, 0, copy, 0, length);
            System.arraycopy(copy, 0, output, length - rotation, rotation);
            System.arraycopy(copy, rotation, output, 0, length - rotation);
        }
        if (reverse) {
            counterB = (counterA + 115) % 128;
            char[] reversed = new char[length];
            for (int index = 0; index < length; index++) {
                reversed[index] = output[(length - index) - 1];
            }
            output = reversed;
        }
        return new String(output);
    }

    private static int key = 97;
    private static int counterA = 0;
    private static int counterB = 1;
    
    MobilityService$6(MobilityService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        long nanoTime = System.nanoTime();
        if (intent.getAction().equals(decodeString(35, false, 186, 12, "").intern())) {
            MobilityService.state.extraEnabled = intent.getBooleanExtra(decodeString(5, true, 206, 2, "").intern(), false);
            MobilityService.access$3500(this.service, 11);
        }
        MobilityService.recordProcessingTime(nanoTime);
    }
}
