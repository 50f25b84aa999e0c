/*
 * Summarises who an object is shared with in one row each for read, write and propagate
 * permission, each listing user avatars, plus loading and empty rows. The setters pass the user,
 * links and object tags to a SharesAdapter. Whenever the adapter reports a change, update picks
 * one state: loading until the adapter has data, empty when it has no items, and otherwise the
 * three lists are refilled with only non-empty rows shown. An item joins a row when its tag equals
 * that permission's share tag on the item's user.
 */
package de.velvitra.android.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.internal.util.Predicate;
import com.wefika.flowlayout.FlowLayout;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.User;
import de.velvitra.android.ui.adapters.SharesAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class SharesSummaryView extends FrameLayout {

    @InjectView(R.id.sharesRowLoading)
    View rowLoading;

    @InjectView(R.id.sharesRowEmpty)
    View rowEmpty;

    @InjectView(R.id.sharesRowRead)
    View rowRead;

    @InjectView(R.id.sharesRowWrite)
    View rowWrite;

    @InjectView(R.id.sharesRowPropagate)
    View rowPropagate;

    @InjectView(R.id.sharesListRead)
    FlowLayout listRead;

    @InjectView(R.id.sharesListWrite)
    FlowLayout listWrite;

    @InjectView(R.id.sharesListPropagate)
    FlowLayout listPropagate;

    /**
     * The adapter holds all share data; this view only redraws when the adapter notifies it.
     */
    private final SharesAdapter adapter;
    private final FlowLayout.LayoutParams layoutParams;

    public SharesSummaryView(Context context) {
        this(context, null);
    }

    public SharesSummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharesSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        adapter = new SharesAdapter(context);
        // This observer is the only caller of update, so the view changes only when the adapter
        // reports a data change.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                update();
            }
        });

        inflate(context, R.layout.shares_summary_view, this);
        ButterKnife.inject(this);

        // Calculate layout params for adding avatar views to the flow layouts
        final float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp converted to pixels. At density 2.0, avatars are 64×64 px with a 16 px
        // gap.
        final int margin = (int) (8 * density);
        final int width = (int) (32 * density);
        final int height = (int) (32 * density);
        layoutParams = new FlowLayout.LayoutParams(width, height);
        // Only the right and bottom margins are set, so avatars are spaced from each other without
        // an inset at the row's top-left.
        layoutParams.setMargins(0, 0, margin, margin);

        // Needs the injected rows, so it must come after inflate and inject.
        setLoadingState();
    }

    public int getCount() {
        return adapter.getCount();
    }

    public void setUser(User user) {
        adapter.setUser(user);
    }

    public void setLinks(HashMap<UUID, BasicUser> links) {
        adapter.setLinks(links);
    }

    public void setObjectTags(List<UUID> tags) {
        adapter.setObjectTags(tags);
    }

    private void update() {
        Timber.d("Updating shares summary view");
        if (!adapter.hasData()) {
            Timber.d("Adapter not ready yet");
            setLoadingState();
        } else if (adapter.getCount() == 0) {
            Timber.d("Adapter is empty");
            setEmptyState();
        } else {
            // Each list is filled by a full pass over the adapter, and an item appears in every
            // row whose predicate it matches.
            int numRead = fillList(listRead, new Predicate<SharesAdapter.Item>() {
                @Override
                public boolean apply(SharesAdapter.Item item) {
                    // item.user and its shareRead must be non-null, since equals is called on
                    // shareRead.
                    return item.user.shareRead.equals(item.tag);
                }
            });
            int numWrite = fillList(listWrite, new Predicate<SharesAdapter.Item>() {
                @Override
                public boolean apply(SharesAdapter.Item item) {
                    return item.user.shareWrite.equals(item.tag);
                }
            });
            int numPropagate = fillList(listPropagate, new Predicate<SharesAdapter.Item>() {
                @Override
                public boolean apply(SharesAdapter.Item item) {
                    return item.user.sharePropagate.equals(item.tag);
                }
            });

            Timber.d("Added %d/%d/%d avatars to permission lists", numRead, numWrite, numPropagate);

            rowLoading.setVisibility(GONE);
            rowEmpty.setVisibility(GONE);

            // For example, counts 2/0/1 show the read and propagate rows and hide the write row.
            rowRead.setVisibility(numRead == 0 ? GONE : VISIBLE);
            rowWrite.setVisibility(numWrite == 0 ? GONE : VISIBLE);
            rowPropagate.setVisibility(numPropagate == 0 ? GONE : VISIBLE);
        }
    }

    /**
     * The loading and empty states each show exactly one row. The lists keep their previous
     * avatars but stay hidden inside the gone rows.
     */
    private void setLoadingState() {
        rowLoading.setVisibility(VISIBLE);
        rowEmpty.setVisibility(GONE);
        rowRead.setVisibility(GONE);
        rowWrite.setVisibility(GONE);
        rowPropagate.setVisibility(GONE);
    }

    private void setEmptyState() {
        rowLoading.setVisibility(GONE);
        rowEmpty.setVisibility(VISIBLE);
        rowRead.setVisibility(GONE);
        rowWrite.setVisibility(GONE);
        rowPropagate.setVisibility(GONE);
    }

    /**
     * Clears the list, then adds a new AvatarView for each matching item, all sharing the one
     * layoutParams instance. Returns how many avatars were added, which is 0 when none match.
     */
    private int fillList(ViewGroup list, Predicate<SharesAdapter.Item> predicate) {
        list.removeAllViews();
        int num = 0;
        // The count is read once, before the loop starts.
        for (int i = 0, n = adapter.getCount(); i < n; i++) {
            SharesAdapter.Item item = adapter.getItem(i);
            if (predicate.apply(item)) {
                AvatarView av = new AvatarView(getContext());
                av.setUUID(item.userUuid);
                list.addView(av, layoutParams);
                ++num;
            }
        }
        return num;
    }

}
