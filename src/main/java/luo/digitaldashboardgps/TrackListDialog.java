/*
 * Reads every saved track from the shared database, newest id first. For each it builds a Bundle
 * of extras for the history screen and a label made of the local start time plus the description.
 * The database is closed again before the dialog appears; with no rows, a toast is shown instead.
 * A tap opens TrackDataHistoryMpchartActivity with the Bundle at the tapped row, which lines up
 * because both lists are filled in the same order.
 */
package luo.digitaldashboardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import luo.customview.ToastHelper;
import luo.database.DatabaseManager;

/** The saved tracks, newest first; picking one opens its history screen. */
public class TrackListDialog {

	public static void show(final Activity activity) {
		final List<Bundle> tracks = new ArrayList<Bundle>();
		List<String> items = new ArrayList<String>();
		DateFormat localFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
				activity.getResources().getConfiguration().locale);
		SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int unit = PreferenceManager.getDefaultSharedPreferences(activity).getInt("mph_or_kmh", 1);
		Cursor c = DatabaseManager.getInstance().openDatabase("TrackListDialog").query("track",
				new String[] { "_id", "start_time", "description", "gpx_file_name", "file_save_folder" },
				null, null, null, null, "_id desc");
		while (c.moveToNext()) {
			Bundle track = new Bundle();
			String startTime = c.getString(1);
			// Stored times are in yyyy-MM-dd HH:mm:ss. When parsing fails, the raw text stays as
			// the label, or an empty label when the start time is null.
			String startTimeLocale = startTime == null ? "" : startTime;
			try {
				startTimeLocale = localFormat.format(sourceFormat.parse(startTimeLocale));
			} catch (ParseException e) {
			}
			track.putString("id", c.getString(0));
			track.putString("gpxFileName", c.getString(3));
			track.putString("fileSaveFloder", c.getString(4));
			track.putInt("mph_or_kmh", unit);
			track.putInt("lable_ele", 1);
			track.putString("startTime", startTime);
			track.putString("description", c.getString(2));
			track.putString("startTImeLocale", startTimeLocale);
			tracks.add(track);
			String description = c.getString(2);
			// A track without a usable start time is labelled by its GPX file name. A description
			// is appended after two spaces, so "Commute" gives "label  Commute".
			String label = startTimeLocale.length() == 0 ? c.getString(3) : startTimeLocale;
			items.add(description == null || description.length() == 0 ? label : label + "  " + description);
		}
		c.close();
		// Closed under the same tag that opened it, so the shared use count drops back.
		DatabaseManager.getInstance().closeDatabase("TrackListDialog");
		if (tracks.isEmpty()) {
			ToastHelper.show(activity, R.string.no_tracks, Toast.LENGTH_SHORT);
			return;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.tracks)
				.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, TrackDataHistoryMpchartActivity.class);
						intent.putExtras(tracks.get(which));
						activity.startActivity(intent);
					}
				}).show();
	}
}
