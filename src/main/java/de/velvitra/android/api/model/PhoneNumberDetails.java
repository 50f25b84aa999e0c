package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Details of one of the user's phone numbers. Primitive, so a missing fax_enabled reads as false.
 */
public class PhoneNumberDetails {
    @SerializedName("fax_enabled")
    public boolean faxEnabled;
}
