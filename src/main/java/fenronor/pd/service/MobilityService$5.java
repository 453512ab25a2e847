/*
 * Forwards every intent unchanged, with the owning service, to MobilityService.access$6600, and
 * does no filtering or timing of its own.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MobilityService$5 extends BroadcastReceiver
{	
	private MobilityService service;
	MobilityService$5(MobilityService service) {
        super();
        this.service = service;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        MobilityService.access$6600(this.service, intent);
    }
}
