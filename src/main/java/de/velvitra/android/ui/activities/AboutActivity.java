package de.velvitra.android.ui.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.velvitra.android.R;
import de.velvitra.android.ui.misc.TransitionHelper;

import org.joda.time.DateTime;

public class AboutActivity extends Activity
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

	// views
	@InjectView(R.id.version)   TextView versionView;
	@InjectView(R.id.copyright) TextView copyrightView;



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
		setContentView(R.layout.activity_about);
		// Must follow setContentView, because the injector looks the views up in the layout just
		// set; until then both fields are null.
		ButterKnife.inject(this);

		// set views
		versionView.setText(getString(R.string.about_version, "1.0.0"));
		// The year is read from the device clock each time the screen is created and formatted
		// into about_copyright; the version is a fixed text formatted into about_version.
		copyrightView.setText(getString(R.string.about_copyright, new DateTime().getYear()));

		// set back button
		ActionBar actionBar = getActionBar(); assert actionBar != null;
		// Shows the up arrow, whose tap arrives in onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;

		switch(item.getItemId())
		{
			case android.R.id.home:
				// Up behaves like back: the activity finishes and the back transition is applied
				// right after, in the same order as in onBackPressed.
				finish();
				TransitionHelper.applyBackTransition(this);
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		TransitionHelper.applyBackTransition(this);
	}



	/*
	 * ************************************************************
	 * METHODS
	 * ************************************************************
	 */

	// ON CLICK
	@OnClick(R.id.licenses)
	public void onLicensesClick()
	{
		// Runs from the listener the injector puts on R.id.licenses; the next transition follows
		// startActivity.
		startActivity(new Intent(this, LicensesActivity.class));
		TransitionHelper.applyNextTransition(this);
	}



	/*
	 * ************************************************************
	 * INNER CLASSES / INTERFACES
	 * ************************************************************
	 */



}
