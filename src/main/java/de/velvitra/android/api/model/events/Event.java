package de.velvitra.android.api.model.events;

/**
 * Fields every event has: its number in the event stream and its type name. EventConverter
 * reads the name to pick the subclass.
 */
public class Event {
	
	public int id;
	public String event;
}
