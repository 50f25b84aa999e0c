/*
 * Fax fields to send as changes, where only the description can be set.
 */
package de.velvitra.android.api.model;

public class FaxChanges {
    public String description;
}
