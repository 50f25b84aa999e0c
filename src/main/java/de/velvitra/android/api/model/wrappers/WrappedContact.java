/*
 * Status subclass carrying a single Contact in its contact field.
 */
package de.velvitra.android.api.model.wrappers;

import de.velvitra.android.api.model.Contact;
import de.velvitra.android.api.model.Status;

@SuppressWarnings("UnusedDeclaration")
public class WrappedContact extends Status {
	
	public Contact contact;
}
