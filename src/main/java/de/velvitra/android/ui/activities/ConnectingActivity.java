/*
 * Takes a login from credentials to a signed-in state. It reads the username and password from its
 * intent, gets a new session from SessionManager or reuses the running one after a recreation, and
 * handles session state changes while resumed. Authentication stores or updates the Android
 * account, marks it active and opens ObjectListActivity. An error finishes the activity with one
 * of two failure codes, chosen by whether the first stage passed. After a back press sets
 * canceled, every later state is ignored.
 */
package de.velvitra.android.ui.activities;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.velvitra.android.R;
import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.ui.misc.TransitionHelper;

import timber.log.Timber;

public class ConnectingActivity extends Activity implements Session.Listener
{
	/*
	 * ************************************************************
	 * CONSTANTS
	 * ************************************************************
	 */

	// result codes
	public static final int RESULT_INITIALIZATION_FAILED    = RESULT_FIRST_USER;
	/**
	 * Offsets from RESULT_FIRST_USER keep both codes apart from RESULT_OK and RESULT_CANCELED;
	 * LoginActivity reacts only to the authentication failure.
	 */
	public static final int RESULT_AUTHENTICATION_FAILED    = RESULT_FIRST_USER + 1;

	// extras
	public static final String EXTRA_USERNAME = "username";
	public static final String EXTRA_PASSWORD = "password";



	/*
	 * ************************************************************
	 * VARIABLES
	 * ************************************************************
	 */

	// session
	private boolean    canceled;
	private boolean    initialized;    // whether the initialization was successful or not yet
	private Session    session;
	private String     username;
	private String     password;


	/*
	 * ************************************************************
	 * CONSTRUCTORS
	 * ************************************************************
	 */



	/*
	 * ************************************************************
	 * SETTERS / GETTERS
	 * ************************************************************
	 */



	/*
	 * ************************************************************
	 * INHERITED METHODS
	 * ************************************************************
	 */

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connecting);

		// handle intent
		Intent intent = getIntent();
		username = intent.getStringExtra(EXTRA_USERNAME);
		password = intent.getStringExtra(EXTRA_PASSWORD);
		// Both extras are required; if either is missing, onCreate throws.
		if(username == null || password == null)
			throw new RuntimeException("username and password must not be null");

		// get session
		if(savedInstanceState != null && SessionManager.hasSession())
		{
			// After a recreation such as a rotation, the running session is reused, so the
			// connection is not started a second time.
			session = SessionManager.getSession();
		}
		else
		{
			// add connecting fragment, unless the framework restored it
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// When a restore finds no session, the framework has already re-added the fragment, so
			// this transaction commits nothing.
			if(savedInstanceState == null)
				ft.add(R.id.container, new ConnectingFragment());
			ft.commit();

			// create and start session
			session = SessionManager.newSession(this, getString(R.string.server_url), username, password);
			session.start();
		}

		// initialize variables
		canceled = false;
		// Both flags are reset even when a session is reused. initialized becomes true again when
		// the current state or a later one is INITIALIZED or AUTHENTICATING.
		initialized = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// register session
		session.onResume(this);
		// The state may have moved on while paused, when no callback arrives, so the current state
		// is handled at once.
		handleSessionState(session.getState());
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// unregister session
		session.onPause();
	}

	@Override
	public void onSessionStateChange( Session.State state )
	{
		Timber.d("Session state changed to %s", state);
		handleSessionState(state);
	}

	/**
	 * INITIALIZED, or AUTHENTICATING for a reused session that passed it before this activity
	 * listened, only records that the first stage passed. That flag later decides which failure
	 * code an error gets.
	 */
	public void handleSessionState( Session.State state )
	{
		// After a back press nothing more runs, not even for an AUTHENTICATED state, so no account
		// is saved and no activity is started.
		if(canceled)
			return;

		// check
		if(state == Session.State.INITIALIZED || state == Session.State.AUTHENTICATING)
			initialized = true;
		else if(state == Session.State.AUTHENTICATED)
			onSessionAuthenticated();
		else if(state == Session.State.ERRORED)
			onSessionError();

		updateStatus(state);
	}

	private void onSessionAuthenticated()
	{
		// create account in android accounts settings
		AccountsFacade accounts = new AccountsFacade(this);
		// Accounts are matched by username: a new name creates an account, while a known name only
		// gets its password refreshed.
		Account account = accounts.getAccount(username);
		if(account == null)
		{
			Timber.i("Saving new account in AccountManager");
			account = accounts.addAccount(username, password);
			// On failure only the toast appears; sync setup is skipped, but the username is still
			// set as the active account.
			if(account == null)
				Toast.makeText(this, "An error occurred while creating your account.", Toast.LENGTH_LONG).show();
		}
		else
		{
			// update password if necessary
			accounts.setPassword(account, password);
		}

		// enable auto sync
		if(account != null && accounts.getUserData(account, "contact_sync_activated") == null)
		{
			// The marker written next makes this a one-time step, so a user who later turns
			// contact sync off is not switched back on at the next login.
			ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
			accounts.setUserData(account, "contact_sync_activated", "true");
		}

		// set as active account
		accounts.setActiveAccount(username);

		// start object list
		Bundle extras = getIntent().getExtras(); assert extras != null;
		// The credentials are dropped so they are not forwarded; other extras, such as those
		// LoginActivity copied from its own launch intent, go on to ObjectListActivity.
		extras.remove(EXTRA_USERNAME);
		extras.remove(EXTRA_PASSWORD);
		Intent intent = new Intent(this, ObjectListActivity.class);
		intent.putExtras(extras);
		startActivity(intent);

		// finish connecting activity
		setResult(RESULT_OK);
		// RESULT_OK lets LoginActivity, and through it ChooseAccountActivity, finish too.
		finish();
		TransitionHelper.applyNextTransition(this);
	}

	private void onSessionError()
	{
		// A set initialized flag means the error came after the first stage: the active account is
		// cleared and LoginActivity marks both fields. An earlier error shows a toast and returns
		// RESULT_INITIALIZATION_FAILED, which leaves the login form as it was.
		if(initialized)
		{
			// remove session info
			new AccountsFacade(this).clearActiveAccount();
			setResult(RESULT_AUTHENTICATION_FAILED);
		}
		else
		{
			Toast.makeText(this, R.string.error_during_authentication, Toast.LENGTH_LONG).show();
			setResult(RESULT_INITIALIZATION_FAILED);
		}

		// finish
		finish();
		TransitionHelper.applyBackTransition(this);
	}

	private void updateStatus( Session.State state )
	{
		TextView statusView = (TextView)findViewById(R.id.label_status);
		// findViewById returns null when no view with that id is in the hierarchy, and the update
		// is then skipped.
		if(statusView != null)
		{
			switch(state)
			{
				// AUTHENTICATED keeps the authenticating text; every other state, INITIALIZED and
				// ERRORED included, shows connecting.
				case AUTHENTICATING:
				case AUTHENTICATED:
					statusView.setText(R.string.authenticating);
					break;

				default:
					statusView.setText(R.string.connecting);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Set before super finishes the activity, so handleSessionState drops any late state
		// callbacks.
		canceled = true;
		super.onBackPressed();
		TransitionHelper.onBackPressed(this);
	}



	/*
	 * ************************************************************
	 * METHODS
	 * ************************************************************
	 */

	public static Intent createIntent( Context context, String username, String password )
	{
		Intent intent = new Intent(context, ConnectingActivity.class);
		intent.putExtra(EXTRA_USERNAME, username);
		intent.putExtra(EXTRA_PASSWORD, password);
		return intent;
	}



	/*
	 * ************************************************************
	 * INNER CLASSES / INTERFACES
	 * ************************************************************
	 */

	public static class ConnectingFragment extends Fragment
	{
		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
		{
			// Inflated without attaching, since the framework adds the returned view to the
			// container itself.
			return inflater.inflate(R.layout.fragment_connecting, container, false);
		}
	}
}
