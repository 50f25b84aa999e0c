/*
 * Binds and unbinds ObjectListActivity's drawer field. inject looks up the required drawer_layout
 * view through the finder, which fails if the view is absent, and casts it to DrawerLayout; reset
 * sets the field back to null.
 */
package de.velvitra.android.ui.activities;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import de.velvitra.android.R;

public class ObjectListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final de.velvitra.android.ui.activities.ObjectListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = (DrawerLayout) view;
  }

  public static void reset(de.velvitra.android.ui.activities.ObjectListActivity target) {
    target.drawerLayout = null;
  }
}
