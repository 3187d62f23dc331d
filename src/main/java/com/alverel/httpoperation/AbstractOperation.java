/*
 * Runs one HTTP request and delivers its outcome to a listener on the main thread. A subclass
 * builds the request in createRequest, and run executes it on the worker thread that
 * OperationDispatcher gave it, using this operation's own client or else the shared one. For
 * status 200, run makes a fresh Handleable from handlerClass and passes it the body either as text
 * or as a stream. Any other status sends the raw text to onNotOkay, and every failure goes to
 * onError. The request is aborted last in every case. Handleables may call updateState while they
 * work, and every callback gets the same extras Bundle.
 */
package com.alverel.httpoperation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP request: its id, URL, the Handleable class that reads a 200 answer and the listener
 * told of the outcome. OperationDispatcher runs it on a worker thread; every listener call is
 * posted to the main thread.
 */
public abstract class AbstractOperation implements Runnable {
	protected long id;
	protected String url;
	private Class<? extends Handleable> handlerClass;
	private OperationListener listener;
	private Bundle extras = new Bundle();
	private HttpClient httpClient;

	public AbstractOperation(long id, String url, Class<? extends Handleable> handlerClass,
			OperationListener listener) {
		this.id = id;
		this.url = url;
		this.handlerClass = handlerClass;
		this.listener = listener;
	}

	/**
	 * The Bundle handed to the Handleable and to every listener call.
	 */
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	/**
	 * Without one, the dispatcher's shared client is used.
	 */
	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	protected abstract HttpUriRequest createRequest() throws IOException;

	/**
	 * Called by a Handleable while it works; reaches the listener's onStateChanged on the main
	 * thread.
	 */
	public void updateState(final int what, final Bundle bundle, final Object obj) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStateChanged(id, bundle, what, obj);
			}
		});
	}

	/**
	 * Runs on the worker thread. Nothing thrown here leaves this method.
	 */
	@Override
	public void run() {
		HttpUriRequest request = null;
		try {
			HttpClient client = httpClient;
			if (client == null) {
				// getInstance is null until OperationDispatcher.init has run. The resulting
				// NullPointerException lands in the Throwable branch and reaches
				// onError(Exception).
				client = OperationDispatcher.getInstance().getThreadSafeDefaultHttpClient();
			}
			request = createRequest();
			HttpResponse response = client.execute(request);
			final int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (status == 200) {
				// A new instance is made per response, so a Handleable need not be reusable. It
				// needs an accessible no-argument constructor; otherwise the reflective exception
				// goes to onError(Exception).
				Handleable handler = handlerClass.newInstance();
				HandledResult result;
				if (handler.getContentType() == 2) {
					InputStream in = entity == null ? null : entity.getContent();
					result = handler.handle(in, extras, this);
				} else {
					String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
					result = handler.handle(body, extras, this);
				}
				final HandledResult handled = result;
				post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(id, extras, handled);
					}
				});
			} else {
				// The error body is read here on the worker thread. Reading it inside the posted
				// Runnable would do network I/O on the main thread, after the finally block had
				// already aborted the request.
				final String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
				post(new Runnable() {
					@Override
					public void run() {
						listener.onNotOkay(id, extras, status, body);
					}
				});
			}
		} catch (final IOException e) {
			post(new Runnable() {
				@Override
				public void run() {
					// Java picks the IOException overload of onError because e is declared as
					// IOException, so I/O failures never reach onError(Exception).
					listener.onError(id, extras, e);
				}
			});
		} catch (Throwable t) {
			// Errors such as OutOfMemoryError are wrapped, so onError(Exception) always receives
			// an Exception.
			final Exception e = t instanceof Exception ? (Exception) t : new Exception(t);
			post(new Runnable() {
				@Override
				public void run() {
					listener.onError(id, extras, e);
				}
			});
		} finally {
			// Frees the connection when a handler left part of the body unread; no effect after
			// a fully read body.
			if (request != null) {
				try {
					request.abort();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	private void post(Runnable r) {
		// Each post makes a new Handler, but all of them share the main Looper's queue, so
		// onStateChanged calls made during handle arrive before the final result.
		new Handler(Looper.getMainLooper()).post(r);
	}
}
