/*
 * Binds one callback to one model and filters what reaches it by the model's data version. start()
 * subscribes a wrapper to the model and cancel() removes that same wrapper, so both must go
 * through this object rather than the raw callback.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.util.ActionsCallback;
import de.velvitra.android.util.Callback;
import de.velvitra.android.util.lambda.Action1;

public class Subscription<T> {
    /**
     * Starts at 0 like the model's version. A model at version 3 is delivered on start because 0
     * differs from 3, and a repeat at version 3 is then dropped.
     */
    private int version = 0;

    private final BaseModel<T> model;
    private final Callback<T> wrappedCallback;

    public Subscription(BaseModel<T> model, final Callback<T> callback) {
        this.model = model;
        this.wrappedCallback = new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                // Only forward data versions this subscription has not seen yet
                if (updateVersion()) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                // An error also takes the current version, so a later success carrying that same
                // version is not forwarded.
                updateVersion();

                callback.onError(e);
            }
        };
    }

    public Subscription(BaseModel<T> model, Action1<T> success) {
        this(model, success, null);
    }

    public Subscription(BaseModel<T> model, Action1<T> success, Action1<Exception> error) {
        this(model, new ActionsCallback<T>(success, error));
    }

    public void start() {
        model.subscribe(wrappedCallback);
    }

    public void cancel() {
        model.unsubscribe(wrappedCallback);
    }

    public boolean isStarted() {
        return model.isSubscribed(wrappedCallback);
    }

    private boolean updateVersion() {
        boolean changed = false;

        if (version != model.getVersion()) {
            version = model.getVersion();
            changed = true;
        }

        return changed;
    }

    public void invalidate() {
        model.invalidate();
    }

    public BaseModel<T> getModel() {
        return model;
    }
}
