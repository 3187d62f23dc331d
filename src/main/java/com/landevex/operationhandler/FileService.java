/*
 * Keeps per-thread download progress in the download table reached through
 * BookContentProvider.DownloadDbHelper's Uri, using a ContentResolver. Each row is keyed by
 * download path plus thread id and holds the length that thread has downloaded. save inserts one
 * row per map entry and update rewrites matching rows. getData reads them back into a
 * thread-id-to-length map, and delete drops every row for a path.
 */
package com.landevex.operationhandler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.landevex.bean.Download;
import com.landevex.db.BookContentProvider;

import java.util.HashMap;
import java.util.Map;

public class FileService {

	private Uri uri;
	private ContentResolver resolver;

	public FileService(Context context) {
		resolver = context.getContentResolver();
		uri = BookContentProvider.DownloadDbHelper.getUri();
	}

	/**
	 * 获取每条线程已下载的文件长度
	 */
	public Map<Integer, Long> getData(String path) {
		Cursor cursor = resolver.query(uri, new String[] {
				Download.DOWNLOAD_THREAD_ID, Download.DOWNLOAD_LENGTH },
				"download_path=?", new String[] { path }, null);
		Map<Integer, Long> data = new HashMap<Integer, Long>();
		// Columns come back in projection order, with 0 as the thread id and 1 as the length. A
		// repeated thread id keeps the last row read.
		while (cursor.moveToNext()) {
			data.put(cursor.getInt(0), cursor.getLong(1));
		}
		cursor.close();
		return data;
	}

	/**
	 * 保存每条线程已经下载的文件长度
	 */
	public void save(String path, Map<Integer, Long> map) {
		// Inserts without checking for existing rows, so calling save twice for the same path and
		// thread leaves two rows. Later progress goes through update.
		for (Map.Entry<Integer, Long> entry : map.entrySet()) {
			ContentValues values = new ContentValues();
			values.put(Download.DOWNLOAD_PATH, path);
			values.put(Download.DOWNLOAD_THREAD_ID, entry.getKey());
			values.put(Download.DOWNLOAD_LENGTH, entry.getValue());
			resolver.insert(uri, values);
		}
	}

	/**
	 * 更新每条线程已经下载的文件长度
	 */
	public void update(String path, Map<Integer, Long> map) {
		for (Map.Entry<Integer, Long> entry : map.entrySet()) {
			ContentValues values = new ContentValues();
			values.put(Download.DOWNLOAD_PATH, path);
			values.put(Download.DOWNLOAD_THREAD_ID, entry.getKey());
			values.put(Download.DOWNLOAD_LENGTH, entry.getValue());
			// Matches on path and thread id, with the id turned into a string for the selection
			// args. An entry that has no existing row changes nothing.
			resolver.update(uri, values,
					"download_path=? and download_thread_id=?", new String[] {
							path, entry.getKey() + "" });
		}
	}

	/**
	 * 删除对应的下载记录
	 */
	public void delete(String path) {
		resolver.delete(uri, "download_path=?", new String[] { path });
	}
}
