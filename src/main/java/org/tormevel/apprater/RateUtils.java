/*
 * Static helpers for the image loader and callers: a connectivity check, a blank-string test, and
 * cache directory resolution. dirCache picks app-specific external storage only when write
 * permission is granted and media is mounted, otherwise the internal cache dir, and buildPath
 * creates each folder along the way.
 */
package org.tormevel.apprater;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class RateUtils {

	private static final String DIR_ANDROID = "Android";
	private static final String DIR_DATA = "data";
	private static final String DIR_FILES = "files";

	public static boolean isNetworkConnected(Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Any exception, such as a missing connectivity service, is swallowed and leaves the
			// result false.
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
				result = true;
			}
		} catch (Exception e) {}

		return result;
	}

	public static boolean isEmpty(String... str) {

		// Only a single argument is checked for blank text: isEmpty("  ") is true, but isEmpty("",
		// "") is false because the length is 2.
		return str == null || str.length == 0 || (str.length == 1 && str[0].trim().length() == 0);
	}

	public static File dirCache(Context context, String dirName, String packageName) {

		File dir;

		boolean isAcceptable = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED);

		if (isAcceptable && android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			// Yields, for example, <external>/Android/data/<packageName>/files/images.
			dir = buildPath(Environment.getExternalStorageDirectory(), DIR_ANDROID, DIR_DATA, packageName, DIR_FILES, dirName);
		} else {
			// packageName is not used on this branch; the path becomes <cacheDir>/files/<dirName>.
			dir = buildPath(context.getCacheDir(), DIR_FILES, dirName);
		}

		return dir;
	}

	public static File buildPath(File base, String... segments) {

		File cur = base;

		for (String segment : segments) {
			// A null base makes the result null; with no segments the base is returned as is.
			if (cur == null) {
				break;
			}

			cur = new File(cur, segment);

			if (!cur.exists()) {
				// The mkdirs result is ignored, so the returned File may not exist if creation
				// fails.
				cur.mkdirs();
			}
		}

		return cur;
	}
}
