package de.velvitra.android.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.Link;
import de.velvitra.android.ui.views.AvatarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lists the linked users, sorted by name. Known users that are no links get no row. With a share
 * tags filter, links whose share tags are already among those tags are left out.
 */
public class LinksAdapter extends BaseAdapter {
    private final List<BasicUser> items = new ArrayList<BasicUser>();
    private final Context context;

    private HashMap<UUID, BasicUser> links;
    private List<UUID> shareTagsFilter;

    public LinksAdapter(Context context) {
        this.context = context;
    }

    public void setLinks(HashMap<UUID, BasicUser> links) {
        this.links = links;
        update();
    }

    /**
     * @return the map given to setLinks, known users included
     */
    public HashMap<UUID, BasicUser> getLinks() {
        return links;
    }

    /**
     * A null filter leaves no link out.
     */
    public void setShareTagsFilter(List<UUID> tags) {
        this.shareTagsFilter = tags;
        update();
    }

    private void update() {
        items.clear();

        if (links != null) {
            for (Map.Entry<UUID, BasicUser> entry : links.entrySet()) {
                if (!(entry.getValue() instanceof Link))
                    continue;
                Link link = (Link) entry.getValue();

                if (shareTagsFilter != null && (shareTagsFilter.contains(link.shareRead)
                        || shareTagsFilter.contains(link.shareWrite)
                        || shareTagsFilter.contains(link.sharePropagate)))
                    continue;

                // The map key is the user's id; the values need not carry it.
                items.add(new BasicUser(entry.getKey(), link));
            }

            Collections.sort(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * @return a copy of the link's names with its uuid set
     */
    @Override
    public BasicUser getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.avatar_list_item_1, null);
        }

        BasicUser user = getItem(position);
        AvatarView avatar = (AvatarView) convertView.findViewById(R.id.avatar);
        avatar.setUUID(user.uuid);
        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        text1.setText(user.name());

        return convertView;
    }
}
