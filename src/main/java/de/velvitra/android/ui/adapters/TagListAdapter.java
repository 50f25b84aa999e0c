/*
 * Builds one merged list with two sections, system tags first and user tags second. Each section
 * has a header view, a tag adapter and a loading view below it. setSystemTags and setUserTags fill
 * the sections, and the two loading rows are toggled separately. getUUID maps any merged position
 * back to a tag UUID, or to null for headers and loading rows. With hideUnchangables on, the
 * system section drops the all, trash and shared tags, and user tags not usable by the owner are
 * skipped. hideUnchangables and setOwner therefore need to be called before the setters fill the
 * sections.
 */
package de.velvitra.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.commonsware.cwac.merge.MergeAdapter;

import de.velvitra.android.R;
import de.velvitra.android.api.model.Tag;
import de.velvitra.android.api.model.User;
import de.velvitra.android.ui.misc.SystemTagLabel;
import de.velvitra.android.ui.misc.TagLabel;
import de.velvitra.android.ui.misc.UserTagLabel;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class TagListAdapter extends MergeAdapter {
	private final ArrayAdapter<SystemTagLabel> systemTagsAdapter;
	private final ArrayAdapter<UserTagLabel> userTagsAdapter;

	private final View systemTagsLabel, userTagsLabel, systemTagsLoadingView, userTagsLoadingView;
    private final Context context;

    private UUID owner;
    private boolean hideUnchangables = false;

    public TagListAdapter(Context context) {
        this.context = context;

		LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		userTagsAdapter = new ArrayAdapter<>(context, R.layout.tag_list_item);
		// Notification is off so a refill's clear and add calls do not each fire; each setter
		// notifies once at the end.
		userTagsAdapter.setNotifyOnChange(false);
		systemTagsAdapter = new ArrayAdapter<>(context, R.layout.tag_list_item);
		systemTagsAdapter.setNotifyOnChange(false);

		systemTagsLabel = lf.inflate(R.layout.label_system_tags, null);
		userTagsLabel = lf.inflate(R.layout.label_user_tags, null);

		systemTagsLoadingView = lf.inflate(R.layout.tag_list_loading, null);
		userTagsLoadingView = lf.inflate(R.layout.tag_list_loading, null);

		// The order of these calls fixes the merged positions: system header, system tags, system
		// loading, user header, user tags, user loading.
		this.addView(systemTagsLabel);
		this.addAdapter(systemTagsAdapter);
		this.addView(systemTagsLoadingView);
		this.addView(userTagsLabel);
		this.addAdapter(userTagsAdapter);
		this.addView(userTagsLoadingView);
	}

	public void hideUnchangables() {
		// This only affects later refills; sections that are already filled keep their entries
		// until the next setter call.
		hideUnchangables = true;
	}

	public void setSystemTagsLoading(boolean value) {
		// setActive shows or hides the loading view inside the merged list without removing it.
		setActive(systemTagsLoadingView, value);
	}

	public void setUserTagsLoading(boolean value) {
		setActive(userTagsLoadingView, value);
	}

	public void setSystemTags(User user) {
		Timber.d("Updating system tags");
		systemTagsAdapter.clear();

		if (!hideUnchangables) {
			systemTagsAdapter.add(new SystemTagLabel(user.tagAll, context.getString(R.string.tag_all)));
		}

		systemTagsAdapter.add(new SystemTagLabel(user.tagUnread, context.getString(R.string.tag_unread)));
		systemTagsAdapter.add(new SystemTagLabel(user.tagInbox, context.getString(R.string.tag_inbox)));
		systemTagsAdapter.add(new SystemTagLabel(user.tagOutbox, context.getString(R.string.tag_outbox)));

		if (!hideUnchangables) {
			systemTagsAdapter.add(new SystemTagLabel(user.tagTrash, context.getString(R.string.tag_trash)));
			systemTagsAdapter.add(new SystemTagLabel(user.tagShared, context.getString(R.string.tag_shared)));
		}

		systemTagsAdapter.notifyDataSetChanged();
	}

	public void setUserTags(HashMap<UUID, Tag> tags) {
		Timber.d("Updating user tags");
		userTagsAdapter.clear();

		for (Map.Entry<UUID, Tag> entry : tags.entrySet()) {
            Tag tag = entry.getValue();
			// If setOwner was never called, isUsable receives null.
			if (hideUnchangables && !tag.isUsable(owner))
				continue;
			userTagsAdapter.add(new UserTagLabel(entry.getKey(), tag.label));
		}

		// The entries come from a HashMap, whose order is arbitrary, so they are sorted to give a
		// fixed display order.
		userTagsAdapter.sort(new Comparator<UserTagLabel>() {
			@Override
			public int compare(UserTagLabel lhs, UserTagLabel rhs) {
				return lhs.compareTo(rhs);
			}
		});

		userTagsAdapter.notifyDataSetChanged();
	}

	public void setOwner(UUID uuid) {
		owner = uuid;
	}

	public UUID getUUID(int position) {
		Object item = getItem(position);
		// Header and loading views are not TagLabel instances, so their positions yield null.
		return item instanceof TagLabel ? ((TagLabel) item).getTag() : null;
	}
}
