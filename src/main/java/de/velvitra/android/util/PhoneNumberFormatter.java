package de.velvitra.android.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Formats phone numbers with libphonenumber. Numbers without a country code are read as numbers
 * of the formatter's country, which defaults to the country of the device locale.
 */
public class PhoneNumberFormatter {
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final String country;

    public PhoneNumberFormatter() {
        this(Locale.getDefault().getCountry());
    }

    /**
     * @param country ISO 3166-1 two-letter country code, e.g. "DE"
     */
    public PhoneNumberFormatter(String country) {
        this.country = country;
    }

    /**
     * Readable form: national for numbers of the formatter's country ("030 1234567"), international
     * for others ("+1 650-253-0000"). Returns null when the number cannot be parsed.
     */
    public String formatNumber(String number) {
        Phonenumber.PhoneNumber parsed = parse(number);
        if (parsed == null) {
            return null;
        }

        String region = util.getRegionCodeForNumber(parsed);
        boolean domestic = region != null && region.equalsIgnoreCase(country);
        return util.format(parsed, domestic
                ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * E.164 form ("+493012345678"). Returns null when the number is not a valid number.
     */
    public String formatNumberE164(String number) {
        Phonenumber.PhoneNumber parsed = parse(number);
        if (parsed == null || !util.isValidNumber(parsed)) {
            return null;
        }

        return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    private Phonenumber.PhoneNumber parse(String number) {
        try {
            return util.parse(number, country);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
