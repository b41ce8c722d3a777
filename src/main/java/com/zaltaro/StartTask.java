/*
 * Runnable that starts the service's download, printing and swallowing any exception so the
 * calling thread continues.
 */
package com.zaltaro;

final class StartTask implements Runnable {
	StartTask(DownloadService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		try {
			DownloadService.startDownload(service, service.context);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	final DownloadService service;
}
