/*
 * Status subclass carrying a single User in its user field.
 */
package de.velvitra.android.api.model.wrappers;

import de.velvitra.android.api.model.Status;
import de.velvitra.android.api.model.User;

public class WrappedUser extends Status {
	
	public User user;
}
