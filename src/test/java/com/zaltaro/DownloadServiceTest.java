/*
 * Starts DownloadService with intents built by downloadIntent from the stub list file, the same
 * way the app builds them. The first test checks the stat.jsp report for each finished download,
 * the installer activity, that the service stops itself once nothing is downloading, and the
 * install reports sent after ACTION_PACKAGE_ADDED broadcasts. The second test checks that each
 * failed download posts a notification, keyed by its position, whose intent retries the download.
 */
package com.zaltaro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.nio.file.Paths;

public class DownloadServiceTest extends AdServerTest {
	private final Application application = RuntimeEnvironment.getApplication();

	private Intent download(int index, int position, int type) throws Exception {
		// Reads the same file that the stub server sends for list.jsp.
		JSONObject list = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/ad-server/json/list.jsp"))));
		return DownloadService.downloadIntent(application, list.getJSONArray("list").getJSONObject(index), position, type);
	}

	@Test
	public void downloadsOpenTheInstallerReportAndReportTheInstall() throws Exception {
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, download(1, 8, 4))
				.create().startCommand(0, 1).withIntent(download(0, 0, 2)).startCommand(0, 2);
		waitFor(() -> hit("stat.jsp?id=8&type=3") && hit("stat.jsp?id=7&type=1"));
		Intent installer = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Stopping itself means both URLs have left downloadingUrls.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

		// These package names must match the entries' packageName values, or the install receivers
		// do not react.
		application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.blockdrop")));
		application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.starrun")));
		waitFor(() -> hit("stat.jsp?id=8&type=5") && hit("stat.jsp?id=7&type=2"));
	}

	@Test
	public void eachFailedDownloadPostsANoticeThatRetriesIt() throws Exception {
		stopServer();
		// The notification id equals the position given to downloadIntent, here 5.
		DownloadService service = Robolectric.buildService(DownloadService.class, download(2, 5, 2)).create().startCommand(0, 1).get();
		NotificationManager manager = (NotificationManager) application.getSystemService("notification");
		waitFor(() -> shadowOf(manager).getNotification(5) != null);
		// Calls onStartCommand directly to queue a second request on the same service.
		service.onStartCommand(download(1, 6, 2), 0, 2);
		waitFor(() -> shadowOf(manager).getNotification(6) != null);
		shadowOf(manager).getNotification(6).contentIntent.send();
		Intent retry = shadowOf(application).getNextStartedService();
		startServer();
		// With the server back, the retry intent taken from the notice must end in a stat report
		// for id 8.
		service.onStartCommand(retry, 0, 3);
		waitFor(() -> hit("stat.jsp?id=8&type=1"));
	}
}
