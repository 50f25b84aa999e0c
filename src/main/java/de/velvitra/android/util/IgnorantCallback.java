package de.velvitra.android.util;

/**
 * Callback for callers that only care about success. Errors are ignored.
 */
public abstract class IgnorantCallback<T> implements Callback<T> {
    @Override
    public void onError(Exception e) { }
}
