// Stand-in for the PayPal MEP SDK's com.paypal.android.MEP.CheckoutButton: a plain button.
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

/**
 * The button that starts a PayPal checkout.
 */
public class CheckoutButton extends Button {

	public CheckoutButton(Context context) {
		super(context);
		setText("Pay with PayPal");
	}

	/**
	 * The button has no state that a checkout changes, so there is nothing to update.
	 */
	public void updateButton() {
	}
}
