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
     * The key inserted last, or null when the map is empty.
     */
    public UUID lastKey() {
        UUID last = null;
        for (UUID key : keySet()) {
            last = key;
        }
        return last;
    }
}
