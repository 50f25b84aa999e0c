package de.velvitra.android.api.model.events;

import java.util.UUID;

/**
 * Names the fax that got a new or changed report.
 */
public class FaxReportEvent extends Event {
	
	public UUID fax;
}
