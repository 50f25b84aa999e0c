package de.velvitra.android.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Map from UUID to T that keeps insertion order, as lists from the API are ordered.
 */
public class UUIDMap<T> extends LinkedHashMap<UUID, T> {

    public UUIDMap() {
    }

    public UUIDMap(Map<UUID, ? extends T> map) {
        super(map);
    }

    /**
     * The last key in the map's order (the oldest loaded entry of a newest-first list), or null
     * when the map is empty.
     */
    public UUID lastKey() {
        UUID last = null;
        for (UUID key : keySet()) {
            last = key;
        }
        return last;
    }

    /**
     * Puts a new entry before all others, as the newest of a newest-first list; an entry already
     * present is replaced where it stands.
     */
    public void putNewest(UUID key, T value) {
        if (!containsKey(key)) {
            Map<UUID, T> rest = new LinkedHashMap<>(this);
            clear();
            put(key, value);
            putAll(rest);
        } else {
            put(key, value);
        }
    }
}
