/*
 * Shows at most three comments, rendering each row with CommentsListAdapter.getView in a vertical
 * layout. The setters forward data to the adapter, and a DataSetObserver calls update whenever the
 * adapter reports a change. Row views are created on first need and then recycled as convert
 * views; slots without data are hidden, never removed. A "no comments yet" text is added first, so
 * it sits above the rows.
 */
package de.velvitra.android.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.Comment;
import de.velvitra.android.api.model.User;
import de.velvitra.android.ui.adapters.CommentsListAdapter;
import de.velvitra.android.util.UUIDMap;

import java.util.HashMap;
import java.util.UUID;

import timber.log.Timber;

/**
 * This view shows comments that belong to an object.
 * It's like displaying the first 3 list items of {@link CommentsListAdapter}.
 */
public class CommentsPreviewView extends LinearLayout {
    private static final int NUM_VIEWS = 3;
    private final CommentsListAdapter adapter;
    /**
     * Each slot stays null until that position first has data. After that, its view is kept for
     * reuse.
     */
    private final View[] views = new View[NUM_VIEWS];
    private final TextView emptyView;

    public CommentsPreviewView(Context context) {
        this(context, null);
    }

    public CommentsPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentsPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);

        adapter = new CommentsListAdapter(context);
        adapter.setMaxLines(2); // Preview, so only 2 lines per comment.
        // Any notifyDataSetChanged on the adapter refreshes the preview, so callers need not call
        // update after setComments, setLinks or setUser.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                update();
            }
        });

        emptyView = new TextView(context);
        emptyView.setText(R.string.no_comments_yet);
        addView(emptyView);
    }

    public CommentsListAdapter getAdapter() {
        return adapter;
    }

    public void setComments(UUIDMap<Comment> comments) {
        adapter.setData(comments);
    }

    public void setLinks(HashMap<UUID, BasicUser> links) {
        adapter.setLinks(links);
    }

    public void setUser(User user) {
        adapter.setUser(user);
    }

    public void update() {
        Timber.d("Updating comments preview");
        int count = adapter.getCount();

        for (int i = 0; i < NUM_VIEWS; i++) {
            // Existing views are reused as convert views; only newly
            // created ones have to be added to the layout.
            boolean hasData = i < count;

            if (hasData) {
                boolean existing = views[i] != null;
                // Passes the previous view as convertView so the adapter can rebind it. A null
                // parent is passed because this layout adds the view itself.
                views[i] = adapter.getView(i, views[i], null);
                if (!existing) {
                    addView(views[i]);
                }
            }

            // Slots beyond the comment count are set to GONE rather than removed, so they can be
            // reused when more comments arrive.
            if (views[i] != null) {
                views[i].setVisibility(hasData ? VISIBLE : GONE);
            }
        }

        // The empty text appears only once the adapter has loaded data and that data contains no
        // comments. Before any data arrives, the text stays hidden, so nothing is claimed
        // prematurely.
        emptyView.setVisibility(!adapter.hasData() || count != 0 ? GONE : VISIBLE);
    }
}
