package luo.util;

import android.content.res.Resources;

import luo.digitaldashboardgps.R;

/** Duration texts and compass directions. */
public class DurationUtils {
	private static final int[] DIRECTIONS = { R.string.N, R.string.NE, R.string.E, R.string.SE,
			R.string.S, R.string.SW, R.string.W, R.string.NW };

	/** Seconds as "HH:mm:ss"; hours go past 24. */
	public static String formatDuration(long seconds) {
		return String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600,
				seconds / 60 % 60, seconds % 60);
	}

	/** "HH:mm:ss" (or "mm:ss") as ms; 0 for a text that is not one. */
	public static long parseDuration(String text) {
		long seconds = 0;
		try {
			for (String part : text.trim().split(":")) {
				seconds = seconds * 60 + Long.parseLong(part);
			}
		} catch (RuntimeException e) {
			return 0;
		}
		return seconds * 1000;
	}

	/** The compass point nearest the heading, e.g. 350 and 10 degrees are both N. */
	public static String getDirectionName(Resources resources, float degrees) {
		int index = Math.round(((degrees % 360 + 360) % 360) / 45f) % 8;
		return resources.getString(DIRECTIONS[index]);
	}
}
