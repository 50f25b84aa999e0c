package de.velvitra.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.velvitra.android.R;
import de.velvitra.android.api.model.Fax;
import de.velvitra.android.ui.misc.FaxReportStatusUI;
import de.velvitra.android.util.ContactsFacade;
import de.velvitra.android.util.PhoneNumberFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import timber.log.Timber;

/**
 * A custom view to display a few fax reports.
 */
public class FaxReportsSummaryView extends LinearLayout {
    /**
     * Shows the three most recent fax reports in three fixed rows that are inflated once.
     * setReports copies and sorts the reports, and update fills row i with the i-th report, hiding
     * rows that have no report. Each row shows a status icon and a receiver label. The label
     * prefers a contact name from the device's contacts, then the formatted number, then the raw
     * number.
     */
    private static final int NUM_VIEWS = 3;
    private final PhoneNumberFormatter formatter;
    private final ContactsFacade contacts;
    /**
     * The holders are filled in the constructor and never replaced. update only rebinds their
     * contents.
     */
    private final ViewHolder[] views = new ViewHolder[NUM_VIEWS];
    /**
     * Owned copy of the most recent report set, sorted newest first. setReports replaces its
     * contents in place.
     */
    private final ArrayList<Fax.Report> reports = new ArrayList<>();

    public FaxReportsSummaryView(Context context) {
        this(context, null);
    }

    public FaxReportsSummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaxReportsSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        // Runs before formatter and contacts are assigned, which works because inflating the rows
        // does not use them.
        initializeViewHolders();

        formatter = new PhoneNumberFormatter();
        contacts = new ContactsFacade(context.getContentResolver());
    }

    private void initializeViewHolders() {
        for (int i = 0; i < NUM_VIEWS; i++) {
            View view = View.inflate(getContext(), R.layout.fax_reports_summary_list_item, null);
            addView(view);
            views[i] = new ViewHolder(view);
        }
    }

    /**
     * Only the map's values are copied, so later changes to the map do not show until setReports
     * is called again.
     */
    public void setReports(HashMap<UUID, Fax.Report> reportsMap) {
        reports.clear();
        reports.addAll(reportsMap.values());
        // After sorting, index 0 holds the newest report, so the first three entries are the ones
        // displayed.
        Collections.sort(reports, Fax.Report.DESC_TIME_COMPARATOR);
        update();
    }

    public void update() {
        Timber.d("Updating fax reports summary");
        int numReports = reports.size();

        for (int i = 0; i < NUM_VIEWS; i++) {
            Fax.Report report = i < numReports ? reports.get(i) : null;
            updateView(views[i], report);
        }
    }

    /**
     * A null report hides the row and leaves its old contents in place.
     */
    private void updateView(ViewHolder view, Fax.Report report) {
        view.setVisible(report != null);

        if (report != null) {
            view.status.setImageResource(FaxReportStatusUI.getSymbol(report.status));

            ContactsFacade.Contact contact = contacts.lookupNumber(report.to);
            if (contact != null) {
                view.receiver.setText(contact.name);
            } else {
                // The formatter may return null for a number it cannot format. The raw recipient
                // string is then shown.
                String number = formatter.formatNumber(report.to);
                view.receiver.setText(number != null ? number : report.to);
            }
        }
    }

    /**
     * The status and receiver fields are package-private so the matching ViewInjector class can
     * assign them.
     */
    public static class ViewHolder {
        public View view;
        @InjectView(R.id.fax_report_status)
        ImageView status;
        @InjectView(R.id.fax_report_receiver)
        TextView receiver;

        public ViewHolder(View view) {
            this.view = view;
            // Fills status and receiver from the row view. Both ids must exist in the inflated
            // layout.
            ButterKnife.inject(this, view);
        }

        public void setVisible(boolean visible) {
            this.view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
