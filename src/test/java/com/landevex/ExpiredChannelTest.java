/*
 * Drives the channel screen into the sports listing, plays channels whose package has expired, and
 * checks the "Not ordered yet." question and the order screen it leads to. clickSports sets up the
 * channel screen and plays one position using helpers borrowed from other test classes. For Yes,
 * each test builds OrderActivity from the intent that was started, so the order screen gets the
 * same extras it would on a device. Its grid and text are then read.
 */
package com.landevex;

import static com.landevex.BrowseTest.click;
import static com.landevex.ChannelScreenTest.dialog;
import static com.landevex.ChannelScreenTest.open;
import static com.landevex.PackagesTest.day;
import static com.landevex.PlayTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.landevex.activity.ChannelActivity;
import com.landevex.activity.OrderActivity;
import com.landevex.bean.ChannelBean;
import com.landevex.fragment.PostFragment;
import com.landevex.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExpiredChannelTest extends AppTestCase {
	/**
	 * Casts the adapter's item to ChannelBean, so it only works on grids whose adapters hold
	 * channel beans.
	 */
	static boolean checked(GridView grid, int position) {
		return ((ChannelBean) grid.getAdapter().getItem(position)).getChecked();
	}

	/**
	 * The two clicks, at 3 and then 1, must run in this order before play, because the position
	 * passed to play is counted within the listing they reach.
	 */
	static ChannelActivity clickSports(int position) throws Exception {
		ChannelActivity a = open();
		click(a, 3);
		click(a, 1);
		play(a, position);
		return a;
	}

	// An expired channel asks "Not ordered yet."; Yes opens OrderActivity on its package.
	@Test
	public void orderExpiredChannel() throws Exception {
		// Position 1 in that listing is a channel with an expired package, so playing it raises
		// the question instead of starting playback.
		ChannelActivity a = clickSports(1);
		dialog("Not ordered yet.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent i = nextStarted(a);
		assertEquals(OrderActivity.class.getName(), i.getComponent().getClassName());
		OrderActivity o = Robolectric.buildActivity(OrderActivity.class, i).setup().get();
		GridView grid = (GridView) o.findViewById(R.id.post_grid);
		// The package holds two channels, and only the one played at position 1 arrives checked.
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(checked(grid, 1));
		assertFalse(checked(grid, 0));
		// The expected text joins the package name, status, price and expiry views in that order,
		// with the expiry day given by day(0).
		assertEquals("Sports\n2/2\nPrice: USD4.99/month\nExpired:" + day(0) + "\n",
				visibleText(o.findViewById(R.id.package_name)) + visibleText(o.findViewById(R.id.status_text))
						+ visibleText(o.findViewById(R.id.order_info)) + visibleText(o.findViewById(R.id.outdate_info)));
	}

	// No only closes the question; each click checks only its channel, in the grid and in OrderActivity.
	@Test
	public void noThenOtherChannel() throws Exception {
		ChannelActivity a = clickSports(0);
		dialog("Not ordered yet.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs pending main-thread work so anything posted by No has happened before the test
		// checks that no activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		play(a, 1);
		// PostFragment.mAdapter is static, so the check state read here is the one the channel
		// grid shows after the second play.
		assertFalse(PostFragment.mAdapter.getBean(0).getChecked());
		dialog("Not ordered yet.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OrderActivity o = Robolectric.buildActivity(OrderActivity.class, nextStarted(a)).setup().get();
		GridView grid = (GridView) o.findViewById(R.id.post_grid);
		assertTrue(checked(grid, 1));
		// A click in the order grid moves the single check from row 1 to row 0.
		shadowOf(grid).performItemClick(0);
		assertTrue(checked(grid, 0));
		assertFalse(checked(grid, 1));
	}
}
