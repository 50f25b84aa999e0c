/*
 * Looks up the icon drawable for an object type string in a fixed table that the static
 * initializer fills once. An unknown type yields null from both lookups, never a default icon.
 */
package de.velvitra.android.ui.misc;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import de.velvitra.android.R;

import java.util.HashMap;
import java.util.Map;

public class ObjectIcons {
    /**
     * Keys are the type strings as the lookups receive them. The "recording" key is deliberately
     * mapped to the voicemail drawable.
     */
    private static final Map<String, Integer> ICON_MAP = new HashMap<>();

    static {
        ICON_MAP.put("announcement", R.drawable.velvitra_object_announcement);
        ICON_MAP.put("box", R.drawable.velvitra_object_box);
        ICON_MAP.put("conference", R.drawable.velvitra_object_conference);
        ICON_MAP.put("contact", R.drawable.velvitra_object_contact);
        ICON_MAP.put("fax", R.drawable.velvitra_object_fax);
        ICON_MAP.put("ipquality", R.drawable.velvitra_object_ipquality);
        ICON_MAP.put("presentation", R.drawable.velvitra_object_presentation);
        ICON_MAP.put("recording", R.drawable.velvitra_object_voicemail);
        ICON_MAP.put("sensor", R.drawable.velvitra_object_sensor);
        ICON_MAP.put("volume", R.drawable.velvitra_object_volume);
    }

    private ObjectIcons() {
        // Do not instantiate.
    }

    /**
     * Returns a boxed Integer so that a missing type comes back as null instead of a resource id
     * of 0.
     */
    public static Integer get(String type) {
        return ICON_MAP.get(type);
    }

    public static Drawable getDrawable(String type, Resources res) {
        Integer resId = get(type);
        // For an unknown type it returns null without touching Resources. Otherwise it resolves
        // the id through the given Resources.
        return resId == null ? null : res.getDrawable(resId);
    }
}
