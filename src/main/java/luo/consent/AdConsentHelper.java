package luo.consent;

import android.content.Context;
import android.preference.PreferenceManager;

/** Stores whether the user accepted the terms that the ads rest on. */
public class AdConsentHelper
{
	public static final String KEY_CONSENT = "adConsent";

	public static void acceptTerms(Context context)
	{
		store(context, true);
	}

	public static void declineTerms(Context context)
	{
		store(context, false);
	}

	private static void store(Context context, boolean accepted)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_CONSENT, accepted).commit();
	}
}
