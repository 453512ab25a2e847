/*
 * Checks DurationUtils. formatDuration turns seconds into hh:mm:ss without wrapping hours at 24,
 * and parseDuration reads such text back as milliseconds, giving 0 for unreadable text.
 * getDirectionName names the nearest compass point, so 22 is N, 23 is NE and −90 is W.
 */
package luo.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DurationUtilsTest {

	@Test
	public void durationsRoundTripAndBadTextIsZero() {
		assertEquals("01:02:05", DurationUtils.formatDuration(3725));
		assertEquals("27:00:00", DurationUtils.formatDuration(27 * 3600));
		assertEquals(3725000, DurationUtils.parseDuration("01:02:05"));
		assertEquals(0, DurationUtils.parseDuration("n/a"));
	}

	@Test
	public void headingsMapToTheNearestCompassPoint() {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		assertEquals("N", DurationUtils.getDirectionName(r, 350));
		assertEquals("N", DurationUtils.getDirectionName(r, 22));
		assertEquals("NE", DurationUtils.getDirectionName(r, 23));
		assertEquals("SW", DurationUtils.getDirectionName(r, 225));
		assertEquals("W", DurationUtils.getDirectionName(r, -90));
	}
}
