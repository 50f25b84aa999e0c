/*
 * Small stand-in written for this project for CommonsWare's cwac-merge MergeAdapter, which no
 * package registry serves. It covers only what the app uses.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list adapter made of pieces in the order they were added: single views and whole adapters.
 * An inactive piece takes no positions. Changes of a child adapter's data are passed on to this
 * adapter's observers.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<Piece> pieces = new ArrayList<>();

    public MergeAdapter() {
    }

    /**
     * Adds a single view as a row that is not enabled (not clickable).
     */
    public void addView(View view) {
        addView(view, false);
    }

    public void addView(View view, boolean enabled) {
        pieces.add(new Piece(view, enabled));
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter));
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
        notifyDataSetChanged();
    }

    public void setActive(View view, boolean active) {
        for (Piece piece : pieces) {
            if (piece.view == view)
                piece.active = active;
        }
        notifyDataSetChanged();
    }

    public void setActive(ListAdapter adapter, boolean active) {
        for (Piece piece : pieces) {
            if (piece.adapter == adapter)
                piece.active = active;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    /**
     * The added view itself for a view row, the child adapter's item otherwise.
     */
    @Override
    public Object getItem(int position) {
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < count)
                return piece.adapter != null ? piece.adapter.getItem(position) : piece.view;
            position -= count;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        int offset = position;
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (offset < count)
                return piece.adapter != null ? piece.adapter.getItemId(offset) : position;
            offset -= count;
        }
        return -1;
    }

    /**
     * View rows hand back the added view itself, whatever convertView is.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < count)
                return piece.adapter != null ? piece.adapter.getView(position, convertView, parent) : piece.view;
            position -= count;
        }
        return null;
    }

    /**
     * The view types of all child adapters, active or not, side by side. View rows are not
     * recycled, so they take no type of their own.
     */
    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (Piece piece : pieces) {
            if (piece.adapter != null)
                total += piece.adapter.getViewTypeCount();
        }
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < count) {
                if (piece.adapter == null)
                    return IGNORE_ITEM_VIEW_TYPE;
                int type = piece.adapter.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= count;
            if (piece.adapter != null)
                typeOffset += piece.adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (Piece piece : pieces) {
            if (!piece.active)
                continue;
            if (piece.adapter != null ? !piece.adapter.areAllItemsEnabled() : !piece.enabled)
                return false;
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < count)
                return piece.adapter != null ? piece.adapter.isEnabled(position) : piece.enabled;
            position -= count;
        }
        return false;
    }

    /**
     * Either a single view or a child adapter.
     */
    private static class Piece {
        final View view;
        final boolean enabled;
        final ListAdapter adapter;
        boolean active = true;

        Piece(View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
            this.adapter = null;
        }

        Piece(ListAdapter adapter) {
            this.view = null;
            this.enabled = false;
            this.adapter = adapter;
        }

        int getCount() {
            if (!active)
                return 0;
            return adapter != null ? adapter.getCount() : 1;
        }
    }
}
