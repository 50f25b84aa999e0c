package de.velvitra.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.GenericObject;

/**
 * Title for an object: its description, else the contact's name, else for a recording the
 * caller's contact name or formatted number, else the "unnamed" string of its type. Each use*
 * call switches on one source; without them those steps are skipped.
 */
public class ObjectTitleFormatter {
    private Resources resources;
    private ContactsFacade contacts;
    private PhoneNumberFormatter numberFormatter;

    public void useUnnamedStrings(Context context) {
        resources = context.getResources();
    }

    public void useContactsLookup(ContentResolver resolver) {
        contacts = new ContactsFacade(resolver);
    }

    public void useNumberFormatter(String country) {
        numberFormatter = new PhoneNumberFormatter(country);
    }

    public String format(BaseObject object) {
        if (object instanceof GenericObject) {
            return format((GenericObject) object);
        }
        return format(GenericObject.fromObject(object));
    }

    public String format(GenericObject object) {
        if (!TextUtils.isEmpty(object.description)) {
            return object.description;
        }

        String name = contactName(object);
        if (name != null) {
            return name;
        }

        if ("recording".equals(object.type) && !TextUtils.isEmpty(object.from)) {
            return caller(object.from);
        }

        return unnamed(object.type);
    }

    /**
     * "firstname lastname", leaving out a missing part; null when both are missing.
     */
    private String contactName(GenericObject object) {
        boolean hasFirst = !TextUtils.isEmpty(object.firstname);
        boolean hasLast = !TextUtils.isEmpty(object.lastname);

        if (hasFirst && hasLast) {
            return object.firstname + " " + object.lastname;
        } else if (hasFirst) {
            return object.firstname;
        } else if (hasLast) {
            return object.lastname;
        } else {
            return null;
        }
    }

    /**
     * The contact's name, else the formatted number, else the number as it is.
     */
    private String caller(String number) {
        if (contacts != null) {
            ContactsFacade.Contact contact = contacts.lookupNumber(number);
            if (contact != null && !TextUtils.isEmpty(contact.name)) {
                return contact.name;
            }
        }

        if (numberFormatter != null) {
            String formatted = numberFormatter.formatNumber(number);
            if (formatted != null) {
                return formatted;
            }
        }

        return number;
    }

    private String unnamed(String type) {
        if (resources == null) {
            return null;
        }

        int resId;
        if ("fax".equals(type)) {
            resId = R.string.unnamed_fax;
        } else if ("recording".equals(type)) {
            resId = R.string.unnamed_recording;
        } else if ("conference".equals(type)) {
            resId = R.string.unnamed_conference;
        } else {
            resId = R.string.unnamed_object;
        }
        return resources.getString(resId);
    }
}
