package luo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

import luo.util.DurationUtils;
import luo.util.FileUtils;
import luo.util.GpxTrackParser;

/**
 * Backs up and restores the saved tracks: their GPX files and DB.xml, a copy of the track table.
 * A track whose GPX file name is already in the table is never imported again.
 */
public class BackupUtils {
	public static final String DB_XML = "DB.xml";
	private static final String TAG = "BackupUtils";
	private static final String[] COLUMNS = { "vehicle", "start_time", "end_time", "time_elapased",
			"distance", "max_speed", "avg_speed", "description", "gpx_file_name" };

	/** Copies the GPX files of gpxDir into backupDir and writes DB.xml there. */
	public static void backupGpx(String gpxDir, String backupDir) throws IOException {
		for (File gpx : listGpx(new File(gpxDir), false)) {
			FileUtils.copyFile(gpx, new File(backupDir, gpx.getName()));
		}
		writeDbXml(new File(backupDir, DB_XML));
	}

	/** Writes DB.xml in gpxDir from the track table. */
	public static void rescanGpx(String gpxDir) throws IOException {
		writeDbXml(new File(gpxDir, DB_XML));
	}

	/**
	 * Reads src/DB.xml into the track table, copying each new track's GPX file from src to gpxDir
	 * when copy is set. Tracks whose GPX file is not in gpxDir are left out.
	 */
	public static void restoreWithDb(String src, String gpxDir, boolean copy)
			throws IOException, ParserConfigurationException, SAXException {
		final List<ContentValues> rows = new ArrayList<ContentValues>();
		InputStream in = new FileInputStream(new File(src, DB_XML));
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if ("track".equals(qName) || "track".equals(localName)) {
						ContentValues row = new ContentValues();
						for (String column : COLUMNS) {
							row.put(column, attributes.getValue(column));
						}
						rows.add(row);
					}
				}
			});
		} finally {
			in.close();
		}
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TAG);
		try {
			for (ContentValues row : rows) {
				String name = row.getAsString("gpx_file_name");
				if (name == null || isImported(db, name)) {
					continue;
				}
				File target = new File(gpxDir, name);
				File source = new File(src, name);
				if (copy && source.exists() && !source.equals(target)) {
					FileUtils.copyFile(source, target);
				}
				if (target.exists()) {
					row.put("file_save_folder", relativeFolder(gpxDir));
					db.insert("track", null, row);
				}
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase(TAG);
		}
	}

	/**
	 * Finds the GPX files under src, copies each new one into gpxDir and adds it to the track
	 * table with the summary read from the file. Files that cannot be read are skipped.
	 */
	public static void restoreWithoutDb(String src, String gpxDir) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TAG);
		try {
			for (File gpx : listGpx(new File(src), true)) {
				if (isImported(db, gpx.getName())) {
					continue;
				}
				try {
					ContentValues row = summarize(gpx);
					if (row == null) {
						continue;
					}
					File target = new File(gpxDir, gpx.getName());
					if (!gpx.equals(target)) {
						FileUtils.copyFile(gpx, target);
					}
					row.put("file_save_folder", relativeFolder(gpxDir));
					db.insert("track", null, row);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase(TAG);
		}
	}

	/** The summary row of one GPX file, or null when it holds no point. */
	static ContentValues summarize(File gpx) throws IOException, ParserConfigurationException, SAXException {
		GpxTrackParser parser = new GpxTrackParser();
		InputStream in = new FileInputStream(gpx);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, parser);
		} finally {
			in.close();
		}
		List<GpxTrackParser.TrackPoint> points = parser.getTrackPoints();
		if (points.isEmpty()) {
			return null;
		}
		GpxTrackParser.TrackPoint last = points.get(points.size() - 1);
		float maxSpeed = 0;
		for (GpxTrackParser.TrackPoint point : points) {
			maxSpeed = Math.max(maxSpeed, point.speed);
		}
		long seconds = DurationUtils.parseDuration(last.duration) / 1000;
		ContentValues row = new ContentValues();
		row.put("vehicle", "car");
		row.put("start_time", points.get(0).time);
		row.put("end_time", last.time);
		row.put("time_elapased", last.duration);
		row.put("distance", last.distance / 1000f);
		row.put("max_speed", maxSpeed * 3.6f);
		row.put("avg_speed", seconds > 0 ? last.distance / seconds * 3.6f : 0f);
		row.put("description", "");
		row.put("gpx_file_name", gpx.getName());
		return row;
	}

	private static boolean isImported(SQLiteDatabase db, String gpxFileName) {
		Cursor c = db.query("track", new String[] { "_id" }, "gpx_file_name=?",
				new String[] { gpxFileName }, null, null, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/** gpxDir relative to the storage root, ending with a separator. */
	private static String relativeFolder(String gpxDir) {
		String folder = new File(gpxDir).getPath() + File.separator;
		String root = FileUtils.getRootPath();
		return folder.startsWith(root) ? folder.substring(root.length()) : folder;
	}

	private static List<File> listGpx(File dir, boolean recursive) {
		List<File> found = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() && recursive) {
					found.addAll(listGpx(file, true));
				} else if (file.isFile() && file.getName().toLowerCase().endsWith(".gpx")) {
					found.add(file);
				}
			}
		}
		return found;
	}

	private static void writeDbXml(File target) throws IOException {
		target.getParentFile().mkdirs();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TAG);
		FileOutputStream out = new FileOutputStream(target);
		try {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "tracks");
			Cursor c = db.query("track", COLUMNS, null, null, null, null, "_id");
			while (c.moveToNext()) {
				xml.startTag(null, "track");
				for (int i = 0; i < COLUMNS.length; i++) {
					if (!c.isNull(i)) {
						xml.attribute(null, COLUMNS[i], c.getString(i));
					}
				}
				xml.endTag(null, "track");
			}
			c.close();
			xml.endTag(null, "tracks");
			xml.endDocument();
		} finally {
			out.close();
			DatabaseManager.getInstance().closeDatabase(TAG);
		}
	}
}
