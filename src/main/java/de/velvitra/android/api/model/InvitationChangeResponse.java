/*
 * Status reply that also carries a create list of strings.
 */
package de.velvitra.android.api.model;

import java.util.List;

public class InvitationChangeResponse extends Status {
    public List<String> create;
}
