package de.velvitra.android.api.model;

import java.util.UUID;

/**
 * A comment on an object; time is in seconds.
 */
public class Comment {
    public UUID owner;
    public long time;
    public String text;
}
