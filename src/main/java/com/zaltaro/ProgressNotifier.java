/*
 * Download listener that turns each progress callback into a status broadcast for some sources and
 * an updated per-download notification. On failure it swaps in a notification whose tap restarts
 * DownloadService with the original parameters. At 100% it calls finishDownload, opens the package
 * installer, reports a completion stat and finishes the service.
 */
package com.zaltaro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.math.BigDecimal;

final class ProgressNotifier implements DownloadListener {
	ProgressNotifier(DownloadService service) {
		this.service = service;
	}

	@Override
	public final void onUpdate(int currentSize, int totalSize, int bytesPerSecond,
			String url, String dir, boolean isFailed, int id, int secondOpen,
			int statId, int from, int pointType, int position, String appName,
			String apkName) {
		Intent intent = new Intent();

		// Converts bytes to megabytes rounded half-up to two decimals; for example, 1,500,000
		// bytes is 1.4305 MB, which becomes 1.43.
		float readedSize = new BigDecimal((float) currentSize / 1024 / 1024)
				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		float totalSizeM = new BigDecimal((float) totalSize / 1024 / 1024)
				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		intent.putExtra("size", readedSize);// 下载大小
		intent.putExtra("fileSize", totalSizeM);// 文件大小
		int speed = bytesPerSecond / 1024;
		intent.putExtra("speed", speed);// 下载速度
		// The cast truncates the percentage, so 999 of 1000 bytes gives 99. The completion branch
		// therefore fires only once currentSize reaches totalSize.
		int percentage = (int) ((float) currentSize / totalSize * 100);
		intent.putExtra("percentage", percentage);// 下载百分比
		intent.putExtra("downUrlTag", url);
		intent.putExtra("isStop", isFailed);

		// Only sources 2 and 3 get the progress broadcast. The same intent object is reused below.
		if (from == 2 || from == 3) {
			intent.setAction("kgikndkdjedec.cbbahghb.cbdedbcb");
			service.sendBroadcast(intent);
		}

		// Using position as both the request code and the notification id keeps one notification
		// per download, and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent contentIntent = PendingIntent.getService(service.context, position,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		service.notification.setLatestEventInfo(service.context, appName,
				service.fileUtils.getString("E8BF9BE5BAA63A") + percentage
						+ "%    "
						+ service.fileUtils.getString("E9809FE5BAA63A") + speed + "kb/s",
				contentIntent);

		service.notificationManager.notify(position, service.notification);// 显示进度等信息
		// Failure is checked before completion, so a failed update never triggers the install.
		if (isFailed) {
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

			// Replaces the service's shared notification and manager, which later updates then
			// use.
			service.notificationManager = (NotificationManager) service.context
					.getSystemService("notification");
			service.notification = new Notification();
			service.notification.icon = android.R.drawable.ic_menu_share;
			service.notification.tickerText = appName
					+ service.fileUtils.getString("E4B88BE8BDBDE5A4B1E8B4A5E38082");
			intent.setClass(service.context, DownloadService.class);
			contentIntent = PendingIntent.getService(service.context, position, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			service.notification.setLatestEventInfo(
					service.context,
					appName,
					service.fileUtils
							.getString("E4B88BE8BDBDE5A4B1E8B4A5EFBC8CE782B9E587BBE9878DE696B0E4B88BE8BDBDE38082"),
					contentIntent);

			service.notificationManager.notify(position, service.notification);// 提示
			// Dropping the URL from downloadingUrls lets the same URL be requested again.
			service.downloadingUrls.remove(url);
		} else if (percentage == 100) {
			DownloadService.finishDownload(service, dir, id, pointType, secondOpen, from,
					position, statId, apkName);
			File f = new File(dir);
			Intent installIntent = new Intent();
			// NEW_TASK is required because the activity is started from a service context.
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setAction(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			service.context.startActivity(installIntent);
			contentIntent = PendingIntent.getActivity(
					service.context, position, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			service.notification.icon = android.R.drawable.checkbox_on_background;
			service.notification.setLatestEventInfo(service.context, appName,
					service.fileUtils
							.getString("E4B88BE8BDBDE5AE8CE68890EFBC8CE8AFB7E5858DE8B4B9E782B9E587BBE5AE89E8A385E38082"),
					contentIntent);
			service.notificationManager.notify(position, service.notification);
			service.downloadingUrls.remove(url);
			// Source 4 reports as stat type 3; every other source reports as type 1.
			int statType = from == 4 ? 3 : 1;
			service.fileUtils.geturldecode(service.baseUrl + "/json/stat.jsp?id="
					+ statId + "&type=" + statType
					+ service.fileUtils.getSignature(service.context),
					"UTF-8");
			service.finish();
		}
	}

	final DownloadService service;
}
