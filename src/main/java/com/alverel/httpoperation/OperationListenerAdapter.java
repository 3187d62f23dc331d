/*
 * Empty implementation of every OperationListener method, so a listener can extend it and override
 * only the callbacks it needs.
 */
package com.alverel.httpoperation;

import android.os.Bundle;

import java.io.IOException;

/**
 * An OperationListener that does nothing; subclasses override what they need.
 */
public class OperationListenerAdapter implements OperationListener {
	@Override
	public void onStateChanged(long id, Bundle extras, int what, Object obj) {
	}

	@Override
	public void onResult(long id, Bundle extras, HandledResult result) {
	}

	@Override
	public void onNotOkay(long id, Bundle extras, int statusCode, String content) {
	}

	/**
	 * Both onError overloads must be overridden to see every failure, because I/O failures arrive
	 * only here and all others only at onError(Exception).
	 */
	@Override
	public void onError(long id, Bundle extras, IOException e) {
	}

	@Override
	public void onError(long id, Bundle extras, Exception e) {
	}
}
