/*
 * Status subclass holding a PushConfig under the field name gcm.
 */
package de.velvitra.android.api.model.wrappers;

import de.velvitra.android.api.model.PushConfig;
import de.velvitra.android.api.model.Status;

public class WrappedPushConfig extends Status {
	
	public PushConfig gcm;
}
