/*
 * Loads images by URL for one listener, tagging each request with a position and a weakly held
 * ImageView. load queues a LocalLoader on a single worker thread, which looks for a cache file
 * named by SHA1.getDigestOfString of the URL bytes. On a hit it posts the drawable through
 * mHandler. On a miss it stores the Info in infoHolder under its request id and sends a
 * GetOperation with GetPicHandler, which writes that same file. The listener field gets the
 * network outcome, finds the Info by id, calls onLoad or onFail and drops the entry.
 */
package com.alverel.httpoperation.util;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alverel.httpoperation.GetOperation;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.LogUtil;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.OperationListener;
import com.alverel.httpoperation.OperationListenerAdapter;
import com.landevex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	LogUtil logger = new LogUtil("ImageLoader", true);
	private OperationDispatcher mDispatcher;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the ImageLoader, and
	 * cache hits reach onLoad on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Info info = (Info) msg.obj;
			mImageLoaderListener.onLoad(info.url, info.position,
					info.imageView.get(), info.drawable);
		};
	};
	private OperationListener listener = new OperationListenerAdapter() {
		@Override
		public void onNotOkay(long requestId, Bundle extras, int statuscode,
				String content) {
			super.onNotOkay(requestId, extras, statuscode, content);
			Info info = get(requestId);
			if (info != null) {
				mImageLoaderListener.onFail(info.url, info.position,
						info.imageView.get());
			}
			// Removed even when no Info was found, so a finished id does not stay in the map.
			remove(requestId);

		};

		@Override
		public void onError(long requestId, Bundle extras, IOException e) {
			// No answer at all (no network, no server) fails the load as a bad status does.
			onNotOkay(requestId, extras, 0, null);
		}

		@Override
		public void onResult(long requestId, Bundle extras,
				HandledResult handledResult) {
			super.onResult(requestId, extras, handledResult);
			Info info = get(requestId);
			if (info != null && handledResult.obj == null) {
				// GetPicHandler gives no drawable for a body that is no image.
				mImageLoaderListener.onFail(info.url, info.position,
						info.imageView.get());
				remove(requestId);
			} else if (info != null) {
				Logger.e("result", "mImageLoaderListener:"
						+ mImageLoaderListener);
				mImageLoaderListener.onLoad(info.url, info.position,
						info.imageView.get(), (Drawable) handledResult.obj);
				remove(requestId);
			}
		}
	};
	/**
	 * Keyed by request id. The get, put, remove and isPending helpers are synchronized because the
	 * pool thread and request callbacks both reach this map.
	 */
	private HashMap<Long, Info> infoHolder = new HashMap<Long, Info>();
	/**
	 * With one thread, queued loads check the cache and start requests one at a time in call
	 * order.
	 */
	private ExecutorService pool = Executors.newSingleThreadExecutor();
	private File cacheDir;
	private long lastId;
	private ImageLoaderListener mImageLoaderListener;

	public ImageLoader(ImageLoaderListener l) {
		mDispatcher = OperationDispatcher.getInstance();
		cacheDir = mDispatcher.getApplication().getCacheDir();
		mImageLoaderListener = l;
	}

	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	private synchronized boolean isPending(Info info) {
		return infoHolder.containsValue(info);
	}

	private synchronized Info get(Long requestId) {
		return infoHolder.get(requestId);
	}

	private synchronized void remove(Long requestId) {
		infoHolder.remove(requestId);
	}

	private synchronized void put(Long requestId, Info info) {
		infoHolder.put(requestId, info);
	}

	public void load(String url, int position, ImageView imageView) {
		logger.out("position:" + position);
		// The id is taken before the checks below, so a dropped call still uses up a number; ids
		// start at 1 for each loader.
		long id = ++lastId;
		Info info = new Info(url, position, imageView);
		// Matches by Info.equals, that is the same URL and position. Only cache misses are stored,
		// so a second load("u", 3, view) is dropped while the first download for "u" at position 3
		// is still out, but cache hits are never deduplicated.
		if (isPending(info)) {
			return;
		}
		// Checked before queueing because LocalLoader calls url.getBytes().
		if(url==null){
			return;
		}
		pool.execute(new LocalLoader(id, info));
	}

	class LocalLoader implements Runnable {
		long id;
		File cacheFile;
		Info info;

		LocalLoader(long id, Info info) {
			this.id = id;
			this.info = info;
		}

		@Override
		public void run() {
			// cacheDir is read when the task runs, so setCacheDir also affects loads that are
			// already queued.
			File cacheFile = new File(cacheDir, SHA1.getDigestOfString(info.url
					.getBytes()));
			if (cacheFile.exists()) {
				Drawable drawable = Drawable.createFromPath(cacheFile
						.getAbsolutePath());
				info.drawable = drawable;
				mHandler.obtainMessage(1, info).sendToTarget();
				System.out.println("loading from cache dir-------");
			} else {
				// Stored before the request goes out so that the listener can find the Info when
				// its callback fires.
				put(id, info);
				GetOperation operation = new GetOperation(id, info.url,
						GetPicHandler.class, listener);
				Bundle bundle = new Bundle();
				// These keys are the ones GetPicHandler reads to name the file it writes.
				bundle.putString("cacheDir", cacheDir.getAbsolutePath());
				bundle.putString("fileName",
						SHA1.getDigestOfString(info.url.getBytes()));
				operation.setExtras(bundle);
				mDispatcher.request(operation);
			}
		}

	}

	private class Info {
		String url;
		int position;
		/**
		 * Weak, so a pending load does not keep the view alive; listeners may receive null once it
		 * has been collected.
		 */
		WeakReference<ImageView> imageView;
		Drawable drawable;

		Info(String url, int position, ImageView imageView) {
			this.url = url;
			this.position = position;
			this.imageView = new WeakReference<ImageView>(imageView);
		};

		/**
		 * Two Info objects with the same position and equal URLs (TextUtils.equals, so two nulls
		 * also match) are equal; otherwise identity decides.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof Info) {
				Info i = (Info) o;
				if (i.position == this.position && TextUtils.equals(i.url, url)) {
					return true;
				}
			}
			return super.equals(o);
		}
	}

	public interface ImageLoaderListener {
		public void onLoad(String url, int position, ImageView imageView,
				Drawable drawable);

		public void onFail(String url, int position, ImageView imageView);
	}

}
