/*
 * State of one conference member read from JSON, with a user UUID, phone, flags and in and out
 * volumes.
 */
package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class ConferenceMember {
    public UUID user;
    public String phone;
    public Boolean floor;
    public Boolean talk;
    public Boolean mute;
    public Boolean deaf;
    @SerializedName("volume_in")
    public Integer volumeIn;
    @SerializedName("volume_out")
    public Integer volumeOut;
}
