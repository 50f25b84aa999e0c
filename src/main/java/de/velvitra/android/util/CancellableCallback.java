package de.velvitra.android.util;

/**
 * Forwards to the wrapped callback until cancel is called. After that, results and errors are
 * dropped.
 */
public class CancellableCallback<T> implements Callback<T> {
    private final Callback<T> callback;
    private boolean cancelled = false;

    public CancellableCallback(Callback<T> callback) {
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onSuccess(T result) {
        if (!cancelled)
            callback.onSuccess(result);
    }

    @Override
    public void onError(Exception e) {
        if (!cancelled)
            callback.onError(e);
    }
}
