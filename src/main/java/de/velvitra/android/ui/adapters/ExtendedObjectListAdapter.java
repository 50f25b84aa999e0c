/*
 * Wraps an ObjectListAdapter and adds one extra row at the end that stands for loading more.
 * Counts, items and views for object positions are passed to the wrapped adapter, and any position
 * at or past its count is the loading row. The observer registered in the constructor relays the
 * wrapped adapter's change and invalidate notices. As a result, a list bound to this adapter
 * refreshes whenever the wrapped one reports a change, even though setData and setUnreadTag only
 * touch the wrapped adapter.
 */
package de.velvitra.android.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.velvitra.android.R;
import de.velvitra.android.api.model.GenericObject;
import de.velvitra.android.util.UUIDMap;

import java.util.UUID;

/**
 * An ObjectListAdapter with a loading row after the objects while the list is not complete.
 * Changes of the wrapped adapter are passed on to this adapter's observers.
 */
public class ExtendedObjectListAdapter extends BaseAdapter {
    private static final int TYPE_OBJECT = 0;
    private static final int TYPE_LOADING = 1;

    private final ObjectListAdapter adapter;
    private final LayoutInflater inflater;
    /**
     * Starts false, so a new adapter with no objects shows just the loading row (count 0 + 1 = 1)
     * until setComplete(true).
     */
    private boolean complete = false;

    public ExtendedObjectListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new ObjectListAdapter(context);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public ObjectListAdapter wrapped() {
        return adapter;
    }

    public void setData(UUIDMap<GenericObject> data) {
        adapter.setData(data);
    }

    /**
     * While not complete, the last row is the loading row.
     */
    public void setComplete(boolean complete) {
        // Only a real change notifies, so repeated calls with the same value cause no redraw.
        if (this.complete != complete) {
            this.complete = complete;
            notifyDataSetChanged();
        }
    }

    public void setUnreadTag(UUID unreadTag) {
        adapter.setUnreadTag(unreadTag);
    }

    public GenericObject getObject(UUID uuid) {
        return adapter.getObject(uuid);
    }

    private boolean isLoadingRow(int position) {
        // Example: with 5 objects and complete false, getCount is 6 and position 5 is the loading
        // row; once complete, getCount is 5 and position 5 no longer exists.
        return position >= adapter.getCount();
    }

    @Override
    public int getCount() {
        return adapter.getCount() + (complete ? 0 : 1);
    }

    /**
     * Null for the loading row.
     */
    @Override
    public UUID getItem(int position) {
        return isLoadingRow(position) ? null : adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle loading and object rows separately; the values returned
        // by getItemViewType must stay below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingRow(position) ? TYPE_LOADING : TYPE_OBJECT;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled per row, which keeps the loading row from
        // being clicked or selected.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isLoadingRow(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isLoadingRow(position)) {
            // The view type keeps object rows from being handed in here as convert views.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.object_list_loading, parent, false);
            return convertView;
        }
        // Positions below the wrapped count are the same in both adapters, so they pass through
        // unchanged.
        return adapter.getView(position, convertView, parent);
    }
}
