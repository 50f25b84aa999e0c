/*
 * Status subclass carrying a single Recording in its recording field.
 */
package de.velvitra.android.api.model.wrappers;

import de.velvitra.android.api.model.Recording;
import de.velvitra.android.api.model.Status;

@SuppressWarnings("UnusedDeclaration")
public class WrappedRecording extends Status {
	
	public Recording recording;
}
