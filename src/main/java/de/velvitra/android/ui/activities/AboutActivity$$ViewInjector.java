package de.velvitra.android.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvitra.android.R;

public class AboutActivity$$ViewInjector
{
	/**
	 * Binds the about layout's views to the target's fields and wires the licenses click.
	 * findRequiredView fails on any id that is missing from source.
	 */
	public static void inject( ButterKnife.Finder finder, final de.velvitra.android.ui.activities.AboutActivity target, Object source )
	{
		View view;
		view = finder.findRequiredView(source, R.id.version, "field 'versionView'");
		target.versionView = (android.widget.TextView) view;
		view = finder.findRequiredView(source, R.id.copyright, "field 'copyrightView'");
		target.copyrightView = (android.widget.TextView) view;
		view = finder.findRequiredView(source, R.id.licenses, "method 'onLicensesClick'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override
				public void onClick(
					android.view.View p0 )
				{
					target.onLicensesClick();
				}
			}
		);
	}

	/**
	 * Only the view fields are cleared. The click listener stays set on the licenses view.
	 */
	public static void reset( de.velvitra.android.ui.activities.AboutActivity target )
	{
		target.versionView = null;
		target.copyrightView = null;
	}
}
