/*
 * Multi-threaded download that can resume. initStatus must run first and return true: it learns
 * the size, preallocates the file and decides between resuming and starting fresh. download then
 * starts one DownloadThread per block and polls them, calling the listener on its own thread. The
 * threads report back through update, append and saveLogFile, which are synchronized because they
 * share data and downloadSize with the polling thread.
 */
package com.landevex.operationhandler;

import android.content.Context;

import com.landevex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Downloads a URL into one file with threadCount DownloadThreads, each fetching one block of it.
 * Each thread's progress is kept in t_download_log (FileService), so a download that was cut off
 * resumes where it stopped; the log is cleared once the file is complete.
 */
public class FileDownload {
	private static final String TAG = "FileDownload";
	/** How often, in ms, download() checks the threads and reports progress. */
	private static final int CHECK_INTERVAL = 200;

	private Context context;
	private FileService fileService;
	private String downloadUrl;
	private File saveFile;
	private DownloadThread[] threads;
	private long fileSize = 0;
	/**
	 * The number of bytes per thread, rounded up so that threads.length blocks cover the whole
	 * file.
	 */
	private long block;
	private long downloadSize = 0;
	/** Downloaded bytes of each thread, keyed by threadId (from 1). */
	private Map<Integer, Long> data = new HashMap<Integer, Long>();
	/** Whether data came from the log, which then already has its rows. */
	private boolean resumed = false;

	public FileDownload(Context context, String downloadUrl, File fileSaveDir, String fileName,
			int threadCount) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.fileService = new FileService(context);
		this.saveFile = new File(fileSaveDir, fileName);
		this.threads = new DownloadThread[threadCount];
	}

	/**
	 * Asks the server for the file's size, creates the file at that size and picks up the
	 * progress logged for this URL when the log has a row for every thread and the file is
	 * still there at that size; otherwise any old rows are dropped and the download starts over.
	 * Returns false when the size is unknown or anything fails.
	 */
	public boolean initStatus() {
		try {
			// This is a blocking network request, so initStatus must run off the main thread.
			fileSize = requestFileSize();
			if (fileSize <= 0) {
				Logger.e(TAG, "unknown size of " + downloadUrl);
				return false;
			}
			Map<Integer, Long> logData = fileService.getData(downloadUrl);
			// For example, 3 threads with 3 logged rows and a file exactly fileSize long resume
			// the download. Two rows, or a file of any other length, start it over.
			resumed = logData.size() == threads.length && saveFile.length() == fileSize;
			data.clear();
			downloadSize = 0;
			if (resumed) {
				data.putAll(logData);
				for (Long length : logData.values()) {
					downloadSize += length;
				}
			} else {
				if (!logData.isEmpty()) {
					// Stale rows are deleted here so that download writes a fresh set for this
					// URL.
					fileService.delete(downloadUrl);
				}
				for (int i = 1; i <= threads.length; i++) {
					// Ids start at 1 to match the threadId that each DownloadThread receives and
					// the keys in the log.
					data.put(i, 0L);
				}
			}
			File dir = saveFile.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
			// Preallocating the file makes saveFile.length() equal fileSize, which the resume
			// check in the next initStatus relies on.
			file.setLength(fileSize);
			file.close();
			// Ceiling division: fileSize 10 with 3 threads gives (10 + 2) / 3 = 4, so the blocks
			// are 4, 4 and 2 bytes. Plain 10 / 3 = 3 would cover only 9 bytes.
			block = (fileSize + threads.length - 1) / threads.length;
			return true;
		} catch (Exception e) {
			// Any failure lands here, including a malformed Content-Range or a directory that
			// cannot be created.
			Logger.e(TAG, "cannot prepare " + downloadUrl + ": " + e);
			return false;
		}
	}

	/**
	 * GET with "Range: bytes=0-0": the size is the total of Content-Range in a 206, or the
	 * Content-Length of a 200. -1 when neither tells it.
	 */
	private long requestFileSize() throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		// A private client with 60 s timeouts, separate from any shared client, used for this one
		// request and then shut down.
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpGet request = new HttpGet(downloadUrl);
			// Asking for a single byte keeps a server that honours ranges from sending the whole
			// file.
			request.addHeader("Range", "bytes=0-0");
			HttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_PARTIAL_CONTENT) {
				// Content-Range: bytes 0-0/<size>
				Header range = response.getFirstHeader("Content-Range");
				if (range != null) {
					String value = range.getValue();
					// For example, "bytes 0-0/52428800" gives 52428800. A total of "*" throws
					// NumberFormatException, which initStatus catches and turns into false.
					return Long.parseLong(value.substring(value.lastIndexOf('/') + 1).trim());
				}
			} else if (code == HttpStatus.SC_OK && response.getEntity() != null) {
				// getContentLength returns -1 for a chunked or unknown length, which initStatus
				// treats as an unknown size.
				return response.getEntity().getContentLength();
			}
			return -1;
		} finally {
			// Closes the connection without reading the rest of a 200 body.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Runs the threads and blocks until they end, reporting onDownloadSize(downloaded, fileSize)
	 * whenever the total grew (always below fileSize). When the file is complete the log is
	 * cleared and onDownloadSize(fileSize, fileSize) is reported once. When a thread gives up
	 * (getDownLength() == -1) the others are paused and onErrorListener is reported; when the
	 * threads ended with the file short, onExitListener gets the elapsed ms. The log keeps the
	 * progress in both cases.
	 */
	public void download(DownloadProgressListener listener) {
		long start = System.currentTimeMillis();
		try {
			if (!resumed) {
				// A fresh start writes one row per thread, each at 0, before any thread runs.
				fileService.save(downloadUrl, data);
			}
			URL url = new URL(downloadUrl);
			// All threads are made before any starts, as starting ones write to data.
			for (int i = 0; i < threads.length; i++) {
				// Each thread gets its id i + 1 and the number of bytes it already has, which is 0
				// on a fresh start.
				threads[i] = new DownloadThread(this, url, saveFile, block, data.get(i + 1), i + 1,
						context);
			}
			for (int i = 0; i < threads.length; i++) {
				threads[i].start();
			}
			long reported = -1;
			boolean running = true;
			while (running) {
				// Polling instead of join lets progress be reported, and a failed thread noticed,
				// while the other threads are still running.
				Thread.sleep(CHECK_INTERVAL);
				running = false;
				for (int i = 0; i < threads.length; i++) {
					// One failed thread ends the whole download: every thread is paused and
					// download returns without waiting for them to stop.
					if (threads[i].getDownLength() == -1) {
						for (int j = 0; j < threads.length; j++) {
							threads[j].pause();
						}
						listener.onErrorListener("thread " + (i + 1) + " failed to download "
								+ downloadUrl);
						return;
					}
					// A thread whose block was already complete ends at once without finishing.
					if (threads[i].isAlive()) {
						running = true;
					}
				}
				long size = getDownloadSize();
				// The check size != reported skips polls that brought no new bytes. The check size
				// < fileSize holds back the complete total until the log has been deleted.
				if (running && size != reported && size < fileSize) {
					listener.onDownloadSize(size, fileSize);
					reported = size;
				}
			}
			// For example, if the threads end with 900 of 1000 bytes, the result is reported as an
			// exit rather than an error.
			if (getDownloadSize() < fileSize) {
				listener.onExitListener(System.currentTimeMillis() - start);
				return;
			}
			// The log is deleted before the final report, so a listener reacting to completion
			// never sees rows left for this URL.
			fileService.delete(downloadUrl);
			listener.onDownloadSize(fileSize, fileSize);
		} catch (Exception e) {
			Logger.e(TAG, "download of " + downloadUrl + " failed: " + e);
			listener.onErrorListener(e.toString());
		}
	}

	/** Records how many bytes thread threadId has downloaded; saveLogFile writes it. */
	protected synchronized void update(int threadId, long length) {
		// Synchronized with saveLogFile so the map is never changed while the log is being written
		// from it.
		data.put(threadId, length);
	}

	protected synchronized void saveLogFile() {
		fileService.update(downloadUrl, data);
	}

	/** Adds size bytes to the downloaded total. */
	protected synchronized void append(int size) {
		// Holds the total from all threads; the polling loop in download compares it with
		// fileSize.
		downloadSize += size;
	}

	private synchronized long getDownloadSize() {
		return downloadSize;
	}
}
