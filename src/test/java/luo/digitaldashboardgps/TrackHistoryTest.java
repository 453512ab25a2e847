/*
 * Robolectric tests that drive the track history screens from stored tracks. A GPX track is
 * imported through BackupUtils, and its row id and file name go into the extras the track list
 * would pass; the chart history, dial history or track line activity is then built from them. Map
 * and chart work finishes after setup on the main looper, so each test polls with waitFor before
 * it reads the GoogleMap, the LineChart or the dial views. The tests cover the chart history's
 * hand-on to the track line for tracks without times or without points, the unit settings, and
 * times that cannot be parsed.
 */
package luo.digitaldashboardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import luo.database.BackupUtils;
import luo.database.DatabaseManager;
import luo.util.FileUtils;

/**
 * Every SurfaceView in these tests is shadowed by DrawableSurfaceView, so the dial and speed chart
 * views get a canvas when they draw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackHistoryTest.DrawableSurfaceView.class)
public class TrackHistoryTest {

	/** A SurfaceView whose surface exists, so that lockCanvas gives a canvas as on a device. */
	@Implements(SurfaceView.class)
	public static class DrawableSurfaceView extends ShadowSurfaceView {
		/**
		 * One holder is kept per view, so the callbacks a view adds to it are the ones the dial
		 * test later fires by hand.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// Each lock gives a fresh 640×200 bitmap whatever size surfaceChanged reported, so
				// drawing gets a canvas, but nothing drawn is kept between frames.
				return new Canvas(Bitmap.createBitmap(640, 200, Bitmap.Config.ARGB_8888));
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/**
	 * Folder under FileUtils.getRootPath() that imported GPX files land in; the same string goes
	 * into the extras as the save folder.
	 */
	private static final String GPX_DIR = "GPSSpeedometer/gpx/";

	@Test
	public void trackListOpensTheChartHistoryAndAChartPointMovesTheCurrentMarker() throws Exception {
		Dashboard d = Dashboard.start();
		// The tracks menu opens the track list dialog, and its first item starts the chart
		// history. Robolectric only records the started intent, so the test builds the activity
		// from it.
		shadowOf(d.main).clickMenuItem(R.id.menu_tracks);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = shadowOf(d.main).getNextStartedActivity();
		final TrackDataHistoryMpchartActivity a = Robolectric
				.buildActivity(TrackDataHistoryMpchartActivity.class, intent).setup().get();
		final GoogleMap map = map(a);
		// Map drawing completes after setup returns, so the test polls until both polylines exist
		// before it reads markers or chart data.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getPolylines().size() == 2;
			}
		});
		assertEquals(3, map.getMarkers().size());
		assertEquals(30, map.getPolylines().get(0).getPoints().size());
		assertEquals(48.141414, map.getMarkers().get(2).getPosition().latitude, 1e-9);
		LineChart chart = (LineChart) a.findViewById(R.id.chart);
		LineData data = chart.getData();
		assertEquals(2, data.getDataSetCount());
		assertEquals(30, data.getDataSetByIndex(0).getEntryCount());
		assertEquals(520.8f, data.getDataSetByIndex(1).getEntryForIndex(29).getY(), 1e-3);
		// The x-axis labels are clock times: the value 12 is formatted as a time whose seconds are
		// 30.
		assertTrue(chart.getXAxis().getValueFormatter().getFormattedValue(12, chart.getXAxis())
				.matches("\\d\\d:\\d\\d:30"));
		assertEquals("00:02:25", text(a, R.id.duration_container, R.id.data));
		assertTrue(text(a, R.id.distance_container, R.id.data).endsWith(" km"));

		// Selecting x 5 on the first set acts as a tap. The listener moves marker 0, the
		// current-point marker, and moves the camera. It also opens the info window, whose title
		// counts from 1, so index 5 reads [6/30] with 25 s elapsed.
		chart.highlightValue(5f, 0);
		Marker current = map.getMarkers().get(0);
		assertEquals(48.138259, current.getPosition().latitude, 1e-9);
		assertEquals(11.576515, map.getCameraTarget().longitude, 1e-9);
		assertEquals(current, map.getInfoWindowMarker());
		assertTrue(((TextView) map.getInfoWindowView().findViewById(R.id.title)).getText().toString()
				.startsWith("[6/30]["));
		assertEquals("00:00:25", ((TextView) map.getInfoWindowView().findViewById(R.id.content_duration))
				.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.map_info_container).getVisibility());
		assertFalse(map.getUiSettings().isZoomControlsEnabled());
	}

	@Test
	public void dialHistoryStepsTheCursorAndTheDialsFollow() throws Exception {
		Bundle extras = importTrack("dial.gpx", points("2016-07-03T10:00:%02dZ", 0, 10, 20));
		final TrackDataHistoryActivity a = Robolectric.buildActivity(TrackDataHistoryActivity.class,
				new Intent().putExtras(extras)).setup().get();
		// Nothing here creates the surfaces, so the test calls surfaceChanged with a 300×100 size
		// on every callback each of the five views registered, as a device would.
		for (int id : new int[] { R.id.surfaceViewSpeedChartHistory, R.id.surfaceViewCircleTimeElapased,
				R.id.surfaceViewCircleDistance, R.id.surfaceViewCircleSpeed, R.id.surfaceViewCircleEle }) {
			SurfaceView view = (SurfaceView) a.findViewById(id);
			for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks()) {
				c.surfaceChanged(view.getHolder(), 0, 300, 100);
			}
		}
		final GoogleMap map = map(a);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMarkers().size() == 3;
			}
		});
		assertEquals("00:00:00", Dashboard.field(a.findViewById(R.id.surfaceViewCircleTimeElapased), "mainValue"));

		// Stepping forward reaches a point 10 s later and 0.001° of latitude, about 111.2 m,
		// further on. Distance reads 0.111 km, speed reads 111.2 m / 10 s × 3.6 = 40.03 km/h, and
		// elevation reads the second point's 110 m.
		a.findViewById(R.id.btn_next_point).performClick();
		assertEquals("00:00:10", Dashboard.field(a.findViewById(R.id.surfaceViewCircleTimeElapased), "mainValue"));
		assertEquals("0.111", Dashboard.field(a.findViewById(R.id.surfaceViewCircleDistance), "mainValue"));
		assertEquals("40.03", Dashboard.field(a.findViewById(R.id.surfaceViewCircleSpeed), "mainValue"));
		assertEquals("110.00", Dashboard.field(a.findViewById(R.id.surfaceViewCircleEle), "mainValue"));
		assertEquals(90f, (Float) Dashboard.field(a.findViewById(R.id.surfaceViewCircleTimeElapased), "angle"), 1e-3);
		// The cursor marker is fetched once and read again after stepping back, which shows it is
		// moved in place rather than replaced.
		Marker current = map.getMarkers().get(0);
		assertEquals(48.001, current.getPosition().latitude, 1e-9);
		assertEquals("Point:2/3", current.getTitle());

		a.findViewById(R.id.btn_prev_point).performClick();
		assertEquals("00:00:00", Dashboard.field(a.findViewById(R.id.surfaceViewCircleTimeElapased), "mainValue"));
		assertEquals(48.0, current.getPosition().latitude, 1e-9);
	}

	@Test
	public void gpxWithoutTimesOpensTheTrackLineWithItsSummary() throws Exception {
		// With a null format, points() writes no time elements.
		Bundle extras = importTrack("line.gpx", points(null, 0, 0, 0));
		// The track list, shown over a plain activity, lists imported tracks by GPX file name.
		TrackListDialog.show(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("line.gpx", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
		// Setting 3 gives nautical miles: 0.002° of latitude is about 222.4 m, and 222.4 / 1852
		// gives 0.120 N MI on the track line.
		extras.putInt("mph_or_kmh", 3);
		Activity history = openChartHistory(extras);
		// With no times, the chart history starts the track line instead and finishes itself.
		Intent next = shadowOf(history).getNextStartedActivity();
		assertEquals(TrackLineActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(history.isFinishing());

		TrackLineActivity a = Robolectric.buildActivity(TrackLineActivity.class, next).setup().get();
		final GoogleMap map = map(a);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getPolylines().size() == 1;
			}
		});
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		// Marker 0 marks the first point and marker 1 the last, each with its coordinates to six
		// decimals as its snippet.
		assertEquals("48.000000, 11.000000", map.getMarkers().get(0).getSnippet());
		assertEquals("48.002000, 11.000000", map.getMarkers().get(1).getSnippet());
		assertEquals(15f, map.getCameraZoom(), 0);
		assertEquals("0.120", ((TextView) a.findViewById(R.id.data_distance)).getText().toString());
		assertEquals("N MI", ((TextView) a.findViewById(R.id.distance_unit)).getText().toString());
		assertEquals("00:00:00", ((TextView) a.findViewById(R.id.data_duration)).getText().toString());
	}

	@Test
	public void milesModeConvertsDistanceSpeedAndAltitude() throws Exception {
		Bundle extras = importTrack("miles.gpx", points("2016-07-03T10:00:%02dZ", 0, 10, 20));
		// Setting 2 gives miles: 0.2224 km × 0.62137 is 0.138 mile, and 40.03 km/h × 0.62137 is an
		// average of 24.87 mph. Altitude is multiplied by 3.28 into feet.
		extras.putInt("mph_or_kmh", 2);
		TrackDataHistoryMpchartActivity a = (TrackDataHistoryMpchartActivity) openChartHistory(extras);
		assertEquals("0.138 mile", text(a, R.id.distance_container, R.id.data));
		assertEquals("24.87 mph", text(a, R.id.avg_speed_container, R.id.data));
		LineData data = ((LineChart) a.findViewById(R.id.chart)).getData();
		assertEquals(40.03f * 0.62137f, data.getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.01);
		assertEquals(110f * 3.28f, data.getDataSetByIndex(1).getEntryForIndex(1).getY(), 0.01);
		assertTrue(data.getDataSetByIndex(1).getLabel().endsWith("(feet)"));
	}

	@Test
	public void trackWithoutPointsEndsOnTheTrackLineSayingSo() throws Exception {
		// The row names a GPX file that is never written, so the track has no points to read.
		ContentValues row = new ContentValues();
		row.put("vehicle", "walk");
		row.put("time_elapased", "00:00:00");
		row.put("gpx_file_name", "missing.gpx");
		row.put("file_save_folder", GPX_DIR);
		long id = DatabaseManager.getInstance().openDatabase("test").insert("track", null, row);
		Bundle extras = extras(String.valueOf(id), "missing.gpx");
		Activity history = openChartHistory(extras);
		Intent next = shadowOf(history).getNextStartedActivity();
		assertNotNull(next);
		TrackLineActivity a = Robolectric.buildActivity(TrackLineActivity.class, next).setup().get();
		final GoogleMap map = map(a);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The track line reports the empty track by a toast that may come after setup, so
				// the test waits for it.
				return "No Points".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(map.getMarkers().isEmpty());
		assertEquals(View.GONE, a.findViewById(R.id.track_line_vehicle_image).getVisibility());

		// An id that matches no row still opens the track line, with empty figures.
		TrackLineActivity unknown = Robolectric.buildActivity(TrackLineActivity.class,
				new Intent().putExtras(extras(String.valueOf(id + 1), "missing.gpx"))).setup().get();
		assertEquals("", ((TextView) unknown.findViewById(R.id.data_distance)).getText().toString());
	}

	@Test
	public void unparsableTimesStayAsWritten() throws Exception {
		String gpx = points("yesterday %d", 0, 1, 2);
		Bundle extras = importTrack("odd.gpx", gpx);
		TrackDataHistoryMpchartActivity a = (TrackDataHistoryMpchartActivity) openChartHistory(extras);
		GoogleMap map = map(a);
		// Unparsable times are kept as text: marker 1 carries the first point's time and marker 2
		// the last's.
		assertEquals("yesterday 0", map.getMarkers().get(1).getSnippet());
		assertEquals("yesterday 2", map.getMarkers().get(2).getSnippet());
		LineData data = ((LineChart) a.findViewById(R.id.chart)).getData();
		// With no readable times, the third point's speed is charted as 0.
		assertEquals(0f, data.getDataSetByIndex(0).getEntryForIndex(2).getY(), 0);
		((LineChart) a.findViewById(R.id.chart)).highlightValue(2f, 0);
		assertTrue(((TextView) map.getInfoWindowView().findViewById(R.id.title)).getText().toString()
				.endsWith("[yesterday 2]"));
	}

	/** Three points 0.001 degrees of latitude apart, at 100, 110, 120 m, with times from the format. */
	private static String points(String timeFormat, int... seconds) {
		// With n seconds given, n points are written, and point i sits at latitude 48 + 0.001·i
		// and height 100 + 10·i m.
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>");
		for (int i = 0; i < seconds.length; i++) {
			gpx.append("<trkpt lat=\"").append(48 + i * 0.001).append("\" lon=\"11\"><ele>").append(100 + i * 10)
					.append("</ele>");
			if (timeFormat != null) {
				// The format gets one int per point; for example, %02d and 5 give 05.
				gpx.append("<time>").append(String.format(timeFormat, seconds[i])).append("</time>");
			}
			gpx.append("</trkpt>");
		}
		return gpx.append("</trkseg></trk></gpx>").toString();
	}

	/** Imports a GPX file as the app does and gives the extras the track list would hand on. */
	private static Bundle importTrack(String name, String gpx) throws Exception {
		// The file is written to an import folder and restored from there into the GPX folder. The
		// query then finds the track row by file name, and of several rows with that name the
		// first the cursor gives is used.
		File src = new File(FileUtils.getRootPath(), "import");
		src.mkdirs();
		FileWriter w = new FileWriter(new File(src, name));
		w.write(gpx);
		w.close();
		BackupUtils.restoreWithoutDb(src.getPath(), FileUtils.getRootPath() + GPX_DIR);
		android.database.Cursor c = DatabaseManager.getInstance().openDatabase("test").query("track",
				new String[] { "_id" }, "gpx_file_name=?", new String[] { name }, null, null, null);
		c.moveToFirst();
		Bundle extras = extras(c.getString(0), name);
		c.close();
		return extras;
	}

	/**
	 * Unit setting 1 is the one under which the dial test reads km and km/h.
	 */
	private static Bundle extras(String id, String name) {
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("gpxFileName", name);
		b.putString("fileSaveFloder", GPX_DIR);
		b.putInt("mph_or_kmh", 1);
		b.putInt("lable_ele", 1);
		b.putString("description", "");
		return b;
	}

	/** Opens the chart history and waits until it has drawn the track or handed it on. */
	private static Activity openChartHistory(Bundle extras) throws Exception {
		final TrackDataHistoryMpchartActivity a = Robolectric.buildActivity(TrackDataHistoryMpchartActivity.class,
				new Intent().putExtras(extras)).setup().get();
		final GoogleMap map = map(a);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either outcome ends the wait: a finishing activity handed the track on, and two
				// polylines mean it drew it.
				return a.isFinishing() || map.getPolylines().size() == 2;
			}
		});
		return a;
	}

	private static GoogleMap map(FragmentActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Several containers hold a child with the same id, so the lookup goes through the container
	 * first.
	 */
	private static String text(Activity a, int module, int id) {
		return ((TextView) a.findViewById(module).findViewById(id)).getText().toString();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// There are up to 250 rounds. Each runs the posted main-looper work, then sleeps 20 ms so
		// background work can go on, giving about 5 s before the test fails.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
