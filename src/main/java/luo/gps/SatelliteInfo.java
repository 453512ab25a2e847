package luo.gps;

import android.location.GnssStatus;

/** The satellites of the last GNSS status: how many, and which were used in the fix. */
public class SatelliteInfo {
	private final boolean[] usedInFix;

	public SatelliteInfo(GnssStatus status) {
		usedInFix = new boolean[status.getSatelliteCount()];
		for (int i = 0; i < usedInFix.length; i++) {
			usedInFix[i] = status.usedInFix(i);
		}
	}

	public int getCount() {
		return usedInFix.length;
	}

	public boolean[] getUsedInFix() {
		return usedInFix;
	}
}
