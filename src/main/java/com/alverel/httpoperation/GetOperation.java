/*
 * Sends a bodiless GET to the operation's URL; everything else comes from AbstractOperation.
 */
package com.alverel.httpoperation;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * An operation that sends a GET to its URL.
 */
public class GetOperation extends AbstractOperation {

	public GetOperation(long id, String url, Class<? extends Handleable> handlerClass,
			OperationListener listener) {
		super(id, url, handlerClass, listener);
	}

	@Override
	protected HttpUriRequest createRequest() {
		// A url that cannot be parsed throws IllegalArgumentException here, which run reports
		// through onError(Exception).
		return new HttpGet(url);
	}
}
