/*
 * Builds the path of the download directory from the external storage root, without checking
 * whether storage is mounted.
 */
package com.landevex.util;

import android.os.Environment;

public class FileUtils {

	/**
	 * The download directory on external storage, ending in '/'. It is not created here.
	 */
	public static String getAppDownloadPath() {
		return Environment.getExternalStorageDirectory() + "/download/";
	}
}
