/*
 * Exception carrying the status string of an API response whose status check failed, together with
 * the raw Retrofit response. isSessionError reports whether that status is one of the four session
 * codes in SESSION_ERRORS, and the status also serves as the localized message.
 */
package de.velvitra.android.api;

import java.util.HashSet;
import java.util.Set;

import retrofit.client.Response;

public class ApiError extends Exception {

    public static final Set<String> SESSION_ERRORS;

    static {
        SESSION_ERRORS = new HashSet<>();
        SESSION_ERRORS.add("no-session");
        SESSION_ERRORS.add("no-auth");
        SESSION_ERRORS.add("wrong-session");
        SESSION_ERRORS.add("wrong-origin");
    }

    private final String status;
    private final Response response;

    public ApiError(String status, Response response) {
        this.status = status;
        this.response = response;
    }

    public String getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * A null status yields false.
     */
    public boolean isSessionError() {
        return SESSION_ERRORS.contains(getStatus());
    }

    @Override
    public String getLocalizedMessage() {
        return status;
    }

}
