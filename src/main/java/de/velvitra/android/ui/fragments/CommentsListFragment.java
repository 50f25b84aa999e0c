/*
 * Shows the comments of one object from the session's CommentsModel and sends add and delete
 * requests through the session's service. onCreate builds the adapter and the ScrollSpy and
 * registers three subscriptions: comments, the current user and links, each feeding the adapter.
 * onResume starts them and onPause cancels them, and every lifecycle method checks
 * SessionHelper.needsRestart the same way, because onCreate leaves everything unset on a restart.
 * The ScrollSpy reports back through onScrollSpyStateChanged, which asks the model for the next
 * page. The dialogs report only failures, as a toast.
 */
package de.velvitra.android.ui.fragments;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.Comment;
import de.velvitra.android.api.model.User;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.CommentsModel;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.Subscriptions;
import de.velvitra.android.ui.adapters.CommentsListAdapter;
import de.velvitra.android.ui.misc.ScrollSpy;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.util.UUIDMap;
import de.velvitra.android.util.lambda.Action1;

import java.util.HashMap;
import java.util.UUID;

import timber.log.Timber;

/**
 * Comments of the object given in ARG_UUID, newest first. The next page is requested when the list
 * is scrolled near its end. The menu adds a comment, and a long press deletes one. Both only send
 * the request; the list changes through the comment events.
 */
public class CommentsListFragment extends ListFragment implements ScrollSpy.Listener, AdapterView.OnItemLongClickListener {
    /**
     * Argument key for the object's UUID; the value must be a Serializable UUID or the cast in
     * onCreate throws ClassCastException.
     */
    private static final String ARG_UUID = "uuid";

    /**
     * Created with the fragment so that onResume and onPause start and cancel the same set of
     * subscriptions each time.
     */
    private Subscriptions subscriptions = new Subscriptions();
    private UUID uuid;
    private Session session;
    /**
     * Stays null when onCreate returned early for a restart, which is why onScrollSpyStateChanged
     * checks it.
     */
    private CommentsModel model;
    private CommentsListAdapter adapter;
    private ScrollSpy scrollSpy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a pending restart nothing is set up, so the later lifecycle methods skip their work
        // too.
        if (SessionHelper.needsRestart())
            return;

        setHasOptionsMenu(true);

        // Requires arguments to be set; a missing key yields null here, and the model is then
        // fetched for a null UUID.
        uuid = (UUID) getArguments().getSerializable(ARG_UUID);

        adapter = new CommentsListAdapter(getActivity());
        scrollSpy = new ScrollSpy();
        scrollSpy.setListener(this);

        session = SessionManager.getAuthenticatedSession();
        // The assert only runs with assertions enabled; otherwise a null session fails one line
        // later at getModels.
        assert session != null;
        Models models = session.getModels();
        model = models.getComments(uuid);

        // The list shows once the first comments have arrived; until then ListFragment keeps its
        // loading indicator. User and links only fill in the author names.
        subscriptions.add(model, new Action1<UUIDMap<Comment>>() {
            @Override
            public void call(UUIDMap<Comment> comments) {
                // New data changes the list length, so the near-end state must be measured again.
                scrollSpy.reset();
                adapter.setData(comments);
                // Only the first delivery installs the adapter; later deliveries update the same
                // adapter through setData.
                if (getListAdapter() == null)
                    setListAdapter(adapter);
            }
        });
        subscriptions.add(models.getUser(), new Action1<User>() {
            @Override
            public void call(User user) {
                adapter.setUser(user);
            }
        });
        subscriptions.add(models.getLinks(), new Action1<HashMap<UUID, BasicUser>>() {
            @Override
            public void call(HashMap<UUID, BasicUser> links) {
                adapter.setLinks(links);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.no_comments_yet));

        if (SessionHelper.needsRestart())
            return;

        ListView list = getListView();
        // scrollSpy was created in onCreate, which runs before onViewCreated, so it is ready to
        // receive scroll events here.
        list.setOnScrollListener(scrollSpy);
        list.setOnItemLongClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SessionHelper.needsRestart())
            return;

        // Updates arrive only between onResume and onPause.
        subscriptions.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (SessionHelper.needsRestart())
            return;

        subscriptions.cancel();
    }

    @Override
    public void onScrollSpyStateChanged(boolean nearEnd) {
        // Only one page request at a time, and none once all comments are loaded.
        if (!nearEnd || (model == null) || model.isComplete() || model.hasRunningRequest())
            return;

        // The new page arrives through the comments subscription, which calls scrollSpy.reset, so
        // that a later scroll near the new end reports nearEnd again and requests the page after
        // it.
        model.requestChunk();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Called only because onCreate set setHasOptionsMenu(true); the menu supplies the
        // action_add_comment item handled below.
        inflater.inflate(R.menu.comments, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_comment) {
            showAddDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAddDialog() {
        // Captured as final so the failure callback can still show its toast after the dialog has
        // closed.
        final Context context = getActivity();
        final EditText input = new EditText(context);

        new AlertDialog.Builder(context)
                .setTitle(R.string.add_comment)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes whitespace-only input count as empty, so "   " is not
                        // sent either.
                        String text = input.getText().toString().trim();
                        // An empty comment is not sent.
                        if (TextUtils.isEmpty(text))
                            return;

                        // The last action runs only on failure; it logs the object's UUID and
                        // shows a toast.
                        session.getService().addComment(uuid, text, null, new Action1<Exception>() {
                            @Override
                            public void call(Exception exception) {
                                Timber.i(exception, "Adding comment to object %s failed", uuid);
                                Toast.makeText(context, R.string.error_adding_comment_failed, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Context context = getActivity();
        // The UUID is read before the dialog opens, so the comment deleted is the one that was
        // pressed even if the list changes while the dialog is shown.
        final UUID commentUuid = adapter.getItem(position);

        new AlertDialog.Builder(context)
                .setTitle(R.string.action_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        session.getService().deleteComment(commentUuid, null, new Action1<Exception>() {
                            @Override
                            public void call(Exception exception) {
                                Timber.i(exception, "Deleting comment %s failed", commentUuid);
                                Toast.makeText(context, R.string.error_delete_comment_failed, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();

        // Returning true consumes the long press, so it does not also count as a normal item
        // click.
        return true;
    }
}
