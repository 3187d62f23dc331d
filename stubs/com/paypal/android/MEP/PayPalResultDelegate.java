// Stand-in for the PayPal MEP SDK's com.paypal.android.MEP.PayPalResultDelegate: the outcome
// callbacks of a checkout.
package com.paypal.android.MEP;

/**
 * Receives the outcome of a checkout.
 */
public interface PayPalResultDelegate {
	void onPaymentSucceeded(String payKey, String paymentStatus);

	void onPaymentFailed(String paymentStatus, String correlationID, String payKey,
			String errorID, String errorMessage);

	void onPaymentCanceled(String paymentStatus);
}
