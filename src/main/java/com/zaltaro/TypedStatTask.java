/*
 * Runnable that reports a stat for one id with a type chosen by the caller and then finishes the
 * service; it logs the URL only when LogConfig.isPrintLog is set.
 */
package com.zaltaro;

final class TypedStatTask implements Runnable {
    TypedStatTask(DownloadService service, int id, int type) {
        this.service = service;
        this.id = id;
        this.type = type;
    }

    @Override
    public final void run() {
        if (LogConfig.isPrintLog) {
            System.out.println(service.fileUtils
                    .getString("E4B88BE8BDBDE5AE8CE688903A")
                    + service.baseUrl
                    + "/json/stat.jsp?id="
                    + id
                    + "&type=" + type);
        }
        // The URL is built the same way as in StatTask, except that the type comes from the
        // constructor.
        service.fileUtils.geturldecode(service.baseUrl + "/json/stat.jsp?id="
                + id + "&type=" + type
                + service.fileUtils.getSignature(service.context),
                "UTF-8");
        service.finish();
    }

    final DownloadService service;

    private final int id;

    private final int type;
}
