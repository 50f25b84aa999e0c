/*
 * Status reply extended by a single busy flag read from JSON.
 */
package de.velvitra.android.api.model;

public class ConferenceBusyState extends Status {
    public boolean busy;
}
