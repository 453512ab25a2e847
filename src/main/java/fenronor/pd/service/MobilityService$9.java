/*
 * Tracks Wi-Fi connectivity from broadcast intents whose action matches a constant returned by
 * decode. The intent's NetworkInfo extra is read. A CONNECTED state sets the Wi-Fi flags in
 * MobilityService.runtimeState and networkState, records the connect time and passes the
 * WifiManager to the service. A DISCONNECTED state clears those flags together with the stored
 * network name. Any other state changes no flags but still reaches the final service call with
 * argument 6, and every exit records the processing time.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public final class MobilityService$9 extends BroadcastReceiver {
    private static long xorKey = 6548625892187045533L;
    private static int primaryState = 0;
    private static int secondaryState = 1;
    private MobilityService service;

    // Decodes an obfuscated string constant; the first character seeds the key.
    private static String decode(String str) {
        int i = secondaryState + 29;
        primaryState = i % 128;
        if (i % 2 != 0) {
        }
        char[] charArray = str.toCharArray();
        // This is the same scheme as in the accelerometer listener, with its own xorKey: character
        // j is XORed with j times the first character and with the low 16 bits of xorKey.
        char seed = charArray[0];
        char[] decoded = new char[charArray.length - 1];
        for (int j = 1; j < charArray.length; j++) {
            decoded[j - 1] = (char) (charArray[j] ^ j * seed ^ xorKey);
        }
        return new String(decoded);
    }

    MobilityService$9(MobilityService mobilityService) {
        this.service = mobilityService;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        long nanoTime = System.nanoTime();
        if (!intent.getAction().equals(decode("").intern())) {
            MobilityService.recordProcessingTime(nanoTime);
            return;
        }
        NetworkInfo networkInfo = null;
        try {
            // An exception while reading the extra is swallowed and treated like a missing extra.
            networkInfo = (NetworkInfo) intent.getParcelableExtra(decode("").intern());
        } catch (Exception e) {
            // left null and handled below
        }
        // Without a NetworkInfo, no flags change and no service call is made.
        if (networkInfo == null) {
            MobilityService.recordProcessingTime(nanoTime);
            return;
        }
        int i = primaryState + 105;
        secondaryState = i % 128;
        if (i % 2 == 0) {
        }
        NetworkInfo.State state = networkInfo.getState();
        switch (state.equals(NetworkInfo.State.CONNECTED) ? '\n' : 'R') {
            case 'R':
                break;
            default:
                MobilityService.runtimeState.onWifi = true;
                MobilityService.runtimeState.wifiConnectedTime = System.currentTimeMillis();
                MobilityService.networkState.wifiConnected = true;
                WifiManager wifiManager = (WifiManager) this.service.getApplicationContext().getSystemService(decode("").intern());
                MobilityService.access$4000(this.service, wifiManager);
                break;
        }
        // The state is read again. Because CONNECTED and DISCONNECTED exclude each other, at most
        // one of the two blocks runs for a given intent.
        switch (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED) ? 'Z' : '?') {
            case '?':
                break;
            case 'Z':
                MobilityService.runtimeState.onWifi = false;
                MobilityService.networkState.wifiConnected = false;
                MobilityService.runtimeState.wifiName = "";
                MobilityService.runtimeState.wifiDetailsKnown = false;
                break;
        }
        MobilityService.access$3500(this.service, 6);
        MobilityService.recordProcessingTime(nanoTime);
    }
}
