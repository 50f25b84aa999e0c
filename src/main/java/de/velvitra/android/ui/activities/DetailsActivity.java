/*
 * Shows the details of one object, chosen by UUID and type from the launch intent, and offers a
 * logout action. createFragment passes both values to a new DetailsFragment. Logout closes the
 * session held by the base FragmentActivity, clears the active account, opens StartupActivity and
 * finishes this activity.
 */
package de.velvitra.android.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.velvitra.android.R;
import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.ui.activities.base.FragmentActivity;
import de.velvitra.android.ui.fragments.DetailsFragment;
import de.velvitra.android.ui.misc.TransitionHelper;

import java.util.UUID;

public class DetailsActivity extends FragmentActivity
{
	/*
	 * ************************************************************
	 * CONSTANTS
	 * ************************************************************
	 */

	// extras
	public static final String EXTRA_UUID = "uuid";
	public static final String EXTRA_TYPE = "type";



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
	protected Fragment createFragment()
	{
		Intent intent = getIntent();
		UUID uuid = (UUID)intent.getSerializableExtra(EXTRA_UUID);
		// getStringExtra returns null when the type is absent, and the fragment then gets a null
		// type.
		String type = intent.getStringExtra(EXTRA_TYPE);

		Bundle args = new Bundle();
		args.putSerializable("uuid", uuid);
		args.putString("type", type);

		DetailsFragment f = new DetailsFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.details_activity, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean result;

		switch(item.getItemId())
		{
			// The session is closed before the account is cleared and StartupActivity starts; only
			// this activity is finished here, so activities below it in the task stay.
			case R.id.action_logout:
				// close session
				session.close();

				// delete session data
				AccountsFacade accounts = new AccountsFacade(this);
				accounts.clearActiveAccount();

				// goto start screen
				Intent intent = new Intent(this, StartupActivity.class);
				// No intent flags are set, so StartupActivity is pushed as a new activity on the
				// task.
				startActivity(intent);

				// kill activities
				finish();
				TransitionHelper.applyBackTransition(this);
				result = true;
				break;

			default:
				// All other items are left to FragmentActivity.
				result = super.onOptionsItemSelected(item);
		}

		return result;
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
