package de.velvitra.android.api.model.events;

/**
 * Only the type matters; the trash list is emptied.
 */
public class TrashPurgeEvent extends Event {
}
