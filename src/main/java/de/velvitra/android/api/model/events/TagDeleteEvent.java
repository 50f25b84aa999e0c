package de.velvitra.android.api.model.events;

/**
 * Only the type matters; the tags are reloaded.
 */
public class TagDeleteEvent extends Event {
}
