package de.velvitra.android.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

public class Mime {
    /**
     * Mime type for the file name extension of the uri, e.g. "application/pdf" for ".../a.pdf".
     * Returns null when the name has no extension or the extension is unknown.
     */
    public static String detect(Uri uri) {
        String name = uri.getLastPathSegment();
        if (name == null) {
            return null;
        }

        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }

        String extension = name.substring(dot + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
