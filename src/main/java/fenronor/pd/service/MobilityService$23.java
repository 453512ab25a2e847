/*
 * Serves the four threshold values from the shared static config through ThresholdConfig. Each
 * getter reads the config at call time, so later changes to the config are seen without creating a
 * new instance.
 */
package fenronor.pd.service;

import fenronor.pd.internal.ThresholdConfig;

public final class MobilityService$23 implements ThresholdConfig {
    private MobilityService service;

    MobilityService$23(MobilityService ms) {
        service = ms;
    }

    @Override
    public final int getPrimaryThreshold() {
        return MobilityService.config.primaryThreshold;
    }

    @Override
    public final int getSecondaryThreshold() {
        return MobilityService.config.secondaryThreshold;
    }

    @Override
    public final int getTertiaryThreshold() {
        return MobilityService.config.tertiaryThreshold;
    }

    @Override
    public final int getBaseThreshold() {
        return MobilityService.config.baseThreshold;
    }

    public MobilityService$23() {
    }
}
