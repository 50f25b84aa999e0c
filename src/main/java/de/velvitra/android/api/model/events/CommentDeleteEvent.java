/*
 * Event payload holding a comment UUID, an owner UUID and a back-reference to the commented
 * object.
 */
package de.velvitra.android.api.model.events;

import java.util.UUID;

public class CommentDeleteEvent extends Event {
	
	public CommentObjectBackRef object;
	public UUID owner;
	public UUID comment;
}
