package com.landevex.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PicUtils {
	private static final String TAG = "PicUtils";

	/**
	 * Decodes the stream and closes it. Returns null when it holds no image.
	 */
	public static Bitmap readBitmap(InputStream is) throws IOException {
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}

	public static Bitmap readBitmap(Resources res, File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			return BitmapFactory.decodeResourceStream(res, null, is, null, null);
		} finally {
			is.close();
		}
	}

	/**
	 * Writes bitmap as a PNG to path, creating its directory, and returns bitmap itself, which
	 * is still the one to show when the file cannot be written. null gives null.
	 */
	public static Bitmap saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			Logger.e(TAG, "cannot save " + path + ": " + e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
