package de.velvitra.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.velvitra.android.util.PhoneNumberFormatter;

import java.util.List;

/**
 * Lists the dial-in numbers of a conference, one row each, formatted where possible.
 */
public class ConferenceNumbersView extends LinearLayout {
    private final PhoneNumberFormatter formatter;

    public ConferenceNumbersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        formatter = new PhoneNumberFormatter();
    }

    /**
     * Replaces the rows. A number that can't be parsed is shown as it is; null shows no rows.
     */
    public void setData(List<String> numbers) {
        removeAllViews();
        if (numbers == null) {
            return;
        }

        for (String number : numbers) {
            String formatted = formatter.formatNumber(number);

            TextView view = new TextView(getContext());
            view.setText(formatted != null ? formatted : number);
            view.setTextIsSelectable(true);
            addView(view);
        }
    }
}
