/*
 * Conference fields to send as changes, where Gson leaves out fields that are null.
 */
package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

public class ConferenceChanges {
    public String description;
    public Boolean active;
    public String pin;
    @SerializedName("mute_default")
    public Boolean muteDefault;
}
