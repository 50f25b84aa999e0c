/*
 * A full user as read from JSON, adding contact, address and setting fields to UserWithShares.
 */
package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * A complete user with all available details.
 */
public class User extends UserWithShares {
    public String email;
    public String language;
    public UUID contact;
    public String partner;
    public String birthday;
    public String street;
    public String country;
    public String town;
    @SerializedName("house_number")
    public String houseNumber;
    @SerializedName("area_code")
    public String areaCode;
    @SerializedName("zip_code")
    public String zipCode;
    /**
     * This is a primitive boolean, so a missing newsletter key reads as false.
     */
    public boolean newsletter;

    /**
     * UUIDs of the tags the JSON assigns to the user's inbox, outbox, all, shared, unread and
     * trash.
     */
    @SerializedName("tag_inbox")
    public UUID tagInbox;
    @SerializedName("tag_outbox")
    public UUID tagOutbox;
    @SerializedName("tag_all")
    public UUID tagAll;
    @SerializedName("tag_shared")
    public UUID tagShared;
    @SerializedName("tag_unread")
    public UUID tagUnread;
    @SerializedName("tag_trash")
    public UUID tagTrash;
}
