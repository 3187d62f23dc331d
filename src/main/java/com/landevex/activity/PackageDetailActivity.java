/*
 * Shows one package's details passed in the launching intent and lets the user pay for it through
 * the PayPal library, then reports the purchase to the server and reloads the channel list.
 * onCreate shows a progress dialog and initialises the library on a worker thread, which posts
 * success or failure to hRefresh. That handler runs on the main thread, so setupButtons can only
 * run after onCreate returns, and therefore after initUI has found the button container. The
 * checkout button starts the PayPal activity with request code 1. onActivityResult then sends
 * billing through OperationDispatcher, and mListener chains a full channel fetch before finishing.
 */
package com.landevex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alverel.httpoperation.GetOperation;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.flurry.android.FlurryAgent;
import com.landevex.adapter.PostAdapter;
import com.landevex.global.Constants;
import com.landevex.operationhandler.SendBillingHandler;
import com.landevex.tv.R;
import com.landevex.util.DialogFactory;
import com.landevex.util.OperationFactory;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

public class PackageDetailActivity extends Activity implements
		View.OnClickListener {
	// The PayPal server to be used
	private static final int server = 1;
	// The ID of your application that you received from PayPal
	private static final String appID = "YOUR_PAYPAL_APP_ID";
	/**
	 * Created only once the library reports itself initialised; null until then.
	 */
	private CheckoutButton checkout;
	private TextView expirationdatesTextView;
	private TextView titleTextView;
	private TextView priceTextView;
	private TextView monthsTextView;
	private TextView descriptionTextView;
	/**
	 * Copied from the intent extras in initUI; price must parse as a decimal, because
	 * simplePayment builds the subtotal from it.
	 */
	private String packageId;
	private String price;
	private String packageName; 
	private String months;
	private String description;
	private FrameLayout payButtonContainer;
	private PostAdapter postAdapter;
	/**
	 * Shown in onCreate and dismissed by setupButtons once the checkout button is in place.
	 */
	private ProgressDialog prodialog;
	/**
	 * Shown after a successful payment and dismissed by mListener when billing or the channel
	 * fetch ends or fails.
	 */
	private ProgressDialog updatedialog;
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;
	/**
	 * Created on the main thread while the activity is built, so its messages run there; it
	 * carries the worker thread's outcome to the UI.
	 */
	Handler hRefresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITIALIZE_SUCCESS:
				setupButtons();
				break;
			case INITIALIZE_FAILURE:
				showFailure();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prodialog = ProgressDialog.show(PackageDetailActivity.this,
				"Please wait...", "Initializ Paypal Library...", true);
		// The library is set up off the main thread so the progress dialog stays responsive while
		// it loads.
		Thread libraryInitializationThread = new Thread() {
			public void run() {
				initLibrary();
				// When the library is initialized, send message to main thread
				// to display buttons
				if (PayPal.getInstance().isLibraryInitialized()) {
					hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
					// If not, send failure message
				} else {
					hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
				}
			}
		};
		libraryInitializationThread.start();
		// Main layout of the app
		initUI();
	}

	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void initUI() {
		setContentView(R.layout.package_detail);
		Bundle bundle = this.getIntent().getExtras();
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		// The extras bundle must be present; a launch without extras fails at this line.
		packageId =  bundle.getString("packageId");
		price =  bundle.getString("price") ;
		packageName =  bundle.getString("packageName") ;
		months = bundle.getString("month");
		description = bundle.getString("description");
		descriptionTextView = (TextView)findViewById(R.id.desciption_textview);
		titleTextView = (TextView)findViewById(R.id.packagename_text);
		priceTextView = (TextView)findViewById(R.id.price_text);
		monthsTextView = (TextView)findViewById(R.id.months_text);
		payButtonContainer = (FrameLayout) findViewById(R.id.pay_button_container);
		
		titleTextView.setText(bundle.getString("packageName"));
		priceTextView.setText(String.format(Constants.PACKAGE_TOTAL_PRICE, bundle.getString("price")));
		monthsTextView.setText(bundle.getString("month"));
		descriptionTextView.setText(bundle.getString("description"));
	}

	/**
	 * Runs on the main thread through hRefresh. This activity is the click listener, so a tap
	 * calls onClick. Dismissing prodialog last keeps the screen blocked until the button is
	 * attached.
	 */
	public void setupButtons() {
			// Create the checkout button
			checkout = PayPal.getInstance().getCheckoutButton(this, 1, 0);
			checkout.setOnClickListener(this);
			payButtonContainer.addView(checkout);
			prodialog.dismiss();
		
	}
	
	/**
	 * Reached when the library did not report itself initialised; no checkout button is added in
	 * that case.
	 */
	public void showFailure() {
		DialogFactory.paypalLibFaildDialog(PackageDetailActivity.this).show();
	}

	// Called to initialize the library
	private void initLibrary() {
		// Initialisation runs only when no instance exists yet, so a library already set up is
		// reused without changing its settings.
		PayPal pp = PayPal.getInstance();
		if (pp == null) {
			pp = PayPal.initWithAppID(this, appID, server);
			pp.setFeesPayer(1);
			// Devices whose default language is Chinese get the library's zh_HK language; all
			// others keep its default.
			if (Locale.getDefault().getLanguage().equals("zh")) {
				pp.setLanguage("zh_HK");
			}
		}
	}

	// Creating a payment
	private PayPalPayment simplePayment() {
		// Create a basic PayPalPayment.
		PayPalPayment payment = new PayPalPayment();
		payment.setCurrencyType("USD");
		payment.setRecipient("payments@merchant.example");
		// BigDecimal parses the price text exactly, e.g. "9.99" gives a subtotal of 9.99; a null
		// or non-numeric price throws here and no checkout starts.
		payment.setSubtotal(new BigDecimal(price));
		payment.setPaymentType(0);
		payment.setMerchantName("CloudTV");
		payment.setDescription("Package Order");
		payment.setIpnUrl("");
		payment.setMemo(description);
		return payment;
	}

	// This is the OnClickListener for the checkout buttons
	public void onClick(View v) {
		FlurryAgent.onEvent(Constants.EVENT_CODE_PAYPAL_CLICK);

		// Each tap builds a fresh payment from the current fields and starts checkout with request
		// code 1, which onActivityResult matches.
		PayPalPayment payment = simplePayment();
		Intent checkoutIntent = PayPal.getInstance().checkout(payment, this,
				new ResultDelegate());
		startActivityForResult(checkoutIntent, 1);

	}

	// Handles the result of the PayPal checkout activity
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the checkout request started in onClick are handled.
		if (requestCode == 1) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				updatedialog = ProgressDialog.show(PackageDetailActivity.this,
						"Ordered Successful!", "Update your channels...", true);
				// Billing is reported with the package id, months and price from the intent; the
				// replies arrive in mListener.
				GetOperation operation = OperationFactory.sendBilling(mListener, packageId, months,
						price);
				OperationDispatcher.getInstance().request(operation);
				Bundle extras = new Bundle();
				extras.putLong("id", 35L);
				break;
			case Activity.RESULT_CANCELED:
				Toast.makeText(this, "You cancel the payment.",
						Toast.LENGTH_SHORT).show();
				FlurryAgent.onEvent(Constants.EVENT_CODE_PAYPAL_CANCEL);
				break;
			// Result code 2 is handled as a failed payment.
			case 2:
				Toast.makeText(this, "You payment is Failure.",
						Toast.LENGTH_SHORT).show();
				FlurryAgent.onEvent(Constants.EVENT_CODE_PAYPAL_ERROR);
				FlurryAgent.onEvent("com.paypal.android.ERROR_MESSAGE");
				Toast
						.makeText(
								PackageDetailActivity.this,
								"com.paypal.android.ERROR_MESSAGE",
								Toast.LENGTH_SHORT).show();

			}
			// Runs after every checkout result, whichever branch was taken.
			checkout.updateButton();
		}
	}
	/**
	 * Receives the callbacks for both the billing operation and the all-channels operation;
	 * onResult tells them apart by the operation id.
	 */
	private OperationAdapter mListener = new OperationAdapter() {
		private static final long serialVersionUID = 3001L;

		@Override
		public void onError(long id, Bundle extras, Exception e) {
			super.onError(id, extras, e);
			// Both error overloads close the update dialog; no retry is attempted.
			updatedialog.dismiss();
			Bundle data = new Bundle();
			data.putLong("id", id);
			e.printStackTrace();
		}

		@Override
		public void onError(long id, Bundle extras, IOException e) {
			super.onError(id, extras, e);
			updatedialog.dismiss();
			Bundle data = new Bundle();
			data.putLong("id", id);
			e.printStackTrace();
		}

		@Override
		public void onResult(long id, Bundle extras, HandledResult result) {
			// Id 2 means the channel list has been reloaded, so the activity closes. Id 35 is the
			// billing reply: its NOERROR flag decides whether to reload the channels or show the
			// failure dialog.
			if (id == 2L) {				
				updatedialog.dismiss();
				finish();
			} else if(id == 35L) {
				if(result.extras.getBoolean(SendBillingHandler.NOERROR)) {
					getAllChannels();
				} else {
					//error
					DialogFactory.paypalLibFaildDialog(PackageDetailActivity.this).show();
				}
			}
		}

		@Override
		public void onNotOkay(long id, Bundle extras, int code, String content) {
			// Maps the response code to a message; a code missing from errorCodeDic, say 500,
			// gives "Please contact us if you see this! code:500".
			String error = Constants.errorCodeDic.get(code);
			if (error == null) {
				error = "Please contact us if you see this! code:" + code;
			}
			updatedialog.dismiss();
			new AlertDialog.Builder(PackageDetailActivity.this)
			.setMessage(error).create().show();
		}

		@Override
		public void onStateChanged(long id, Bundle extras, int what,
				Object obj) {
			super.onStateChanged(id, extras, what, obj);
		}	
		// Requests every channel with this same listener, so the reply comes back through
		// onResult.
		private void getAllChannels() {
			GetOperation operation = OperationFactory.getAllChannelsOperation(mListener);
			OperationDispatcher.getInstance().request(operation);
			Bundle extras = new Bundle();
			extras.putLong("id", 2L);
		}
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Pressing down while the back button has focus moves focus to the checkout button; the
		// key event is still passed on.
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (getCurrentFocus() != null
					&& getCurrentFocus().getId() == R.id.back_button) {
				checkout.requestFocus();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
