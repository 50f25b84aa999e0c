/*
 * Loads the comments for the uuid given at construction, in pages of CHUNK_SIZE. Each
 * requestChunk() sends the service call through its own callback, and onSuccess() appends the page
 * to the stored map and notifies subscribers.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.api.model.Comment;
import de.velvitra.android.session.Session;
import de.velvitra.android.util.CancellableCallback;
import de.velvitra.android.util.UUIDMap;
import de.velvitra.android.util.lambda.Action1;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CommentsModel extends ChunkedListModel<UUIDMap<Comment>, LinkedHashMap<UUID, Comment>> {
    private UUID uuid;

    public CommentsModel(Session session, UUID uuid) {
        super(session);

        this.uuid = uuid;
    }

    /**
     * Asks for descending order and CHUNK_SIZE (25) items per page; a fresh map is built on each
     * call, so the start key added for one request is not carried into the next.
     */
    private static Map<String, String> getRequestOptions() {
        Map<String, String> options = new HashMap<>();
        options.put("order", "desc");
        options.put("count", String.valueOf(CHUNK_SIZE));

        return options;
    }

    @Override
    public void requestChunk() {
        super.requestChunk();
        // This request's callback: a cancelled request must not answer through a later one.
        final CancellableCallback<LinkedHashMap<UUID, Comment>> callback = chunkCallback;

        Map<String, String> options = getRequestOptions();
        if (getData() != null  && getData().size() != 0) {
            // Later pages start after the oldest loaded key, the map's last.
            options.put("start", getData().lastKey().toString());
        }

        getSession().getService().getComments(uuid, options, new Action1<LinkedHashMap<UUID, Comment>>() {
            @Override
            public void call(LinkedHashMap<UUID, Comment> result) {
                callback.onSuccess(result);
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                callback.onError(e);
            }
        });
    }

    @Override
    public void clearData() {
        setData(new UUIDMap<Comment>());
    }

    @Override
    public void onSuccess(LinkedHashMap<UUID, Comment> result) {
        super.onSuccess(result);

        // A page shorter than CHUNK_SIZE ends the list: 25 results leave more to load, while 10
        // mark it complete. An exactly full last page leaves complete false until a later request
        // returns fewer.
        complete = result.size() != CHUNK_SIZE;

        if (getData() == null) {
            setData(new UUIDMap<>(result));
        } else {
            getData().putAll(result);
        }

        notifyDataChanged();
    }
}
