/*
 * Robolectric tests of the backup and restore screen and of the BackupUtils calls behind it,
 * running on simulated mounted external storage. Each test copies a bundled demo GPX file into
 * folders, drives the screen's folder pickers and dialogs by pressing buttons and clicking list
 * entries, and checks the copied files, the track table rows, preferences, toasts and path texts.
 * choose waits for the worker thread the screen starts after OK, so the checks after it see the
 * finished copy.
 */
package luo.digitaldashboardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.SAXException;

import luo.database.BackupUtils;
import luo.database.DatabaseManager;
import luo.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	private static final String DEMO = "2016-07-03_14-15-30.gpx";
	private String root;
	private String gpxFolder;

	@Before
	public void folders() {
		// Every test starts with storage mounted; withoutStorageNoPickerOpens switches it off
		// again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = FileUtils.getRootPath();
		gpxFolder = root + "GPSSpeedometer/gpx";
	}

	/**
	 * Copies the demo asset into dir, overwriting any earlier copy, and renames it to name.
	 * Repeated calls in one folder therefore leave separate files.
	 */
	private File demoIn(String dir, String name) throws Exception {
		FileUtils.copyAssetFile(RuntimeEnvironment.getApplication(), dir, "demo", DEMO, true);
		File file = new File(dir, name);
		new File(dir, DEMO).renameTo(file);
		return file;
	}

	private String[] trackFiles() {
		// Rows are ordered by _id, so the names come back in insertion order.
		Cursor c = DatabaseManager.getInstance().openDatabase("test").query("track",
				new String[] { "gpx_file_name" }, null, null, null, null, "_id");
		String[] names = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			names[i] = c.getString(0);
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase("test");
		return names;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private BackupRestoreActivity open() {
		return Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idling runs what the click posted to the main thread, such as opening the next dialog.
		idle();
	}

	/** Clicks the entry of the folder picker that reads name. */
	private static void pick(AlertDialog picker, String name) {
		ListView list = (ListView) shadowOf(picker).getView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail(name + " is not listed");
	}

	/** Presses the picker's OK and waits until the worker thread has closed the progress dialog. */
	private static void choose(AlertDialog picker) throws Exception {
		press(picker, DialogInterface.BUTTON_POSITIVE);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls at most 500 times every 20 ms, about 10 s, while idling lets the main looper run
		// what the worker posts.
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertFalse(progress.isShowing());
	}

	@Test
	public void backupCopiesTheTracksIntoANewFolder() throws Exception {
		demoIn(gpxFolder, "a.gpx");
		// This puts a.gpx into the track table so the backup has something to copy.
		BackupUtils.restoreWithoutDb(gpxFolder, gpxFolder);
		BackupRestoreActivity screen = open();
		screen.findViewById(R.id.backup_to_folder).performClick();
		AlertDialog picker = latest();
		// The neutral button opens the new-folder name dialog, and the picker stays open beneath
		// it.
		press(picker, DialogInterface.BUTTON_NEUTRAL);
		AlertDialog name = latest();
		((EditText) shadowOf(name).getView()).setText("usb");
		press(name, DialogInterface.BUTTON_POSITIVE);
		choose(picker);
		// The usb folder is created inside the folder the picker showed, and the backup is written
		// to its gpx subfolder.
		String target = root + "backupGPX/GPSSpeedometer/usb";
		assertTrue(new File(target + "/gpx/a.gpx").isFile());
		assertTrue(new File(target + "/gpx/DB.xml").isFile());
		assertEquals(target, PreferenceManager.getDefaultSharedPreferences(screen).getString("pathBackupToGPXFolder", null));
		assertEquals(target + "/gpx", ((TextView) screen.findViewById(R.id.text_backup_to_folder)).getText().toString());
	}

	@Test
	public void restoreReadsDbXmlOfThePickedFolder() throws Exception {
		demoIn(gpxFolder, "a.gpx");
		BackupUtils.restoreWithoutDb(gpxFolder, gpxFolder);
		BackupUtils.backupGpx(gpxFolder, root + "saved");
		// The table is emptied and a.gpx deleted, so only the restore can bring both back.
		DatabaseManager.getInstance().openDatabase("test").delete("track", null, null);
		DatabaseManager.getInstance().closeDatabase("test");
		new File(gpxFolder, "a.gpx").delete();

		BackupRestoreActivity screen = open();
		screen.findViewById(R.id.restore_from_folder).performClick();
		AlertDialog picker = latest();
		// Enters saved, goes up with "..", and enters saved again, which exercises both kinds of
		// move before OK.
		pick(picker, "saved");
		pick(picker, "..");
		pick(picker, "saved");
		choose(picker);
		assertEquals(1, trackFiles().length);
		assertTrue(new File(gpxFolder, "a.gpx").isFile());
		assertTrue(new File(gpxFolder, "DB.xml").isFile());
		TextView path = (TextView) screen.findViewById(R.id.text_restore_from_folder);
		assertEquals(root + "saved", path.getText().toString());
		// Green marks a restore that found DB.xml; the next test expects red when there is none.
		assertEquals(screen.getResources().getColor(R.color.green), path.getCurrentTextColor());
	}

	@Test
	public void restoreWithoutDbXmlSearchesTheFolderForGpxFiles() throws Exception {
		// b.gpx lies one level below the picked folder old, so the search must look into
		// subfolders.
		demoIn(root + "old/2019", "b.gpx");
		BackupRestoreActivity screen = open();
		screen.findViewById(R.id.restore_from_folder).performClick();
		AlertDialog picker = latest();
		pick(picker, "old");
		choose(picker);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No DB.xml found!"));
		TextView path = (TextView) screen.findViewById(R.id.text_restore_from_folder);
		assertEquals(screen.getResources().getColor(R.color.red), path.getCurrentTextColor());
		// Even without DB.xml, the found file is added to the table and copied into the gpx
		// folder.
		assertEquals("b.gpx", trackFiles()[0]);
		assertTrue(new File(gpxFolder, "b.gpx").isFile());
	}

	@Test
	public void withoutStorageNoPickerOpens() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BackupRestoreActivity screen = open();
		screen.findViewById(R.id.backup_to_folder).performClick();
		idle();
		assertEquals("No SD card found!", ShadowToast.getTextOfLatestToast());
		// No dialog appeared at all, not even the picker.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void emptyOrMissingFoldersRestoreNothingAndBackupAnEmptyList() throws Exception {
		// A missing folder and an empty folder both add no rows. A backup of a missing folder
		// still writes a DB.xml, and restoring from that list adds nothing.
		BackupUtils.restoreWithoutDb(root + "missing", gpxFolder);
		new File(root + "empty").mkdirs();
		BackupUtils.restoreWithoutDb(root + "empty", gpxFolder);
		assertEquals(0, trackFiles().length);
		BackupUtils.backupGpx(root + "missing", root + "empty/out");
		assertTrue(new File(root + "empty/out/DB.xml").isFile());
		BackupUtils.restoreWithDb(root + "empty/out", gpxFolder, true);
		assertEquals(0, trackFiles().length);
	}

	@Test
	public void brokenDbXmlLeavesTheTableAlone() throws Exception {
		new File(root + "broken").mkdirs();
		FileOutputStream out = new FileOutputStream(root + "broken/DB.xml");
		// This XML is truncated with no closing tags, so parsing must fail.
		out.write("<tracks><track gpx_file_name=\"a.gpx\"".getBytes("UTF-8"));
		out.close();
		demoIn(root + "broken", "a.gpx");
		try {
			BackupUtils.restoreWithDb(root + "broken", gpxFolder, true);
			fail("a broken DB.xml was read");
		} catch (SAXException expected) {
		}
		// The failed parse leaves no row behind, even though a.gpx sits next to DB.xml.
		assertEquals(0, trackFiles().length);
	}

	@Test
	public void aTrackAlreadyPresentIsNotImportedAgain() throws Exception {
		demoIn(gpxFolder, "a.gpx");
		BackupUtils.restoreWithoutDb(gpxFolder, gpxFolder);
		BackupUtils.backupGpx(gpxFolder, root + "saved");
		// c.gpx is in saved but not in its DB.xml, which was written while only a.gpx was in the
		// table.
		demoIn(root + "saved", "c.gpx");
		BackupUtils.restoreWithDb(root + "saved", gpxFolder, true);
		// Two more scans of the same folder must not add files that are already in the table. The
		// result is a.gpx then c.gpx, one row each.
		BackupUtils.restoreWithoutDb(root + "saved", gpxFolder);
		BackupUtils.restoreWithoutDb(root + "saved", gpxFolder);
		String[] names = trackFiles();
		assertEquals(2, names.length);
		assertEquals("a.gpx", names[0]);
		assertEquals("c.gpx", names[1]);
	}
}
