/*
 * Hosts the links screen. createFragment supplies a LinksFragment to the base FragmentActivity,
 * and results of activities started by this activity are passed down to the fragment in
 * R.id.container.
 */
package de.velvitra.android.ui.activities;

import android.app.Fragment;
import android.content.Intent;

import de.velvitra.android.R;
import de.velvitra.android.ui.activities.base.FragmentActivity;
import de.velvitra.android.ui.fragments.LinksFragment;

public class LinksActivity extends FragmentActivity
{
	/*
	 * ************************************************************
	 * CONSTANTS
	 * ************************************************************
	 */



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
		// Built without arguments, so nothing from the launch intent reaches the fragment.
		return new LinksFragment();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The invite dialog starts the QR scanner from this activity; its fragment takes the result.
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment gets the request code exactly as the activity saw it. The lookup assumes a
		// fragment sits in R.id.container; if there is none, this call throws a
		// NullPointerException.
		getFragmentManager().findFragmentById(R.id.container).onActivityResult(requestCode, resultCode, data);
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
