/*
 * Binds the eight views of a SharesSummaryView layout to its fields. Five rows are held as plain
 * views, and three flow layouts receive avatars. inject looks up each id in the source through the
 * ButterKnife finder and casts the three lists to FlowLayout. reset nulls all eight fields so the
 * target drops its view references.
 */
package de.velvitra.android.ui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.wefika.flowlayout.FlowLayout;

import de.velvitra.android.R;

public class SharesSummaryView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SharesSummaryView target, Object source) {
    View view;
    // Each lookup requires its id to exist in the source. The description names the field to
    // report if it does not.
    view = finder.findRequiredView(source, R.id.sharesRowLoading, "field 'rowLoading'");
    target.rowLoading = view;
    view = finder.findRequiredView(source, R.id.sharesRowEmpty, "field 'rowEmpty'");
    target.rowEmpty = view;
    view = finder.findRequiredView(source, R.id.sharesRowRead, "field 'rowRead'");
    target.rowRead = view;
    view = finder.findRequiredView(source, R.id.sharesRowWrite, "field 'rowWrite'");
    target.rowWrite = view;
    view = finder.findRequiredView(source, R.id.sharesRowPropagate, "field 'rowPropagate'");
    target.rowPropagate = view;
    // The cast requires these three ids to be FlowLayouts in the inflated layout.
    view = finder.findRequiredView(source, R.id.sharesListRead, "field 'listRead'");
    target.listRead = (FlowLayout) view;
    view = finder.findRequiredView(source, R.id.sharesListWrite, "field 'listWrite'");
    target.listWrite = (FlowLayout) view;
    view = finder.findRequiredView(source, R.id.sharesListPropagate, "field 'listPropagate'");
    target.listPropagate = (FlowLayout) view;
  }

  public static void reset(SharesSummaryView target) {
    target.rowLoading = null;
    target.rowEmpty = null;
    target.rowRead = null;
    target.rowWrite = null;
    target.rowPropagate = null;
    target.listRead = null;
    target.listWrite = null;
    target.listPropagate = null;
  }
}
