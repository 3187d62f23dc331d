package com.landevex.util;

import com.landevex.global.Constants;

public class StringUtils {

	/**
	 * The part of path after its last '/'.
	 */
	public static String getNameFromPath(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The file name of path prefixed with the mark it carries: "expired_", "free_" or "no_"
	 * (Constants.WATER_MARK_*). Expired wins over free; ImageUtil.toMark(Bitmap, String) reads the
	 * prefix back.
	 */
	public static String getNameFromPath(String path, boolean isFree, boolean isExpired) {
		String mark;
		if (isExpired) {
			mark = Constants.WATER_MARK_EXPIRED;
		} else if (isFree) {
			mark = Constants.WATER_MARK_FREE;
		} else {
			mark = Constants.WATER_MARK_NO;
		}
		return mark + "_" + getNameFromPath(path);
	}
}
