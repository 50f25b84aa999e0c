package de.velvitra.android.api;

import android.net.Uri;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import retrofit.Endpoint;

import timber.log.Timber;

/**
 * Service for generating links to objects, which can be downloaded from velvitra without
 * an additional authorization token.
 */
public class DownloadService {

    /**
     * URL-safe alphabet, no line breaks and no '=' padding, so the key can go into a query
     * parameter as is. A 16-byte MD5 digest becomes 22 characters instead of 24.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private final Endpoint endpoint;
    /**
     * Must be set before any fax or recording uri is built, because generateKey reads its bytes.
     * User picture uris also carry it as "sid".
     */
    private String sessionId;
    /**
     * Sent as "did" beside the "dkey" derived from the session id.
     */
    private String downloadId;

    public DownloadService(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * Generate uri to download a fax as pdf.
     *
     * @param uuid     fax uuid
     * @param filename pdf filename from the fax object
     * @return final download uri for the pdf
     */
    public String getFaxUri(UUID uuid, String filename) {
        // This check runs only when assertions are enabled, so other filenames pass through
        // unchecked.
        assert filename.endsWith(".pdf");
        // appendEncodedPath keeps the slash in "api/fax"; appendPath escapes the uuid and filename
        // as single segments.
        return Uri.parse(endpoint.getUrl()).buildUpon()
                .appendEncodedPath("api/fax")
                .appendPath(uuid.toString())
                .appendPath(filename)
                .appendQueryParameter("did", downloadId)
                .appendQueryParameter("dkey", generateKey(uuid))
                .toString();
    }

    /**
     * Generate uri to download a page of a fax as png.
     *
     * @param uuid fax uuid
     * @param page page number
     * @return final download uri for the image
     */
    public String getFaxPageUri(UUID uuid, int page) {
        // For page 3 this gives "<uuid>-3.png". The page number appears both as its own path
        // segment and inside the filename.
        String filename = String.format("%s-%s.png", uuid, page);
        return Uri.parse(endpoint.getUrl()).buildUpon()
                .appendEncodedPath("api/fax")
                .appendPath(uuid.toString())
                .appendPath(String.valueOf(page))
                .appendPath(filename)
                .appendQueryParameter("did", downloadId)
                .appendQueryParameter("dkey", generateKey(uuid))
                .toString();
    }

    /**
     * Generate uri to download a recording as wav.
     *
     * @param uuid     recording uuid
     * @param filename wav filename from the recording object
     * @return final download uri for the wav
     */
    public String getRecordingUri(UUID uuid, String filename) {
        assert filename.endsWith(".wav");
        return Uri.parse(endpoint.getUrl()).buildUpon()
                .appendEncodedPath("api/recording")
                .appendPath(uuid.toString())
                .appendPath(filename)
                .appendQueryParameter("did", downloadId)
                .appendQueryParameter("dkey", generateKey(uuid))
                .toString();
    }

    /**
     * Generate uri to get preview picture of user.
     *
     * @param uuid     user uuid
     * @param size     {@link de.velvitra.android.api.DownloadService.UserPictureSize}
     * @param filename picture filename (assumed jpg) from the user object
     * @return final uri to that picture
     */
    public String getUserPicture(UUID uuid, UserPictureSize size, String filename) {
        return getUserPicture(uuid.toString(), size, filename);
    }

    /**
     * Generate uri to get preview picture of user.
     *
     * @param userId   user id
     * @param size     {@link de.velvitra.android.api.DownloadService.UserPictureSize}
     * @param filename picture filename (assumed jpg) from the user object
     * @return final uri to that picture
     */
    public String getUserPicture(String userId, UserPictureSize size, String filename) {
        assert filename.endsWith(".jpg");
        // The size segment comes from the lowercased enum name. Picture uris authenticate with
        // "sid" alone instead of "did" plus "dkey".
        return Uri.parse(endpoint.getUrl()).buildUpon()
                .appendEncodedPath("api/user")
                .appendPath(userId)
                .appendEncodedPath("picture")
                .appendEncodedPath(size.toString())
                .appendPath(filename)
                .appendQueryParameter("sid", sessionId)
                .toString();
    }

    /**
     * The key is the unpadded URL-safe Base64 of MD5 over the uuid string, then the session id.
     * Changing the order or the input text changes every key.
     */
    private String generateKey(UUID uuid) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            md.update(uuid.toString().getBytes());
            md.update(sessionId.getBytes());
            return Base64.encodeToString(md.digest(), BASE64_FLAGS);
        } catch (NoSuchAlgorithmException e) {
            Timber.e(e, "MD5 algorithm missing!");
            // Callers get null in place of a key when MD5 is unavailable.
            return null;
        }
    }

    public enum UserPictureSize {
        SMALL, MEDIUM, LARGE, HUGE;

        @Override
        public String toString() {
            // A fixed locale keeps the segment "small", "medium", "large" or "huge" whatever the
            // device language.
            return super.toString().toLowerCase(Locale.ENGLISH);
        }
    }

}
