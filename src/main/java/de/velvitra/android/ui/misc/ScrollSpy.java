/*
 * Watches a list's scroll position and reports only changes of one boolean state: whether the last
 * item is within threshold items of the visible range. Repeated onScroll calls in the same state
 * stay silent, so the listener sees each transition once. reset clears the remembered state, so
 * the next onScroll that is near the end reports true again.
 */
package de.velvitra.android.ui.misc;

import android.widget.AbsListView;

import timber.log.Timber;

public class ScrollSpy implements AbsListView.OnScrollListener {
    public static final int DEFAULT_THRESHOLD = 10;
    private final int threshold;
    /**
     * Starts false, so an initial near-end position triggers a notification on the first onScroll.
     */
    private boolean nearEnd = false;
    private Listener listener;

    public ScrollSpy(int threshold) {
        this.threshold = threshold;
    }

    public ScrollSpy() {
        this(DEFAULT_THRESHOLD);
    }

    /**
     * May be null. State changes are still tracked in that case, just not delivered.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void reset() {
        nearEnd = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // We intentionally ignore this.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first item 5, 10 visible, threshold 10, 25 total gives 25 >= 25, so the list is
        // near the end. An empty list (0 + 0 + 10 >= 0) also counts as near the end.
        boolean near = firstVisibleItem + visibleItemCount + threshold >= totalItemCount;
        if (near != nearEnd) {
            nearEnd = near;
            Timber.d("State change detected: nearEnd = %s", String.valueOf(near));
            if (listener != null) {
                listener.onScrollSpyStateChanged(near);
            }
        }
    }

    public interface Listener {
        public void onScrollSpyStateChanged(boolean nearEnd);
    }
}
