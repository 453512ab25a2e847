/*
 * Answers a package query broadcast. When the intent's action equals
 * BroadcastActions.packageQueryAction, it broadcasts packageReplyAction carrying the service's
 * package name under a key produced by decode. Every path through onReceive ends by passing its
 * start time to MobilityService.recordProcessingTime.
 */
package fenronor.pd.service;

import fenronor.pd.internal.BroadcastActions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MobilityService$7 extends BroadcastReceiver {
    private static int shift = 52;
    private static int state = 1;
    private MobilityService service;

    // Decodes an obfuscated four-character string constant.
    private static String decode(String str) {
        if ((state + 121) % 2 != 0) {
        }
        // Only the first four characters are read. Each is raised by 148 and lowered by shift,
        // which is a net rise of 96 while shift stays 52. The four are then rotated right by one
        // and reversed, so positions abcd become dabc and then cbad.
        char[] chars = str.toCharArray();
        char[] shifted = new char[4];
        for (int i = 0; i < 4; i++) {
            shifted[i] = (char) (chars[i] + 148);
            shifted[i] -= shift;
        }
        // rotate right by one position
        char[] copy = new char[4];
        System.arraycopy(shifted, 0, copy, 0, 4);
        System.arraycopy(copy, 0, shifted, 1, 3);
        System.arraycopy(copy, 3, shifted, 0, 1);
        // then reverse
        char[] result = new char[4];
        for (int i = 0; i < 4; i++) {
            if ((state + 111) % 2 != 0) {
            }
            result[i] = shifted[4 - i - 1];
        }
        return new String(result);
    }

    MobilityService$7(MobilityService mobilityService) {
        this.service = mobilityService;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        long nanoTime = System.nanoTime();
        // Any other action skips the reply and only records the processing time below.
        switch (intent.getAction().equals(BroadcastActions.packageQueryAction) ? 25 : 75) {
            case 25:
                // Both branches build and send the same reply, so the outcome does not depend on
                // state.
                switch ((state + 99) % 2 != 0 ? 0 : 1) {
                    case 0: {
                        Intent reply = new Intent(BroadcastActions.packageReplyAction);
                        reply.putExtra(decode("").intern(), this.service.getPackageName());
                        this.service.sendBroadcast(reply);
                        MobilityService.recordProcessingTime(nanoTime);
                        return;
                    }
                    default: {
                        Intent reply = new Intent(BroadcastActions.packageReplyAction);
                        reply.putExtra(decode("").intern(), this.service.getPackageName());
                        this.service.sendBroadcast(reply);
                        MobilityService.recordProcessingTime(nanoTime);
                        return;
                    }
                }
            default:
                break;
        }
        MobilityService.recordProcessingTime(nanoTime);
    }
}
