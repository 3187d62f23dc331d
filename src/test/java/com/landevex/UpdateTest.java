package com.landevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.landevex.operationhandler.FileService;
import com.landevex.service.UpdateSoftWareService;
import com.landevex.tv.R;
import com.landevex.util.FileUtils;
import com.landevex.util.UrlFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class UpdateTest extends AppTestCase {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	private UpdateSoftWareService update(String url) {
		Intent i = new Intent(app, UpdateSoftWareService.class);
		i.putExtra("url", url);
		return Robolectric.buildService(UpdateSoftWareService.class, i).create().startCommand(0, 1).get();
	}

	// The apk comes down in ranges with its log rows kept then cleared, a progress notification, then the install one.
	@Test
	public void update() throws Exception {
		final String url = UrlFactory.web_host + DownloadResumeTest.APK;
		final FileService log = new FileService(app);
		final long[] seen = new long[2];
		update(url);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Long n : log.getData(url).values()) {
					seen[0] = Math.max(seen[0], n);
				}
				Notification n = notices.getNotification(1);
				if (n != null && n.contentView.getLayoutId() == R.layout.download_notify) {
					seen[1]++;
				}
				return n != null && n.contentView.getLayoutId() == R.layout.download_finish_notify;
			}
		});
		assertTrue(seen[0] > 0 && seen[1] > 0);
		assertTrue(log.getData(url).isEmpty());
		String path = FileUtils.getAppDownloadPath() + "CloudTV-SKV-A-20121101.apk";
		assertArrayEquals(DownloadResumeTest.read(new URL(url).openStream()), DownloadResumeTest.read(new FileInputStream(path)));
		assertEquals(Arrays.asList("GET " + DownloadResumeTest.APK, "GET " + DownloadResumeTest.APK), server.getRequests().subList(0, 2));
		Intent install = shadowOf(notices.getNotification(1).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + path, install.getDataString());
		assertEquals("\"CloudTV\"下载完成", ShadowToast.getTextOfLatestToast());
	}

	// A download from a closed port toasts the error.
	@Test
	public void failureToasts() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		update("http://127.0.0.1:" + s.getLocalPort() + "/a.apk");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "抱歉，下载错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	// Given no url, or once its download failed, the service stops itself and so lets its locks go.
	@Test
	public void stopsWhenDone() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		final UpdateSoftWareService[] started = {update(null), update("http://127.0.0.1:" + s.getLocalPort() + "/a.apk")};
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(started[0]).isStoppedBySelf() && shadowOf(started[1]).isStoppedBySelf();
			}
		});
	}
}
