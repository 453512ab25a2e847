/*
 * Broadcast receiver that asks the service to show its feedback dialog for any intent it receives,
 * without looking at the intent's contents.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MobilityService$2 extends BroadcastReceiver {
    private MobilityService service;

    MobilityService$2(MobilityService ms) {
        service = ms;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        service.askFeedbackDialog();
    }
}
