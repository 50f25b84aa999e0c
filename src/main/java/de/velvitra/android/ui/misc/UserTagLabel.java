/*
 * Tag label that sorts after system tags and, among other user tags, by its label with case
 * ignored.
 */
package de.velvitra.android.ui.misc;

import java.util.Locale;
import java.util.UUID;

public class UserTagLabel extends TagLabel {
    public UserTagLabel(UUID tag, String label) {
        super(tag, label);
    }

    @Override
    public int compareTo(TagLabel other) {
        // A zero from the base class means neither side is a system tag. Both labels are then
        // lowercased with the default locale, so "Work" and "work" compare equal.
        int result = super.compareTo(other);
        if (result == 0) {
            String label = toString().toLowerCase(Locale.getDefault());
            String otherLabel = other.toString().toLowerCase(Locale.getDefault());
            result = label.compareTo(otherLabel);
        }
        return result;
    }
}
