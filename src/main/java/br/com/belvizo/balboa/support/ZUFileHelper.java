/*
 * Groups the app's file helpers: the internal files path, existence checks, deletion, reading an
 * asset as UTF-8 text, and free space in megabytes.
 */
package br.com.belvizo.balboa.support;

import android.os.Environment;
import android.os.StatFs;

import br.com.belvizo.balboa.ZUApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ZUFileHelper {

	private static final int MEGABYTES = 1048576;

	public static String getBlundesPath() {
		return ZUApplication.getContext().getFilesDir().getAbsolutePath();
	}

	public static boolean fileExistsAtPath(String path) {
		File file = new File(path);
		return file.exists();
	}

	public static boolean removeItemAtPath(String path) {

		File f = new File(path);
		if (f.isDirectory()) {
			String[] children = f.list();
			// Deletes direct children only; a child that is a non-empty folder stays, and the
			// final delete then returns false.
			for (int i = 0; i < children.length; i++) {
				new File(f, children[i]).delete();
			}
			return f.delete();
		}
		else if (f.exists()) {
			return f.delete();
		}

		return false;
	}

	public static String loadJSONFromAssets(String path) {
		try {
			InputStream is = ZUApplication.getContext().getAssets().open(path);

			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			return new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			// Callers get null when the asset cannot be opened or read.
			return null;
		}
	}

	public static long getFreeStorage() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Integer division by 1048576 bytes, for example 51200 blocks of 4096 bytes gives 200 MB.
		return (availableBlocks * blockSize) / MEGABYTES;
	}

	public static boolean isTheresEnoughSpace() {
		long requiredStorage = 100L; // Mb
		return getFreeStorage() >= requiredStorage;
	}
}
