/*
 * Asks the ad server's begin.jsp whether the feature is on and shares the answer two ways: through
 * the static isOnOff and through an optional BeginListener. If the answer carries a notice, it
 * also posts a notification. appId is static and only the two-argument constructor sets it, so
 * that constructor must run before sendNotice or AppListActivity.load build their URLs; otherwise
 * they send 0. startShowApp opens AppListActivity from the given activity.
 */
package com.zaltaro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import org.json.JSONObject;

public class BeginManager {
	/**
	 * Written on sendNotice's worker thread. A failed request leaves the previous value in place.
	 */
	public static boolean isOnOff;
	// the app id that this process asks the server with
	static int appId;
	private BeginListener listener;

	public BeginManager(Activity activity, int appId) {
		BeginManager.appId = appId;
	}

	public BeginManager(Activity activity) {
	}

	public BeginManager(Activity activity, boolean flag) {
	}

	public void setOnBeginListener(BeginListener listener) {
		this.listener = listener;
	}

	// asks the server; its answer sets isOnOff, calls the listener and may post a notice
	public void sendNotice(final Activity activity, final int type, final int count) {
		new Thread() {
			@Override
			public void run() {
				FileUtils fileUtils = new FileUtils();
				try {
					// With appId 86, type 1 and count 2 the request is base +
					// "/json/begin.jsp?id=86&type=1&count=2&packageName=<package>".
					final JSONObject answer = new JSONObject(fileUtils.geturldecode(
							ResourceUtil.getBaseUrl(activity) + "/json/begin.jsp?id=" + appId
									+ "&type=" + type + "&count=" + count
									+ fileUtils.getSignature(activity), "UTF-8"));
					// getInt throws when "onoff" is missing. The catch then skips the listener and
					// the notice, and isOnOff keeps its old value.
					isOnOff = answer.getInt("onoff") == 1;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The listener is read when the runnable runs on the main thread, so
							// one set after the request started is still called.
							if (listener != null) {
								listener.BeginListener(answer.optInt("onoff"),
										answer.optInt("button") == 1);
							}
						}
					});
					JSONObject notice = answer.optJSONObject("notice");
					if (notice != null) {
						showNotice(activity, notice);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// posts the notice; a tap downloads the app it names
	private static void showNotice(Activity activity, JSONObject notice) {
		// The notice id serves three purposes: PendingIntent request code, notification id and
		// download position. A later notice with the same id replaces the earlier one, and
		// FLAG_UPDATE_CURRENT swaps in the new extras.
		int id = notice.optInt("id");
		// Type 4 marks a download started from a notice.
		Intent intent = DownloadService.downloadIntent(activity, notice, id, 4);
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_notify_more;
		notification.tickerText = notice.optString("title");
		notification.setLatestEventInfo(activity, notice.optString("title"),
				notice.optString("content"),
				PendingIntent.getService(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) activity.getSystemService("notification")).notify(id,
				notification);
	}

	public void startShowApp(Activity activity, boolean flag) {
		activity.startActivity(new Intent(activity, AppListActivity.class));
	}
}
