/*
 * Lets the user pick a stored account or add a new one, and both paths go through LoginActivity
 * started for a result. ChooseAccountFragment reports the choice through the Listener callbacks. A
 * picked account is looked up by username and its stored password is sent with auto-login on,
 * while a new account opens an empty login form. A RESULT_OK from either request closes this
 * chooser.
 */
package de.velvitra.android.ui.activities;

import android.accounts.Account;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import de.velvitra.android.R;
import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.ui.fragments.ChooseAccountFragment;
import de.velvitra.android.ui.misc.TransitionHelper;

public class ChooseAccountActivity extends Activity implements ChooseAccountFragment.Listener
{
	/*
	 * ************************************************************
	 * CONSTANTS
	 * ************************************************************
	 */

	// request codes
	private static final int REQUEST_CODE_LOGIN = 1;
	private static final int REQUEST_CODE_NEW_ACCOUNT = 2;



	/*
	 * ************************************************************
	 * VARIABLES
	 * ************************************************************
	 */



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
		setContentView(R.layout.activity_choose_accounts);

		// create fragment
		if(savedInstanceState == null)
		{
			// Added only on first creation; after a restore the FragmentManager recreates the
			// fragment itself, and adding it here too would stack a second copy in the container.
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, new ChooseAccountFragment());
			ft.commit();
		}
	}

	@Override
	public void onAccountClick( String username )
	{
		// get account
		AccountsFacade accounts = new AccountsFacade(this);
		Account account = accounts.getAccount(username);
		// The account may have been removed since the list was shown; then only a toast appears
		// and no login starts.
		if(account == null)
		{
			Toast.makeText(this, "The selected account can not be found anymore.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// start login
			String password = accounts.getPassword(account);
			// With autologin true, LoginActivity logs in straight away instead of waiting for the
			// form.
			Intent intent = LoginActivity.createIntent(this, username, password, true);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
			TransitionHelper.applyNextTransition(this);
		}
	}

	@Override
	public void onNewAccountClick()
	{
		Intent intent = LoginActivity.createIntent(this);
		startActivityForResult(intent, REQUEST_CODE_NEW_ACCOUNT);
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

		// The request code is not checked, so success from either request finishes the chooser; a
		// failed or canceled login leaves it open for another choice.
		if(resultCode == RESULT_OK)
			finish();
	}



	/*
	 * ************************************************************
	 * METHODS
	 * ************************************************************
	 */



	/*
	 * ************************************************************
	 * INNER CLASSES / INTERFACES
	 * ************************************************************
	 */

}
