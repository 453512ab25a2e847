/*
 * Checks what Splash imports into the track table of the "test" database on start. A first start
 * imports the bundled demo track; a backup found in the gpx folder is imported instead of the
 * demo; a later start imports nothing. Each test runs the full start through Dashboard and then
 * queries the table directly.
 */
package luo.digitaldashboardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import luo.database.DatabaseManager;
import luo.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashImportsTheDemoTrackAndOpensTheDashboard() throws Exception {
		Dashboard d = Dashboard.start();
		Cursor c = DatabaseManager.getInstance().openDatabase("test").query("track",
				new String[] { "gpx_file_name", "file_save_folder", "distance", "time_elapased" },
				null, null, null, null, null);
		// One demo row, with its gpx file name, its folder, a distance above 1 and an elapsed time
		// of 00:02:25.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("2016-07-03_14-15-30.gpx", c.getString(0));
		assertEquals("GPSSpeedometer/gpx/", c.getString(1));
		assertTrue(c.getFloat(2) > 1);
		assertEquals("00:02:25", c.getString(3));
		c.close();
		System.out.println("Dashboard: speed " + d.speedText() + " | " + Arrays.toString(d.trackInfo()));
		// The fix uses the current wall-clock time, and the printed lines show the dashboard
		// before and after it.
		d.fix(48.137, 11.575, 13.9f, System.currentTimeMillis());
		System.out.println("After a GPS fix: speed " + d.speedText() + " | " + Arrays.toString(d.trackInfo()));
	}

	@Test
	public void aBackupInTheGpxFolderIsRestoredInsteadOfTheDemo() throws Exception {
		// DB.xml beside ride.gpx lists that track with its vehicle, distance and elapsed time, and
		// the restored row takes those values.
		File gpx = new File(FileUtils.getRootPath() + "GPSSpeedometer/gpx");
		gpx.mkdirs();
		write(new File(gpx, "ride.gpx"), "<gpx><trk><trkseg><trkpt lat=\"1\" lon=\"2\"/></trkseg></trk></gpx>");
		write(new File(gpx, "DB.xml"), "<tracks><track vehicle=\"bike\" distance=\"12.5\""
				+ " time_elapased=\"01:00:00\" gpx_file_name=\"ride.gpx\"/></tracks>");
		Dashboard.start();
		Cursor c = DatabaseManager.getInstance().openDatabase("test").query("track",
				new String[] { "gpx_file_name", "vehicle", "distance" }, null, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("ride.gpx", c.getString(0));
		assertEquals("bike", c.getString(1));
		assertEquals(12.5, c.getFloat(2), 0.001);
		c.close();
	}

	@Test
	public void aLaterStartImportsNothing() throws Exception {
		Dashboard.start();
		// Emptying the table before the second start shows that nothing is imported again.
		DatabaseManager.getInstance().openDatabase("test").delete("track", null, null);
		Dashboard.start();
		Cursor c = DatabaseManager.getInstance().openDatabase("test").query("track", null, null, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	private static void write(File file, String text) throws Exception {
		// FileWriter uses the platform default charset; the written text is plain ASCII.
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}
}
