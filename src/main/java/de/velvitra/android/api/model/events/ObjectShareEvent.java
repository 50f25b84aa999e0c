package de.velvitra.android.api.model.events;

import java.util.List;
import java.util.UUID;

/**
 * Same shape as ObjectNewEvent; tags are the object's tags as seen by this user.
 */
public class ObjectShareEvent extends Event {
	
	public UUID object;
	public String type;
	public List<UUID> tags;
}
