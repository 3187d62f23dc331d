/*
 * Receives the PayPal library's payment callbacks, which all do nothing. PackageDetailActivity
 * hands one to each checkout and reads the outcome from the activity result instead.
 */
package com.landevex.activity;

import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;

public class ResultDelegate implements PayPalResultDelegate, Serializable {
	private static final long serialVersionUID = 9002L;

	public void onPaymentCanceled(String paymentStatus) {

	}

	public void onPaymentFailed(String paymentStatus, String correlationID,
			String payKey, String errorID, String errorMessage) {
		
	}

	public void onPaymentSucceeded(String payKey, String paymentStatus) {
		
	}
}
