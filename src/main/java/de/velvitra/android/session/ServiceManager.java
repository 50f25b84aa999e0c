/*
 * Builds the Retrofit stack for the API: an OkHttp client with a 15 s connect timeout and a 60 s
 * read timeout, a RestAdapter whose endpoint URL can change at runtime, and an interceptor that
 * adds headers to each request. ApiService wraps the adapter, and DownloadService gets the same
 * endpoint object, so setServer moves both. The session id is kept here for the interceptor and is
 * also pushed into DownloadService.
 */
package de.velvitra.android.session;

import com.squareup.okhttp.OkHttpClient;

import de.velvitra.android.api.ApiService;
import de.velvitra.android.api.DownloadService;

import java.util.concurrent.TimeUnit;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;

import timber.log.Timber;

public class ServiceManager {

    private static final long CONNECT_TIMEOUT_MILLIS = 15 * 1000L;
    private static final long READ_TIMEOUT_MILLIS = 60 * 1000L;

    private final ChangeableServer endpoint;
    private final ApiService service;
    private final DownloadService downloadService;

    /**
     * SessionInjector reads this while each request is built, so a change applies to the next
     * request; null means no cookie is sent.
     */
    private String sessionId;

    public ServiceManager(String server) {
        endpoint = new ChangeableServer(server);

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        client.setReadTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        RestAdapter restAdapter = new RestAdapter.Builder()
            .setClient(new OkClient(client))
            .setEndpoint(endpoint)
            .setRequestInterceptor(new SessionInjector())
            .setLogLevel(RestAdapter.LogLevel.BASIC)
            .setLog(new TimberLog("Retrofit"))
            .build();
        service = new ApiService(restAdapter);

        downloadService = new DownloadService(endpoint);
    }

    public String getServer() { return endpoint.getUrl(); }

    public void setServer(String server) { endpoint.update(server); }

    public boolean hasSessionId() { return getSessionId() != null; }

    public String getSessionId() { return sessionId; }

    /**
     * Updates both copies together; setting only the field would leave DownloadService with the
     * old id.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        downloadService.setSessionId(sessionId);
    }

    public ApiService getService() { return service; }

    public DownloadService getDownloadService() { return downloadService; }

    public void setDownloadId(String downloadId) { downloadService.setDownloadId(downloadId); }

    private class SessionInjector implements RequestInterceptor {

        @Override
        public void intercept(RequestInterceptor.RequestFacade request) {
            request.addHeader("User-Agent", "velvitra-android/1.0.0");
            // Example: a sessionId of "abc" adds Cookie: sid=abc; before any id is set, only the
            // User-Agent header goes out.
            if (sessionId != null) request.addHeader("Cookie", "sid=" + sessionId);
        }

    }

    /**
     * A mutable Endpoint: the adapter reads the URL from this object rather than from a fixed
     * string, so update changes the target of later calls.
     */
    private static class ChangeableServer implements Endpoint {

        private String url;

        public ChangeableServer(String url) { this.url = url; }

        @Override
        public String getName() {
            return "velvitra";
        }

        @Override
        public String getUrl() {
            return url;
        }

        public void update(String url) { this.url = url; }

    }

    private static class TimberLog extends AndroidLog {

        public TimberLog(String tag) {
            super(tag);
        }

        @Override
        public void logChunk(String chunk) {
            // Sends each Retrofit log chunk to Timber at verbose level, under the tag passed to
            // the constructor.
            Timber.tag(getTag()).v(chunk);
        }

    }

}
