package com.landevex;

import static com.landevex.BrowseTest.click;
import static com.landevex.BrowseTest.grid;
import static com.landevex.ChannelScreenTest.open;
import static com.landevex.ChannelScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.landevex.activity.ChannelActivity;
import com.landevex.fragment.PostFragment;
import com.landevex.tv.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PackagesTest extends AppTestCase {
	static String day(int days) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(new Date().getTime() + days * 86400000L));
	}

	// Order lists the packages and shows the first one's channels, price, expiry and Order button.
	@Test
	public void orderList() throws Exception {
		ChannelActivity a = open();
		click(a, 3);
		assertEquals("Basic\nSports\nChinese Cinema\n", text(a, R.id.top_list));
		assertEquals("Asia News;City Movies;World News;", grid());
		assertFalse(PostFragment.mAdapter.getBean(0).getExpired());
		assertEquals("Price: USD1.99/month\nExpired:" + day(7) + "\n", text(a, R.id.order_info) + text(a, R.id.outdate_info));
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_package).getVisibility());
	}

	// An unpaid package's channels are marked expired; Back hides the order views.
	@Test
	public void expiredPackageAndBack() throws Exception {
		ChannelActivity a = open();
		click(a, 3);
		click(a, 1);
		assertEquals("Sports One;Sports Two;", grid());
		assertTrue(PostFragment.mAdapter.getBean(0).getExpired() && PostFragment.mAdapter.getBean(1).getExpired());
		assertEquals("Price: USD4.99/month\nExpired:" + day(0) + "\n", text(a, R.id.order_info) + text(a, R.id.outdate_info));
		a.findViewById(R.id.back_button).performClick();
		assertEquals("", text(a, R.id.order_info) + text(a, R.id.outdate_info) + text(a, R.id.order_package));
	}
}
