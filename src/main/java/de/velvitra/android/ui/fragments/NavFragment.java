/*
 * Builds the navigation list from rows inflated by hand: a user header, type filters, a spacer and
 * a links entry, all merged into one MergeAdapter. A click is resolved by comparing the clicked
 * row view with the stored element fields, then forwarded to the host activity through Listener. A
 * user subscription created in onCreate fills the header's name and avatar. It is started in
 * onResume and cancelled in onPause.
 */
package de.velvitra.android.ui.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import de.velvitra.android.R;
import de.velvitra.android.api.DownloadService;
import de.velvitra.android.api.model.User;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.Subscription;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.ui.views.AvatarView;
import de.velvitra.android.util.lambda.Action1;

import timber.log.Timber;

public class NavFragment extends ListFragment implements AdapterView.OnItemClickListener
{

	private Subscription<User> userSubscription;
	private MergeAdapter adapter;
	private View userElement;
	private View allObjectsElement;
	private View recordingsElement;
	private View faxesElement;
	private View volumesElement = null;
	private View conferencesElement;
	private View linksElement;
	private View settingsElement = null;
	private Listener listener;

	/**
	 * Callbacks to the host activity. onAttach casts the activity to this interface, so any host
	 * must implement it.
	 */
	public interface Listener
	{
		void onProfileClicked();
		void onTypeFilterClicked(String type);
		void onLinksClicked();
		void onSettingsClicked();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Timber.d("Attached to %s", activity.getClass().getSimpleName());
		// A host that does not implement Listener makes this cast throw ClassCastException.
		listener = (Listener)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!SessionHelper.needsRestart())
		{
			Activity activity = getActivity();
			assert activity != null;
			Session session = SessionManager.getAuthenticatedSession();
			assert session != null;
			Models models = session.getModels();
			assert models != null;
			DownloadService downloadService = session.getServiceManager().getDownloadService();
			assert downloadService != null;
			userSubscription = new Subscription<>(models.getUser(), new Action1<User>()
			{
				@Override
				public void call(User user)
				{
					// The header is written only through userElement, which exists only after
					// onCreateView; starting the subscription in onResume keeps callbacks after
					// that point. The name is the first and last name joined by one space.
					String name = String.format("%s %s", user.firstname, user.lastname);
					TextView nameView = (TextView)userElement.findViewById(R.id.name);
					nameView.setText(name);
					AvatarView avatar = (AvatarView)userElement.findViewById(R.id.avatar);
					avatar.setUUID(user.uuid);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Rows are added to the adapter, not to the layout. The default ListFragment view from
		// super holds the list.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (!SessionHelper.needsRestart())
		{
			// A new view gets a new adapter, so its rows are not added twice.
			adapter = new MergeAdapter();
			userElement = inflater.inflate(R.layout.nav_element_user, null);
			// The true flag marks the row as enabled, so it takes clicks.
			adapter.addView(userElement, true);
			allObjectsElement = addElement(inflater, R.string.nav_all_objects, R.drawable.velvitra_object_all);
			recordingsElement = addElement(inflater, R.string.nav_recordings, R.drawable.velvitra_object_voicemail);
			faxesElement = addElement(inflater, R.string.nav_faxes, R.drawable.velvitra_object_fax);
			conferencesElement = addElement(inflater, R.string.nav_conferences, R.drawable.velvitra_object_conference);
			addSpacer(inflater);
			linksElement = addElement(inflater, R.string.nav_links, R.drawable.velvitra_connection);
		}
		return view;
	}

	/**
	 * iconRes is an Integer so that null can skip the icon; every call here passes one.
	 */
	private View addElement(LayoutInflater inflater, int labelRes, Integer iconRes)
	{
		View view = inflater.inflate(R.layout.nav_element, null);
		assert view != null;
		TextView textView = (TextView)view.findViewById(R.id.text);
		textView.setText(labelRes);
		if (iconRes != null)
		{
			ImageView iconView = (ImageView)view.findViewById(R.id.icon);
			iconView.setImageResource(iconRes);
		}
		adapter.addView(view, true);
		return view;
	}

	private void addSpacer(LayoutInflater inflater)
	{
		View view = inflater.inflate(R.layout.nav_element_spacer, null);
		// The spacer is added without the enabled flag, so it does not take clicks and never
		// reaches onItemClick.
		adapter.addView(view);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (!SessionHelper.needsRestart())
		{
			// The adapter is set here rather than in onCreateView because getListView needs the
			// created view.
			setListAdapter(adapter);
			ListView list = getListView();
			assert list != null;
			list.setOnItemClickListener(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!SessionHelper.needsRestart())
			userSubscription.start();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (!SessionHelper.needsRestart())
			userSubscription.cancel();
	}

	@Override
	public void onDetach()
	{
		// listener is read and then cleared here, so no callback goes to an activity that is gone.
		Timber.d("Detached from %s", listener.getClass().getSimpleName());
		listener = null;
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Rows are matched by identity against the views added in onCreateView. A null type means
		// no filter; the other strings name object types.
		if (view == userElement)
			listener.onProfileClicked();
		else if (view == allObjectsElement)
			listener.onTypeFilterClicked(null);
		else if (view == recordingsElement)
			listener.onTypeFilterClicked("recording");
		else if (view == faxesElement)
			listener.onTypeFilterClicked("fax");
		else if (view == volumesElement)
			listener.onTypeFilterClicked("volume");
		else if (view == conferencesElement)
			listener.onTypeFilterClicked("conference");
		else if (view == linksElement)
			listener.onLinksClicked();
		else if (view == settingsElement)
			listener.onSettingsClicked();
	}

}
