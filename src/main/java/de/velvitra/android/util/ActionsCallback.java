package de.velvitra.android.util;

import de.velvitra.android.util.lambda.Action1;

/**
 * Callback built from a success and an error action, or wrapping another callback. Null actions
 * are skipped, so a result or error without a handler is dropped.
 */
public class ActionsCallback<T> implements Callback<T> {
    private final Action1<T> success;
    private final Action1<Exception> error;

    public ActionsCallback(final Callback<T> callback) {
        this(new Action1<T>() {
            @Override
            public void call(T result) {
                callback.onSuccess(result);
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                callback.onError(e);
            }
        });
    }

    public ActionsCallback(Action1<T> success) {
        this(success, null);
    }

    public ActionsCallback(Action1<T> success, Action1<Exception> error) {
        this.success = success;
        this.error = error;
    }

    public void success(T result) {
        if (success != null)
            success.call(result);
    }

    public void error(Exception e) {
        if (error != null)
            error.call(e);
    }

    @Override
    public void onSuccess(T result) {
        success(result);
    }

    @Override
    public void onError(Exception e) {
        error(e);
    }
}
