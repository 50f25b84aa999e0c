/*
 * Status subclass that keeps the "event" array as untyped Gson JsonObject trees, plus an int field
 * named next.
 */
package de.velvitra.android.api.model.wrappers;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import de.velvitra.android.api.model.Status;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class WrappedEvents extends Status {
	
	@SerializedName("event")
	public List<JsonObject> events;
	
	public int next;
}
