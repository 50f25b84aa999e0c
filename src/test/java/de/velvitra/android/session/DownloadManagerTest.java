package de.velvitra.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import de.velvitra.android.api.DownloadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void fileNameSourceKeyAndLookUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        DownloadService links = new DownloadService(new retrofit.Endpoint() {
            public String getUrl() { return "http://host:1"; }
            public String getName() { return "test"; }
        });
        links.setSessionId("s1d");
        links.setDownloadId("d1d");
        DownloadManager downloads = new DownloadManager(links);
        DownloadManager.Request request = new DownloadManager.Request();
        request.uuid = UUID.fromString("fa000000-0000-4000-8000-000000000009");
        request.title = "Rechnung März 2024!";
        request.type = "fax";
        assertNull(downloads.find(context, request));

        downloads.start(context, request);
        ShadowDownloadManager dm = shadowOf((android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        long id = 0;
        while (dm.getRequest(id) == null) id++;
        ShadowDownloadManager.ShadowRequest queued = Shadow.extract(dm.getRequest(id));
        String name = "rechnung-maerz-2024-" + request.uuid + ".pdf";
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "velvitra");
        assertEquals(Uri.fromFile(new File(folder, name)), queued.getDestination());
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        String key = Base64.getUrlEncoder().withoutPadding().encodeToString(
            md5.digest((request.uuid + "s1d").getBytes(StandardCharsets.UTF_8)));
        assertEquals("http://host:1/api/fax/" + request.uuid + "/" + name + "?did=d1d&dkey=" + key, queued.getUri().toString());
        assertEquals(false, downloads.find(context, request).finished);

        // A finished file on disk is found by the same name once the download manager forgot it.
        assertTrue(new File(folder, name).createNewFile());
        DownloadManager.DownloadInfo found = new DownloadManager(links).find(context, request);
        assertTrue(found.finished);
        assertEquals("application/pdf", found.mimetype);
    }
}
