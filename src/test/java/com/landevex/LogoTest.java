/*
 * Checks how logos are loaded, marked and cached. LoadingImageView fetches over HTTP, marks the
 * image according to its saved name, and keeps it both in the application's bitmap cache and on
 * disk. StringUtils builds those names, and ImageUtil.toMark reads them back. ImageLoader caches
 * in a file named by the SHA1 digest of the URL. Three custom views draw their borders. NATIVE
 * graphics mode gives real pixels to read. The server's request list proves which second loads
 * came from disk.
 */
package com.landevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alverel.httpoperation.util.ImageLoader;
import com.alverel.httpoperation.util.SHA1;
import com.landevex.global.Constants;
import com.landevex.global.LandeVexApplication;
import com.landevex.util.ImageUtil;
import com.landevex.util.StringUtils;
import com.landevex.widget.BorderedImageView;
import com.landevex.widget.LoadingImageView;
import com.landevex.widget.UnderLineImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoTest extends AppTestCase {
	/**
	 * The expected pixel at the marked corner for a free logo and, below, for an expired one.
	 */
	private static final int FREE = 0xFF43A047;
	private static final int EXPIRED = 0xFF9E9E9E;
	private final LandeVexApplication app = (LandeVexApplication) RuntimeEnvironment.getApplication();

	/**
	 * Pixel (63, 0) is the top-right corner of a 64-pixel-wide logo. The cast fails if the view
	 * holds no BitmapDrawable.
	 */
	private static int corner(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(63, 0);
	}

	/**
	 * Lays the view out at 40 by 40 and draws it into a fresh ARGB_8888 bitmap, whose untouched
	 * pixels stay 0.
	 */
	private static Bitmap drawn(ImageView v) {
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		v.layout(0, 0, 40, 40);
		v.draw(new Canvas(b));
		return b;
	}

	// A free logo comes over HTTP, is marked, shown and saved as free_logo_11.png; a second view reads that file.
	@Test
	public void logo() throws Exception {
		final String url = server.getUrl() + "/media/logo_11.png";
		File saved = new File(Constants.FILE_TMP_IMG + "free_logo_11.png");
		// The file is deleted first, so the first view cannot read a copy left by an earlier run.
		saved.delete();
		LoadingImageView v = new LoadingImageView(app);
		// The flags true, false give the "free_" prefix, as watermarkNames shows, so the image is
		// marked free.
		v.setLoadingDrawable(url, true, false);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app.getBitmapCache(url) != null;
			}
		});
		assertSame(app.getBitmapCache(url), ((BitmapDrawable) v.getDrawable()).getBitmap());
		assertEquals(FREE, corner(v));
		assertTrue(saved.exists());
		// The memory cache entry is cleared, so the second view has to read the saved file.
		app.addBitmapCache(url, null);
		LoadingImageView w = new LoadingImageView(app);
		w.setLoadingDrawable(url, true, false);
		assertEquals(FREE, corner(w));
		// A single GET proves the second view never went to the server.
		assertEquals(Arrays.asList("GET /media/logo_11.png"), server.getRequests());
	}

	// The saved name carries the mark (expired over free, "no" otherwise) and toMark reads it back.
	@Test
	public void watermarkNames() {
		String url = "http://127.0.0.1/media/free_tv.png";
		// Expired wins over free: (true, true) still gives "expired_", and (false, false) gives
		// "no_".
		assertEquals("free_free_tv.png", StringUtils.getNameFromPath(url, true, false));
		assertEquals("expired_free_tv.png", StringUtils.getNameFromPath(url, false, true));
		assertEquals("expired_free_tv.png", StringUtils.getNameFromPath(url, true, true));
		assertEquals("no_free_tv.png", StringUtils.getNameFromPath(url, false, false));
		Bitmap logo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		logo.eraseColor(Color.RED);
		assertEquals(FREE, ImageUtil.toMark(logo, "free_free_tv.png").getPixel(63, 0));
		assertEquals(EXPIRED, ImageUtil.toMark(logo, "expired_free_tv.png").getPixel(63, 0));
		// A "no_" name returns the same bitmap. The marked results are new bitmaps, which leaves
		// the original corner red.
		assertSame(logo, ImageUtil.toMark(logo, "no_free_tv.png"));
		assertEquals(Color.RED, logo.getPixel(63, 0));
	}

	// ImageLoader fetches through GetPicHandler into the cache file named by SHA1 of the URL; a second load reads that file.
	@Test
	public void imageLoader() throws Exception {
		String url = server.getUrl() + "/media/logo_12.png";
		final Drawable[] got = new Drawable[2];
		ImageLoader loader = new ImageLoader(new ImageLoader.ImageLoaderListener() {
			@Override
			public void onLoad(String url, int position, ImageView imageView, Drawable drawable) {
				// Each result is stored at the position it was loaded for, so a result cannot land
				// in another row.
				got[position] = drawable;
			}

			@Override
			public void onFail(String url, int position, ImageView imageView) {
			}
		});
		// Loads the same URL twice and waits after each load, so the second load finds the cache
		// file the first one wrote.
		for (int i = 0; i < 2; i++) {
			final int position = i;
			loader.load(url, position, new ImageView(app));
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return got[position] != null;
				}
			});
			assertEquals(64, got[position].getIntrinsicWidth());
		}
		// The cache file name is the SHA1 digest of the URL's bytes in the platform's default
		// charset.
		assertTrue(new File(app.getCacheDir(), SHA1.getDigestOfString(url.getBytes())).exists());
		assertEquals(Arrays.asList("GET /media/logo_12.png"), server.getRequests());
	}

	// Rows bound in the same millisecond each get their own logo; a body that is no image, or no
	// server, ends in onFail and leaves no cache file.
	@Test
	public void imageLoaderRows() throws Exception {
		final String[] urls = {server.getUrl() + "/media/logo_12.png", server.getUrl() + "/media/logo_13.png",
				server.getUrl() + "/box_login/a/b", "http://127.0.0.1:1/logo.png"};
		final Object[] got = new Object[4];
		ImageLoader loader = new ImageLoader(new ImageLoader.ImageLoaderListener() {
			@Override
			public void onLoad(String url, int position, ImageView imageView, Drawable drawable) {
				// A drawable delivered for the wrong URL is stored as that URL, so the drawable
				// assertions below would fail.
				got[position] = url.equals(urls[position]) ? drawable : url;
			}

			@Override
			public void onFail(String url, int position, ImageView imageView) {
				got[position] = "fail";
			}
		});
		// All four loads start without waiting, close enough together to be bound in the same
		// millisecond.
		for (int i = 0; i < 4; i++) {
			loader.load(urls[i], i, new ImageView(app));
		}
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Arrays.asList(got).contains(null);
			}
		});
		assertEquals(64, ((Drawable) got[0]).getIntrinsicWidth());
		assertEquals(64, ((Drawable) got[1]).getIntrinsicWidth());
		assertEquals(Arrays.asList("fail", "fail"), Arrays.asList(got).subList(2, 4));
		// The body that was not an image left no cache file under its digest.
		assertFalse(new File(app.getCacheDir(), SHA1.getDigestOfString(urls[2].getBytes())).exists());
	}

	// The border and the underline are drawn in the colour, and the border in the width, that their setters give.
	@Test
	public void borders() {
		BorderedImageView b = new BorderedImageView(app);
		LoadingImageView l = new LoadingImageView(app);
		UnderLineImageView u = new UnderLineImageView(app);
		b.setColour(Color.BLUE);
		// With width 4, column 1 lies inside the border and column 4 just outside it, where the
		// pixel stays 0.
		b.setBorderWidth(4);
		b.setShowBorder(true);
		l.setColour(Color.BLUE);
		l.setBorderWidth(4);
		l.setShowBorder(true);
		u.setColour(Color.BLUE);
		u.setShowBorder(true);
		for (ImageView v : new ImageView[] {b, l}) {
			assertEquals(Color.BLUE, drawn(v).getPixel(1, 20));
			assertEquals(0, drawn(v).getPixel(4, 20));
		}
		// UnderLineImageView gets no width setting; its line is checked on the bottom row, 39.
		assertEquals(Color.BLUE, drawn(u).getPixel(20, 39));
	}
}
