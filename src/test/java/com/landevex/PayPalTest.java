package com.landevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.landevex.activity.PackageDetailActivity;
import com.landevex.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class PayPalTest extends AppTestCase {
	private static final String DESCRIPTION = "Live sports from the USA and the UK.";

	private PackageDetailActivity detail(String packageId) throws Exception {
		Intent i = new Intent().putExtra("packageId", packageId).putExtra("month", "1")
				.putExtra("price", "4.99").putExtra("description", DESCRIPTION).putExtra("packageName", "Sports");
		final PackageDetailActivity a = Robolectric.buildActivity(PackageDetailActivity.class, i).setup().get();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) a.findViewById(R.id.pay_button_container)).getChildCount() == 1;
			}
		});
		return a;
	}

	// Details shown, checkout started, the stand-in's cancel toasts, RESULT_OK pays, refetches and closes.
	@Test
	public void payPal() throws Exception {
		final PackageDetailActivity a = detail("2");
		assertEquals("Sports\nUSD4.99\n1\n" + DESCRIPTION + "\n", visibleText(a.findViewById(R.id.packagename_text))
				+ visibleText(a.findViewById(R.id.price_text)) + visibleText(a.findViewById(R.id.months_text))
				+ visibleText(a.findViewById(R.id.desciption_textview)));
		((ViewGroup) a.findViewById(R.id.pay_button_container)).getChildAt(0).performClick();
		ShadowActivity.IntentForResult checkout = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, checkout.requestCode);
		Activity payPal = Robolectric.buildActivity(Class.forName(checkout.intent.getComponent().getClassName())
				.asSubclass(Activity.class), checkout.intent).setup().get();
		shadowOf(a).receiveResult(checkout.intent, shadowOf(payPal).getResultCode(), null);
		assertEquals("You cancel the payment.", ShadowToast.getTextOfLatestToast());
		a.onActivityResult(1, Activity.RESULT_OK, null);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
		List<String> requests = server.getRequests();
		assertTrue(requests.toString(), requests.get(requests.size() - 2).matches("GET /api/ipn/.*/2/1/4\\.99"));
		assertTrue(requests.get(requests.size() - 1).startsWith("GET /api/epg/"));
	}

	// An error code in the billing notice's answer shows the failure dialog and refetches nothing.
	@Test
	public void billingError() throws Exception {
		final PackageDetailActivity a = detail("9");
		a.onActivityResult(1, Activity.RESULT_OK, null);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && "FAILURE".equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		assertEquals("Could not initialize the PayPal library.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(a.isFinishing());
		assertFalse(server.getRequests().toString().contains("/api/epg/"));
	}
}
