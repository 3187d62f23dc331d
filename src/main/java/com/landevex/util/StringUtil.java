package com.landevex.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

public class StringUtil {
	private static final String HTTP_PREFIX = "http://";

	/**
	 * "http://www.example.com" gives "www.example.com". Other text, and null, come back unchanged.
	 */
	public static String chopHttpPrefix(String url) {
		if (url != null && url.startsWith(HTTP_PREFIX)) {
			return url.substring(HTTP_PREFIX.length());
		}
		return url;
	}

	/**
	 * Upper-cases the first letter: "category" gives "Category".
	 */
	public static String title(String word) {
		if (word == null || word.length() == 0) {
			return word;
		}
		return word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1);
	}

	/**
	 * "2013-05-01T10:20:30" gives "2013-05-01". Null or text not in that form comes back
	 * unchanged.
	 */
	public static String stringFormatToDate(String date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		in.setLenient(false);
		in.setTimeZone(TimeZone.getTimeZone("UTC"));
		out.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date d = in.parse(date);
			return out.format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text, gunzipping it first when it starts with the gzip
	 * magic bytes, and closes it. Returns null when reading fails.
	 */
	public static String zippedStreamToString(InputStream is) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(is);
			in.mark(2);
			int b1 = in.read();
			int b2 = in.read();
			in.reset();
			if (b1 == 0x1f && b2 == 0x8b) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Decodes the \\uXXXX escapes in in[off..off+len) and returns the text. Other characters,
	 * and a backslash not followed by "u" and four hex digits, are kept as they are. out is used
	 * as the work buffer when it holds at least len chars; otherwise a new buffer is used and
	 * out is left untouched.
	 */
	public static String fromUnicode(char[] in, int off, int len, char[] out) {
		char[] buf = out.length >= len ? out : new char[len];
		int end = off + len;
		int n = 0;
		int i = off;
		while (i < end) {
			char c = in[i];
			if (c == '\\' && i + 5 < end && in[i + 1] == 'u') {
				int value = 0;
				int j;
				for (j = i + 2; j < i + 6; j++) {
					int digit = Character.digit(in[j], 16);
					if (digit < 0) {
						break;
					}
					value = (value << 4) + digit;
				}
				if (j == i + 6) {
					buf[n++] = (char) value;
					i += 6;
					continue;
				}
			}
			buf[n++] = c;
			i++;
		}
		return new String(buf, 0, n);
	}
}
