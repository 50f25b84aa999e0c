/*
 * Tag UUIDs to add and delete, and the constructor starts both lists empty.
 */
package de.velvitra.android.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TagChanges {
    public List<UUID> add;
    public List<UUID> delete;

    public TagChanges() {
        add = new ArrayList<>();
        delete = new ArrayList<>();
    }
}
