package de.velvitra.android.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Short text for a point in time: the time of day when it is today, otherwise the date.
 */
public class AdaptiveDateFormat {

    /**
     * @param seconds Unix time in seconds
     */
    public static String formatSeconds(long seconds) {
        Date date = new Date(seconds * 1000L);

        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();

        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);

        DateFormat format = today
                ? DateFormat.getTimeInstance(DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.SHORT);
        return format.format(date);
    }
}
