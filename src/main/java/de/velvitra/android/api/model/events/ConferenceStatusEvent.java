/*
 * Event with a conference UUID, where Gson reads the JSON key "member" into the members field as
 * ConferenceMembers.
 */
package de.velvitra.android.api.model.events;

import com.google.gson.annotations.SerializedName;

import de.velvitra.android.api.model.ConferenceMembers;

import java.util.UUID;

public class ConferenceStatusEvent extends Event {
	
	public UUID conference;
	
	@SerializedName("member")
	public ConferenceMembers members;
}
