/*
 * Status subclass carrying a single Fax in its fax field.
 */
package de.velvitra.android.api.model.wrappers;

import de.velvitra.android.api.model.Fax;
import de.velvitra.android.api.model.Status;

public class WrappedFax extends Status {
	
	public Fax fax;
}
