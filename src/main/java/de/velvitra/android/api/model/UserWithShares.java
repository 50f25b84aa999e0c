package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * A user plus the three tags that share an object with that user, one per share level.
 */
public class UserWithShares extends BasicUser {
    @SerializedName("share_read")
    public UUID shareRead;
    @SerializedName("share_write")
    public UUID shareWrite;
    @SerializedName("share_propagate")
    public UUID sharePropagate;
}
