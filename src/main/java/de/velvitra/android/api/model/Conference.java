/*
 * A conference as read by Gson, adding its settings to BaseObject, with the JSON key phone filling
 * the phones list.
 */
package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Conference extends BaseObject {
    public String description;
    public Boolean active;
    public String pin;
    @SerializedName("mute_default")
    public Boolean muteDefault;
    @SerializedName("phone")
    public List<String> phones;
}
