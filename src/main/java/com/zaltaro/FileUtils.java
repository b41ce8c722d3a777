/*
 * I/O helpers: reading and writing UTF-8 files, fetching a URL's body as text, counting whole days
 * between two timestamps, and the query suffix that names the app to the server. Most failures
 * come back as null or 0 rather than exceptions, so callers have to check.
 */
package com.zaltaro;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;

public class FileUtils {
	public void savafile(String path, String text) {
		try {
			// Replaces any existing file at the path.
			FileOutputStream out = new FileOutputStream(path);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String readfile(String path) {
		try {
			return read(new FileInputStream(path), "UTF-8");
		} catch (IOException e) {
			// Null for a missing or unreadable file.
			return null;
		}
	}

	// whole days from old to now, both "yyyy-MM-dd HH:mm:ss"
	public long getTwoDay(String now, String old) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Integer division drops the part of a day. Timestamps 47 hours apart give 169200000 /
			// 86400000 = 1. The result is negative when old is later than now. A parse failure
			// returns 0, the same as two times on the same day.
			return (format.parse(now).getTime() - format.parse(old).getTime()) / 86400000L;
		} catch (Exception e) {
			return 0;
		}
	}

	// the answer's text to a GET, null when it fails
	public String geturldecode(String url, String charset) {
		try {
			// An HTTP error status, such as the test server's 404, makes openStream throw, and the
			// method returns null.
			return read(new URL(url).openStream(), charset);
		} catch (IOException e) {
			return null;
		}
	}

	public String getSignature(Context context) {
		// Appended to every server query after the id, for example
		// "...?id=86&packageName=<package>".
		return "&packageName=" + context.getPackageName();
	}

	public String getString(String text) {
		return text;
	}

	private static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Decoding waits until every byte is in, so a multi-byte character split across two
		// buffers is decoded correctly.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString(charset);
	}
}
