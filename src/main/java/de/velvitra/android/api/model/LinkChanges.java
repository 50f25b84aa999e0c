/*
 * Link changes to send, with each list starting empty rather than null so callers can add to it
 * directly.
 */
package de.velvitra.android.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LinkChanges {

    public List<String> invitation = new ArrayList<>();
    public List<UUID> accept = new ArrayList<>();
    public List<UUID> delete = new ArrayList<>();

    public LinkChanges() {
    }
}
