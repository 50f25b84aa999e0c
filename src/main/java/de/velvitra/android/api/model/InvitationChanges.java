/*
 * Invitation changes to send: external invitations to create or update, strings to delete, and
 * user UUIDs to invite or refuse.
 */
package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

public class InvitationChanges {
    public List<ExternalInvitation> create;
    public List<ExternalInvitation> update;
    public List<String> delete;

    public List<UUID> invite;
    public List<UUID> refuse;

    public static class ExternalInvitation {
        public String description;
        public Long expire;
        /**
         * The JSON key contains a hyphen, so it needs an explicit serialized name.
         */
        @SerializedName("one-time")
        public Boolean oneTime;
    }
}
