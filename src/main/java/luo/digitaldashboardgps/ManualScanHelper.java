package luo.digitaldashboardgps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Facts about the installed app, and the store links the settings open. */
public class ManualScanHelper {
	private static final String STORE_DETAILS = "https://play.google.com/store/apps/details?id=";
	private static final String MORE_APPS_URL = "https://page.example/apps";
	private static final String PRO_VERSION_URL = "https://page.example/pro";

	/** The versionName of the manifest, or "" when the package cannot be read. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Offers a link to the app to any app that sends text. */
	public static void share(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		send.putExtra(Intent.EXTRA_TEXT, STORE_DETAILS + context.getPackageName());
		context.startActivity(Intent.createChooser(send, context.getString(R.string.share)));
	}

	public static void openMoreApps(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_APPS_URL)));
	}

	public static void openProVersion(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRO_VERSION_URL)));
	}
}
