/*
 * Turns a response body stream into a Drawable and keeps a JPEG copy in a cache file. Only the
 * stream handler does any work. It decodes a Bitmap and, if the file named by the "cacheDir" and
 * "fileName" extras is absent, writes the bitmap there at quality 100. It then reloads the
 * drawable from that file. The string and object handlers return null.
 */
package com.alverel.httpoperation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.Handleable;
import com.alverel.httpoperation.HandledResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetPicHandler implements Handleable {

	@Override
	public int getContentType() {
		return 2;
	}

	@Override
	public HandledResult handle(String content, Bundle extras,
			AbstractOperation operation) {
		return null;
	}

	@Override
	public HandledResult handle(InputStream is, Bundle extras,
			AbstractOperation operation) {

		Bitmap bitmap = BitmapFactory.decodeStream(is);
		// A body that is no image gives no drawable and writes no file.
		if (bitmap == null) {
			return new HandledResult(null, null, null);
		}
		Drawable drawable = new BitmapDrawable(bitmap);
		String cacheDirPath = extras.getString("cacheDir");
		String fielName = extras.getString("fileName");
		File file = new File(cacheDirPath, fielName);
		try {
			// An existing file is never overwritten. If writing fails, the partial file is deleted
			// and the drawable decoded from the stream is returned instead.
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						throw new IOException("cannot write " + file);
					}
					out.flush();
				} finally {
					// Closing in finally releases the stream even when compress fails, so the
					// catch below deletes a file that is already closed.
					out.close();
				}
			} else {
				System.out.println("file already there?");
			}
			// On success, and also when the file was already there, the returned drawable comes
			// from the file rather than from the in-memory bitmap.
			drawable = Drawable.createFromPath(file.getAbsolutePath());
		} catch (FileNotFoundException e) {
			// Caught ahead of its superclass IOException, so when the file cannot be opened
			// nothing is deleted and the drawable decoded from the stream is returned.
			e.printStackTrace();
		} catch (IOException e) {
			file.delete();
			e.printStackTrace();
		}

		return new HandledResult(null, null, drawable);
	}

	@Override
	public HandledResult handle(Object obj, Bundle extras,
			AbstractOperation operation) {
		return null;
	}

}
