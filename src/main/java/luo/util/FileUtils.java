/*
 * Static helpers over java.io.File and the external storage directory. copyAssetFile and copyFile
 * both stream through copy, which closes the output stream, while each caller closes its own input
 * stream.
 */
package luo.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Paths and files on the external storage. */
public class FileUtils {

	/** The external storage directory, ending with a separator. */
	public static String getRootPath() {
		// The trailing separator lets callers append a relative path directly, as FirstRunSetup
		// does.
		return Environment.getExternalStorageDirectory().getPath() + File.separator;
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static FileInputStream openInputStream(String path) throws IOException {
		return new FileInputStream(path);
	}

	/**
	 * mkdirs also creates missing parents. It returns false when the folder already exists, so
	 * false is not always a failure.
	 */
	public static boolean createDirectory(String path) {
		return new File(path).mkdirs();
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Copies assets/assetDir/name into dir, keeping a file already there unless overwrite. */
	public static boolean copyAssetFile(Context context, String dir, String assetDir, String name,
			boolean overwrite) {
		File target = new File(dir, name);
		// When overwrite is false, an existing file is kept and the call counts as a success.
		if (target.exists() && !overwrite) {
			return true;
		}
		new File(dir).mkdirs();
		try {
			InputStream in = context.getAssets().open(assetDir + "/" + name);
			try {
				// If opening the output fails, the finally block still closes the asset stream.
				copy(in, new FileOutputStream(target));
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Copies a file, making the target's folder when it is missing. */
	public static void copyFile(File source, File target) throws IOException {
		target.getParentFile().mkdirs();
		InputStream in = new FileInputStream(source);
		try {
			copy(in, new FileOutputStream(target));
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			// The loop ends when read returns -1 at end of stream; a read of 0 bytes also ends it.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
