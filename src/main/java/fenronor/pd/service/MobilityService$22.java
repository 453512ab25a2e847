/*
 * Bridges POI monitor callbacks to the service. Entering a POI dispatches a POI_ENTERED event with
 * the Wi-Fi distance and the POI, then records that POI as current. Exiting dispatches POI_EXITED
 * with a fixed distance of 1.0 and clears the current POI.
 */
package fenronor.pd.service;

import fenronor.pd.internal.PoiMonitor;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.userstate.EventSource;

public final class MobilityService$22 implements PoiMonitor.PoiListener {
    private MobilityService service;

    MobilityService$22(MobilityService ms) {
        service = ms;
    }

    @Override
    public final void onPoiEntered(POI xPoi, float wifiDistance) {
        // Both events pass the distance first and the POI second, so handlers can read the same
        // positions for either event.
        service.eventDispatcher.eventHandler.handleEvent(EventSource.POI_ENTERED, new Object[]{Float.valueOf(wifiDistance), xPoi});
        service.currentPoi = xPoi;
    }

    @Override
    public final void onPoiExited(POI xPoi) {
        service.eventDispatcher.eventHandler.handleEvent(EventSource.POI_EXITED, new Object[]{Float.valueOf(1.0f), xPoi});
        service.currentPoi = null;
    }

    public MobilityService$22() {
    }
}
