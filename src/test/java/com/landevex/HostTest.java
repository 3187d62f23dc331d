/*
 * Types a host into HostActivity, presses OK, and checks that UrlFactory.host holds exactly the
 * typed text and that ChannelActivity is the next activity started.
 */
package com.landevex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.landevex.activity.ChannelActivity;
import com.landevex.activity.HostActivity;
import com.landevex.tv.R;
import com.landevex.util.UrlFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HostTest extends AppTestCase {
	/** The typed host becomes UrlFactory.host and the channel screen opens. */
	@Test
	public void typedHostIsUsed() throws Exception {
		HostActivity a = Robolectric.buildActivity(HostActivity.class).setup().get();
		((EditText) a.findViewById(R.id.host_edit)).setText("http://127.0.0.1:1");
		a.findViewById(R.id.okay_button).performClick();
		assertEquals("http://127.0.0.1:1", UrlFactory.host);
		assertEquals(ChannelActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
