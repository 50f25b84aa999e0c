package de.velvitra.android.api.model.events;

import java.util.List;
import java.util.UUID;

/**
 * Field names are the JSON keys; tags are the tags of the new object.
 */
public class ObjectNewEvent extends Event {
	
	public UUID object;
	public String type;
	public List<UUID> tags;
}
