/*
 * Shows system and user tags as a single-choice list so the user can pick the tag that filters the
 * object list. Two subscriptions, started in onResume and cancelled in onPause, fill the adapter
 * and then copy the current filter from the object list model into the list's check. A click hands
 * the chosen tag to the hosting ObjectListActivity and closes the dialog.
 */
package de.velvitra.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.velvitra.android.R;
import de.velvitra.android.api.model.Tag;
import de.velvitra.android.api.model.User;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.Subscription;
import de.velvitra.android.session.model.Subscriptions;
import de.velvitra.android.ui.activities.ObjectListActivity;
import de.velvitra.android.ui.adapters.TagListAdapter;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.util.lambda.Action1;

import java.util.HashMap;
import java.util.UUID;

/**
 * Tag Filter Dialog, subscribes to the user model and the tags.
 * Selecting a tag sets it as the filter of the object list.
 */
public class TagFilterDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private Context context;

    private TagListAdapter adapter;

    private Models models;
    private Subscriptions subscriptions = new Subscriptions();
    private ListView list;

    public static TagFilterDialog create() {
        return new TagFilterDialog();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SessionHelper.needsRestart()) return;

        this.context = getActivity();
        assert context != null;

        Session session = SessionManager.getAuthenticatedSession();
        assert session != null;

        this.models = session.getModels();
        assert models != null;

        // The callbacks use adapter, which is assigned after both registrations, and list, which
        // is set in onCreateDialog; the subscriptions only start in onResume.
        subscriptions.add(new Subscription<User>(models.getUser(), new Action1<User>() {
            @Override
            public void call(User user) {
                adapter.setSystemTags(user);
                adapter.setSystemTagsLoading(false);
                updateSelection();
            }
        }));
        subscriptions.add(new Subscription<HashMap<UUID, Tag>>(models.getTags(), new Action1<HashMap<UUID, Tag>>() {
            @Override
            public void call(HashMap<UUID, Tag> tags) {
                adapter.setUserTags(tags);
                adapter.setUserTagsLoading(false);
                updateSelection();
            }
        }));

        this.adapter = new TagListAdapter(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (SessionHelper.needsRestart()) return super.onCreateDialog(savedInstanceState);

        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.dialog_title_tag_filter)
            .setAdapter(adapter, null)
            .setNegativeButton(R.string.close, null)
            .create();
        this.list = dialog.getListView();
        // Single choice keeps at most one row checked, matching the one filter tag.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        list.setOnItemClickListener(this);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        subscriptions.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        subscriptions.cancel();
    }

    /**
     * Checks the row whose UUID equals the current filter, found by a linear scan, or clears any
     * check when no filter is set. With the filter tag on the third row, the scan stops at i = 2
     * and checks that row.
     */
    protected void updateSelection() {
        UUID uuid = models.getObjectList().getTagFilter();
        if (uuid != null) {
            int checkedPosition = ListView.INVALID_POSITION;
            int len = adapter.getCount();
            for (int i = 0; i < len; i++) {
                UUID rowUuid = adapter.getUUID(i);
                if (uuid.equals(rowUuid)) {
                    checkedPosition = i;
                    break;
                }
            }
            list.setItemChecked(checkedPosition, true);
        } else {
            int checkedPosition = list.getCheckedItemPosition();
            if (checkedPosition != ListView.INVALID_POSITION) {
                list.setItemChecked(checkedPosition, false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UUID uuid = adapter.getUUID(position);
        // Rows without a UUID cannot be a filter, so clicks on them leave the dialog open; any
        // other click needs the host activity to be an ObjectListActivity, or the cast below
        // throws ClassCastException.
        if (uuid == null) return;

        // The filter is stored in the object list model, so it outlasts this dialog; the list
        // screen keeps it as its selected tag.
        ((ObjectListActivity) getActivity()).setSelectedTag(uuid);
        dismiss();
    }
}
