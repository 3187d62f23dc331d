/*
 * Draws a free-trial or expired badge on a bitmap. Both overloads end in the flag version, which
 * never changes its input: it draws on a mutable ARGB_8888 copy. The string overload reads the
 * flags from the prefix of a saved file name.
 */
package com.landevex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.landevex.global.Constants;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;

public class ImageUtil {

	/**
	 * Returns a copy of bitmap with the expired mark, or the free trial mark, drawn in its top
	 * right corner (expired wins), or bitmap itself when neither applies. The mark is scaled
	 * down to fit a smaller bitmap. null gives null.
	 */
	public static Bitmap toMark(Bitmap bitmap, boolean isFree, boolean isExpired) {
		if (bitmap == null || (!isFree && !isExpired)) {
			return bitmap;
		}
		Bitmap mark = BitmapFactory.decodeResource(LandeVexApplication.getInstance().getResources(),
				isExpired ? R.drawable.expired : R.drawable.freetrial);
		// isMutable must be true because a Canvas can draw only on a mutable bitmap.
		Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (mark != null) {
			int width = marked.getWidth();
			// For example, a 60x40 bitmap with a 100x50 mark gives scale min(1, 0.6, 0.8) = 0.6,
			// so the mark is drawn 60x30 at x 0..60. A bitmap larger than the mark keeps scale 1.
			float scale = Math.min(1f, Math.min((float) width / mark.getWidth(),
					(float) marked.getHeight() / mark.getHeight()));
			int markWidth = Math.round(mark.getWidth() * scale);
			int markHeight = Math.round(mark.getHeight() * scale);
			new Canvas(marked).drawBitmap(mark, null,
					new Rect(width - markWidth, 0, width, markHeight), null);
			// The mark is decoded on each call and recycled right after drawing, so nothing is
			// cached between calls.
			mark.recycle();
		}
		return marked;
	}

	/**
	 * Applies the mark that a name from StringUtils.getNameFromPath(path, isFree, isExpired)
	 * tells. A null name, or one without such a mark, gives bitmap itself.
	 */
	public static Bitmap toMark(Bitmap bitmap, String savedName) {
		if (savedName == null) {
			return bitmap;
		}
		// Both prefixes are tested; if both match, the flag overload draws the expired mark.
		return toMark(bitmap, savedName.startsWith(Constants.WATER_MARK_FREE + "_"),
				savedName.startsWith(Constants.WATER_MARK_EXPIRED + "_"));
	}
}
