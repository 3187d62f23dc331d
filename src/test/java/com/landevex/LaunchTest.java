/*
 * Runs MainActivity's start-up against the test server: the version label, the unpacked cache
 * image, the channel fetch, and the next screen for a new install, a free user, a paying user and
 * a failed fetch. target reads an intent's class name. requested scans the server's recorded
 * requests for a prefix. connectionFailed waits for the retry question. Two tests call the unzip
 * helper and the application's onCreate directly.
 */
package com.landevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.OperationListenerAdapter;
import com.landevex.activity.ChannelActivity;
import com.landevex.activity.FullAdActivity;
import com.landevex.activity.MainActivity;
import com.landevex.activity.Whatsnew;
import com.landevex.db.DbHelper;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;
import com.landevex.util.CompressFileGZIP;
import com.landevex.util.OperationFactory;
import com.landevex.util.UrlFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LaunchTest extends AppTestCase {
	private static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	/**
	 * A linear scan over the recorded requests; it gives false when none were recorded.
	 */
	private boolean requested(String prefix) {
		for (String r : server.getRequests()) {
			if (r.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * getLatestAlertDialog is null until a dialog is shown, hence the null check. The dialog must
	 * also be showing with the "ConnectionFailed" title before it is returned.
	 */
	private static AlertDialog connectionFailed() throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "ConnectionFailed".equals(shadowOf(d).getTitle().toString());
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Version, unpacked photos, channels stored, new install goes Whatsnew -> ChannelActivity. */
	@Test
	public void firstLaunch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Version SKV-A-20121025", ((TextView) main.findViewById(R.id.versionNumber)).getText().toString());
		// placeholder.png in the cache folder shows that the photos were unpacked during start-up.
		assertTrue(new File(LandeVexApplication.getInstance().getCacheDir(), "placeholder.png").exists());
		Intent next = nextStarted(main);
		assertEquals(Whatsnew.class.getName(), target(next));
		assertTrue(requested("GET /api/epg/"));
		DbHelper db = LandeVexApplication.getInstance().getDbHelper();
		// Six channels are stored, and getChannelCount gives three of them, fewer than the two
		// unfiltered counts.
		assertEquals(6, db.getChannelCountNoWhere());
		assertEquals(6, db.getAllChannelsWithAll().size());
		assertEquals(3, db.getChannelCount());
		Whatsnew w = Robolectric.buildActivity(Whatsnew.class, next).setup().get();
		w.findViewById(R.id.startBtn).performClick();
		assertEquals(ChannelActivity.class.getName(), target(shadowOf(w).getNextStartedActivity()));
		assertTrue(w.isFinishing());
	}

	/** A free user's later launch shows the ad screen, which finds no ad and opens channels. */
	@Test
	public void freeUserLaterLaunch() throws Exception {
		// The first launch makes the install no longer new, so the second launch routes past
		// Whatsnew.
		launch();
		Intent next = launch();
		assertEquals(FullAdActivity.class.getName(), target(next));
		Activity ad = Robolectric.buildActivity(FullAdActivity.class, next).setup().get();
		assertEquals(ChannelActivity.class.getName(), target(nextStarted(ad)));
		assertEquals("No ad found!", ShadowToast.getTextOfLatestToast());
		assertTrue(ad.isFinishing());
	}

	/** A paid, unexpired package skips the ad screen on the next launch. */
	@Test
	public void payingUserSkipsAd() throws Exception {
		launch();
		// A one-element array lets the anonymous listener hand its result back, since the listener
		// cannot assign a local variable.
		final HandledResult[] paid = new HandledResult[1];
		OperationDispatcher.getInstance().request(OperationFactory.sendBilling(new OperationListenerAdapter() {
			@Override
			public void onResult(long id, Bundle extras, HandledResult result) {
				paid[0] = result;
			}
		}, "2", "1", "4.99"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return paid[0] != null;
			}
		});
		// Once the billing result reports error_code 0, the next launch goes straight to
		// ChannelActivity.
		assertEquals(0, paid[0].extras.getInt("error_code"));
		assertEquals(ChannelActivity.class.getName(), target(launch()));
	}

	/** A failed fetch asks "ConnectionFailed": Yes fetches again and routes on, Quit finishes. */
	@Test
	public void failedFetchRetriesOrQuits() throws Exception {
		// The port is read before stopping, so the server can come back where the app already
		// points.
		int port = Integer.parseInt(server.getUrl().substring(server.getUrl().lastIndexOf(':') + 1));
		server.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog d = connectionFailed();
		server = ApiServer.start(port);
		// Yes after the restart fetches again and routes on as a new install, to Whatsnew.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Whatsnew.class.getName(), target(nextStarted(main)));
		assertTrue(requested("GET /api/epg/"));
		// With the server stopped a second time, Quit must finish MainActivity once queued
		// main-thread work has run.
		server.stop();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		connectionFailed().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	/** A non-OK answer to the fetch asks "ConnectionFailed" too. */
	@Test
	public void notOkayFetchAsks() throws Exception {
		// Points the host at a path the server does not serve, so the fetch gets an answer that is
		// not OK instead of failing to connect.
		UrlFactory.host = server.getUrl() + "/missing";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		connectionFailed().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	/** The photo unzip makes folder entries and the missing folders of files. */
	@Test
	public void unzipsFolders() throws Exception {
		File dir = LandeVexApplication.getInstance().getCacheDir(), zip = new File(dir, "t.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The directory entry "d/" comes first, while "d/e" gets no entry at all, so
		// decompressFile must create the missing folder before writing f.png.
		out.putNextEntry(new ZipEntry("d/"));
		out.putNextEntry(new ZipEntry("d/e/f.png"));
		out.write(1);
		out.close();
		CompressFileGZIP.decompressFile(zip.getPath(), dir);
		assertTrue(new File(dir, "d/e/f.png").exists());
	}

	/** A cache folder that cannot be listed does not crash the start. */
	@Test
	public void unlistableCache() throws Exception {
		// With storage mounted, a plain file takes the name the cache folder would have.
		// File.listFiles gives null for a file, and running onCreate again must not throw.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "ipdvdcache").createNewFile();
		LandeVexApplication.getInstance().onCreate();
	}
}
