package de.velvitra.android.util;

/**
 * Result of an asynchronous operation: either onSuccess with the value or onError with the cause.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
