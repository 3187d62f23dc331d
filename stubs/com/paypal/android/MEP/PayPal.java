// Stand-in for the PayPal MEP SDK's com.paypal.android.MEP.PayPal: no PayPal service is available
// here, so a checkout never pays.
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * The PayPal library. {@link #checkout} opens {@link PayPalActivity}, which answers canceled.
 */
public class PayPal {
	private static PayPal instance;

	private PayPal() {
	}

	/**
	 * Creates the library instance that {@link #getInstance()} returns from then on.
	 */
	public static PayPal initWithAppID(Context context, String appId, int server) {
		instance = new PayPal();
		return instance;
	}

	/**
	 * @return the instance, or null before {@link #initWithAppID}
	 */
	public static PayPal getInstance() {
		return instance;
	}

	public boolean isLibraryInitialized() {
		return true;
	}

	public void setFeesPayer(int feesPayer) {
	}

	public void setLanguage(String language) {
	}

	public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
		return new CheckoutButton(context);
	}

	/**
	 * @return an Intent for {@link PayPalActivity}, which finishes with RESULT_CANCELED
	 */
	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate resultDelegate) {
		return new Intent(context, PayPalActivity.class);
	}
}
