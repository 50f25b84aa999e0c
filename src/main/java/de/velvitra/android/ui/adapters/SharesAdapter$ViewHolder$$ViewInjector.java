/*
 * Binds the avatar, title and share-level views of SharesAdapter.ViewHolder by id, casting each to
 * AvatarView, TextView or ImageView. reset nulls the same three fields.
 */
package de.velvitra.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvitra.android.R;
import de.velvitra.android.ui.views.AvatarView;

public class SharesAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SharesAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (AvatarView) view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'text1'");
    target.text1 = (TextView) view;
    // The shareLevel id fills the field named shareLevelImage, so the field name and the id differ
    // here.
    view = finder.findRequiredView(source, R.id.shareLevel, "field 'shareLevelImage'");
    target.shareLevelImage = (ImageView) view;
  }

  public static void reset(SharesAdapter.ViewHolder target) {
    target.avatar = null;
    target.text1 = null;
    target.shareLevelImage = null;
  }
}
