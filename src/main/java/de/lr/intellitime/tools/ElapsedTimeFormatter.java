/*
 * Formats a Date's millisecond value as a duration in hours and minutes, with the minutes padded
 * to two digits.
 */
package de.lr.intellitime.tools;

import java.util.Date;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/***
 * This class helps building strings to display an elapsed time.
 */
public class ElapsedTimeFormatter {

    public static String format(Date startdate) {
        PeriodFormatter periodFormatter = new PeriodFormatterBuilder()
                .printZeroAlways()
                .appendHours().appendSeparator(":").minimumPrintedDigits(2)
                .printZeroAlways()
                .appendMinutes()
                .toFormatter();
        // The date's millis are read as a length of time. For example, 5,400,000 ms becomes 1 hour
        // 30 minutes and prints as "1:30", and 0 prints as "0:00".
        return periodFormatter.print(new Period(startdate.getTime()));
    }

}
