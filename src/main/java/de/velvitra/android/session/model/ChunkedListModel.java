/*
 * Base for list models that load data page by page rather than in one request. update() clears the
 * list and asks for the first chunk. Subclasses override requestChunk() to send the real call and
 * route its result through chunkCallback to this object's onSuccess/onError, which free the slot
 * for the next chunk. A non-null chunkCallback marks a request in flight, and chunkBackoff's
 * runnable requests a chunk only when none is running.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.session.Session;
import de.velvitra.android.util.Callback;
import de.velvitra.android.util.CancellableCallback;
import de.velvitra.android.util.ExponentialBackoff;

import timber.log.Timber;

public abstract class ChunkedListModel<T, U> extends BaseModel<T> implements Callback<U> {
    public static final int CHUNK_SIZE = 25;

    protected boolean complete = false;

    protected CancellableCallback<U> chunkCallback = null;
    protected ExponentialBackoff chunkBackoff = new ExponentialBackoff(new Runnable() {
        @Override
        public void run() {
            if (!hasRunningRequest()) {
                requestChunk();
            }
        }
    });

    public ChunkedListModel(Session session) {
        super(session);
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public void update() {
        if (!hasRunningRequest()) {
            complete = false;
            clearData();

            if (!hasRunningRequest()) {
                requestChunk();
            }
        }
    }

    public boolean hasRunningRequest() {
        return chunkCallback != null;
    }

    public void requestChunk() {
        assert (!hasRunningRequest());

        Timber.d("Requesting chunk");

        chunkCallback = new CancellableCallback<>(this);
    }

    public void cancelRequest() {
        Timber.d("Cancelling chunk request");

        chunkBackoff.cancel();

        if (hasRunningRequest()) {
            chunkCallback.cancel();
            chunkCallback = null;
        }
    }

    /**
     * Left empty because update() is overridden and never goes through BaseModel's request path.
     */
    @Override
    protected void startRequest(Callback<T> callback) { }

    @Override
    public void onSuccess(U result) {
        chunkCallback = null;

        chunkBackoff.success();
    }

    @Override
    public void onError(Exception e) {
        chunkCallback = null;

        chunkBackoff.error();
    }

    public abstract void clearData();
}
