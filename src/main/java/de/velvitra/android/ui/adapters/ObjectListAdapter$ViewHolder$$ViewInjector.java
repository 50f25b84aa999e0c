/*
 * Binds the three row views of ObjectListAdapter.ViewHolder by their platform ids, and clears them
 * again. inject casts the text1 and text2 views to TextView and the icon view to ImageView, and
 * reset nulls the same three fields.
 */
package de.velvitra.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ObjectListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ObjectListAdapter.ViewHolder target, Object source) {
    View view;
    // The description string names the field that findRequiredView reports when the id is absent
    // from the source.
    view = finder.findRequiredView(source, android.R.id.text1, "field 'text1'");
    target.text1 = (TextView) view;
    view = finder.findRequiredView(source, android.R.id.text2, "field 'text2'");
    target.text2 = (TextView) view;
    view = finder.findRequiredView(source, android.R.id.icon, "field 'icon'");
    target.icon = (ImageView) view;
  }

  public static void reset(ObjectListAdapter.ViewHolder target) {
    target.text1 = null;
    target.text2 = null;
    target.icon = null;
  }
}
