/*
 * Status subclass whose "object" JSON map Gson reads into an order-keeping LinkedHashMap from UUID
 * to GenericObject.
 */
package de.velvitra.android.api.model.wrappers;

import com.google.gson.annotations.SerializedName;

import de.velvitra.android.api.model.GenericObject;
import de.velvitra.android.api.model.Status;

import java.util.LinkedHashMap;
import java.util.UUID;

@SuppressWarnings("UnusedDeclaration")
public class WrappedObjectList extends Status {
	
	@SerializedName("object")
	public LinkedHashMap<UUID, GenericObject> objects;
}
