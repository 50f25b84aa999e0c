/*
 * Shows a multi-choice list of system and user tags for one object, identified by the UUID passed
 * through create, and lets the user switch each tag on or off for that object. onCreate registers
 * three subscriptions, for the object, the user and the tags, which fill the shared adapter and
 * re-sync the checks; they run between onResume and onPause. updateSelections writes to the list
 * that onCreateDialog creates, so the dialog must exist before any sync. Each click sends a single
 * add or delete change to the service, and on failure the checks are rebuilt from the last known
 * object tags.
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
import android.widget.Toast;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.Tag;
import de.velvitra.android.api.model.TagChanges;
import de.velvitra.android.api.model.User;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.ObjectModel;
import de.velvitra.android.session.model.Subscriptions;
import de.velvitra.android.session.model.UserModel;
import de.velvitra.android.ui.adapters.TagListAdapter;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.util.lambda.Action1;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChangeTagsFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private Context context;
    private Subscriptions subscriptions = new Subscriptions();

    private TagListAdapter adapter;

    /**
     * UUID of the object whose tags are edited, read back from the fragment arguments.
     */
    private UUID uuid;
    /**
     * Last tag list received for the object; it stays null until the object subscription delivers,
     * and while it is null updateSelections does nothing.
     */
    private List<UUID> objectTags;

    private Session session;
    private ListView list;

    public static final String ARGUMENT_UUID = "uuid";
    /**
     * The UUID goes into the arguments bundle rather than a field, so onCreate reads it the same
     * way when the framework recreates the fragment.
     */
    public static  ChangeTagsFragment create(UUID uuid) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_UUID, uuid);

        ChangeTagsFragment fragment = new ChangeTagsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a restart is needed, no field is set; onResume and onPause return early too, so the
        // empty subscriptions are never started or cancelled.
        if (SessionHelper.needsRestart()) return;

        this.context = getActivity();
        assert context != null;

        Bundle args = getArguments(); assert args != null;
        this.uuid = (UUID) args.getSerializable(ARGUMENT_UUID);

        this.session = SessionManager.getAuthenticatedSession();
        assert session != null;

        Models models = session.getModels();
        assert models != null;
        ObjectModel objectModel = models.getExistingObject(uuid);

        if (objectModel != null) {
            UserModel userModel = models.getUser();
            // Each callback writes into the adapter, which is only assigned after all three
            // registrations below; the subscriptions are started in onResume.
            subscriptions.add(objectModel, new Action1<BaseObject>() {
                @Override
                public void call(BaseObject object) {
                    ChangeTagsFragment.this.objectTags = object.tags;
                    ChangeTagsFragment.this.updateSelections();
                }
            });
            subscriptions.add(userModel, new Action1<User>() {
                @Override
                public void call(User user) {
                    ChangeTagsFragment.this.adapter.setSystemTags(user);
                    ChangeTagsFragment.this.adapter.setSystemTagsLoading(false);
                    ChangeTagsFragment.this.updateSelections();
                }
            });
            subscriptions.add(models.getTags(), new Action1<HashMap<UUID, Tag>>() {
                @Override
                public void call(HashMap<UUID, Tag> tags) {
                    ChangeTagsFragment.this.adapter.setUserTags(tags);
                    ChangeTagsFragment.this.adapter.setUserTagsLoading(false);
                    ChangeTagsFragment.this.updateSelections();
                }
            });

            this.adapter = new TagListAdapter(context);
            adapter.hideUnchangables();
            // The owner is set only if the user model already holds data at this point.
            if (userModel.hasData()) adapter.setOwner(userModel.getData().uuid);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (SessionHelper.needsRestart()) return super.onCreateDialog(savedInstanceState);

        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.dialog_title_change_tags)
            .setAdapter(adapter, null)
            .setNeutralButton(R.string.close, null)
            .create();
        this.list = dialog.getListView();
        list.setItemsCanFocus(false);
        // Multiple choice lets the list keep its own check per row, and onItemClick reads that
        // check as the requested new state.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(this);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (SessionHelper.needsRestart()) return;

        subscriptions.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (SessionHelper.needsRestart()) return;

        subscriptions.cancel();
    }

    /**
     * Walks every adapter row and checks it exactly when its UUID is in objectTags; rows without a
     * UUID keep their current state. With objectTags [A, C] and rows A, B, C, rows 0 and 2 become
     * checked and row 1 unchecked.
     */
    private void updateSelections() {
        if (objectTags != null){
            int len = adapter.getCount();
            for (int i = 0; i < len; i++) {
                UUID uuid = adapter.getUUID(i);
                if (uuid != null) list.setItemChecked(i, objectTags.contains(uuid));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UUID uuid = adapter.getUUID(position);
        if (uuid == null) return;

        TagChanges changes = new TagChanges();
        // In multiple choice mode the list has already toggled the row when this runs, so a
        // checked row means the tag was just added and an unchecked row means it was just removed.
        if (list.isItemChecked(position)) {
            changes.add.add(uuid);
        } else {
            changes.delete.add(uuid);
        }

        // Only failures are handled; on error a toast is shown and the checks return to the
        // object's tags.
        session.getService().modifyTags(this.uuid, changes, null, new Action1<Exception>() {
            @Override
            public void call(Exception error) {
                int message = R.string.error_message_setting_description_failed;
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                updateSelections();
            }
        });
    }
}
