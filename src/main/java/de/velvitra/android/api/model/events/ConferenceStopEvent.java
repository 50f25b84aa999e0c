/*
 * Event payload giving a conference UUID, an owner UUID and a description text.
 */
package de.velvitra.android.api.model.events;

import java.util.UUID;

public class ConferenceStopEvent extends Event {
	
	public UUID conference;
	public UUID owner;
	public String description;
}
