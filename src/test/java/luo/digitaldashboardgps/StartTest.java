package luo.digitaldashboardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import luo.database.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashImportsTheDemoTrackAndOpensTheDashboard() throws Exception {
		Dashboard d = Dashboard.start();
		Cursor c = DatabaseManager.getInstance().openDatabase("test").query("track",
				new String[] { "gpx_file_name", "file_save_folder", "distance", "time_elapased" },
				null, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("2016-07-03_14-15-30.gpx", c.getString(0));
		assertEquals("GPSSpeedometer/gpx/", c.getString(1));
		assertTrue(c.getFloat(2) > 1);
		assertEquals("00:02:25", c.getString(3));
		c.close();
		System.out.println("Dashboard: speed " + d.speedText() + " | " + Arrays.toString(d.trackInfo()));
	}
}
