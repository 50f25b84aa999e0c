/*
 * Finds or starts the download of a fax PDF for an object UUID. find() first checks downloads
 * started by this instance through the system download facade, and only then checks for a finished
 * file on disk. start() builds the source URI from DownloadService and a destination file,
 * enqueues the download and records its id by UUID. The id map lives only in memory, so a new
 * instance can find a file only once it is on storage. Both lookup and start derive the same file
 * name, so a finished download is later found on disk.
 */
package de.velvitra.android.session;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.github.slugify.Slugify;

import de.velvitra.android.api.DownloadService;
import de.velvitra.android.util.DownloadManagerFacade;
import de.velvitra.android.util.Mime;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

/**
 * Looks up or starts PDF downloads of fax objects. Files are named "<slug of title>-<uuid>.pdf"
 * and stored in a "velvitra" folder under the public Downloads directory.
 */
public class DownloadManager {

    /**
     * Result of a lookup. progress stays null and finished is true for a file found on storage;
     * for a tracked download both come from the facade.
     */
    public static class DownloadInfo {
        public Uri path = null;
        public String mimetype = null;
        public Integer progress = null;
        public boolean finished = false;
    }

    /**
     * The title feeds the file name's slug, and type must be "fax" or lookups and starts throw.
     */
    public static class Request {
        public UUID uuid;
        public String title;
        public String type;
    }

    private final DownloadService downloadService;
    /**
     * Filled only by start(); a second start for the same UUID overwrites the earlier id.
     */
    private final Map<UUID, Long> downloads = new HashMap<>();
    private final Slugify slugify;

    public DownloadManager(DownloadService downloadService) {
        this.downloadService = downloadService;
        this.slugify = new Slugify();
    }

    /**
     * Returns null when the UUID has no tracked download the facade still knows and no file
     * exists.
     */
    public DownloadInfo find(Context context, Request request) {
        DownloadInfo download = findInDownloadManager(context, request);

        if (download == null) {
            download = findOnExternalStorage(request);
        }

        return download;
    }

    public DownloadInfo findInDownloadManager(Context context, Request request) {
        DownloadInfo download = null;
        // An untracked UUID returns null without querying the facade.
        Long id = downloads.get(request.uuid);

        if (id != null) {
            DownloadManagerFacade dm = new DownloadManagerFacade(context);

            // Null when the facade no longer has an entry for this id, which falls through to the
            // storage lookup in find().
            DownloadManagerFacade.Download found = dm.find(id);
            if (found != null) {
                download = new DownloadInfo();
                download.progress = found.progress();
                download.finished = found.finished();
                download.path = found.path;
                download.mimetype = found.mimetype;

                if (download.finished)
                    Timber.d("%s (%s) found in download manager",
                             request.uuid, request.title);
                else
                    Timber.d("%d%% - Downloading %s (%s)",
                             download.progress, request.uuid, request.title);
            }
        }

        return download;
    }

    public DownloadInfo findOnExternalStorage(Request request) {
        // The name must match the one start() builds exactly. For example, title "Invoice March"
        // slugs to "invoice-march", giving "invoice-march-<uuid>.pdf".
        String slug = slugify.slugify(request.title);

        if (!"fax".equals(request.type))
            throw new IllegalArgumentException("Unknown/unsupported object type");
        String filename = String.format("%s-%s.pdf", slug, request.uuid);

        File file = new File(getDownloadFolder(), filename);

        DownloadInfo download;

        // Any existing file counts as finished; it is not compared with a tracked download.
        if (!file.exists()) {
            download = null;
        } else {
            download = new DownloadInfo();
            download.finished = true;
            download.path = Uri.fromFile(file);
            // The MIME type is detected from the file, while tracked downloads take it from the
            // facade.
            download.mimetype = Mime.detect(download.path);

            Timber.d("%s (%s) found on external storage", request.uuid, request.title);
        }

        return download;
    }

    public void start(Context context, Request request) {
        DownloadManagerFacade.Request downloadRequest = new DownloadManagerFacade.Request();
        downloadRequest.title = request.title;

        String slug = slugify.slugify(request.title);

        if (!"fax".equals(request.type))
            throw new IllegalArgumentException("Unknown/unsupported object type");
        String filename = String.format("%s-%s.pdf", slug, request.uuid);
        // DownloadService receives the file name with the UUID and builds the source URI from
        // both.
        downloadRequest.source =
                Uri.parse(downloadService.getFaxUri(request.uuid, filename));

        // Unlike the lookup, this creates the folder, and throws IllegalStateException if that
        // fails.
        File file = new File(getOrCreateDownloadFolder(), filename);
        downloadRequest.destination = Uri.fromFile(file);

        downloadRequest.callback = new DownloadManagerFacade.Callback() {
            @Override
            public void onComplete(long id) {
                Timber.i("Download with id %d is complete", id);
            }
        };

        DownloadManagerFacade dm = new DownloadManagerFacade(context);
        long id = dm.add(downloadRequest);

        Timber.i("Downloading %s with id %d", filename, id);
        // Recorded after enqueueing, so a later find() asks the facade for progress before
        // checking storage.
        downloads.put(request.uuid, id);
    }

    private File getDownloadFolder() {
        File baseFolder = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOWNLOADS);
        return new File(baseFolder, "velvitra");
    }

    private File getOrCreateDownloadFolder() {
        File folder = getDownloadFolder();
        // mkdirs() can fail when external storage is not writable; the exists() check skips the
        // call for an existing folder.
        if (!folder.exists() && !folder.mkdirs())
            throw new IllegalStateException("folder could not be created");
        return folder;
    }

}
