package luo.setup;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;

import luo.digitaldashboardgps.R;
import luo.util.FileUtils;

/** First start of the app: makes the folder where the GPX files of the tracks are kept. */
public class FirstRunSetup {
	private final Context context;

	public FirstRunSetup(Context context) {
		this.context = context;
	}

	public void setup() {
		Resources resources = context.getResources();
		FileUtils.createDirectory(FileUtils.getRootPath() + resources.getString(R.string.app_floder)
				+ File.separator + resources.getString(R.string.gpx_floder));
	}
}
