// Stand-in for the PayPal MEP SDK's checkout screen: no PayPal service is available here, so it
// answers RESULT_CANCELED at once.
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

/**
 * The checkout screen that {@link PayPal#checkout} opens. Nothing is paid: it finishes with
 * RESULT_CANCELED.
 */
public class PayPalActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
