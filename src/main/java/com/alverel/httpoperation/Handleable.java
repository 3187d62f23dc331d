/*
 * Contract for the parser that AbstractOperation.run creates for each 200 response and calls once,
 * with either the body text or the body stream as getContentType chooses.
 */
package com.alverel.httpoperation;

import android.os.Bundle;

import java.io.InputStream;

/**
 * Turns the body of an HTTP 200 answer into a HandledResult. Runs on the operation's worker
 * thread.
 */
public interface Handleable {
	/**
	 * 1: the body is read as text and handed to handle(String, ...); 2: the body stream is handed
	 * to handle(InputStream, ...).
	 */
	public int getContentType();

	public HandledResult handle(String content, Bundle extras, AbstractOperation operation);

	/**
	 * The stream is usable only during this call, because run aborts the request as soon as handle
	 * returns.
	 */
	public HandledResult handle(InputStream stream, Bundle extras, AbstractOperation operation);

	public HandledResult handle(Object obj, Bundle extras, AbstractOperation operation);
}
