/*
 * Forwards activation and deactivation notices from ServiceEvents straight to the service's
 * handleActivated and handleDeactivated methods.
 */
package fenronor.pd.service;

import fenronor.pd.internal.ServiceEvents;

public final class MobilityService$13 implements ServiceEvents.Listener {
    private MobilityService service;

    MobilityService$13(MobilityService ms) {
        service = ms;
    }

    @Override
    public final void onActivated() {
        service.handleActivated();
    }

    @Override
    public final void onDeactivated() {
        service.handleDeactivated();
    }

    public MobilityService$13() {
    }
}
