/*
 * Maps a fax report status string to three display attributes: a color, a string resource id and a
 * drawable resource id. Each attribute comes from its own switch over the same eight cases. The
 * "error" case and any unrecognised status share the default branch. A switch on a String needs a
 * non-null status, so callers must not pass null.
 */
package de.velvitra.android.ui.misc;

import de.velvitra.android.R;

public class FaxReportStatusUI {
    /**
     * Returns an opaque ARGB color int. The three in-progress states ("init", "dial", "transmit")
     * share one value. "fail", "busy", "error" and unknown statuses share another. "ok" and
     * "cancel" each get a distinct value.
     */
    public static int getColor(String status) {
        int color;
        switch (status) {
            case "init":
                color = 0xFF000000;
                break;
            case "dial":
                color = 0xFF000000;
                break;
            case "transmit":
                color = 0xFF000000;
                break;
            case "ok":
                color = 0xFF006600;
                break;
            case "fail":
                color = 0xFF660000;
                break;
            case "cancel":
                color = 0xFF666666;
                break;
            case "busy":
                color = 0xFF660000;
                break;
            // "error" falls through into default, so a status the app does not know is shown as an
            // error rather than as in progress.
            case "error":
            default:
                color = 0xFF660000;
                break;
        }
        return color;
    }

    /**
     * Returns a string resource id, not text, so the caller must resolve it against a Context or
     * Resources. Unrecognised statuses map to the internal-error message.
     */
    public static int getStatus(String status) {
        int text;
        switch (status) {
            case "init":
                text = R.string.fax_status_initializing;
                break;
            case "dial":
                text = R.string.fax_status_dialing;
                break;
            case "transmit":
                text = R.string.fax_status_sending;
                break;
            case "ok":
                text = R.string.fax_status_success;
                break;
            case "fail":
                text = R.string.fax_status_failed;
                break;
            case "cancel":
                text = R.string.fax_status_cancelled;
                break;
            case "busy":
                text = R.string.fax_status_busy;
                break;
            case "error":
            default:
                text = R.string.fax_status_internal_error;
                break;
        }
        return text;
    }

    /**
     * Returns a drawable resource id. The three in-progress states show the transmitting icon and
     * "ok" shows the success icon. Every other status, including "cancel" and "busy", shows the
     * error icon.
     */
    public static int getSymbol(String status) {
        int symbol;
        switch (status) {
            case "init":
                symbol = R.drawable.velvitra_status_transmitting;
                break;
            case "dial":
                symbol = R.drawable.velvitra_status_transmitting;
                break;
            case "transmit":
                symbol = R.drawable.velvitra_status_transmitting;
                break;
            case "ok":
                symbol = R.drawable.velvitra_status_success;
                break;
            case "fail":
                symbol = R.drawable.velvitra_status_error;
                break;
            case "cancel":
                symbol = R.drawable.velvitra_status_error;
                break;
            case "busy":
                symbol = R.drawable.velvitra_status_error;
                break;
            case "error":
            default:
                symbol = R.drawable.velvitra_status_error;
                break;
        }
        return symbol;
    }
}
