package de.lr.intellitime.tools;

import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Locale;

/***
 * A formatter class to show month names in a NumberPicker.
 */
public class MonthNamesFormatter implements NumberPicker.Formatter {

    @Override
    public String format(int number) {
        return getMonthName(number);
    }

    private String getMonthName(int month) {
        //Get locale-based months
        String[] months;
        // The default locale is read on every call, so a locale change shows at once.
        months = new DateFormatSymbols(Locale.getDefault()).getMonths();
        // Values outside 1 to 12 give an empty string. 1 maps to index 0, e.g. 3 gives the third
        // month name.
        String monthName = "";
        //Get the correct month name
        if(month <= 12 && month >= 1) monthName = months[month - 1];
        return monthName;
    }
}
