/*
 * Looks up resources by name at run time with getIdentifier. For getBaseUrl, a missing "base_url"
 * string gives id 0, and getString then throws Resources.NotFoundException. Callers append paths
 * that start with "/", such as "/json/list.jsp".
 */
package com.zaltaro;

import android.content.Context;

public final class ResourceUtil {
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	// the ad server's address, the setting base_url
	static String getBaseUrl(Context context) {
		return context.getString(context.getResources().getIdentifier(
				"base_url", "string", context.getPackageName()));
	}
}
