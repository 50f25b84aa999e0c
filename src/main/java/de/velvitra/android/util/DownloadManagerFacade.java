package de.velvitra.android.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

/**
 * Thin layer over Android's DownloadManager: queue a download, look one up by id, and get told
 * when the system reports it complete.
 */
public class DownloadManagerFacade {

    public interface Callback {
        /**
         * Called on the main thread once the system broadcasts that the download is complete,
         * whether it succeeded or failed.
         */
        void onComplete(long id);
    }

    public static class Request {
        public String title;
        public Uri source;
        public Uri destination;
        /**
         * May be null when the caller does not need to know about completion.
         */
        public Callback callback;
    }

    public static class Download {
        /**
         * The local file, null until the download manager has picked one.
         */
        public Uri path;
        public String mimetype;

        private int status;
        private long bytesSoFar;
        private long totalBytes;

        /**
         * Percent done, 0 to 100, or null while the total size is unknown.
         */
        public Integer progress() {
            return totalBytes > 0 ? (int) (bytesSoFar * 100 / totalBytes) : null;
        }

        public boolean finished() {
            return status == DownloadManager.STATUS_SUCCESSFUL;
        }
    }

    private final Context context;
    private final DownloadManager manager;

    public DownloadManagerFacade(Context context) {
        // The completion receiver outlives this facade, so it is registered on the application.
        this.context = context.getApplicationContext();
        this.manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Queues the download and returns its download manager id.
     */
    public long add(Request request) {
        DownloadManager.Request dmRequest = new DownloadManager.Request(request.source)
                .setTitle(request.title)
                .setDestinationUri(request.destination);

        final long id = manager.enqueue(dmRequest);

        if (request.callback != null) {
            final Callback callback = request.callback;
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast is sent for every download, so only this one's id counts.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
                        DownloadManagerFacade.this.context.unregisterReceiver(this);
                        callback.onComplete(id);
                    }
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        return id;
    }

    /**
     * The download with this id, or null when the download manager does not know it or it has
     * failed, so that it can be started again.
     */
    public Download find(long id) {
        Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
        if (c == null) {
            return null;
        }

        try {
            if (!c.moveToFirst()) {
                return null;
            }

            Download download = new Download();
            download.status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (download.status == DownloadManager.STATUS_FAILED) {
                return null;
            }

            String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            download.path = localUri != null ? Uri.parse(localUri) : null;
            // Detected from the file name, the same way as for files found on disk.
            download.mimetype = download.path != null ? Mime.detect(download.path) : null;
            download.bytesSoFar =
                    c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            download.totalBytes =
                    c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            return download;
        } finally {
            c.close();
        }
    }
}
