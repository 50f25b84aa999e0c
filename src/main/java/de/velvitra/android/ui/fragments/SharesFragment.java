/*
 * Shows who an object, identified by the uuid and type arguments, is shared with, and lets the
 * user add, re-level or remove those shares. onCreate registers three subscriptions on the session
 * models (user, links, the object itself). Each one feeds part of the data into SharesAdapter and
 * LinksAdapter and attaches the list adapter once SharesAdapter reports it has data. The
 * subscriptions are started in onResume and cancelled in onPause. Every share change is sent as a
 * TagChanges set through modifyTags on the object's uuid, and failures are logged and shown as a
 * toast.
 */
package de.velvitra.android.ui.fragments;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.velvitra.android.R;
import de.velvitra.android.api.ApiError;
import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.Link;
import de.velvitra.android.api.model.TagChanges;
import de.velvitra.android.api.model.User;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.Subscriptions;
import de.velvitra.android.ui.adapters.LinksAdapter;
import de.velvitra.android.ui.adapters.SharesAdapter;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.util.lambda.Action1;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class SharesFragment extends ListFragment implements AdapterView.OnItemClickListener {
  public static final String ARG_UUID = "uuid";
  public static final String ARG_TYPE = "type";

  /**
   * Collects the model subscriptions made in onCreate so that onResume and onPause can start and
   * cancel them together.
   */
  private Subscriptions subscriptions = new Subscriptions();
  private UUID uuid;
  private String type;
  private Session session;
  private SharesAdapter adapter;
  private LinksAdapter linksAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When a restart is needed, the method returns before arguments, adapters and session are set
    // up, and onResume and onPause skip the subscriptions to match.
    if (SessionHelper.needsRestart()) {
      return;
    }

    setHasOptionsMenu(true);

    final Bundle args = getArguments();
    uuid = (UUID) args.getSerializable(ARG_UUID);
    type = args.getString(ARG_TYPE);

    adapter = new SharesAdapter(getActivity());
    adapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        // Runs on every adapter change: if the adapter has data the list is just empty, so "no
        // shares" is shown; otherwise the object is reported as not found.
        setEmptyText(getString(adapter.hasData() ? R.string.no_shares : R.string.error_object_not_found));
      }
    });

    linksAdapter = new LinksAdapter(getActivity());

    session = SessionManager.getAuthenticatedSession();
    final Models models = session.getModels();
    subscriptions.add(models.getUser(), new Action1<User>() {
      @Override
      public void call(User user) {
        adapter.setUser(user);
        // Any of the three callbacks may be the one that completes the adapter's data, so each
        // checks the same condition; the null check attaches the adapter only once.
        if (getListAdapter() == null && adapter.hasData()) {
          setListAdapter(adapter);
        }
      }
    });
    subscriptions.add(models.getLinks(), new Action1<HashMap<UUID, BasicUser>>() {
      @Override
      public void call(HashMap<UUID, BasicUser> links) {
        linksAdapter.setLinks(links);
        adapter.setLinks(links);
        if (getListAdapter() == null && adapter.hasData()) {
          setListAdapter(adapter);
        }
      }
    });
    subscriptions.add(models.getObject(uuid, type), new Action1<BaseObject>() {
      @Override
      public void call(BaseObject object) {
        // A missing object passes null tags on to both adapters rather than failing.
        final List<UUID> tags = object == null ? null : object.tags;
        linksAdapter.setShareTagsFilter(tags);
        adapter.setObjectTags(tags);
        if (getListAdapter() == null && adapter.hasData()) {
          setListAdapter(adapter);
        }
      }
    });
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final ListView list = getListView();
    list.setOnItemClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (SessionHelper.needsRestart()) {
      return;
    }

    subscriptions.start();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (SessionHelper.needsRestart()) {
      return;
    }

    subscriptions.cancel();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    final MenuItem addItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.add);
    addItem.setIcon(R.drawable.ic_action_new);
    addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // With no entries left in the links adapter there is no one to share with, so a toast replaces
    // the picker dialog.
    if (linksAdapter.getCount() == 0) {
      Toast.makeText(getActivity(), R.string.error_shares_no_more_links, Toast.LENGTH_SHORT).show();
    } else {
      final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The clicked dialog row maps to a user uuid, which is used to look up that user's link
          // and take its read-share tag, so every new share starts at read level.
          final UUID userUuid = linksAdapter.getItem(which).uuid;
          final Link link = (Link) linksAdapter.getLinks().get(userUuid);
          final UUID tag = link.shareRead;
          final TagChanges changes = new TagChanges();
          changes.add.add(tag);
          // The callback receives the failure, logs it with the object uuid and turns it into a
          // toast message through getErrorText.
          session.getService().modifyTags(uuid, changes, null, new Action1<Exception>() {
            @Override
            public void call(Exception exception) {
              Timber.i(exception, "Adding share to object %s failed", uuid);
              // No toast once the user has left the screen.
              if (getActivity() != null)
                Toast.makeText(getActivity(), getErrorText(exception), Toast.LENGTH_LONG).show();
            }
          });
        }
      };

      new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_add_new_share).setAdapter(linksAdapter, onClick).show();
    }

    return true;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    final SharesAdapter.Item item = adapter.getItem(position);
    // The order of these entries fixes the meaning of which in the dialog below: 0 removes, 1
    // read, 2 write, 3 propagate.
    final CharSequence[] items = new CharSequence[]{getString(R.string.action_remove_share), getString(R.string.share_level_read), getString(R.string.share_level_write),
        getString(R.string.share_level_propagate)};

    final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Choosing "remove" (which 0) leaves newTag null, so only the current tag is deleted.
        UUID newTag = null;
        if (which == 1) {
          // change to read
          newTag = item.user.shareRead;
        } else if (which == 2) {
          // change to write
          newTag = item.user.shareWrite;
        } else if (which == 3) {
          // change to propagate
          newTag = item.user.sharePropagate;
        }

        // Choosing the level the share already has sends nothing; for example, if item.tag is the
        // user's write tag and the user picks write (2), no request is made, while picking read
        // (1) deletes the write tag and adds the read tag.
        if (newTag == null || !newTag.equals(item.tag)) {
          final TagChanges changes = new TagChanges();
          changes.delete.add(item.tag);
          if (newTag != null) {
            changes.add.add(newTag);
          }

          session.getService().modifyTags(uuid, changes, null, new Action1<Exception>() {
            @Override
            public void call(Exception exception) {
              Timber.i(exception, "Modifying shares on object %s failed", uuid);
              // No toast once the user has left the screen.
              if (getActivity() != null)
                Toast.makeText(getActivity(), getErrorText(exception), Toast.LENGTH_LONG).show();
            }
          });
        }
      }
    };

    new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_modify_share).setItems(items, onClick).show();
  }

  /**
   * Returns a string resource for a failed share change.
   */
  private int getErrorText(Exception exception) {
    final boolean isApiError = exception instanceof ApiError;
    // Only an ApiError whose status is "access-denied" gets its own message; any other status, any
    // other exception type and null all fall through to the generic error.
    if (isApiError) {
      final String errorStatus = ((ApiError) exception).getStatus();
      if ("access-denied".equals(errorStatus)) {
        return R.string.api_error_shares_access_denied;
      }
    }
    return R.string.error_modify_share;
  }
}
