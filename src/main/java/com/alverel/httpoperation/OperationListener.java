/*
 * Callbacks for AbstractOperation, each carrying the operation's id and extras: onResult for
 * status 200, onNotOkay for other statuses, and onError for failures.
 */
package com.alverel.httpoperation;

import android.os.Bundle;

import java.io.IOException;

/**
 * Receives the outcome of an operation. Every call arrives on the main thread.
 */
public interface OperationListener {
	public void onStateChanged(long id, Bundle extras, int what, Object obj);

	public void onResult(long id, Bundle extras, HandledResult result);

	public void onNotOkay(long id, Bundle extras, int statusCode, String content);

	public void onError(long id, Bundle extras, IOException e);

	public void onError(long id, Bundle extras, Exception e);
}
