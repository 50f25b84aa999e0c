/*
 * A recording read from JSON, with description, status, from and to.
 */
package de.velvitra.android.api.model;

public class Recording extends BaseObject {
    public String description;
    public String status;
    public String from;
    public String to;
}
