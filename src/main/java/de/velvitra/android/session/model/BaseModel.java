/*
 * Base for models that fetch one value from the session's service and push it to subscribers.
 * subscribe() starts an update when the data is dirty, or else hands the current data straight to
 * the new subscriber. update() runs the subclass's startRequest() at most once at a time. On
 * success the result is stored, which clears dirty and notifies every subscriber; on failure the
 * error goes to handleError() and then to every subscriber's onError. The backoff's runnable calls
 * invalidate(), so it refetches only while someone is subscribed.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.api.ApiError;
import de.velvitra.android.session.Session;
import de.velvitra.android.util.Callback;
import de.velvitra.android.util.ExponentialBackoff;

import timber.log.Timber;

public abstract class BaseModel<T> extends VersionedSubscribable<T> {
    protected final Session session;

    /**
     * Starts true so the first subscribe fetches; only setData() clears it, so a failed update
     * leaves it set.
     */
    protected boolean dirty = true;

    protected boolean updating = false;
    protected ExponentialBackoff backoff = new ExponentialBackoff(new Runnable() {
        @Override
        public void run() {
            Timber.tag(BaseModel.this.getClass().getSimpleName());
            Timber.d("Updating after exponential backoff");

            invalidate();
        }
    });

    public BaseModel(Session session) {
        this.session = session;
    }

    protected abstract void startRequest(Callback<T> callback);

    @Override
    public void subscribe(Callback<T> subscriber) {
        super.subscribe(subscriber);

        if (dirty) {
            update();
        } else {
            assert (getData() != null);

            // Clean data goes only to the new subscriber, and the version is not raised.
            subscriber.onSuccess(getData());
        }
    }

    public void invalidate() {
        dirty = true;

        if (hasSubscribers()) {
            update();
        }
    }

    public void update() {
        // A call made while a request is in flight returns without queuing another one.
        if (updating) {
            return;
        }

        updating = true;

        startRequest(new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                Timber.tag(BaseModel.this.getClass().getSimpleName());
                Timber.d("Update successful");

                updating = false;
                backoff.success();

                setData(result);
            }

            @Override
            public void onError(Exception e) {
                Timber.tag(BaseModel.this.getClass().getSimpleName());
                Timber.d(e, "Update failed");

                updating = false;

                handleError(e);
                notifyError(e);
            }
        });
    }

    public void handleError(Exception e) {
        // Session errors are reported to the session and skip backoff.error().
        if (e instanceof ApiError && ((ApiError)e).isSessionError()) {
            session.error();
        } else {
            backoff.error();
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isUpdating() {
        return updating;
    }

    public Session getSession() {
        return session;
    }

    @Override
    public void setData(T result) {
        dirty = false;

        super.setData(result);
    }
}
