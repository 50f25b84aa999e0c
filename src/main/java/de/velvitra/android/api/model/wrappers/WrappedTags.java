/*
 * Status subclass reading the "tag" JSON object into a HashMap from UUID to Tag, which keeps no
 * order.
 */
package de.velvitra.android.api.model.wrappers;

import com.google.gson.annotations.SerializedName;

import de.velvitra.android.api.model.Status;
import de.velvitra.android.api.model.Tag;

import java.util.HashMap;
import java.util.UUID;

public class WrappedTags extends Status {
	
	@SerializedName("tag")
	public HashMap<UUID, Tag> tags;
}
