/*
 * Shows fax, recording and conference objects from a UUID-keyed map as list rows, each with a
 * title, a type icon, a timestamp and bold text when unread. setData keeps the whole map for
 * lookups but records only the keys of those three types, in the map's iteration order, as the row
 * list. getView turns each row position back into an object through that map and fills a recycled
 * ViewHolder. The unread tag is shared state: once it is set, any row whose object carries it is
 * drawn bold.
 */
package de.velvitra.android.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.velvitra.android.R;
import de.velvitra.android.api.model.GenericObject;
import de.velvitra.android.ui.misc.ObjectIcons;
import de.velvitra.android.util.AdaptiveDateFormat;
import de.velvitra.android.util.ObjectTitleFormatter;
import de.velvitra.android.util.UUIDMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class ObjectListAdapter extends BaseAdapter {
	/**
	 * Positions index this list, and each key in it comes from data, so lookups by position
	 * resolve against the same map.
	 */
	private List<UUID> list = new ArrayList<UUID>();
	private UUIDMap<GenericObject> data;
	private final LayoutInflater inflater;
	private UUID unreadTag;
    private final ObjectTitleFormatter titleFormatter = new ObjectTitleFormatter();

	public ObjectListAdapter(Context context) {
        // The formatter is configured before any title is formatted, using the context's strings,
        // its contacts lookup and the default locale's country code.
        titleFormatter.useUnnamedStrings(context);
        titleFormatter.useContactsLookup(context.getContentResolver());
        titleFormatter.useNumberFormatter(Locale.getDefault().getCountry());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(UUIDMap<GenericObject> data) {
		this.data = data;
		list.clear();
		for (Map.Entry<UUID, GenericObject> entry : data.entrySet()) {
			// A null type would throw NullPointerException from the string switch below.
			final String type = entry.getValue().type;

            // Other types get no position, but they stay reachable through getObject(UUID).
            switch (type) {
                case "fax":
                case "recording":
                case "conference":
                    list.add(entry.getKey());
                    break;
            }
		}
		notifyDataSetChanged();
	}

	public GenericObject getObject(int position) {
		// getItem throws for a position outside the list rather than returning null, so the null
		// branch only covers a null key.
		UUID uuid = getItem(position);
		return uuid == null ? null : getObject(uuid);
	}

	public GenericObject getObject(UUID uuid) {
		// data is null until setData has run, so this must not be called earlier.
		return data.get(uuid);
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
		// The id is the position itself, so ids shift whenever setData rebuilds the list.
		return position;
	}

	public void setUnreadTag(UUID unreadTag) {
		this.unreadTag = unreadTag;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled row already carries its ViewHolder as its tag, so views are only inflated and
		// bound for new rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.object_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GenericObject object = getObject(position);
		if (object == null) {
			// A row with no matching object is logged and returned without being refilled.
			Timber.e("Object not found");
		} else {
            holder.setTitle(getTitle(object));
			holder.setType(object.type);
			// With no unread tag set, every row is drawn in normal weight.
			holder.setUnread(unreadTag != null && object.tags.contains(unreadTag));
			holder.setTimestamp(object.time);
		}

		return convertView;
	}

    public String getTitle(GenericObject object) {
        return titleFormatter.format(object);
    }

    public String getTitle(int position) {
        GenericObject object = getObject(position);
        return object == null ? null : getTitle(object);
    }

    public static class ViewHolder {
		@InjectView(android.R.id.text1) TextView text1;
		@InjectView(android.R.id.text2) TextView text2;
		@InjectView(android.R.id.icon) ImageView icon;

		public ViewHolder(View view) {
			// The three annotated fields are filled here from the inflated row.
			ButterKnife.inject(this, view);
		}

		public void setTitle(CharSequence title) {
			text1.setText(title);
		}

		public void setUnread(boolean unread) {
			text1.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
		}

		public void setType(String type) {
			final Integer resId = ObjectIcons.get(type);
			// Types without an icon clear the image, so a recycled row does not keep the icon of
			// the object it showed before.
			if (resId != null)
				icon.setImageResource(resId);
			else
				icon.setImageDrawable(null);
		}

		public void setTimestamp(long timestamp) {
			// The object's time is passed as seconds.
			text2.setText(AdaptiveDateFormat.formatSeconds(timestamp));
		}
	}

}
