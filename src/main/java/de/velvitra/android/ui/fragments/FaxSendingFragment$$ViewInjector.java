/*
 * Binds the fields of FaxSendingFragment to the views with matching ids in source, and sends
 * clicks on the contact card to the fragment's onChooseContactsClick. inject must run after the
 * layout is inflated and before any of these fields are read. reset nulls the same ten fields, so
 * the fragment keeps no views once its view is gone.
 */
package de.velvitra.android.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvitra.android.R;

public class FaxSendingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final de.velvitra.android.ui.fragments.FaxSendingFragment target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when an id is missing, so each field set
    // here can be used without a null check. The string names the field for that failure's
    // message.
    view = finder.findRequiredView(source, R.id.sender_phone_number_row, "field 'senderPhoneNumberRow'");
    target.senderPhoneNumberRow = view;
    view = finder.findRequiredView(source, R.id.sender_phone_number, "field 'senderPhoneNumberSpinner'");
    target.senderPhoneNumberSpinner = (Spinner) view;
    view = finder.findRequiredView(source, R.id.phone_number, "field 'phoneNumberView'");
    target.phoneNumberView = (EditText) view;
    view = finder.findRequiredView(source, R.id.choose_from_contacts_label, "field 'chooseFromContactsLabel'");
    target.chooseFromContactsLabel = view;
    view = finder.findRequiredView(source, R.id.contact_details, "field 'contactDetailsView'");
    target.contactDetailsView = view;
    view = finder.findRequiredView(source, R.id.contact_avatar, "field 'contactAvatarView'");
    target.contactAvatarView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.contact_name, "field 'contactNameView'");
    target.contactNameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_subtitle, "field 'contactSubtitleView'");
    target.contactSubtitleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.fax_report_status_card, "field 'faxReportStatusCard'");
    target.faxReportStatusCard = view;
    view = finder.findRequiredView(source, R.id.fax_report_status, "field 'faxReportStatusView'");
    target.faxReportStatusView = (TextView) view;
    // The card is looked up only to attach the listener. No field keeps it, so reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.contact_card, "method 'onChooseContactsClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // The clicked view is ignored; the fragment decides from its own state whether to open
          // the picker.
          target.onChooseContactsClick();
        }
      });
  }

  /**
   * Clears exactly the fields inject assigned. The click listener stays on the card view itself.
   */
  public static void reset(de.velvitra.android.ui.fragments.FaxSendingFragment target) {
    target.senderPhoneNumberRow = null;
    target.senderPhoneNumberSpinner = null;
    target.phoneNumberView = null;
    target.chooseFromContactsLabel = null;
    target.contactDetailsView = null;
    target.contactAvatarView = null;
    target.contactNameView = null;
    target.contactSubtitleView = null;
    target.faxReportStatusCard = null;
    target.faxReportStatusView = null;
  }
}
