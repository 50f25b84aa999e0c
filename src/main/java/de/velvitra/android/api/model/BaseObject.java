package de.velvitra.android.api.model;

import java.util.List;
import java.util.UUID;

/**
 * Fields shared by every object type. time is in seconds.
 */
public class BaseObject {
    public UUID owner;
    public long time;
    public List<UUID> tags;
}
