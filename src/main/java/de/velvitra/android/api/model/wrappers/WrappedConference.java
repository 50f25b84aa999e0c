/*
 * Status subclass carrying a single Conference in its conference field.
 */
package de.velvitra.android.api.model.wrappers;

import de.velvitra.android.api.model.Conference;
import de.velvitra.android.api.model.Status;

public class WrappedConference extends Status {
	
	public Conference conference;
}
