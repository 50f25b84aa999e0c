/*
 * Shows the reports of one fax object. onCreate subscribes to the session model's object for the
 * UUID, and each delivery replaces the adapter's whole report list; onResume starts that
 * subscription and onPause cancels it. ReportsAdapter keeps its own sorted copy of the reports
 * and, for each row it draws, looks up the receiver in the device contacts and formats the number.
 * Every row is disabled, so the list only displays.
 */
package de.velvitra.android.ui.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.Fax;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.Subscriptions;
import de.velvitra.android.ui.misc.FaxReportStatusUI;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.util.AdaptiveDateFormat;
import de.velvitra.android.util.ContactsFacade;
import de.velvitra.android.util.PhoneNumberFormatter;
import de.velvitra.android.util.lambda.Action1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * All reports of the fax given in ARG_UUID, newest first, updated from the fax's model while
 * resumed.
 */
public class FaxReportsFragment extends ListFragment {
    /**
     * Argument key for the fax UUID; the value must be a Serializable UUID or the cast in onCreate
     * fails.
     */
    private static final String ARG_UUID = "uuid";

    private Subscriptions subscriptions = new Subscriptions();
    private ReportsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a pending restart nothing is set up, so onResume and onPause skip their work too.
        if (SessionHelper.needsRestart())
            return;

        UUID uuid = (UUID) getArguments().getSerializable(ARG_UUID);
        adapter = new ReportsAdapter(getActivity());

        Session session = SessionManager.getAuthenticatedSession();
        assert session != null;
        // The list shows once the fax has arrived; until then ListFragment keeps its loading
        // indicator.
        subscriptions.add(session.getModels().getObject(uuid, "fax"), new Action1<BaseObject>() {
            @Override
            public void call(BaseObject object) {
                // A null object, for example a deleted fax, empties the list.
                if (object instanceof Fax) {
                    adapter.setReports(((Fax) object).reports.values());
                } else {
                    adapter.setReports(new ArrayList<Fax.Report>());
                    // The error text replaces the empty text only in this branch, so an existing
                    // fax with no reports keeps ListFragment's default empty text.
                    setEmptyText(getString(R.string.error_object_not_found));
                }
                // Only the first delivery installs the adapter; later ones update it through
                // setReports.
                if (getListAdapter() == null)
                    setListAdapter(adapter);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SessionHelper.needsRestart())
            return;

        // Updates arrive only between onResume and onPause.
        subscriptions.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (SessionHelper.needsRestart())
            return;

        subscriptions.cancel();
    }

    /**
     * Rows show the status symbol, the receiver (contact name, else the formatted number, else the
     * raw number) and the time with the status text.
     */
    private static class ReportsAdapter extends BaseAdapter {
        private final Context context;
        /**
         * One formatter and one contacts facade serve every row of this adapter.
         */
        private final PhoneNumberFormatter formatter = new PhoneNumberFormatter();
        private final ContactsFacade contacts;
        /**
         * The adapter's own list, so sorting never reorders the fax's report collection.
         */
        private final List<Fax.Report> reports = new ArrayList<>();

        ReportsAdapter(Context context) {
            this.context = context;
            contacts = new ContactsFacade(context.getContentResolver());
        }

        void setReports(Collection<Fax.Report> values) {
            reports.clear();
            reports.addAll(values);
            // Sorting after every replacement keeps the rows newest first, whatever order the
            // collection passed in has.
            Collections.sort(reports, Fax.Report.DESC_TIME_COMPARATOR);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Fax.Report getItem(int position) {
            return reports.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions and change when the list is replaced.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false for every position makes each row neither clickable nor selectable.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are, so every field below is set on each call to
            // overwrite the previous row's values.
            if (convertView == null)
                convertView = View.inflate(context, R.layout.fax_reports_list_item, null);

            TextView status = (TextView) convertView.findViewById(R.id.fax_report_status);
            TextView receiver = (TextView) convertView.findViewById(R.id.fax_report_receiver);
            TextView details = (TextView) convertView.findViewById(R.id.fax_report_details);

            Fax.Report report = getItem(position);

            status.setCompoundDrawablesWithIntrinsicBounds(FaxReportStatusUI.getSymbol(report.status), 0, 0, 0);

            // The contacts are queried each time a row is drawn. With no contact the formatted
            // number is shown, and if formatting returns null, the raw number.
            ContactsFacade.Contact contact = contacts.lookupNumber(report.to);
            if (contact != null) {
                receiver.setText(contact.name);
            } else {
                String number = formatter.formatNumber(report.to);
                receiver.setText(number != null ? number : report.to);
            }

            String statusText = context.getString(FaxReportStatusUI.getStatus(report.status));
            // With no time only the status text is shown; otherwise it is, for example, "10:30 · "
            // followed by the status text for a report from today, or the short date for an older
            // one.
            Long time = report.getTime();
            details.setText(time == null ? statusText : AdaptiveDateFormat.formatSeconds(time) + " \u00b7 " + statusText);
            // The status color applies to the whole details line, including the time.
            details.setTextColor(FaxReportStatusUI.getColor(report.status));

            return convertView;
        }
    }
}
