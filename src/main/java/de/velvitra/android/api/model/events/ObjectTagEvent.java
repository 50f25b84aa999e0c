package de.velvitra.android.api.model.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

public class ObjectTagEvent extends Event {
	
	public UUID object;
	public String type;
	
	/**
	 * The object's tags after the change, replacing the old ones as a whole.
	 */
	public List<UUID> tags;
	
	/**
	 * Tags taken off by this change, under the snake_case key "deleted_tags".
	 */
	@SerializedName("deleted_tags")
	public List<UUID> deletedTags;
}
