package com.landevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationListener;
import com.google.ads.AdView;
import com.landevex.activity.ChannelActivity;
import com.landevex.fragment.PostFragment;
import com.landevex.global.LandeVexApplication;
import com.landevex.service.UpdateSoftWareService;
import com.landevex.tv.R;
import com.landevex.util.PrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

import java.util.concurrent.Callable;

public class ChannelScreenTest extends AppTestCase {
	static final String NEW_VERSION = "New version available:SKV-A-20121101";

	static ChannelActivity open() throws Exception {
		launch();
		ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		dialog(NEW_VERSION);
		return a;
	}

	static AlertDialog dialog(final String title) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && d instanceof AlertDialog
							&& title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
						found[0] = (AlertDialog) d;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	static String text(ChannelActivity a, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return visibleText(a.findViewById(id));
	}

	// Top list, live channels, status, banner, and the version dialog's Update.
	@Test
	public void channelScreen() throws Exception {
		ChannelActivity a = open();
		assertEquals("Category\nLanguage\nCountry\nOrder\n", text(a, R.id.top_list));
		assertEquals(3, PostFragment.mAdapter.getCount());
		assertEquals("Asia News", PostFragment.mAdapter.getBean(0).name);
		assertEquals("1 / 3", PostFragment.statusTextView.getText().toString());
		assertTrue(((ViewGroup) a.findViewById(R.id.ads_banner)).getChildAt(0) instanceof AdView);
		dialog(NEW_VERSION).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("SKV-A-20121101", PrefHelper.getString(a, ChannelActivity.CURRENT_VERSION, null));
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(UpdateSoftWareService.class.getName(), service.getComponent().getClassName());
		assertEquals(server.getUrl() + "/media/CloudTV-SKV-A-20121101.apk", service.getStringExtra("url"));
	}

	// A device whose packages all expired gets an empty grid, "It is Empty", and Yes opens the packages.
	@Test
	public void allExpiredAsksToOrder() throws Exception {
		launch();
		LandeVexApplication.getInstance().getDbHelper().getWritableDatabase()
				.execSQL("UPDATE t_package SET expiration_day = 0");
		ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		dialog(NEW_VERSION).dismiss();
		dialog("It is Empty").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Basic\nSports\nChinese Cinema\n", text(a, R.id.top_list));
		assertEquals(3, PostFragment.mAdapter.getCount());
		assertTrue(PostFragment.mAdapter.getBean(0).getExpired());
	}

	// A failed version check offers "ConnectionFailed", whose Yes checks again.
	@Test
	public void versionCheckFailureRetries() throws Exception {
		launch();
		String url = server.getUrl();
		server.stop();
		ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		AlertDialog failed = dialog("ConnectionFailed");
		server = ApiServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog(NEW_VERSION);
		assertFalse(failed.isShowing());
	}

	// The version answer's rules: forced update only when newer (or no current version), stored version first.
	@Test
	public void versionRules() throws Exception {
		ChannelActivity a = open();
		AlertDialog d = dialog(NEW_VERSION);
		d.dismiss();
		assertFalse(shows(a, d, true, "/n.apk", "SKV-A-20121001"));
		assertFalse(shows(a, d, true, "/n.apk", "SKV-A-20121025"));
		assertTrue(shows(a, d, true, "/n.apk", "SKV-A-20121101"));
		assertFalse(shows(a, d, false, null, "SKV-A-20121101"));
		assertFalse(shows(a, d, false, "", "SKV-A-20121101"));
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = null;
		a = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		d = dialog(NEW_VERSION);
		d.dismiss();
		assertTrue(shows(a, d, true, "/n.apk", "SKV-A-20121001"));
		PrefHelper.putString(a, ChannelActivity.CURRENT_VERSION, "SKV-A-20121201");
		a = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		d = dialog(NEW_VERSION);
		d.dismiss();
		assertFalse(shows(a, d, true, "/n.apk", "SKV-A-20121101"));
	}

	private static boolean shows(ChannelActivity a, AlertDialog d, boolean must, String url, String v) {
		Bundle b = new Bundle();
		b.putBoolean("must_update", must);
		b.putString("apk_url", url);
		b.putString("apk_version", v);
		((OperationListener) ReflectionHelpers.getField(a, "mListener")).onResult(20, null,
				new HandledResult(b, null, null));
		boolean shown = d.isShowing();
		d.dismiss();
		return shown;
	}
}
