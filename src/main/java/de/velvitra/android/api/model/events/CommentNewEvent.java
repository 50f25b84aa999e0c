/*
 * Event payload with an object back-reference, an owner UUID, a comment UUID and text.
 */
package de.velvitra.android.api.model.events;

import java.util.UUID;

public class CommentNewEvent extends Event {
	
	public CommentObjectBackRef object;
	public UUID owner;
	public UUID comment;
	public String text;
}
