package com.zaltaro;

interface DownloadListener {
	void onUpdate(int currentSize, int totalSize, int bytesPerSecond,
			String url, String dir, boolean isFailed, int id, int type,
			int statId, int from, int pointType, int flag, String appName,
			String apkName);
}
