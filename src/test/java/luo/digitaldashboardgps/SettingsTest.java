/*
 * Drives SettingActivity, opened with mph_or_kmh 2, through its preference list and dialogs. It
 * checks what each choice leaves in the app object, the default SharedPreferences and the intents
 * started. click() finds a preference's row in the root adapter and clicks that list position, and
 * press() clicks a dialog button. Both idle the main looper so the listeners have run before the
 * assertions.
 */
package luo.digitaldashboardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import luo.app.App;
import luo.consent.AdConsentHelper;
import luo.eula.EulaDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private App app;
	private SharedPreferences prefs;
	private ActivityController<SettingActivity> controller;
	private SettingActivity settings;

	@Before
	public void openSettings() {
		app = (App) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		controller = Robolectric.buildActivity(SettingActivity.class,
				new Intent(app, SettingActivity.class).putExtra("mph_or_kmh", 2)).setup();
		settings = controller.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(String key) {
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		Preference pref = settings.findPreference(key);
		// Matches the adapter items by identity; a preference not on the list fails with an
		// AssertionError.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == pref) {
				ListView list = settings.getListView();
				// Clicks the row through the ListView with its position and item id, as a tap
				// would.
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError(key + " is not shown");
	}

	private AlertDialog latestAlert() {
		// Returns whichever dialog was shown last, so call it right after the click that opens the
		// dialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		idle();
	}

	@Test
	public void distanceIntervalReachesTheRecorderAndTheTitle() {
		ListPreference distance = (ListPreference) settings.findPreference("distanceSelect");
		assertEquals("Recording interval:Automatic", distance.getTitle().toString());
		click("distanceSelect");
		AlertDialog chooser = latestAlert();
		// Row 4 of the chooser is 50 m: the app gets 50, the preference stores "50" and the title
		// ends in 50m.
		chooser.getListView().performItemClick(null, 4, 4);
		idle();
		assertEquals(50, app.getDistanceInterval());
		assertEquals("50", prefs.getString("distanceSelect", null));
		assertEquals("Recording interval:50m", distance.getTitle().toString());
		// Re-running onCreate reloads the setting from preferences, so the 50 m interval survives
		// a restart of the app object.
		app.onCreate();
		assertEquals(50, app.getDistanceInterval());
	}

	@Test
	public void keepScreenOnHoldsTheWakeLockOnlyWhileChecked() {
		// While paused the lock is not held, even before the box is first checked.
		controller.pause();
		assertFalse(app.getWakeLock().isHeld());
		controller.resume();
		click("keepScreenOn");
		assertTrue(app.getWakeLock().isHeld());
		assertTrue(app.isKeepScreenOn());
		assertTrue(prefs.getBoolean("keepScreenOn", false));
		// The lock follows both the box and the lifecycle: it is released on pause and held again
		// on resume while the box is checked.
		controller.pause();
		assertFalse(app.getWakeLock().isHeld());
		controller.resume();
		assertTrue(app.getWakeLock().isHeld());
		click("keepScreenOn");
		assertFalse(app.getWakeLock().isHeld());
		assertFalse(app.isKeepScreenOn());
		controller.pause().stop().destroy();
	}

	@Test
	public void dashboardMenuOpensBothScreensAndKeepsTheScreenOn() {
		click("keepScreenOn");
		controller.pause();
		// commit writes synchronously, so MainActivity reads 3 when it is created next.
		prefs.edit().putInt("mph_or_kmh", 3).commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The checked setting makes MainActivity hold the wake lock too, until it pauses.
		assertTrue(app.getWakeLock().isHeld());
		shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
		// The settings intent carries the current unit as its mph_or_kmh extra.
		assertEquals(3, open.getIntExtra("mph_or_kmh", 0));
		shadowOf(main.get()).clickMenuItem(R.id.menu_backup_restore);
		open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(BackupRestoreActivity.class.getName(), open.getComponent().getClassName());
		main.pause();
		assertFalse(app.getWakeLock().isHeld());
	}

	@Test
	public void aboutEntriesShowTheVersionAndStartTheirIntents() {
		assertEquals(ManualScanHelper.getVersionName(settings), settings.findPreference("aboutPreference").getSummary());
		// removeADs is absent from this screen.
		assertNull(settings.findPreference("removeADs"));
		click("openGPSSetting");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
		click("share");
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("luo.digitaldashboardgps"));
		click("moreApps");
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
		click("updateToPro");
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
	}

	@Test
	public void eulaAnswersAreStoredAndReviewedOnceAccepted() {
		click("aboutPreference");
		AlertDialog about = latestAlert();
		press(about, DialogInterface.BUTTON_POSITIVE);
		// The about dialog's positive button opens a VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

		click("aboutPreference");
		press(latestAlert(), DialogInterface.BUTTON_NEUTRAL);
		AlertDialog eula = latestAlert();
		// The first EULA cannot be cancelled, so it needs an answer. Accepting stores both
		// acceptance and ad consent.
		assertFalse(shadowOf(eula).isCancelable());
		press(eula, DialogInterface.BUTTON_POSITIVE);
		assertTrue(new EulaDialog(settings).isAccepted());
		assertTrue(prefs.getBoolean(AdConsentHelper.KEY_CONSENT, false));

		click("aboutPreference");
		press(latestAlert(), DialogInterface.BUTTON_NEUTRAL);
		eula = latestAlert();
		// Once the EULA is accepted it can be cancelled, and declining clears both acceptance and
		// consent.
		assertTrue(shadowOf(eula).isCancelable());
		press(eula, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(new EulaDialog(settings).isAccepted());
		assertFalse(prefs.getBoolean(AdConsentHelper.KEY_CONSENT, true));
	}
}
