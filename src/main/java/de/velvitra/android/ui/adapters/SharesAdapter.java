/*
 * Lists who an object is shared with. For the current user, and for each linked user that carries
 * share data, it adds one row per share tag (read, write, propagate) found among the object's
 * tags, then sorts the rows by user. The three setters may be called in any order, and each one
 * rebuilds the rows. Rows appear only once the user, links and tags are all set. Each row shows
 * the user's avatar, name and an icon for the level of its tag.
 */
package de.velvitra.android.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.User;
import de.velvitra.android.api.model.UserWithShares;
import de.velvitra.android.ui.views.AvatarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SharesAdapter extends BaseAdapter {
	private final List<Item> items = new ArrayList<Item>();
	private final Context context;

	private HashMap<UUID, BasicUser> links;
	private User user;
	private List<UUID> tags;

	public SharesAdapter(Context context) {
		this.context = context;
	}

	public boolean hasData() {
		// All three inputs must be set before any row can be built.
		return user != null && links != null && tags != null;
	}

	public void setUser(User user) {
		this.user = user;
		update();
	}

	public void setLinks(HashMap<UUID, BasicUser> links) {
		this.links = links;
		update();
	}

	public void setObjectTags(List<UUID> tags) {
		this.tags = tags;
		update();
	}

	private void update() {
		// Rows are rebuilt from scratch on each setter call. While an input is missing, the list
		// stays empty but listeners are still notified.
		items.clear();

		if (hasData()) {
			// A user can get several rows: if both the read and write tags are in the object's
			// tags, that user gets one read row and one write row.
			if (tags.contains(user.shareRead))
				items.add(new Item(user.uuid, user, user.shareRead));
			if (tags.contains(user.shareWrite))
				items.add(new Item(user.uuid, user, user.shareWrite));
			if (tags.contains(user.sharePropagate))
				items.add(new Item(user.uuid, user, user.sharePropagate));

			for (Map.Entry<UUID, BasicUser> link : links.entrySet()) {
				// Plain BasicUser links carry no share tags and are skipped.
				if (!(link.getValue() instanceof UserWithShares))
					continue;
				// This local shadows the field, so the checks below use the linked user, not the
				// current one.
				UserWithShares user = (UserWithShares) link.getValue();
				UUID uuid = link.getKey();

				if (tags.contains(user.shareRead))
					items.add(new Item(uuid, user, user.shareRead));
				if (tags.contains(user.shareWrite))
					items.add(new Item(uuid, user, user.shareWrite));
				if (tags.contains(user.sharePropagate))
					items.add(new Item(uuid, user, user.sharePropagate));
			}

			// Items compare by user only, and Collections.sort is stable, so each user's rows stay
			// in read, write, propagate order.
			Collections.sort(items);
		}

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		@InjectView(R.id.avatar)
		AvatarView avatar;
		@InjectView(android.R.id.text1)
		TextView text1;
		@InjectView(R.id.shareLevel)
		ImageView shareLevelImage;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// The row is inflated with no parent.
			convertView = View.inflate(context, R.layout.shares_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Item item = getItem(position);
		holder.avatar.setUUID(item.userUuid);
		holder.text1.setText(item.user.name());

		/* the image resource to show depends on the level of the user */
		if (item.user.sharePropagate.equals(item.tag)) {
			holder.shareLevelImage.setImageResource(R.drawable.ic_propagate_permission);
		} else if (item.user.shareWrite.equals(item.tag)) {
			holder.shareLevelImage.setImageResource(R.drawable.ic_write_permission);
		} else {
			holder.shareLevelImage.setImageResource(R.drawable.velvitra_read);
		}
		return convertView;
	}

	public static class Item implements Comparable<Item> {
		public Item(UUID userUuid, UserWithShares user, UUID tag) {
			this.userUuid = userUuid;
			this.user = user;
			this.tag = tag;
		}

		public UUID userUuid;
		public UserWithShares user;
		public UUID tag;

		@Override
		public int compareTo(Item another) {
			// Only the user decides the order; the tag is ignored.
			return user.compareTo(another.user);
		}
	}
}
