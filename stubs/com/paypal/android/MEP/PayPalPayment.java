// Stand-in for the PayPal MEP SDK's com.paypal.android.MEP.PayPalPayment: the payment details of a
// checkout.
package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * The details of one payment.
 */
public class PayPalPayment {
	private String currencyType;
	private String recipient;
	private BigDecimal subtotal;
	private int paymentType;
	private String merchantName;
	private String description;
	private String ipnUrl;
	private String memo;

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIpnUrl(String ipnUrl) {
		this.ipnUrl = ipnUrl;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
