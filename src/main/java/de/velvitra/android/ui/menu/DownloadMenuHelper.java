/*
 * Adds a "download" options-menu item for a fax, backed by DownloadManager, that starts the
 * download, shows its progress and then opens the file. The item updates only after both
 * onCreateOptionsMenu has created it and setAttached(true) has been called; setObject and
 * setAttached each trigger a refresh. While a download runs, update re-posts itself every 250 ms
 * to refresh the progress title and progress bar. When the download finishes, the file is opened
 * once if openAfterDownload is set, and later clicks open it directly.
 */
package de.velvitra.android.ui.menu;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.Fax;
import de.velvitra.android.session.DownloadManager;

import java.util.UUID;

import timber.log.Timber;

public class DownloadMenuHelper {
    private final UUID uuid;
    private final String type;
    private final Context context;
    private final ProgressBar progressBar;
    private MenuItem item;
    private DownloadManager downloadManager;
    private BaseObject object;
    /**
     * Set when this helper starts a download, and cleared by update once it has opened the
     * finished file.
     */
    private boolean openAfterDownload;
    /**
     * While false, update does nothing, so the item keeps its last state.
     */
    private boolean attached;
    /**
     * Starting at 0 lets the first click always pass the 500 ms check.
     */
    private long lastClick = 0;

    public DownloadMenuHelper(Context context, DownloadManager downloadManager, UUID uuid, String type) {
        this.context = context;
        progressBar = new ProgressBar(context);
        this.downloadManager = downloadManager;
        this.uuid = uuid;
        this.type = type;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
        update();
    }

    public boolean getOpenAfterDownload() {
        return openAfterDownload;
    }

    public void setOpenAfterDownload(boolean openAfterDownload) {
        this.openAfterDownload = openAfterDownload;
    }

    public void setObject(BaseObject object) {
        this.object = object;
        update();
    }

    public void onCreateOptionsMenu(Menu menu) {
        item = menu.add(Menu.NONE, Menu.NONE, 80, R.string.download);
        item.setIcon(R.drawable.ic_action_download);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setVisible(false);
        update();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        if (item == this.item) {
            onClick();
            consumed = true;
        }
        return consumed;
    }

    /**
     * item is dereferenced, so this must be called only after onCreateOptionsMenu.
     */
    public void setProgressBarEnabled(boolean enabled) {
        item.setActionView(enabled ? progressBar : null);
    }

    public void onClick() {
        // ignore repeated calls within 500 ms of the last one
        long now = System.currentTimeMillis();
        // Ignored clicks do not move lastClick: clicks at 1000 and 1300 ms give a diff of 300 and
        // the second is dropped, but one at 1600 ms gives 600 and goes through.
        long diff = now - lastClick;
        if (diff < 500) {
            return;
        }
        lastClick = now;

        // handle click normally
        final DownloadManager.Request request = createRequest();
        DownloadManager.DownloadInfo status = downloadManager.find(context, request);
        // No download yet starts one and flags it for opening; a download still running is left
        // alone; a finished one is opened.
        if (status == null) {
            Timber.d("Starting download ...");
            downloadManager.start(context, request);
            openAfterDownload = true;
            update();
        } else if (status.finished) {
            open(status);
        }
    }

    private void update() {
        if (!attached || item == null) {
            // skip update if fragment is detached
            return;
        } else if (object instanceof Fax) {
            final Fax fax = (Fax) object;
            // Only a fax whose status is "ok" can be downloaded.
            item.setVisible("ok".equals(fax.status));
        } else {
            // unknown type
            item.setVisible(false);
        }
        // A hidden item skips the download lookup and leaves the progress bar as it was.
        if (!item.isVisible()) {
            return;
        }

        final DownloadManager.Request request = createRequest();
        DownloadManager.DownloadInfo status = downloadManager.find(context, request);
        if (status == null) {
            item.setTitle(R.string.download);
            item.setIcon(R.drawable.ic_action_download);
        } else if (!status.finished) {
            item.setTitle(context.getString(R.string.download_progress, status.progress));
            // Chains itself every 250 ms until the download finishes or the item is hidden or
            // detached; Handler() binds to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            }, 250);
        } else {
            item.setTitle(R.string.view);
            item.setIcon(null);
            // Cleared before opening so that later refreshes do not open the file again.
            if (openAfterDownload) {
                openAfterDownload = false;
                open(status);
            }
        }
        // The progress bar replaces the icon only while a download exists and is unfinished.
        setProgressBarEnabled(status != null && !status.finished);
    }

    private void open(DownloadManager.DownloadInfo status) {
        Timber.d("Opening downloaded file ...");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(status.path, status.mimetype);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Shown when no installed app can view the file's mime type.
            new AlertDialog.Builder(context).setTitle(R.string.viewer_not_found_title).setMessage(R.string.viewer_not_found_message).setNeutralButton(R.string.ok, null).create().show();
        }
    }

    private DownloadManager.Request createRequest() {
        final DownloadManager.Request request = new DownloadManager.Request();
        request.uuid = uuid;
        request.type = type;

        // Only faxes can build a request, using their description as the download title.
        if (object instanceof Fax) {
            request.title = ((Fax) object).description;
        } else {
            // unknown type
            throw new UnsupportedOperationException();
        }

        return request;
    }
}
