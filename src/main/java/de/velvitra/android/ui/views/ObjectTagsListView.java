/*
 * Shows an object's tags as wrapped, sorted bubbles, with system tags in grey and user tags in
 * white text. Three inputs feed it: the object's tag UUIDs, the user's system-tag UUIDs mapped to
 * localized names, and user tag UUIDs mapped to labels. Each setter replaces its input and calls
 * update, which rebuilds every bubble from scratch. A UUID found in neither map is skipped, so a
 * tag appears only once its name has been supplied.
 */
package de.velvitra.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.wefika.flowlayout.FlowLayout;

import de.velvitra.android.R;
import de.velvitra.android.api.model.Tag;
import de.velvitra.android.api.model.User;
import de.velvitra.android.ui.misc.SystemTagLabel;
import de.velvitra.android.ui.misc.TagLabel;
import de.velvitra.android.ui.misc.UserTagLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ObjectTagsListView extends FlowLayout {

    /**
     * One instance is shared by every bubble. The margins are 8 raw pixels on each side and are
     * not scaled by density.
     */
    private static final LayoutParams LAYOUT_PARAMS = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    static {
        LAYOUT_PARAMS.setMargins(8, 8, 8, 8);
    }

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * If a UUID is in both maps, it is shown as a system tag, because update checks this map
     * first.
     */
    private final HashMap<UUID, String> systemTags = new HashMap<UUID, String>();
    private final HashMap<UUID, String> userTags = new HashMap<UUID, String>();

    /**
     * Null until setObjectTags is called; until then update does nothing and the views and labels
     * are left as they are.
     */
    private List<UUID> objectTags;
    /**
     * Holds the labels drawn by the last rebuild; getCount reports its size.
     */
    private List<TagLabel> labels = new ArrayList<TagLabel>();

    public ObjectTagsListView(Context context) {
        this(context, null);
    }

    public ObjectTagsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObjectTagsListView(Context context, AttributeSet attrs,
                              int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setObjectTags(List<UUID> objectTags) {
        this.objectTags = objectTags;
        update();
    }

    public void setSystemTags(User user) {
        // Cleared first, so a new user's tags fully replace the previous user's.
        systemTags.clear();
        systemTags.put(user.tagUnread, context.getString(R.string.tag_unread));
        systemTags.put(user.tagInbox, context.getString(R.string.tag_inbox));
        systemTags.put(user.tagOutbox, context.getString(R.string.tag_outbox));
        systemTags.put(user.tagTrash, context.getString(R.string.tag_trash));
        systemTags.put(user.tagShared, context.getString(R.string.tag_shared));
        update();
    }

    public void setUserTags(HashMap<UUID, Tag> tags) {
        userTags.clear();
        // Only each tag's label text is kept; the rest of the Tag is not stored.
        for (Map.Entry<UUID, Tag> entry : tags.entrySet()) {
            userTags.put(entry.getKey(), entry.getValue().label);
        }
        update();
    }

    public void update() {
        if (objectTags != null) {
            // Labels and views are rebuilt together, so repeated updates never duplicate bubbles.
            labels.clear();
            for (UUID uuid : objectTags) {
                if (systemTags.containsKey(uuid)) {
                    labels.add(new SystemTagLabel(uuid, systemTags.get(uuid)));
                } else if (userTags.containsKey(uuid)) {
                    labels.add(new UserTagLabel(uuid, userTags.get(uuid)));
                }
            }
            // Display order follows TagLabel's natural ordering, not the order of objectTags.
            Collections.sort(labels);
            removeAllViews();
            for (TagLabel label : labels) {
                createView(label);
            }
        }
    }

    public int getCount() {
        return labels.size();
    }

    public void createView(TagLabel label) {
        // Inflated with a null parent, so the layout's root params are not used and LAYOUT_PARAMS
        // supplies them in addView.
        TextView view = (TextView) inflater.inflate(R.layout.tag_bubble, null);
        assert view != null;
        view.setText(label.toString());
        if (label instanceof SystemTagLabel) {
            // ARGB colour, fully opaque grey; user tags below get opaque white.
            view.setTextColor(0xff999999);
            view.setBackgroundResource(R.drawable.system_tag_background);
        } else {
            view.setTextColor(0xffffffff);
            view.setBackgroundResource(R.drawable.user_tag_background);
        }
        addView(view, LAYOUT_PARAMS);
    }

}
