/*
 * Downloads APKs described by intents built with downloadIntent, starting one StartTask thread for
 * each accepted request. Progress and results go to DownloadListener implementations:
 * ProgressNotifier, or ShowBoxNotifier when the connection cannot be opened. onStartCommand drops
 * a URL that is already in downloadingUrls unless the intent is tagged "showBox", records the URL,
 * and queues the intent. finish stops the service only once that set is empty. finishDownload
 * waits for the APK's package to be installed and then starts a stat task.
 */
package com.zaltaro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadService extends Service {
	Context context;
	Notification notification;
	NotificationManager notificationManager;
	final FileUtils fileUtils = new FileUtils();
	/**
	 * A copy-on-write set, because the main thread and the download threads all read and change
	 * it.
	 */
	final Set<String> downloadingUrls = new CopyOnWriteArraySet<String>();
	String baseUrl;
	// the download intents that their StartTasks have yet to take
	private final Queue<Intent> requests = new ConcurrentLinkedQueue<Intent>();

	// the intent that downloads an app of the server's answers
	static Intent downloadIntent(Context context, JSONObject app, int position, int type) {
		// The package name also names the saved file. For example, "com.example.blockdrop" is
		// saved as "<external files dir>/com.example.blockdrop.apk".
		String packageName = app.optString("packageName");
		return new Intent(context, DownloadService.class)
				.putExtra("downUrl", app.optString("downUrl"))
				.putExtra("point", app.optInt("id"))
				.putExtra("secondOpen", app.optInt("secondOpen"))
				.putExtra("PointType", app.optInt("pointType"))
				.putExtra("title", app.optString("title"))
				.putExtra("position", position)
				.putExtra("packageName", packageName)
				.putExtra("type", type)
				.putExtra("savePath", new File(context.getExternalFilesDir(null),
						packageName + ".apk").getPath());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		notificationManager = (NotificationManager) getSystemService("notification");
		baseUrl = ResourceUtil.getBaseUrl(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("downUrl");
		// A second request for a URL already in progress is ignored, except one tagged "showBox",
		// which is let through again.
		if (downloadingUrls.contains(url)
				&& !"showBox".equals(intent.getStringExtra("tag"))) {
			// START_NOT_STICKY: the system does not restart the service with these requests if it
			// is killed.
			return START_NOT_STICKY;
		}
		downloadingUrls.add(url);
		// A single notification field is shared by all requests and replaced on each one. The
		// listeners therefore update it only under the service's lock.
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = intent.getStringExtra("title");
		// Queued before the thread starts, so the task always finds an intent. Threads poll in
		// order, so a thread may take an earlier request than the one that started it.
		requests.add(intent);
		new Thread(new StartTask(this)).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// stops the service once nothing is downloading
	void finish() {
		if (downloadingUrls.isEmpty()) {
			stopSelf();
		}
	}

	static void startDownload(DownloadService service, Context context) {
		Intent request = service.requests.poll();
		String url = request.getStringExtra("downUrl");
		String dir = request.getStringExtra("savePath");
		int id = request.getIntExtra("point", 0);
		int secondOpen = request.getIntExtra("secondOpen", 0);
		int from = request.getIntExtra("type", 0);
		int pointType = request.getIntExtra("PointType", 0);
		int position = request.getIntExtra("position", 0);
		String appName = request.getStringExtra("title");
		String apkName = request.getStringExtra("packageName");
		// ShowBoxNotifier only receives a failure to open the connection or the stream. After that
		// succeeds the listener becomes ProgressNotifier, which then also receives any failure
		// during the transfer.
		DownloadListener listener = new ShowBoxNotifier(service);
		int currentSize = 0, totalSize = 0, bytesPerSecond = 0;
		boolean isFailed = false;
		try {
			URLConnection connection = new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			// -1 when the server sends no length. currentSize < totalSize is then never true, so
			// only the final call reports.
			totalSize = connection.getContentLength();
			listener = new ProgressNotifier(service);
			new File(dir).getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(dir);
			byte[] buffer = new byte[8192];
			long start = System.currentTimeMillis(), last = start;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				currentSize += n;
				long now = System.currentTimeMillis();
				// Average speed since the start. For example, 500000 bytes after 2000 ms give
				// 250000. The 1000L keeps the multiplication in long arithmetic, and Math.max
				// avoids dividing by zero within the first millisecond.
				bytesPerSecond = (int) (currentSize * 1000L / Math.max(1, now - start));
				// At most one update per second. The last chunk is skipped here because the final
				// call below reports it.
				if (now - last >= 1000 && currentSize < totalSize) {
					last = now;
					synchronized (service) {
						// id is passed twice, as the point id and as statId.
						listener.onUpdate(currentSize, totalSize, bytesPerSecond, url, dir,
								false, id, secondOpen, id, from, pointType, position, appName, apkName);
					}
				}
			}
			in.close();
			out.close();
		} catch (IOException e) {
			// currentSize keeps the bytes received before the failure, and the final call reports
			// them with isFailed set.
			isFailed = true;
		}
		// the listeners share the service's notification: one download at a time
		synchronized (service) {
			listener.onUpdate(currentSize, totalSize, bytesPerSecond, url, dir,
					isFailed, id, secondOpen, id, from, pointType, position, appName, apkName);
		}
	}

	// reports the install of apkName once it is installed
	static void finishDownload(final DownloadService service, String dir, int id,
			final int pointType, final int secondOpen, int from, int position,
			final int statId, final String apkName) {
		// Package broadcasts carry a package: URI, so the filter needs the "package" scheme or it
		// matches nothing.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		// Registered on the application context, so it keeps listening after the service stops
		// itself.
		service.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// For "package:com.example.blockdrop" the scheme-specific part is
				// "com.example.blockdrop". Each receiver removes itself after its own package
				// arrives; the others keep waiting. secondOpen 1 selects StatTask, any other value
				// TypedStatTask with pointType.
				if (apkName.equals(intent.getData().getSchemeSpecificPart())) {
					context.unregisterReceiver(this);
					new Thread(secondOpen == 1 ? new StatTask(service, statId)
							: new TypedStatTask(service, statId, pointType)).start();
				}
			}
		}, filter);
	}
}
