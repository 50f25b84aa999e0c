/*
 * Collects credentials through LoginFragment and hands each login to ConnectingActivity, started
 * for a result. On first creation it logs in by itself when launched with auto-login and both
 * credentials. A RESULT_OK from ConnectingActivity is passed up to the caller and this activity
 * finishes. An authentication failure marks the form fields, and other results leave the form
 * unchanged.
 */
package de.velvitra.android.ui.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.velvitra.android.R;
import de.velvitra.android.ui.fragments.LoginFragment;
import de.velvitra.android.ui.misc.TransitionHelper;

public class LoginActivity extends Activity implements LoginFragment.Listener
{
	/*
	 * ************************************************************
	 * CONSTANTS
	 * ************************************************************
	 */

	// request codes
	private static final int REQUEST_CODE_LOGIN = 1;

	// fragments
	private static final String FRAGMENT_LOGIN = "login";

	// extras
	public static final String EXTRA_AUTOLOGIN = "auto-login";
	public static final String EXTRA_USERNAME = "username";
	public static final String EXTRA_PASSWORD = "password";



	/*
	 * ************************************************************
	 * VARIABLES
	 * ************************************************************
	 */

	private LoginFragment loginFragment;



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
		setContentView(R.layout.activity_login);

		Intent intent = getIntent();
		String username = intent.getStringExtra(EXTRA_USERNAME);
		String password = intent.getStringExtra(EXTRA_PASSWORD);

		// create fragment
		if(savedInstanceState == null)
		{
			// Create fragment
			Bundle args = new Bundle();
			// Only the username prefills the form; the password stays in the intent for
			// auto-login.
			args.putString("username", username);
			loginFragment = new LoginFragment();
			loginFragment.setArguments(args);

			// add fragment
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Since loginFragment is not saved, the tag lets a restored activity find the fragment
			// the framework recreated.
			ft.add(R.id.container, loginFragment, FRAGMENT_LOGIN);
			ft.commit();
		}
		else
		{
			// After a restore this reference must be found again, because onActivityResult uses it
			// to mark the fields.
			loginFragment = (LoginFragment)getFragmentManager().findFragmentByTag(FRAGMENT_LOGIN);
		}

		// only proceed if we received the login info
		boolean autologin = intent.getBooleanExtra(EXTRA_AUTOLOGIN, false);
		// Auto-login runs on the first creation only, not after a restore, and needs the flag and
		// both credentials to be non-null.
		if(savedInstanceState != null || !autologin || username == null || password == null)
			return;

		// login
		onLoginClick(username, password);
	}

	@Override
	public void onLoginClick( String username, String password )
	{
		// The launch extras (e.g. the object a notification opens) go on; the given credentials win.
		Intent intent = new Intent(this, ConnectingActivity.class).putExtras(getIntent());
		// Both classes use the keys username and password, so these values overwrite the copied
		// ones. The auto-login flag and other launch extras ride along to ConnectingActivity and
		// from there to ObjectListActivity.
		intent.putExtras(ConnectingActivity.createIntent(this, username, password));
		// onActivityResult does not check the request code; only the result code matters.
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
		TransitionHelper.applyNextTransition(this);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		TransitionHelper.onBackPressed(this);
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);

		// login was successful -> finish activity and return to let main activity proceed
		if(resultCode == RESULT_OK)
		{
			// Passing RESULT_OK on lets a caller such as ChooseAccountActivity close as well.
			setResult(resultCode);
			finish();
		}
		else if(resultCode == ConnectingActivity.RESULT_AUTHENTICATION_FAILED)
		{
			// Both fields are marked and focus goes to the username, since the failure code does
			// not say which value was wrong.
			loginFragment.setUsernameError(R.string.login_failed_check_username);
			loginFragment.setPasswordError(R.string.login_failed_check_password);
			loginFragment.focusUsernameView();
		}
	}



	/*
	 * ************************************************************
	 * METHODS
	 * ************************************************************
	 */

	public static Intent createIntent( Context context )
	{
		// Carries no extras, so onCreate finds no credentials and the form starts empty without
		// auto-login.
		return new Intent(context, LoginActivity.class);
	}

	public static Intent createIntent( Context context, String username, String password, boolean autologin )
	{
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(EXTRA_USERNAME, username);
		intent.putExtra(EXTRA_PASSWORD, password);
		// Auto-login needs all three extras; with autologin false, only the username is used, to
		// prefill the form.
		intent.putExtra(EXTRA_AUTOLOGIN, autologin);
		return intent;
	}



	/*
	 * ************************************************************
	 * INNER CLASSES / INTERFACES
	 * ************************************************************
	 */

}
