/*
 * A fax read from JSON, with its reports keyed by UUID. Report picks a time from its end or start
 * and can order reports newest first.
 */
package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

public class Fax extends BaseObject {
    public String description;
    public String status;
    @SerializedName("page_count")
    public Integer pageCount;
    @SerializedName("x_res")
    public Integer xRes;
    @SerializedName("y_res")
    public Integer yRes;

    @SerializedName("report")
    public HashMap<UUID, Report> reports;

    public static class Report {
        /**
         * Sorts reports newest first by getTime. A report with neither time counts as
         * Long.MAX_VALUE and so comes before all timed reports; end times 5 and 9 sort as 9, then
         * 5.
         */
        public static final Comparator<Report> DESC_TIME_COMPARATOR = new Comparator<Report>() {
            @Override
            public int compare(Report lhs, Report rhs) {
                Long l = lhs.getTime(Long.MAX_VALUE);
                Long r = rhs.getTime(Long.MAX_VALUE);
                return -l.compareTo(r);
            }
        };

        public boolean incoming;
        public String from;
        public String to;

        @SerializedName("time_start")
        public Long timeStart;
        @SerializedName("time_end")
        public Long timeEnd;
        public String status;
        @SerializedName("sip_status_code")
        public Integer sipStatusCode;
        @SerializedName("fax_error_code")
        public Integer faxErrorCode;

        public Long getTime() {
            return getTime(null);
        }

        /**
         * Prefers timeEnd, then timeStart, else the given default; getTime() passes null, so it
         * returns null when both times are missing.
         */
        public Long getTime(Long defaultValue) {
            if (timeEnd != null) defaultValue = timeEnd;
            else if (timeStart != null) defaultValue = timeStart;
            return defaultValue;
        }
    }
}
