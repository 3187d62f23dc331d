/*
 * Streams a downloaded body into the file at the application's new-APK path and reports progress
 * to the calling operation. Only the InputStream overload does work: the String and Object
 * overloads return null, and getContentType returns 2. Progress goes out through updateState in a
 * fixed order. DOWNLOAD_START is sent once with KEY_TOTAL, UPDATE after every chunk with the
 * running KEY_CURRENT, and then DONE with KEY_FILE_PATH, or ERROR with the exception and a null
 * Bundle.
 */
package com.landevex.operationhandler;

import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.Handleable;
import com.alverel.httpoperation.HandledResult;
import com.landevex.global.LandeVexApplication;
import com.landevex.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloader implements Handleable {
	@Override
	public int getContentType() {
		return 2;
	}

	@Override
	public HandledResult handle(String content, Bundle data,
			AbstractOperation operationObj) {
		return null;
	}

	@Override
	public HandledResult handle(InputStream stream, Bundle data,
			AbstractOperation operationObj) {
		File file = new File(LandeVexApplication.getInstance().getNewApkPath());

		Logger.e("apk", file.getAbsoluteFile() + "");
		// Removes a file left over from an earlier download before writing.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte bt[] = new byte[1024 * 20];
			int size = 0;
			int current = 0;
			// One Bundle is reused for every state update, so listeners always see KEY_TOTAL
			// alongside KEY_CURRENT. KEY_FILE_PATH stays null until DONE.
			Bundle bundle = new Bundle();
			// available() gives the bytes readable without blocking, and that figure is what is
			// sent as the total.
			int total = stream.available();
			bundle.putInt(KEY_TOTAL, total);
			bundle.putString(KEY_FILE_PATH, null);
			operationObj.updateState(DOWNLOAD_START, bundle, null);
			while ((size = stream.read(bt)) != -1) {
				// Running byte count: for a 50 KiB body where each read fills the 20 KiB buffer,
				// KEY_CURRENT goes 20480, 40960, 51200.
				current += size;
				bundle.putInt(KEY_CURRENT, current);
				operationObj.updateState(UPDATE, bundle, null);
				fos.write(bt, 0, size);
			}
			fos.flush();
			fos.close();
			// The path goes into the caller's data Bundle as well as the progress Bundle, so it is
			// still visible after handle returns.
			data.putString(KEY_FILE_PATH, file.getAbsolutePath());
			bundle.putString(KEY_FILE_PATH, file.getAbsolutePath());
			operationObj.updateState(DONE, bundle, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			operationObj.updateState(ERROR, null, e);
		} catch (IOException e) {
			e.printStackTrace();
			operationObj.updateState(ERROR, null, e);
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// An empty HandledResult is returned even after an error; failure is signalled only
		// through the ERROR state.
		return new HandledResult();
	}

	@Override
	public HandledResult handle(Object objContent, Bundle data,
			AbstractOperation operationObj) {
		return null;
	}

	/**
	 * State codes passed to operationObj.updateState, paired with the KEY_ Bundle keys below.
	 */
	public static final int DOWNLOAD_START = 0x001;
	public static final int UPDATE = 0x002;
	public static final int ERROR = 0x003;
	public static final int DONE = 0x004;
	public static final String KEY_TOTAL = "TOTAL";
	public static final String KEY_CURRENT = "CURRENT";
	public static final String KEY_FILE_PATH = "FILE_PATH";
}
