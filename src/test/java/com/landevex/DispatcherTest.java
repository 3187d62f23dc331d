package com.landevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alverel.httpoperation.GetOperation;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.landevex.activity.OperationAdapter;
import com.landevex.operationhandler.StreamUrlHandler;
import com.landevex.util.UrlFactory;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DispatcherTest extends AppTestCase {

	private static String run(long id, String url) throws Exception {
		final List<String> told = new ArrayList<String>();
		OperationDispatcher.getInstance().request(new GetOperation(id, url, StreamUrlHandler.class, new OperationAdapter() {
			private void tell(String s) {
				told.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off main ") + s);
			}

			@Override
			public void onResult(long id, Bundle extras, HandledResult result) {
				tell(id + " result " + (result == null ? null : result.obj));
			}

			@Override
			public void onNotOkay(long id, Bundle extras, int statusCode, String content) {
				tell(id + " notOkay " + statusCode + " " + content);
			}

			@Override
			public void onError(long id, Bundle extras, IOException e) {
				tell(id + " ioError");
			}

			@Override
			public void onError(long id, Bundle extras, Exception e) {
				tell(id + " error " + e);
			}
		}));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !told.isEmpty();
			}
		});
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return told.toString();
	}

	// 200 gives the handler's result, other statuses onNotOkay, a refused connection onError(IOException), a null result onResult(null).
	@Test
	public void routing() throws Exception {
		assertEquals("[1 result " + server.getUrl() + "/live/11]", run(1, UrlFactory.getStreamUrl("1", "11")));
		assertEquals("[1 notOkay 403 package 2 is expired]", run(1, UrlFactory.getStreamUrl("2", "21")));
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals("[7 ioError]", run(7, "http://127.0.0.1:" + closed.getLocalPort() + "/api/epg/x/mac"));
		assertEquals("[2 result null]", run(2, UrlFactory.getUrlForGetAllChannels()));
	}
}
