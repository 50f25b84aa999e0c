package de.velvitra.android.ui.misc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import de.velvitra.android.R;
import de.velvitra.android.api.model.Fax;
import de.velvitra.android.ui.views.FaxReportsSummaryView;

import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaxReportStatusUITest {

    @Test
    public void statusTextsSymbolsAndColours() {
        String[] statuses = {"init", "dial", "transmit", "ok", "fail", "cancel", "busy", "error", "unheard-of"};
        int[] texts = {R.string.fax_status_initializing, R.string.fax_status_dialing, R.string.fax_status_sending,
            R.string.fax_status_success, R.string.fax_status_failed, R.string.fax_status_cancelled,
            R.string.fax_status_busy, R.string.fax_status_internal_error, R.string.fax_status_internal_error};
        for (int i = 0; i < statuses.length; i++) {
            assertEquals(statuses[i], texts[i], FaxReportStatusUI.getStatus(statuses[i]));
            boolean running = i < 3;
            assertEquals(statuses[i], running ? R.drawable.velvitra_status_transmitting
                : i == 3 ? R.drawable.velvitra_status_success : R.drawable.velvitra_status_error, FaxReportStatusUI.getSymbol(statuses[i]));
            assertEquals(statuses[i], running ? 0xFF000000 : i == 3 ? 0xFF006600 : i == 5 ? 0xFF666666 : 0xFF660000,
                FaxReportStatusUI.getColor(statuses[i]));
        }
    }

    /** The details card shows the three newest reports; one still without a time counts as newest. */
    @Test
    public void summaryShowsThreeNewest() {
        HashMap<UUID, Fax.Report> reports = new HashMap<>();
        String[] to = {"+4930111111", "+4930222222", "+4930333333", "+4930444444"};
        Long[][] times = {{100L, 160L}, {300L, null}, {200L, 260L}, {null, null}};
        for (int i = 0; i < to.length; i++) {
            Fax.Report report = new Fax.Report();
            report.to = to[i];
            report.status = "ok";
            report.timeStart = times[i][0];
            report.timeEnd = times[i][1];
            reports.put(UUID.randomUUID(), report);
        }
        FaxReportsSummaryView view = new FaxReportsSummaryView(RuntimeEnvironment.getApplication());
        view.setReports(reports);
        String[] shown = {"444444", "222222", "333333"};
        assertEquals(3, view.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = view.getChildAt(i);
            String receiver = ((TextView) row.findViewById(R.id.fax_report_receiver)).getText().toString().replace(" ", "");
            assertEquals(View.VISIBLE, row.getVisibility());
            assertEquals(receiver, true, receiver.endsWith(shown[i]));
        }
        reports.clear();
        view.setReports(reports);
        assertEquals(View.GONE, view.getChildAt(0).getVisibility());
    }
}
