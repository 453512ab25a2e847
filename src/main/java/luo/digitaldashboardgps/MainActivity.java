/*
 * Lays out the dashboard and applies the stored unit to the speedometer and the track info view.
 * It starts LocalService once fine location permission is held, either at creation or when the
 * permission request is granted. The options menu shows and changes the unit and App's paused
 * flag, and it opens the track list and the other screens, passing the unit along where they take
 * it. The screen wake lock is held only while the screen is in front with keepScreenOn set. The
 * service is stopped when the activity finishes.
 */
package luo.digitaldashboardgps;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import luo.app.App;
import luo.customview.SurfaceViewSpeedometerGPSPanel;
import luo.customview.SurfaceViewTrackInfo;
import luo.customview.SurfaceViewTrackInfoLandDigitalDashboardGPS;

/**
 * The dashboard: the speedometer above (or, in landscape, beside) the track info. It starts the
 * recorder, LocalService. Units are kept as "mph_or_kmh": 1 km/h, 2 mph, 3 knot.
 */
public class MainActivity extends BaseActivity {
	private static final int REQUEST_LOCATION = 1;
	private App app;
	private SharedPreferences prefs;
	private SurfaceViewSpeedometerGPSPanel speedometer;
	private View trackInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (App) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		speedometer = findViewById(R.id.speedometer);
		trackInfo = findViewById(R.id.trackinfo);
		// Unit 1, km/h, is used when nothing was stored.
		applyUnits(prefs.getInt("mph_or_kmh", 1));
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startService(new Intent(this, LocalService.class));
		} else {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_LOCATION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_LOCATION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startService(new Intent(this, LocalService.class));
		}
	}

	private void applyUnits(int unit) {
		speedometer.applyDisplayMode(0, unit);
		speedometer.updateSpeedText();
		// The view under R.id.trackinfo is one of two types, depending on the layout in use; each
		// gets the same unit.
		if (trackInfo instanceof SurfaceViewTrackInfo) {
			((SurfaceViewTrackInfo) trackInfo).setUnits(unit, 1);
		} else {
			((SurfaceViewTrackInfoLandDigitalDashboardGPS) trackInfo).setUnits(unit, 1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int unit = prefs.getInt("mph_or_kmh", 1);
		// Checks the item for the stored unit; any value other than 2 or 3 falls back to km/h, so
		// 1 checks menu_kmh.
		menu.findItem(unit == 2 ? R.id.menu_mph : unit == 3 ? R.id.menu_knot : R.id.menu_kmh).setChecked(true);
		// The title names the action a tap would take: Resume while paused, Pause otherwise.
		menu.findItem(R.id.menu_pause).setTitle(app.isPaused() ? R.string.resume : R.string.pause);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_kmh || id == R.id.menu_mph || id == R.id.menu_knot) {
			int unit = id == R.id.menu_mph ? 2 : id == R.id.menu_knot ? 3 : 1;
			// commit writes synchronously, so the next onPrepareOptionsMenu and any screen started
			// next read the new unit.
			prefs.edit().putInt("mph_or_kmh", unit).commit();
			applyUnits(unit);
			return true;
		} else if (id == R.id.menu_pause) {
			// Toggles the shared flag; while it is set, the recorder skips new fixes.
			app.setPaused(!app.isPaused());
			return true;
		} else if (id == R.id.menu_tracks) {
			TrackListDialog.show(this);
			return true;
		} else if (id == R.id.menu_live_map) {
			startActivity(new Intent(this, GoogleMapRealTimeTrackActivity.class)
					.putExtra("mph_or_kmh", prefs.getInt("mph_or_kmh", 1)));
			return true;
		} else if (id == R.id.menu_find_my_car) {
			startActivity(new Intent(this, GoogleMapFindMyCarActivity.class));
			return true;
		} else if (id == R.id.menu_settings) {
			startActivity(new Intent(this, SettingActivity.class).putExtra("mph_or_kmh", prefs.getInt("mph_or_kmh", 1)));
			return true;
		} else if (id == R.id.menu_backup_restore) {
			startActivity(new Intent(this, BackupRestoreActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The isHeld check keeps the lock from being acquired twice; a reference-counted wake lock
		// would then need two releases.
		if (app.isKeepScreenOn() && !app.getWakeLock().isHeld()) {
			app.getWakeLock().acquire();
		}
	}

	@Override
	protected void onPause() {
		if (app.getWakeLock().isHeld()) {
			app.getWakeLock().release();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a real finish stops the recorder; a destroy for a configuration change, such as
		// rotation, leaves it running.
		if (isFinishing()) {
			stopService(new Intent(this, LocalService.class));
		}
	}
}
