/*
 * Receives one download's state from DownloadService.startDownload: sizes, speed, URL and save
 * path, whether it failed, and the ids describing where it came from. startDownload calls it while
 * holding the service's lock.
 */
package com.zaltaro;

interface DownloadListener {
	void onUpdate(int currentSize, int totalSize, int bytesPerSecond,
			String url, String dir, boolean isFailed, int id, int secondOpen,
			int statId, int from, int pointType, int position, String appName,
			String apkName);
}
