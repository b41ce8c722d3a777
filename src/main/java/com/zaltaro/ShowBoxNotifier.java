/*
 * Download listener that ignores progress and acts only on failure. It posts a notification whose
 * tap restarts DownloadService with the original download parameters, tagged showBox, so the
 * request can be retried. Unlike ProgressNotifier, it sends no broadcast and leaves
 * downloadingUrls unchanged.
 */
package com.zaltaro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

final class ShowBoxNotifier implements DownloadListener {
	ShowBoxNotifier(DownloadService service) {
		this.service = service;
	}

	@Override
	public final void onUpdate(int currentSize, int totalSize, int bytesPerSecond,
			String url, String dir, boolean isFailed, int id, int secondOpen,
			int statId, int from, int pointType, int position, String appName,
			String apkName) {
		if (isFailed) {
			Intent intent = new Intent();
			intent.setClass(service.context, DownloadService.class);
			intent.putExtra("downUrl", url);
			intent.putExtra("point", id);
			intent.putExtra("secondOpen", secondOpen);
			intent.putExtra("PointType", pointType);
			intent.putExtra("title", appName);
			intent.putExtra("position", position);
			intent.putExtra("packageName", apkName);
			intent.putExtra("tag", "showBox");
			intent.putExtra("type", from);
			intent.putExtra("savePath", dir);
			// A new manager and notification are created here, replacing the ones shared on the
			// service.
			service.notificationManager = (NotificationManager) service.context
					.getSystemService("notification");
			service.notification = new Notification();
			service.notification.icon = android.R.drawable.ic_menu_share;
			service.notification.tickerText = appName
					+ service.fileUtils
							.getString("E88EB7E58F96E4BFA1E681AFE5A4B1E8B4A5E38082");
			intent.setClass(service.context, DownloadService.class);
			// The position serves as the request code and the notification id, so each download's
			// retry entry is kept separate.
			PendingIntent contentIntent = PendingIntent.getService(
					service.context, position, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			service.notification.setLatestEventInfo(
					service.context,
					appName,
					service.fileUtils
							.getString("E88EB7E58F96E4BFA1E681AFE5A4B1E8B4A5EFBC8CE782B9E587BBE9878DE696B0E4B88BE8BDBDE38082"),
					contentIntent);
			service.notificationManager.notify(position, service.notification);
		}

	}

	final DownloadService service;
}
