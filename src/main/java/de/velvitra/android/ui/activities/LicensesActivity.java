/*
 * Displays the licenses page bundled as a raw resource. onCreate reads R.raw.licenses into a
 * string with getStringFromInputStream, logs it, and loads it into a WebView that fills the whole
 * content. The up button and the back key both leave with the back transition.
 */
package de.velvitra.android.ui.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import de.velvitra.android.R;
import de.velvitra.android.ui.misc.TransitionHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import timber.log.Timber;

public class LicensesActivity extends Activity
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
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		// create web view
		WebView webView = new WebView(this);
		setContentView(webView);

		InputStream is = getResources().openRawResource(R.raw.licenses);
		String html = getStringFromInputStream(is);
		Timber.d(html);
		// The html is passed as data together with its MIME type and encoding, not loaded from a
		// URL.
		webView.loadData(html, "text/html", "utf-8");

		// set back button
		ActionBar actionBar = getActionBar();assert actionBar != null;
		// Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean result;

		switch(item.getItemId())
		{
			case android.R.id.home:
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

	private static String getStringFromInputStream( InputStream is )
	{
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try
		{
			// InputStreamReader without a charset decodes with the platform default.
			br = new BufferedReader(new InputStreamReader(is));
			// readLine drops line endings and the lines are appended with no separator, so the
			// lines foo and bar become foobar; words at line ends join up.
			while((line = br.readLine()) != null)
				sb.append(line);
		}
		catch(IOException e)
		{
			// A read error is logged, and whatever was read up to then is returned, possibly an
			// empty string.
			Timber.e(e, "Reading InputStream failed");
		}
		finally
		{
			if(br != null)
			{
				try
				{
					// Closing the reader also closes the raw resource stream it wraps.
					br.close();
				}
				catch(IOException e)
				{
					Timber.e(e, "Reading InputStream failed");
				}
			}
		}

		return sb.toString();
	}



	/*
	 * ************************************************************
	 * INNER CLASSES / INTERFACES
	 * ************************************************************
	 */

}
