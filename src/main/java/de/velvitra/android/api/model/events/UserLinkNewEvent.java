package de.velvitra.android.api.model.events;

/**
 * Only the type matters; the links are reloaded.
 */
public class UserLinkNewEvent extends Event {
}
