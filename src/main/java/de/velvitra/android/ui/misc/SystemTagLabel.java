/*
 * Tag label that sorts ahead of user tags and, among other system tags, by UUID.
 */
package de.velvitra.android.ui.misc;

import java.util.UUID;

public class SystemTagLabel extends TagLabel {
    public SystemTagLabel(UUID tag, String label) {
        super(tag, label);
    }

    @Override
    public int compareTo(TagLabel other) {
        // A zero from the base class means both labels are system tags. They are then ordered by
        // UUID rather than by their display text.
        int result = super.compareTo(other);
        if (result == 0) {
            result = tag.compareTo(other.tag);
        }
        return result;
    }
}
