/*
 * Base OperationListener that ignores state changes and prints the stack trace for both error
 * overloads; subclasses implement onResult and onNotOkay.
 */
package com.landevex.activity;

import android.os.Bundle;

import com.alverel.httpoperation.OperationListener;

import java.io.IOException;

public abstract class OperationAdapter implements OperationListener{
	@Override
	public void onStateChanged(long id, Bundle extras, int what, Object obj) {
		
		
	}
	@Override
	public void onError(long id, Bundle extras, Exception e) {
		e.printStackTrace();
	}
	@Override
	public void onError(long id, Bundle extras, IOException e) {
		e.printStackTrace();
	}
}
