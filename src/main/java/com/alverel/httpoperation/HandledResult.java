/*
 * Plain holder passed from a Handleable to OperationListener.onResult. Its fields are public, and
 * the no-argument constructor leaves all of them null.
 */
package com.alverel.httpoperation;

import android.os.Bundle;

import java.util.List;

/**
 * What a Handleable makes of a response: named values, a list of parsed items and one object.
 */
public class HandledResult {
	public Bundle extras;
	public List<?> results;
	public Object obj;

	public HandledResult() {
	}

	public HandledResult(Bundle extras, List<?> results, Object obj) {
		this.extras = extras;
		this.results = results;
		this.obj = obj;
	}
}
