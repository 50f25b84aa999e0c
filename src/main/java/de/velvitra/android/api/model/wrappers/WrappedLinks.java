/*
 * Status subclass with two UUID-keyed maps read by Gson, "link" into Link values and "know" into
 * BasicUser values, each a LinkedHashMap that keeps JSON order.
 */
package de.velvitra.android.api.model.wrappers;

import com.google.gson.annotations.SerializedName;

import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.Link;
import de.velvitra.android.api.model.Status;

import java.util.LinkedHashMap;
import java.util.UUID;

public class WrappedLinks extends Status {
	
	@SerializedName("link")
	public LinkedHashMap<UUID, Link> links;
	
	@SerializedName("know")
	public LinkedHashMap<UUID, BasicUser> knows;
}
