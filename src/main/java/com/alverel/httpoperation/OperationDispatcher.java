/*
 * Process-wide singleton that init creates and getInstance returns, null before init. request
 * hands an operation to a thread pool. getThreadSafeDefaultHttpClient lazily builds the one client
 * shared by operations that have no client of their own.
 */
package com.alverel.httpoperation;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Runs operations on worker threads and holds the Application and one shared HTTP client.
 */
public class OperationDispatcher {
	private static OperationDispatcher instance;

	private Application application;
	/**
	 * A cached pool reuses an idle thread or creates a new one for each operation, so requests run
	 * concurrently with no upper bound.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	private DefaultHttpClient httpClient;

	private OperationDispatcher() {
	}

	/**
	 * Called from Application.onCreate. A later call keeps the dispatcher and takes the new
	 * Application.
	 */
	public static synchronized void init(Application application) {
		if (instance == null) {
			instance = new OperationDispatcher();
		}
		instance.application = application;
	}

	public static synchronized OperationDispatcher getInstance() {
		return instance;
	}

	public Application getApplication() {
		return application;
	}

	/**
	 * Runs the operation on a worker thread and returns at once.
	 */
	public void request(AbstractOperation operation) {
		executor.execute(operation);
	}

	/**
	 * One client, made on first use, that many threads may use at once.
	 */
	public synchronized DefaultHttpClient getThreadSafeDefaultHttpClient() {
		if (httpClient == null) {
			// The pooling connection manager is what lets many worker threads execute requests on
			// this single client at once.
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return httpClient;
	}
}
