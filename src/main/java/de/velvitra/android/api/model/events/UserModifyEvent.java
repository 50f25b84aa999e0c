package de.velvitra.android.api.model.events;

/**
 * Only the type matters; the user is reloaded.
 */
public class UserModifyEvent extends Event {
}
