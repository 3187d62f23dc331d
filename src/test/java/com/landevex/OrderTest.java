package com.landevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.landevex.activity.ChannelActivity;
import com.landevex.activity.OrderActivity;
import com.landevex.activity.PackageDetailActivity;
import com.landevex.activity.WebViewActivity;
import com.landevex.fragment.PostFragment;
import com.landevex.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;


public class OrderTest extends AppTestCase {
	private static final String SORRY = "Sorry,We will in the next version added this payment";

	private ChannelActivity channel() throws Exception {
		ChannelActivity ch = ChannelScreenTest.open();
		shadowOf((ListView) ch.findViewById(R.id.top_list)).performItemClick(3);
		return ch;
	}

	private static AlertDialog months(Activity a) {
		a.findViewById(R.id.order_package).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String step(AlertDialog d, int button, int times) {
		for (int i = 0; i < times; i++) {
			d.findViewById(button).performClick();
		}
		return ((TextView) d.findViewById(R.id.month)).getText() + " "
				+ ((TextView) d.findViewById(R.id.usd_price)).getText();
	}

	private static void pay(Activity a, int plus, int which) {
		AlertDialog d = months(a);
		step(d, R.id.add_month, plus);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
	}

	// Order button, months dialog with total, credit cards posts the billing request and shows the page.
	@Test
	public void order() throws Exception {
		ChannelActivity ch = channel();
		AlertDialog d = months(ch);
		assertEquals("1 * USD1.99 = USD1.99", step(d, R.id.add_month, 0));
		assertEquals("2 * USD1.99 = USD3.98", step(d, R.id.add_month, 1));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent web = nextStarted(ch);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("html"), web.getStringExtra("html").contains("Months: 2"));
		assertTrue(server.getRequests().toString().contains("POST /api/billing/pay/"));
	}

	// Both months dialogs (PostFragment, OrderActivity) keep the month in 1..12 with the matching total.
	@Test
	public void monthBounds() throws Exception {
		ChannelActivity ch = channel();
		Bundle b = new Bundle();
		b.putString("packageId", "1");
		b.putString("channelId", "12");
		PostFragment.postBundle = b;
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
				new Intent(ch, OrderActivity.class).putExtras(b)).setup().get();
		for (Activity a : new Activity[] {ch, order}) {
			AlertDialog d = months(a);
			assertEquals("1 * USD1.99 = USD1.99", step(d, R.id.sub_month, 1));
			assertEquals("12 * USD1.99 = USD23.88", step(d, R.id.add_month, 11));
			assertEquals("12 * USD1.99 = USD23.88", step(d, R.id.add_month, 1));
			assertEquals("11 * USD1.99 = USD21.89", step(d, R.id.sub_month, 1));
			assertEquals("1 * USD1.99 = USD1.99", step(d, R.id.sub_month, 12));
			((TextView) d.findViewById(R.id.month)).setText("");
			assertEquals("2 * USD1.99 = USD3.98", step(d, R.id.add_month, 1));
		}
	}

	// A failed card request closes the billing dialog, and Yes posts the billing request again.
	@Test
	public void billingFailureRetries() throws Exception {
		ChannelActivity ch = channel();
		String url = server.getUrl();
		server.stop();
		pay(ch, 0, 1);
		AlertDialog failed = ChannelScreenTest.dialog("ConnectionFailed");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
		server = ApiServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(WebViewActivity.class.getName(), nextStarted(ch).getComponent().getClassName());
	}

	// Google checkout and Alipay only toast; PayPal opens PackageDetailActivity with the order's extras.
	@Test
	public void paymentChoices() throws Exception {
		ChannelActivity ch = channel();
		pay(ch, 0, 2);
		assertEquals(SORRY, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		pay(ch, 0, 3);
		assertEquals(SORRY, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ch).getNextStartedActivity());
		pay(ch, 1, 0);
		Intent i = nextStarted(ch);
		assertEquals(PackageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("packageId"));
		assertEquals("2", i.getStringExtra("month"));
		assertEquals("3.98", i.getStringExtra("price"));
		assertEquals("Basic", i.getStringExtra("packageName"));
	}
}
