/*
 * Checks the path from a GPS fix or a sensor event to the screen. Each test starts the app through
 * Dashboard, feeds fixes or sensor vectors, and compares the speed readout, the track-info rows
 * and the app's track and GPS state. Menu clicks on MainActivity switch units or pause recording
 * between fixes.
 */
package luo.digitaldashboardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import luo.app.App;
import luo.customview.SurfaceViewTrackInfoLandDigitalDashboardGPS;
import luo.track.TrackData;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	@Test
	public void fixesMoveTheReadoutAndTheRecordedTrack() throws Exception {
		Dashboard d = Dashboard.start();
		TrackData track = ((App) d.main.getApplication()).getTrackData();
		d.fix(48.0, 11.0, 10f, 1000000);
		// 10 m/s times 3.6 is 36.0 km/h.
		assertEquals("36.0 KM/H", d.speedText());
		d.fix(48.001, 11.0, 20f, 1005000);
		assertEquals("72.0 KM/H", d.speedText());
		assertEquals(2, track.getPoints().size());
		// The fixes are 0.001 degree of latitude apart, about 111.2 m.
		assertEquals(111.2, track.getDistance(), 0.5);
		String[] rows = d.trackInfo();
		assertEquals("72.00 KM/H", rows[1]);
		// Row 1 is the maximum, 20 m/s. Row 2 is the average: 111.2 m over the 5 s between fix
		// times is 22.24 m/s, times 3.6 about 80.06 km/h.
		assertEquals("80.06 KM/H", rows[2]);
	}

	@Test
	public void pauseStopsRecordingAndResumeGoesOn() throws Exception {
		Dashboard d = Dashboard.start();
		App app = (App) d.main.getApplication();
		d.fix(48.0, 11.0, 5f, 1000000);
		shadowOf(d.main).clickMenuItem(R.id.menu_pause);
		assertTrue(app.isPaused());
		// A fix sent while paused is not added to the track.
		d.fix(48.001, 11.0, 5f, 1005000);
		assertEquals(1, app.getTrackData().getPoints().size());
		shadowOf(d.main).clickMenuItem(R.id.menu_pause);
		assertFalse(app.isPaused());
		d.fix(48.002, 11.0, 5f, 1010000);
		assertEquals(2, app.getTrackData().getPoints().size());
	}

	@Test
	public void unitsSwitchTheReadoutAndAreKept() throws Exception {
		Dashboard d = Dashboard.start();
		d.fix(48.0, 11.0, 20f, 1000000);
		shadowOf(d.main).clickMenuItem(R.id.menu_mph);
		assertEquals("44.7 MPH", d.speedText());
		// 20 m/s is about 44.74 mph, and after the knot switch about 38.88 knots.
		assertEquals("44.74 MPH", d.trackInfo()[1]);
		// The mph choice is stored as 2 under mph_or_kmh.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(d.main).getInt("mph_or_kmh", 1));
		shadowOf(d.main).clickMenuItem(R.id.menu_knot);
		assertEquals("38.88 KNOT", d.trackInfo()[1]);
	}

	@Test
	public void theHeadingRowFollowsTheCompass() throws Exception {
		Dashboard d = Dashboard.start();
		// With gravity along z and the field's horizontal part along y, the heading is 0°N; moving
		// that part to x gives 270°W.
		d.sensors(new float[] { 0, 0, 9.8f }, new float[] { 0, 20, -40 });
		assertEquals("0.00°N", d.trackInfo()[4]);
		d.sensors(new float[] { 0, 0, 9.8f }, new float[] { 20, 0, -40 });
		assertEquals("270.00°W", d.trackInfo()[4]);
	}

	@Test
	public void aDistanceIntervalSkipsNearerFixes() throws Exception {
		Dashboard d = Dashboard.start();
		App app = (App) d.main.getApplication();
		app.setDistanceInterval(500);
		d.fix(48.0, 11.0, 5f, 1000000);
		// 0.001 degree (about 111 m) is under the 500 m interval and is skipped; 0.006 degree
		// (about 667 m) is recorded.
		d.fix(48.001, 11.0, 5f, 1005000);
		assertEquals(1, app.getTrackData().getPoints().size());
		d.fix(48.006, 11.0, 5f, 1010000);
		assertEquals(2, app.getTrackData().getPoints().size());
	}

	@Test
	public void aFixOlderThanTenSecondsCountsAsLost() throws Exception {
		Dashboard d = Dashboard.start();
		App app = (App) d.main.getApplication();
		d.fix(48.0, 11.0, 10f, 1000000);
		assertTrue(app.getGpsData().isSignalNormal());
		// After 11 s of looper time without a new fix the signal counts as lost and the readout
		// drops to 0.0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(app.getGpsData().isSignalNormal());
		assertEquals("0.0 KM/H", d.speedText());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheWideTrackInfo() throws Exception {
		Dashboard d = Dashboard.start();
		assertTrue(d.main.findViewById(R.id.trackinfo) instanceof SurfaceViewTrackInfoLandDigitalDashboardGPS);
		shadowOf(d.main).clickMenuItem(R.id.menu_mph);
		// The landscape view picks up the mph choice as unit mode 2.
		assertEquals(2, Dashboard.field(d.main.findViewById(R.id.trackinfo), "unitMode"));
	}
}
