/*
 * Sortable pairing of a tag UUID with its display label. The base comparison only places system
 * tags before all other labels, and leaves ties for subclasses to break.
 */
package de.velvitra.android.ui.misc;

import java.util.UUID;

public class TagLabel implements Comparable<TagLabel> {
    protected final UUID tag;
    protected final String label;

    public TagLabel(UUID tag, String label) {
        this.tag = tag;
        this.label = label;
    }

    @Override
    public String toString() {
        // Returns the label, which UserTagLabel uses when comparing.
        return label;
    }

    public UUID getTag() {
        return tag;
    }

    /**
     * The XOR is true only when exactly one side is a SystemTagLabel. The system side then sorts
     * first (-1 from its own view). When both sides are the same kind the result is 0.
     */
    @Override
    public int compareTo(TagLabel another) {
        boolean isSystemTag = this instanceof SystemTagLabel;
        return isSystemTag ^ another instanceof SystemTagLabel ?
                isSystemTag ? -1 : 1 : 0;
    }
}
