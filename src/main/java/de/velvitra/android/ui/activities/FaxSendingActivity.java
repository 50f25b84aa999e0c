/*
 * Opens the fax sending screen for one object given by a UUID. The UUID travels from createIntent
 * through the launch intent to createFragment, which the base FragmentActivity calls for its
 * content. It reaches a new FaxSendingFragment as the uuid argument.
 */
package de.velvitra.android.ui.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.velvitra.android.ui.activities.base.FragmentActivity;
import de.velvitra.android.ui.fragments.FaxSendingFragment;

import java.util.UUID;

public class FaxSendingActivity extends FragmentActivity
{
	/*
	 * ************************************************************
	 * CONSTANTS
	 * ************************************************************
	 */

	// extras
	public static final String EXTRA_UUID = "uuid";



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
		// Any intent without EXTRA_UUID yields null here, and the fragment then receives that null
		// as its uuid.
		UUID uuid = (UUID)intent.getSerializableExtra(EXTRA_UUID);

		Bundle args = new Bundle();
		// The bundle key uuid is written out literally rather than reusing EXTRA_UUID, though both
		// hold the same text.
		args.putSerializable("uuid", uuid);

		FaxSendingFragment f = new FaxSendingFragment();
		f.setArguments(args);
		return f;
	}



	/*
	 * ************************************************************
	 * METHODS
	 * ************************************************************
	 */

	public static Intent createIntent( Context ctx, UUID uuid )
	{
		Intent intent = new Intent(ctx, FaxSendingActivity.class);
		// The counterpart of createFragment: it uses the same key and the Serializable form that
		// createFragment reads back.
		intent.putExtra(EXTRA_UUID, uuid);
		return intent;
	}



	/*
	 * ************************************************************
	 * INNER CLASSES / INTERFACES
	 * ************************************************************
	 */

}
