package de.velvitra.android.api.model.events;

import java.util.UUID;

/**
 * Field names are the JSON keys; same shape as ObjectUnshareEvent.
 */
public class ObjectModifyEvent extends Event {
	
	public UUID object;
	public String type;
}
