/*
 * Flattens a Fax, Recording, Contact or Conference into one object that has a type name and the
 * union of their fields. fromObject picks the constructor by runtime type. Each constructor copies
 * owner, time and tags from BaseObject plus only the fields its own kind has, leaving the rest
 * null. Any other BaseObject makes fromObject throw UnsupportedOperationException.
 */
package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This is a workaround object for GSON, which allows filters for all required fields of the
 * subtypes of {@link BaseObject}.
 */
public class GenericObject extends BaseObject {
    /**
     * The constructors set this to fax, recording, contact or conference; after the no-argument
     * constructor it stays null unless Gson fills it.
     */
    public String type;
    public String description;
    public Boolean active;
    public String pin;
    public String from;
    public String to;
    public String firstname;
    public String lastname;
    @SerializedName("page_count")
    public Integer pageCount;

    public GenericObject() {
    }

    public GenericObject(Fax fax) {
        this.type = "fax";
        this.owner = fax.owner;
        this.time = fax.time;
        this.tags = fax.tags;
        this.description = fax.description;
        this.pageCount = fax.pageCount;
    }

    public GenericObject(Recording recording) {
        this.type = "recording";
        this.owner = recording.owner;
        this.time = recording.time;
        this.tags = recording.tags;
        this.description = recording.description;
        this.from = recording.from;
        this.to = recording.to;
    }

    public GenericObject(Contact contact) {
        this.type = "contact";
        this.owner = contact.owner;
        this.time = contact.time;
        this.tags = contact.tags;
        this.firstname = contact.firstname;
        this.lastname = contact.lastname;
    }

    public GenericObject(Conference conference) {
        this.type = "conference";
        this.owner = conference.owner;
        this.time = conference.time;
        this.tags = conference.tags;
        this.description = conference.description;
        this.active = conference.active;
        this.pin = conference.pin;
    }

    /**
     * A null argument fails every instanceof check, so it throws UnsupportedOperationException
     * just like an unlisted subtype.
     */
    public static GenericObject fromObject(BaseObject object) {
        if (object instanceof Fax) {
            return new GenericObject((Fax) object);
        } else if (object instanceof Recording) {
            return new GenericObject((Recording) object);
        } else if (object instanceof Contact) {
            return new GenericObject((Contact) object);
        } else if (object instanceof Conference) {
            return new GenericObject((Conference) object);
        } else {
            throw new UnsupportedOperationException();
        }
    }
}
