/*
 * Builds the app's settings screen from an XML preference resource and reacts to taps and value
 * changes on its entries. Keep-screen-on changes flip a wake lock taken from the App object, and
 * the distance interval choice updates both the entry's title and the App's stored interval. A
 * Tapjoy offer-wall placement is created in onCreate and opened from the remove-ads entry. On each
 * resume the Tapjoy currency balance is requested, and its callback runs on the UI thread to show
 * the credit count and, once per activity instance, load an interstitial ad when credits are below
 * 20.
 */
package luo.digitaldashboardgps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import luo.analytics.AnalyticsLogger;
import luo.app.App;
import luo.consent.AdConsentHelper;
import luo.eula.EulaDialog;
import luo.gps.GpsData;
import luo.locale.LocaleHelper;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, TJGetCurrencyBalanceListener, TJPlacementListener
{
	//for ads
	private String creditsLabel;
	/**
	 * Created in onCreate with this activity as its listener, so the TJPlacementListener callbacks
	 * at the end of the class receive its events.
	 */
	private TJPlacement offerWall;
	/**
	 * Last balance reported by Tapjoy; kept in a field so the UI-thread runnable can read it and
	 * compare it against the threshold of 20.
	 */
	private int pointTotal;
	
	/**
	 * Taken from the App object rather than created here; it is fetched again from App before use
	 * if it is still null.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Overwritten in onCreate from the intent extra "mph_or_kmh".
	 */
	private int unitMode = 1;
	private CheckBoxPreference keepScreenOnPref = null;
	private Preference aboutPref = null;
	private Preference sharePref = null;
	private Preference moreAppsPref = null;
	private Preference removeAdsPref = null;
	private ListPreference distancePref = null;
	private Preference gpsSettingPref = null;
	private Preference updateToProPref = null;
	
	private SharedPreferences prefs;
	/**
	 * Keeps the interstitial to one load per activity instance, even though the balance is
	 * requested again on every onResume.
	 */
	private boolean adShown = false;
	private App app;
	private GpsData gpsHelper;
	private Resources resources;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before the preference XML is inflated, and is repeated in onResume and
		// onConfigurationChanged.
		LocaleHelper.applyLocale(this);
		app = (App) getApplication();
		gpsHelper = app.getGpsData();
		wakeLock = app.getWakeLock();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		resources = getResources();
		// getExtras() must be non-null here, so the activity has to be started with an intent that
		// carries extras. A missing key makes getInt return 0.
		unitMode = getIntent().getExtras().getInt("mph_or_kmh");
		
		// Must run before the findPreference calls below. Each key must exist in
		// setting_preference, or the listener calls that follow fail on null.
		addPreferencesFromResource(R.xml.setting_preference);

		//get preference objects by xml
		keepScreenOnPref = (CheckBoxPreference) this.findPreference("keepScreenOn");
		aboutPref = this.findPreference("aboutPreference");
		sharePref = this.findPreference("share");
		moreAppsPref = this.findPreference("moreApps");
		removeAdsPref = this.findPreference("removeADs");
		distancePref = (ListPreference) this.findPreference("distanceSelect");
		gpsSettingPref = this.findPreference("openGPSSetting");
		updateToProPref = this.findPreference("updateToPro");

		//set version name text
		aboutPref.setSummary(ManualScanHelper.getVersionName(this));

		//listener
		aboutPref.setOnPreferenceClickListener(this);
		sharePref.setOnPreferenceClickListener(this);
		moreAppsPref.setOnPreferenceClickListener(this);
		removeAdsPref.setOnPreferenceClickListener(this);
		gpsSettingPref.setOnPreferenceClickListener(this);
		// The two entries that carry a value use change listeners and the rest use click
		// listeners. Both handlers pick the entry by reference comparison against these fields.
		keepScreenOnPref.setOnPreferenceChangeListener(this);
		distancePref.setOnPreferenceChangeListener(this);
		updateToProPref.setOnPreferenceClickListener(this);

		// Prefix shared by the success and failure summaries of the remove-ads entry.
		creditsLabel = resources.getString(R.string.your_credits);
		//tapjoy
		offerWall = new TJPlacement(this, "OfferWall", this); //new tapjoy placement
		// Content is requested only when the SDK reports it is connected; otherwise this activity
		// makes no request and only prints a message.
		if (Tapjoy.isConnected())
		{
			offerWall.requestContent();
			System.out.println("Tapjoy SDK finish connecting.");
		}
		else
		{
			System.out.println("Tapjoy SDK must finish connecting before requesting content.");
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Tapjoy start and stop calls are paired with the activity's own start and stop.
		Tapjoy.onActivityStart(this);
	}
	@Override
	protected void onStop()
	{
		Tapjoy.onActivityStop(this);
		super.onStop();
	}
	public void onConfigurationChanged(Configuration newConfig)  
	{
		super.onConfigurationChanged(newConfig);
		LocaleHelper.applyLocale(this);
	}
	@Override
	protected void onPause()
	{
		// Releases the lock only while it is held: onResume acquires it only when
		// keep-screen-on is set.
		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release(); // Release wake lock 
		}
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		LocaleHelper.applyLocale(this);
		// Rebuilds the title from the saved value so that it matches whatever was stored before
		// this resume.
		updateDistanceTitle();
		// Asynchronous request: the result arrives in onGetCurrencyBalanceResponse or in
		// onGetCurrencyBalanceResponseFailure.
		Tapjoy.getCurrencyBalance(this); // refresh point balance

		// hide the remove ADs entry
		hideRemoveAdsPreference();

		// The keep-screen-on state comes from App, not from the preference. The matching release
		// happens in onPause.
		if (app.isKeepScreenOn())
		{
			if (wakeLock == null)
			{
				wakeLock = app.getWakeLock();
			}
			wakeLock.acquire(); // Acquire wake lock
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * Reads the stored "distanceSelect" string, with "-1" as the default for a missing value. "-1"
	 * selects the auto-record label; any other value is shown in metres, so "50" gives title +
	 * ":50m".
	 */
	public void updateDistanceTitle()
	{
		String v = prefs.getString("distanceSelect", "-1");
		if (v.equals("-1"))
		{
			distancePref.setTitle(resources.getString(R.string.intervalSelecttitle) + ":" + resources.getString(R.string.auto_record));
		}
		else
		{
			distancePref.setTitle(resources.getString(R.string.intervalSelecttitle) + ":" + v + "m");
		}
	}
	/**
	 * Returns true for every tap, marking it handled, including taps on entries not listed here.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// About Menu
		if (preference == aboutPref)
		{
			showAboutDialog(this);
		}
		// Share Menu
		else if (preference == sharePref)
		{
			ManualScanHelper.share(this);
		}
		// More Apps Menu
		else if (preference == moreAppsPref)
		{
			ManualScanHelper.openMoreApps(this);
		}
		// Remove ADs
		else if (preference == removeAdsPref)
		{
			offerWall.showContent(); // show offerWall of Tapjoy
		}
		//GPS settings
		else if (preference == gpsSettingPref)
		{
			// Nothing happens when App supplied no GpsData.
			if (gpsHelper != null)
			{
				gpsHelper.openGpsSettings(this);
			}
		}
		else if (preference == updateToProPref)
		{
			ManualScanHelper.openProVersion(this);
		}
		return true;
	}
	/**
	 * Runs before the framework saves newValue, so titles are built from newValue rather than from
	 * updateDistanceTitle. Returning true lets the value be saved.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// keep screen on
		if (preference == keepScreenOnPref)
		{
			if (wakeLock == null)
			{
				wakeLock = app.getWakeLock();
			}
			// A CheckBoxPreference passes a Boolean, whose toString() is "true" or "false". App is
			// updated before the lock is acquired or released.
			app.setKeepScreenOn(newValue.toString().equals("true"));
			if (newValue.toString().equals("true"))
			{
				wakeLock.acquire(); // Acquire wake lock
			}
			else
			{
				wakeLock.release(); // Release wake lock
			}
		}
		else if (preference == distancePref)
		{
			// The list values are strings. "-1" reaches App as the integer -1, and a value that is
			// not numeric makes parseInt throw NumberFormatException.
			String v = (String) newValue;
			if (v.equals("-1"))
			{
				distancePref.setTitle(resources.getString(R.string.intervalSelecttitle) + ":" + resources.getString(R.string.auto_record));
			}
			else
			{
				distancePref.setTitle(resources.getString(R.string.intervalSelecttitle) + ":" + v + "m");
			}
			app.setDistanceInterval(Integer.parseInt(v));
		}
		return true;
	}
	/**
	 * Removes the entry from the "aboutCategory" group only. The field still holds the entry, so
	 * the balance callbacks can keep setting its summary.
	 */
	private void hideRemoveAdsPreference()
	{
		if (removeAdsPref != null)
		{
			PreferenceGroup category = (PreferenceGroup) this.findPreference("aboutCategory");
			category.removePreference(removeAdsPref);
		}
	}
	/**
	 * Builds a dialog from the dialog_help layout with three buttons. OK only closes it. More apps
	 * opens the app list and logs a "more_apps" analytics event. EULA shows the licence dialog.
	 */
	private void showAboutDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.info);
		builder.setTitle(R.string.about);

		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogview = inflater.inflate(R.layout.dialog_help, null);

		builder.setView(dialogview);
		builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.setPositiveButton(R.string.more_apps, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ManualScanHelper.openMoreApps(SettingActivity.this);
				AnalyticsLogger.logEvent("more_apps", "help_menu", SettingActivity.this);
			}
		});
		builder.setNeutralButton("EULA", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				EulaDialog eula = new EulaDialog(SettingActivity.this);
				// A licence already accepted is shown in review mode. Accepting or declining is
				// passed on to AdConsentHelper in either case.
				if (eula.isAccepted())
				{
					eula.setReviewMode(true);
				}
				eula.setListener(new EulaDialog.EulaListener() {

					@Override
					public void onAccept()
					{
						AdConsentHelper.acceptTerms(SettingActivity.this);
					}

					@Override
					public void onDecline()
					{
						AdConsentHelper.declineTerms(SettingActivity.this);
					}
				});
				eula.show();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	//tapjoy 

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance)
	{
		// need to update UI on main thread
		pointTotal = balance;
		// Stored before posting so the runnable reads the latest balance; the UI work is posted
		// with runOnUiThread.
		System.out.println("pointTotal:" + pointTotal);
		runOnUiThread(new Runnable() {
			public void run()
			{
				// A balance of 7 gives creditsLabel + "7/20".
				removeAdsPref.setSummary(creditsLabel + pointTotal + "/20");

				//show ads if points is less than 20
				//and ads has not showed yet
				if (pointTotal < 20 && !adShown)
				{
					// The ad is shown from onAdLoaded only after it reports loaded. A failed load
					// is ignored.
					final InterstitialAd interstitial = new InterstitialAd(SettingActivity.this);
					interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					interstitial.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded()
						{
							if (interstitial.isLoaded())
							{
								interstitial.show();
							}
						}

						@Override
						public void onAdFailedToLoad(int errorCode)
						{
						}
					});
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitial.loadAd(adRequest);
					// Set right after the load request rather than when the ad shows, so a failed
					// load is not requested again in this instance.
					adShown = true;
				}
			}

		});
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error)
	{
		// getting balance failed
		// need to update UI on main thread
		System.out.println("error:" + error);
		runOnUiThread(new Runnable() {
			public void run()
			{
				// Only the summary changes on failure; no interstitial is requested from this
				// path.
				removeAdsPref.setSummary(creditsLabel + resources.getString(R.string.querying_error));
			}
		});
	}

	@Override
	public void onRequestSuccess(TJPlacement placement)
	{
		// This and the other placement callbacks below only print to standard output and change no
		// state.
		System.out.println("TJPlacement onRequestSuccess.");
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error)
	{
		System.out.println("TJPlacement onRequestFailure.");
	}

	@Override
	public void onContentReady(TJPlacement placement)
	{
		System.out.println("TJPlacement onContentReady.");
	}

	@Override
	public void onContentShow(TJPlacement placement)
	{
		System.out.println("TJPlacement onContentShow.");
	}

	@Override
	public void onContentDismiss(TJPlacement placement)
	{
		System.out.println("TJPlacement onContentDismiss.");
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId)
	{
		System.out.println("TJPlacement onPurchaseRequest.");
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity)
	{
		System.out.println("TJPlacement onRewardRequest.");
	}
}
