/*
 * Event with a conference UUID, where Gson reads the "member" key into a plain list of UUIDs.
 */
package de.velvitra.android.api.model.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

public class ConferenceLeaveEvent extends Event {
	
	public UUID conference;
	
	@SerializedName("member")
	public List<UUID> members;
}
