/*
 * Event payload with a comment UUID, an owner UUID, an object back-reference and the comment's
 * text.
 */
package de.velvitra.android.api.model.events;

import java.util.UUID;

public class CommentModifyEvent extends Event {
	
	public CommentObjectBackRef object;
	public UUID owner;
	public UUID comment;
	public String text;
}
