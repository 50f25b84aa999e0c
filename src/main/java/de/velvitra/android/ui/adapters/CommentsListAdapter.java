package de.velvitra.android.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.Comment;
import de.velvitra.android.api.model.User;
import de.velvitra.android.ui.views.AvatarView;
import de.velvitra.android.util.AdaptiveDateFormat;
import de.velvitra.android.util.UUIDMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Lists the comments of one object, newest first. Rows hold comment UUIDs; author names come from
 * the user and the links, so they show once those have been set.
 */
public class CommentsListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UUID> list = new ArrayList<UUID>();
    private UUIDMap<Comment> data;
    private HashMap<UUID, BasicUser> links;
    private User user;
    private int maxLines = Integer.MAX_VALUE;

    public CommentsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * True once comments have been set, even if there are none.
     */
    public boolean hasData() {
        return data != null;
    }

    public void setData(UUIDMap<Comment> data) {
        this.data = data;
        list.clear();
        list.addAll(data.keySet());
        // Comments added by events carry the device's time, so rows are sorted by time to keep
        // newest first; the sort is stable, so equal times keep the map's order.
        Collections.sort(list, new Comparator<UUID>() {
            @Override
            public int compare(UUID lhs, UUID rhs) {
                long l = CommentsListAdapter.this.data.get(lhs).time;
                long r = CommentsListAdapter.this.data.get(rhs).time;
                return l < r ? 1 : (l > r ? -1 : 0);
            }
        });
        notifyDataSetChanged();
    }

    public void setLinks(HashMap<UUID, BasicUser> links) {
        this.links = links;
        notifyDataSetChanged();
    }

    public void setUser(User user) {
        this.user = user;
        notifyDataSetChanged();
    }

    /**
     * Limits the lines of comment text per row; longer texts are ellipsized.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UUID getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.avatar_list_item_2, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Comment comment = data.get(getItem(position));
        holder.avatar.setUUID(comment.owner);

        String time = AdaptiveDateFormat.formatSeconds(comment.time);
        String author = getAuthorName(comment.owner);
        holder.text1.setText(TextUtils.isEmpty(author) ? time : author + ", " + time);

        holder.text2.setMaxLines(maxLines);
        holder.text2.setEllipsize(TextUtils.TruncateAt.END);
        holder.text2.setText(comment.text);

        return convertView;
    }

    /**
     * The user himself or one of his links; null while the author is unknown.
     */
    private String getAuthorName(UUID owner) {
        if (owner == null)
            return null;
        if (user != null && owner.equals(user.uuid))
            return user.name();
        if (links != null && links.containsKey(owner))
            return links.get(owner).name();
        return null;
    }

    private static class ViewHolder {
        final AvatarView avatar;
        final TextView text1;
        final TextView text2;

        ViewHolder(View view) {
            avatar = (AvatarView) view.findViewById(R.id.avatar);
            text1 = (TextView) view.findViewById(android.R.id.text1);
            text2 = (TextView) view.findViewById(android.R.id.text2);
        }
    }
}
