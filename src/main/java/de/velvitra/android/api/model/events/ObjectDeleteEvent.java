package de.velvitra.android.api.model.events;

import java.util.UUID;

/**
 * purge is false for a move into the trash and true when the object is gone for good.
 */
public class ObjectDeleteEvent extends Event {
	
	public UUID object;
	public String type;
	public boolean purge;
}
