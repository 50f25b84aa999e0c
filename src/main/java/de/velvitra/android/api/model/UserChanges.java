/*
 * User fields to send as changes. Each field is a String or a wrapper, so Gson leaves out any
 * field left null and sends only the ones that were set.
 */
package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

public class UserChanges {
    /**
     * Uses the same display_name key that BasicUser reads.
     */
    @SerializedName("display_name")
    public String displayName;
    public String firstname;
    public String lastname;
    public String password;
    public String pin;
    @SerializedName("fax_header")
    public String faxHeader;
    @SerializedName("fax_ident")
    public String faxIdent;
    public String email;
    public String language;
    public String birthday;
    public String street;
    public String country;
    public String town;
    @SerializedName("house_number")
    public String houseNumber;
    @SerializedName("zip_code")
    public String zipCode;
    /**
     * Boolean rather than boolean, so a change that leaves it null does not send false.
     */
    public Boolean newsletter;
    @SerializedName("old_password")
    public String oldPassword;
}
