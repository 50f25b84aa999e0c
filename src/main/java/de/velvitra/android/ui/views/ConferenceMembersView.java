/*
 * Lists the members of a conference as rows showing avatar, name and phone status. It also shows a
 * placeholder when there are no members, which varies with whether the conference is active. Each
 * setter stores its value and calls update. update does nothing until members, links and user have
 * all been set, and then rebuilds every row from scratch. Names come from the links map first,
 * then from the current user, and otherwise fall back to an "unknown" label.
 */
package de.velvitra.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.ConferenceMember;
import de.velvitra.android.api.model.ConferenceMembers;
import de.velvitra.android.api.model.User;
import de.velvitra.android.util.PhoneNumberFormatter;

import java.util.HashMap;
import java.util.UUID;

import timber.log.Timber;

public class ConferenceMembersView extends LinearLayout {
    private final PhoneNumberFormatter formatter;
    /**
     * The empty and inactive placeholders are inflated once in the constructor. removeAllViews
     * detaches them, so the same instances can be added again on each update.
     */
    private final View emptyView;
    private final View inactiveView;

    private ConferenceMembers members;
    private HashMap<UUID, BasicUser> links;
    private User user;
    /**
     * Defaults to true, so the plain empty placeholder is used until setActive(false) is called.
     */
    private boolean active = true;

    public ConferenceMembersView(Context context) {
        this(context, null);
    }

    public ConferenceMembersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConferenceMembersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);

        formatter = new PhoneNumberFormatter();
        emptyView = inflate(context, R.layout.conference_empty, null);
        inactiveView = inflate(context, R.layout.conference_inactive, null);
    }

    /**
     * Like the other setters, it triggers a full rebuild, but only once all three data inputs are
     * present.
     */
    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    public void setMembers(ConferenceMembers members) {
        this.members = members;
        update();
    }

    public void setLinks(HashMap<UUID, BasicUser> links) {
        this.links = links;
        update();
    }

    public void setUser(User user) {
        this.user = user;
        update();
    }

    private void update() {
        if (members == null || links == null || user == null) {
            return;
        }

        Timber.d("Updating conference members view");
        Context context = getContext();
        assert context != null;

        // With only one member, no row gets the floor highlight.
        boolean lonely = members.size() == 1;

        // Rows are recreated on every update rather than recycled, so each change re-inflates
        // every member row and restarts its avatar load.
        removeAllViews();
        for (ConferenceMember member : members.values()) {
            addView(getView(member, lonely));
        }

        if (members.isEmpty()) {
            addView(getEmptyView());
        }
    }

    private View getView(ConferenceMember member, boolean lonely) {
        Context context = getContext();
        assert context != null;
        View view = inflate(context, R.layout.avatar_list_item_2, null);

        assert view != null;

        // Highlights the member whose floor flag is set with a light grey background, but only
        // when there are other members to tell apart.
        if (member.floor && !lonely) {
            view.setBackgroundColor(0xffeeeeee);
        }

        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        text1.setText(getName(member.user));

        TextView text2 = (TextView) view.findViewById(android.R.id.text2);
        text2.setText(getStatus(member));

        AvatarView avatar = (AvatarView) view.findViewById(R.id.avatar);
        avatar.setUUID(member.user);

        return view;
    }

    private View getEmptyView() {
        return active ? emptyView : inactiveView;
    }

    /**
     * Checks the links map first. If the UUID is absent there but belongs to the current user, it
     * uses that user's name. A null or unresolved UUID yields the unknown-member string.
     */
    private String getName(UUID uuid) {
        if (uuid != null) {
            BasicUser user = links.get(uuid);
            if (user != null) {
                return user.name();
            }

            if (uuid.equals(this.user.uuid)) {
                return this.user.name();
            }
        }

        Context context = getContext();
        assert context != null;
        return context.getString(R.string.conference_unknown_member);
    }

    /**
     * Starts with the formatted phone number, or the suppressed-number text when there is no
     * phone. It then appends " - " and a label for each of muted, deaf and talking, in that order.
     * Example: a muted, talking member with a number gives "<number> - <muted> - <talking>".
     */
    private String getStatus(ConferenceMember member) {
        Context context = getContext();
        assert context != null;
        StringBuilder sb = new StringBuilder();
        if (member.phone != null) {
            sb.append(formatter.formatNumber(member.phone));
        } else {
            sb.append(context.getString(R.string.conference_number_suppressed));
        }
        if (member.mute) {
            sb.append(" - ").append(context.getString(R.string.conference_member_muted));
        }
        if (member.deaf) {
            sb.append(" - ").append(context.getString(R.string.conference_member_deaf));
        }
        if (member.talk) {
            sb.append(" - ").append(context.getString(R.string.conference_member_talking));
        }

        return sb.toString();
    }
}
