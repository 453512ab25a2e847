package luo.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Puts the app's locale (the device default) into the resources of a screen. */
public class LocaleHelper
{
	public static void applyLocale(Context context)
	{
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(Locale.getDefault());
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
