/*
 * Shows the session's object-list model as a list that loads in chunks, and turns list clicks,
 * scrolling, search, menu and context-menu actions into model filters, service calls or callbacks
 * to the host activity. onCreate builds the adapter, the scroll spy and a subscription whose
 * callback refills the adapter; that subscription runs only between onResume and onPause. The
 * selected tag and type filter are kept in fields and pushed into the model, and the tag/type pair
 * is carried across recreation in the saved-instance bundle. When the scroll spy reports the list
 * end is near, another chunk is requested unless the model is complete or already loading. The
 * host activity must implement Listener.
 */
package de.velvitra.android.ui.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import de.velvitra.android.R;
import de.velvitra.android.api.model.GenericObject;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.ObjectListModel;
import de.velvitra.android.session.model.Subscription;
import de.velvitra.android.session.model.UserModel;
import de.velvitra.android.ui.adapters.ExtendedObjectListAdapter;
import de.velvitra.android.ui.dialogs.DescriptionChangeDialog;
import de.velvitra.android.ui.dialogs.TagFilterDialog;
import de.velvitra.android.ui.misc.ScrollSpy;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.util.UUIDMap;
import de.velvitra.android.util.lambda.Action1;

import java.util.UUID;

import timber.log.Timber;

/**
 * Acts as its own scroll, search-query and search-expand listener, so the menu and list wiring
 * below register this instance.
 */
public class ObjectListFragment extends ListFragment implements ScrollSpy.Listener, SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
    private static final String KEY_TAG = "tag";
    private static final String KEY_TYPE = "type";
    /**
     * Item ids added in onCreateContextMenu and matched again in onContextItemSelected.
     */
    private static final int CONTEXT_RENAME = 1;
    private static final int CONTEXT_DELETE = 2;
    private Listener listener;
    private Session session;
    private ObjectListModel model;
    private ScrollSpy scrollSpy;
    private ExtendedObjectListAdapter adapter;
    private Subscription<UUIDMap<GenericObject>> subscription;
    /**
     * Local copies of the filters, kept so onSaveInstanceState can write them without asking the
     * model.
     */
    private UUID tag;
    private String type;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Timber.d("ObjectListFragment attached to %s", activity.getClass().getSimpleName());

        // Throws ClassCastException if the host activity does not implement Listener.
        listener = (Listener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a restart is pending, nothing below is built, so adapter, model and subscription
        // stay null; the other lifecycle methods repeat this check before touching them.
        if (SessionHelper.needsRestart())
            return;

        setHasOptionsMenu(true);

        adapter = new ExtendedObjectListAdapter(getActivity());
        scrollSpy = new ScrollSpy();
        scrollSpy.setListener(this);

        session = SessionManager.getAuthenticatedSession();
        assert session != null;

        model = session.getModels().getObjectList();
        assert model != null;

        // Type is only written alongside a non-null tag, so both are restored together or not at
        // all. They go to the model too, which may be a fresh one without filters.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_TAG)) {
            setSelectedTag(UUID.fromString(savedInstanceState.getString(KEY_TAG)));
            setTypeFilter(savedInstanceState.getString(KEY_TYPE));
        }

        // Each model update resets the scroll spy so reaching the end of the new data can trigger
        // another chunk request.
        subscription = new Subscription<>(model, new Action1<UUIDMap<GenericObject>>() {
            @Override
            public void call(UUIDMap<GenericObject> result) {
                scrollSpy.reset();
                adapter.setData(result);
                // The footer counts as complete only with a tag filter: a complete model with no
                // tag filter leaves the adapter incomplete.
                adapter.setComplete(model.isComplete() && model.hasTagFilter());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (SessionHelper.needsRestart())
            return;

        setListAdapter(adapter);

        ListView listView = getListView();
        assert listView != null;
        // Scroll events feed the scroll spy, which calls back onScrollSpyStateChanged.
        listView.setOnScrollListener(scrollSpy);
        registerForContextMenu(listView);

        // Empty placeholder text
        setEmptyText(getString(R.string.no_objects_matching_filters));
        // setEmptyText creates the empty view, so it exists only after the call above.
        TextView emptyView = (TextView) listView.getEmptyView();
        assert emptyView != null;

        // Opaque grey, set in the ARGB form setTextColor expects.
        emptyView.setTextColor(0xFF999999);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);

        Resources res = getResources();
        // getDimension already gives pixels.
        int padding = (int)res.getDimension(R.dimen.activity_horizontal_margin);
        emptyView.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (SessionHelper.needsRestart())
            return;

        // Paired with cancel in onPause, so adapter updates arrive only while the fragment is
        // resumed.
        subscription.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (SessionHelper.needsRestart())
            return;

        subscription.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Nothing is written without a tag, which is why restoring in onCreate keys on KEY_TAG
        // alone.
        if (tag != null) {
            state.putString(KEY_TAG, tag.toString());
            state.putString(KEY_TYPE, type);
        }
    }

    @Override
    public void onDetach() {
        // Relies on onAttach having set listener; it is cleared right after so no callbacks reach
        // a detached activity.
        Timber.d("ObjectListFragment detached from %s", listener.getClass().getSimpleName());

        listener = null;

        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        UUID uuid = adapter.getItem(position);

        // Positions with no UUID are ignored.
        if (uuid != null) {
            GenericObject object = adapter.getObject(uuid);
            assert object != null;

            // Clicks that arrive after onDetach are dropped here.
            if (listener != null)
                listener.onObjectClicked(uuid, object.type);
        }
    }

    @Override
    public void onScrollSpyStateChanged(boolean nearEnd) {
        // A request is made only when near the end, the model exists, more data remains and no
        // request is in flight.
        if (!nearEnd || (model == null) || model.isComplete() || model.hasRunningRequest())
            return;

        model.requestChunk();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.object_list, menu);

        MenuItem item = menu.findItem(R.id.search);
        assert item != null;
        // Lets onMenuItemActionCollapse clear the search when the search view closes.
        item.setOnActionExpandListener(this);

        SearchView searchView = (SearchView)item.getActionView();
        assert searchView != null;
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_refresh:
            refresh();
            break;

        case R.id.action_tags:
            FragmentManager fragmentManager = getFragmentManager();
            assert fragmentManager != null;
            // The tag filter dialog is shown under the fragment tag "tag-filter".
            TagFilterDialog.create().show(fragmentManager, "tag-filter");
            break;
        }

        // Handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        Timber.d("Search view was opened");

        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        Timber.d("Search view was closed");

        // Closing the search drops the query and restores the filter-based empty message that a
        // search replaced.
        if (model != null)
            model.setSearch(null);

        setEmptyText(getString(R.string.no_objects_matching_filters));

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the list view registered in onViewCreated gets this menu.
        if (v != getListView())
            return;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The header title comes from the wrapped adapter at the same position.
        menu.setHeaderTitle(adapter.wrapped().getTitle(info.position));
        menu.add(Menu.NONE, CONTEXT_RENAME, Menu.NONE, R.string.details_rename);
        menu.add(Menu.NONE, CONTEXT_DELETE, Menu.NONE, R.string.action_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final Context context = getActivity();
        assert context != null;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        assert info != null;

        UUID uuid = adapter.getItem(info.position);
        // A row with no UUID is consumed without any action.
        if (uuid == null)
            return true;

        GenericObject object = adapter.getObject(uuid);

        switch (item.getItemId()) {
            case CONTEXT_RENAME:
                new DescriptionChangeDialog(context, uuid, object.type).setText(object.description).show();
                return true;

            case CONTEXT_DELETE:
                boolean force = false;

                // Objects deleted from the trash tag are purged; user data may not be loaded yet
                UserModel userModel = session.getModels().getUser();
                // Force stays false until user data is loaded; it becomes true only when the
                // selected tag equals the user's trash tag, so with no tag selected a normal
                // delete is sent.
                if (userModel.getData() != null) {
                    UUID tagTrash = userModel.getData().tagTrash;
                    force = (getSelectedTag() != null) && getSelectedTag().equals(tagTrash);
                }

                // No success callback is passed; on failure a long toast is shown using the
                // captured context.
                session.getService().deleteObject(uuid, object.type, force, null, new Action1<Exception>() {
                    @Override
                    public void call(Exception value) {
                        Toast.makeText(context, R.string.error_delete_object_failed, Toast.LENGTH_LONG).show();
                    }
                });

                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Timber.i("Searching for \"%s\" ...", query);

        if (model != null)
            model.setSearch(query);

        setEmptyText(getString(R.string.no_objects_matching_search));

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Everything happens when pressing the Enter key
        return false;
    }

    /**
     * The field is always updated; the model only once onCreate has set it.
     */
    public void setTypeFilter(String type) {
        Timber.d("Setting type filter: %s", type);

        this.type = type;
        if (model != null)
            model.setTypeFilter(type);
    }

    public UUID getSelectedTag() {
        return tag;
    }

    /**
     * Tag changes follow the same rule as setTypeFilter and decide whether the next save writes
     * the filters.
     */
    public void setSelectedTag(UUID tag) {
        Timber.d("Setting tag to %s", tag);

        this.tag = tag;
        if (model != null)
            model.setTagFilter(tag);
    }

    public void setUnreadTag(UUID unreadTag) {
        adapter.setUnreadTag(unreadTag);
    }

    public void refresh() {
        // Invalidating the subscription makes the model data be fetched again; before onCreate
        // this does nothing.
        if (subscription != null)
            subscription.invalidate();
    }

    /**
     * Implemented by the host activity, which receives the UUID and type of a clicked object.
     */
    public interface Listener {
        void onObjectClicked(UUID uuid, String type);
    }
}
