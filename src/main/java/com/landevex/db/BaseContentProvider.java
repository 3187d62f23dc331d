/*
 * Generic provider that passes query, insert, update and delete straight to the SQLite table named
 * by the URI's last segment. No URI matching is done, the caller's selection is used as given, and
 * no change notifications are sent.
 */
package com.landevex.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A provider over the tables of one SQLiteOpenHelper, which the subclass passes to
 * setSQLiteOpenHelper in onCreate. The table is the last path segment of the URI, so
 * content://authority//t_download_log means t_download_log.
 */
public abstract class BaseContentProvider extends ContentProvider {
	/**
	 * Must be set in the subclass's onCreate; until then every operation throws
	 * NullPointerException.
	 */
	private SQLiteOpenHelper mOpenHelper;

	protected void setSQLiteOpenHelper(SQLiteOpenHelper openHelper) {
		mOpenHelper = openHelper;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// groupBy and having are always null, so callers cannot group through this provider.
		return mOpenHelper.getReadableDatabase().query(uri.getLastPathSegment(), projection,
				selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Returns uri with the new row id appended, or null when the row was not inserted.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
		// SQLiteDatabase.insert returns -1 when the row fails to insert, and that becomes the null
		// return here.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(uri.getLastPathSegment(), values,
				selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(uri.getLastPathSegment(), selection,
				selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
}
