/*
 * Runnable that reports a stat of fixed type 5 for one id and then finishes the service.
 */
package com.zaltaro;

final class StatTask implements Runnable {
	StatTask(DownloadService service, int id) {
		this.service = service;
		this.id = id;
	}

	@Override
    public final void run() {
        if (LogConfig.isPrintLog) {
            System.out.println(service.fileUtils
                    .getString("E4BA8CE6ACA1E6BF80E6B4BB3A")
                    + service.baseUrl
                    + "/json/stat.jsp?id="
                    + id
                    + "&type=5");
        }
        // The signature string is appended after the type parameter. The reply is not used, and
        // finish runs in every case.
        service.fileUtils.geturldecode(service.baseUrl + "/json/stat.jsp?id="
                + id + "&type=5"
                + service.fileUtils.getSignature(service.context),
                "UTF-8");
        service.finish();
    }

	final DownloadService service;

	private final int id;
}
