/*
 * Status subclass whose "comment" JSON object Gson reads into a LinkedHashMap from UUID to
 * Comment, so iteration keeps the JSON key order.
 */
package de.velvitra.android.api.model.wrappers;

import com.google.gson.annotations.SerializedName;

import de.velvitra.android.api.model.Comment;
import de.velvitra.android.api.model.Status;

import java.util.LinkedHashMap;
import java.util.UUID;

@SuppressWarnings("UnusedDeclaration")
public class WrappedComments extends Status {
	
	@SerializedName("comment")
	public LinkedHashMap<UUID, Comment> comments;
}
