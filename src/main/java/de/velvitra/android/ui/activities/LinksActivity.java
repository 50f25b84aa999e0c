package de.velvitra.android.ui.activities;

import android.app.Fragment;

import de.velvitra.android.ui.activities.base.FragmentActivity;
import de.velvitra.android.ui.fragments.LinksFragment;

/**
 * Hosts a LinksFragment. Unlike the other fragment hosts, it reads no extras, so the fragment gets
 * no arguments.
 */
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
		// Returns a new instance on each call, with no arguments set.
		return new LinksFragment();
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
