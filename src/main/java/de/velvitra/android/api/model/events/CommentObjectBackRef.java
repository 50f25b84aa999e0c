/*
 * Describes the object a comment belongs to by its UUID, type string, description and owner.
 */
package de.velvitra.android.api.model.events;

import java.util.UUID;

public class CommentObjectBackRef {
	
	public UUID object;
	public String type;
	public String description;
	public UUID owner;
}
