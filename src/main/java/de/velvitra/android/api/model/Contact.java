package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.UUID;

public class Contact extends BaseObject {
    public String firstname;
    public String lastname;

    /**
     * The JSON key is "entry"; entries are keyed by UUID.
     */
    @SerializedName("entry")
    public HashMap<UUID, Entry> entries;

    /**
     * Return a nicely formatted name to display this contact.
     *
     * @return human readable name
     */
    public String name() {
        // Null parts print as "null", e.g. firstname "Ann" with no lastname gives "Ann null".
        return String.format("%s %s", firstname, lastname);
    }

    public static class Entry {
        public String type;
        public String scope;
        public String key;
        public String value;
    }
}
