/*
 * Loads the object list for one tag in pages, narrowed by optional type and search filters. Each
 * setter that changes a filter cancels the chunk in flight and invalidates. For a subscribed model
 * this clears the list and requests the first page again with the new options. requestChunk()
 * turns the filters into request options, and onSuccess() appends each page and notifies
 * subscribers, while the matches* and contains() methods test single objects against the current
 * filters and data.
 */
package de.velvitra.android.session.model;

import android.text.TextUtils;

import de.velvitra.android.api.model.GenericObject;
import de.velvitra.android.session.Session;
import de.velvitra.android.util.CancellableCallback;
import de.velvitra.android.util.UUIDMap;
import de.velvitra.android.util.lambda.Action1;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ObjectListModel extends ChunkedListModel<UUIDMap<GenericObject>, LinkedHashMap<UUID, GenericObject>> {
    private UUID tag;
    private String type;
    private String search;

    public ObjectListModel(Session session) {
        super(session);
    }

    public UUID getTagFilter() {
        return tag;
    }

    public boolean hasTagFilter() {
        return getTagFilter() != null;
    }

    public void setTagFilter(UUID tag){
        // When the current tag is null this branch is always taken, so setting null again still
        // cancels and reloads.
        if (this.tag == null || !this.tag.equals(tag)) {
            this.tag = tag;

            cancelRequest();
            invalidate();
        }
    }

    public boolean matchesTagFilter(UUID tag) {
        // A null filter matches only a null tag; otherwise the two must be equal.
        return (tag == null && this.tag == null) || (this.tag != null && this.tag.equals(tag));
    }

    public boolean matchesTagFilter(List<UUID> tags) {
        // True when the list holds the current tag filter; with no filter it looks for a null
        // entry.
        return tags.contains(getTagFilter());
    }

    public String getTypeFilter() {
        return type;
    }

    public void setTypeFilter(String type) {
        if (!TextUtils.equals(this.type, type)) {
            this.type = type;

            cancelRequest();
            invalidate();
        }
    }

    public boolean matchesTypeFilter(String type) {
        // An empty or null type filter matches every type.
        return TextUtils.isEmpty(this.type) || this.type.equals(type);
    }

    public boolean hasSearch() {
        return !TextUtils.isEmpty(search);
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        if (!TextUtils.equals(this.search, search)) {
            this.search = search;

            cancelRequest();
            invalidate();
        }
    }

    public boolean contains(UUID uuid) {
        return getData() != null && getData().containsKey(uuid);
    }

    private static Map<String, String> getRequestOptions() {
        Map<String, String> options = new HashMap<>();
        options.put("order", "desc");
        options.put("count", String.valueOf(CHUNK_SIZE));

        return options;
    }

    @Override
    public void requestChunk() {
        // Without a tag nothing is fetched: the list becomes an empty map and is marked complete,
        // and no chunkCallback is set, so no request counts as running.
        if (tag == null) {
            complete = true;
            clearData();
        } else {
            super.requestChunk();
            // This request's callback: a cancelled request must not answer through a later one.
            final CancellableCallback<LinkedHashMap<UUID, GenericObject>> callback = chunkCallback;

            Map<String, String> options = getRequestOptions();
            // Later pages start after the oldest loaded key, the map's last.
            if (getData() != null && getData().size() != 0) {
                options.put("start", getData().lastKey().toString());
            }
            // Empty filters are left out of the options.
            if (!TextUtils.isEmpty(type)) {
                options.put("filter", type);
            }
            if (!TextUtils.isEmpty(search)) {
                options.put("search", search);
            }

            getSession().getService().getObjectList(tag, options,
                    new Action1<LinkedHashMap<UUID, GenericObject>>() {
                        @Override
                        public void call(LinkedHashMap<UUID, GenericObject> result) {
                            callback.onSuccess(result);
                        }
                    }, new Action1<Exception>() {
                        @Override
                        public void call(Exception e) {
                            callback.onError(e);
                        }
                    });
        }
    }

    @Override
    public void clearData() {
        setData(new UUIDMap<GenericObject>());
    }

    @Override
    public void onSuccess(LinkedHashMap<UUID, GenericObject> result) {
        super.onSuccess(result);

        // Fewer than CHUNK_SIZE items, for example 7 against 25, mark the list complete.
        complete = result.size() != CHUNK_SIZE;

        // Expects data to exist; update() stores an empty map through clearData() before asking
        // for the first chunk.
        getData().putAll(result);

        notifyDataChanged();
    }
}
