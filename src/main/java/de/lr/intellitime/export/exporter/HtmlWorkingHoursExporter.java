/*
 * Builds a complete HTML page with one table of a project's working times between two dates, one
 * row per entry, in the order queryWorkingTimes returns them. The header row and every entry row
 * take the same optional columns, which the include flags set in the constructor choose. While
 * walking the entries, export keeps the current week and month key and their running sums. It
 * writes a sum row through sumRow whenever a key changes, and once more after the last entry.
 * Every text goes through cell, so it is HTML-escaped and a null gives an empty cell.
 */
package de.lr.intellitime.export.exporter;

import android.content.Context;
import android.text.TextUtils;

import de.lr.intellitime.R;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;
import de.lr.intellitime.tools.ElapsedTimeFormatter;
import de.lr.intellitime.tools.MonthNamesFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes the working times of a range as an HTML table. The include flags choose the optional
 * columns and the week and month sum rows.
 */
public class HtmlWorkingHoursExporter extends AbsBaseExporter {

    private boolean includeBreaks;
    private boolean includeProjectCode;
    private boolean includeHourRate;
    private boolean includeWeekSum;
    private boolean includeMonthSum;
    private boolean includeWorkDescription;

    public HtmlWorkingHoursExporter(boolean includeBreaks, boolean includeProjectCode, boolean includeHourRate,
                                    boolean includeWeekSum, boolean includeMonthSum, boolean includeWorkDescription){
        super();
        this.includeBreaks = includeBreaks;
        this.includeProjectCode = includeProjectCode;
        this.includeHourRate = includeHourRate;
        this.includeWeekSum = includeWeekSum;
        this.includeMonthSum = includeMonthSum;
        this.includeWorkDescription = includeWorkDescription;
    }

    public String export(Context ctx, Project project, Date start, Date stop) {
        List times = queryWorkingTimes(project, start, stop);

        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>")
                .append(cell(project.name)).append("</title>\n</head>\n<body>\n<table border=\"1\">\n<tr>");
        // Same column labels as the CSV export, the optional ones only when asked for.
        header(html, ctx.getString(R.string.export_table_header_project));
        if (includeProjectCode) header(html, ctx.getString(R.string.export_table_header_project_code));
        header(html, ctx.getString(R.string.export_table_header_start));
        header(html, ctx.getString(R.string.export_table_header_end));
        if (includeBreaks) header(html, ctx.getString(R.string.export_table_header_breaks));
        header(html, ctx.getString(R.string.export_table_header_sum));
        if (includeHourRate) header(html, ctx.getString(R.string.export_table_header_hour_rate));
        if (includeWorkDescription) header(html, ctx.getString(R.string.export_table_header_description));
        html.append("</tr>\n");

        // Weeks and months are told apart like the history's week headers, by the default
        // Calendar's YEAR with WEEK_OF_YEAR or MONTH. Each sum row follows the last entry of its
        // week or month.
        Calendar calendar = Calendar.getInstance();
        // -1 means no entry has been seen yet. The first entry therefore never closes a week or
        // month, and with no entries no sum row is written.
        int week = -1;
        int month = -1;
        long weekSum = 0;
        long monthSum = 0;
        // The labels belong to the latest entry, so a sum row written on a change still carries
        // the label of the period it closes.
        String weekLabel = null;
        String monthLabel = null;
        for (WorkingTime workingTime : (List<WorkingTime>)times) {
            calendar.setTime(workingTime.startdate);
            // Year times 100 plus the week keeps keys of different years apart, e.g. week 7 of
            // year Y gives Y*100+7. MONTH is zero-based, so January of Y gives Y*100.
            int entryWeek = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.WEEK_OF_YEAR);
            int entryMonth = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH);
            // A sum row is written before the first row of the next period. When a week and a
            // month both close at this entry, the week row comes first.
            if (includeWeekSum && week != -1 && entryWeek != week) {
                sumRow(html, weekLabel, weekSum);
                weekSum = 0;
            }
            if (includeMonthSum && month != -1 && entryMonth != month) {
                sumRow(html, monthLabel, monthSum);
                monthSum = 0;
            }
            week = entryWeek;
            month = entryMonth;
            weekLabel = ctx.getString(R.string.label_week) + " " + calendar.get(Calendar.WEEK_OF_YEAR);
            // MonthNamesFormatter is given MONTH + 1, so January is passed as 1.
            monthLabel = new MonthNamesFormatter().format(calendar.get(Calendar.MONTH) + 1) + " " + calendar.get(Calendar.YEAR);

            // The same effective time fills the sum column, adds to both running sums and prices
            // the rate column. For example, 5400000 ms is 1.5 hours, which at an hour rate of 40
            // gives 60.00.
            long millis = workingTime.getEffectiveWorkingMilliseconds();
            weekSum += millis;
            monthSum += millis;

            html.append("<tr>");
            data(html, workingTime.project.name);
            if (includeProjectCode) data(html, workingTime.project.projectcode);
            data(html, millisFormatter.print(workingTime.startdate.getTime()));
            data(html, millisFormatter.print(workingTime.enddate.getTime()));
            if (includeBreaks) data(html, ElapsedTimeFormatter.format(new Date(workingTime.getBreakTime())));
            data(html, ElapsedTimeFormatter.format(new Date(millis)));
            // The amount is the entry's effective hours times the project's hourly rate.
            if (includeHourRate) data(html, String.format(Locale.getDefault(), "%.2f",
                    millis / 3600000d * workingTime.project.hourRate));
            if (includeWorkDescription) data(html, workingTime.description);
            html.append("</tr>\n");
        }
        // The last week and month have no later entry to close them, so their sum rows are written
        // here. week is not -1 only if there was at least one entry.
        if (includeWeekSum && week != -1) sumRow(html, weekLabel, weekSum);
        if (includeMonthSum && month != -1) sumRow(html, monthLabel, monthSum);

        html.append("</table>\n</body>\n</html>\n");
        return html.toString();
    }

    /**
     * A sum row: the label in the first column, the sum under the sum column, the rest empty.
     */
    private void sumRow(StringBuilder html, String label, long millis) {
        html.append("<tr>");
        html.append("<th>").append(cell(label)).append("</th>");
        // The label takes the project column. The empty cells cover start and end, plus the
        // project code and breaks columns when they are included, so the sum lands under the sum
        // header; with both included the row is the label, four empty cells, then the sum.
        int empty = 2 + (includeProjectCode ? 1 : 0) + (includeBreaks ? 1 : 0);
        for (int i = 0; i < empty; i++) data(html, null);
        html.append("<th>").append(cell(ElapsedTimeFormatter.format(new Date(millis)))).append("</th>");
        // The trailing empty cells keep the row as wide as the header.
        if (includeHourRate) data(html, null);
        if (includeWorkDescription) data(html, null);
        html.append("</tr>\n");
    }

    private void header(StringBuilder html, String text) {
        html.append("<th>").append(cell(text)).append("</th>");
    }

    private void data(StringBuilder html, String text) {
        html.append("<td>").append(cell(text)).append("</td>");
    }

    /**
     * Escapes the text for HTML; a missing value gives an empty cell.
     */
    private static String cell(String text) {
        // TextUtils.htmlEncode escapes characters such as <, > and &, so a project name or
        // description cannot break the markup.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}
