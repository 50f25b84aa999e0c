/*
 * Status reply that also carries a fax UUID read from JSON.
 */
package de.velvitra.android.api.model;

import java.util.UUID;

public class FaxSendResponse extends Status {
    public UUID uuid;
}
