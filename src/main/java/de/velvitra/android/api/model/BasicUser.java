package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class BasicUser implements Comparable<BasicUser> {
    public UUID uuid;
    public String username;
    public String firstname;
    public String lastname;
    @SerializedName("display_name")
    public String displayName;

    public BasicUser() {
    }

    /**
     * Copies the name fields from user but takes the uuid from the argument, not from user.
     */
    public BasicUser(UUID uuid, BasicUser user) {
        this.uuid = uuid;
        this.username = user.username;
        this.firstname = user.firstname;
        this.lastname = user.lastname;
        this.displayName = user.displayName;
    }

    /**
     * Return a nicely formatted name to display this user.
     *
     * @return human readable name
     */
    public String name() {
        // Without a display_name from the server, the username stands in.
        return displayName != null ? displayName : username;
    }

    @Override
    public int compareTo(BasicUser another) {
        // Case-insensitive by name().
        return name().compareToIgnoreCase(another.name());
    }
}
