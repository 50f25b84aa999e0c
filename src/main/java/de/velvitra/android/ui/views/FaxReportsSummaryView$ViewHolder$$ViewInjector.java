/*
 * Binds the status icon and receiver text fields of FaxReportsSummaryView.ViewHolder to their
 * views by resource id through a ButterKnife Finder. reset sets both fields back to null. Both
 * lookups are required, and the description string names the field in the finder's error for a
 * missing view.
 */
package de.velvitra.android.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvitra.android.R;

public class FaxReportsSummaryView$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FaxReportsSummaryView.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fax_report_status, "field 'status'");
    target.status = (ImageView) view;
    view = finder.findRequiredView(source, R.id.fax_report_receiver, "field 'receiver'");
    target.receiver = (TextView) view;
  }

  public static void reset(FaxReportsSummaryView.ViewHolder target) {
    target.status = null;
    target.receiver = null;
  }
}
