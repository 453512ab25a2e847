package luo.analytics;

import android.content.Context;
import android.util.Log;

/** Usage events; no analytics service is linked, so each event goes to the log. */
public class AnalyticsLogger
{
	private static final String TAG = "AnalyticsLogger";

	public static void logEvent(String event, String category, Context context)
	{
		Log.i(TAG, category + "/" + event + " (" + context.getClass().getSimpleName() + ")");
	}
}
