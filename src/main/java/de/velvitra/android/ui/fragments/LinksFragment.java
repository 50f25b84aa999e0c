/*
 * Shows the user's links in a list, filled from a model subscription, and offers an invite action.
 * onCreate registers the subscription; each delivery replaces the adapter's links and sets the
 * adapter on the list. onResume starts the subscription and onPause cancels it. The invite dialog
 * is kept in a field so activity results that reach this fragment can be passed on to it.
 */
package de.velvitra.android.ui.fragments;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.Subscriptions;
import de.velvitra.android.ui.adapters.LinksAdapter;
import de.velvitra.android.ui.dialogs.InviteDialog;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.util.lambda.Action1;

import java.util.HashMap;
import java.util.UUID;

public class LinksFragment extends ListFragment
{

	private Subscriptions subscriptions = new Subscriptions();
	private LinksAdapter adapter;
	private InviteDialog inviteDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!SessionHelper.needsRestart())
		{
			setHasOptionsMenu(true);
			Context context = getActivity();
			assert context != null;
			Session session = SessionManager.getAuthenticatedSession();
			assert session != null;
			Models models = session.getModels();
			assert models != null;
			// The callback uses adapter, which is assigned just below. This works because
			// subscriptions start only in onResume, after onCreate has finished.
			subscriptions.add(models.getLinks(), new Action1<HashMap<UUID, BasicUser>>() {
				@Override
				public void call(HashMap<UUID, BasicUser> links) {
					adapter.setLinks(links);
					// No adapter is set until the first delivery, so the list keeps the
					// ListFragment loading state until links arrive. Later deliveries set the same
					// adapter again.
					setListAdapter(adapter);
				}
			});
			adapter = new LinksAdapter(context);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list shows this text when the adapter holds no links.
		setEmptyText(getString(R.string.no_links_yet));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!SessionHelper.needsRestart())
			subscriptions.start();
	}

	@Override public void onPause()
	{
		super.onPause();
		if (!SessionHelper.needsRestart())
			subscriptions.cancel();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.links_fragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
			case R.id.action_invite:
				FragmentManager fm = getFragmentManager();
				assert fm != null;
				inviteDialog = InviteDialog.create();
				inviteDialog.show(fm, "invite");
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the fragment rather than the dialog, so they are passed on. Only the
		// dialog from the most recent invite action receives them.
		if (inviteDialog != null)
			inviteDialog.onActivityResult(requestCode, resultCode, data);
	}

	public void refresh()
	{
		subscriptions.invalidate();
	}

}
