package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.UUID;

public class Tag {
    public UUID owner;
    public String label;
    @SerializedName("foreign_use")
    public boolean foreignUse;

    /**
     * Integer values keyed by UUID, read from the "policy" field.
     */
    public HashMap<UUID, Integer> policy;

    /**
     * Used for checking if a tag is allowed for a user.
     *
     * @param user user to exam
     * @return true if usable
     */
    public boolean isUsable(UUID user) {
        // A null user always passes, and so does the owner; any other user passes only when
        // foreignUse is set.
        return user == null || user.equals(owner) || foreignUse;
    }
}
