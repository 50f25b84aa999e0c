/*
 * Push settings read from JSON: a sender id and a list of registration ids.
 */
package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PushConfig {
    @SerializedName("sender_id")
    public String senderId;
    @SerializedName("registration_ids")
    public List<String> registrationIds;
}
