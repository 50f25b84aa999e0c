package de.velvitra.android.api.model.events;

import java.util.UUID;

/**
 * Names the fax whose conversion changed.
 */
public class FaxConvertEvent extends Event {
	
	public UUID fax;
}
