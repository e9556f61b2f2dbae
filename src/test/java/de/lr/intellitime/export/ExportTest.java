/*
 * Robolectric tests for the working-hours export. The setup method stores two projects with
 * several entries and one break. Some tests drive the export wizard page by page, then answer its
 * create-document request with a temporary file and read what was written. Others call the CSV and
 * HTML exporters directly over chosen ranges. Expected text is built from the app's string
 * resources and a locale short date-time pattern, so the assertions match the strings and formats
 * of the locale the tests run in.
 */
package de.lr.intellitime.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import de.lr.intellitime.R;
import de.lr.intellitime.export.exporter.CsvWorkingHoursExporter;
import de.lr.intellitime.export.exporter.HtmlWorkingHoursExporter;
import de.lr.intellitime.export.wizard.ExportActivity;
import de.lr.intellitime.export.wizard.ExportWizard;
import de.lr.intellitime.models.Break;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Used to resolve the column titles, so the expected headers match whatever the resources
     * hold.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The project that every export in these tests targets.
     */
    private Project alpha;
    /**
     * Kept after the wizard run so the CSV test can still reach the wizard fragment.
     */
    private ExportActivity activity;

    /** Alpha: Tue 5 March 9-17 with a half-hour break, Tue 12 March 8-12, Thu 14 March 10-11 (2024). */
    @Before
    public void storeProjects() {
        // Beta is saved before Alpha. The wizard test selects spinner position 1 and expects a
        // report named after Alpha.
        Project beta = new Project();
        beta.name = "Beta";
        beta.save();
        alpha = new Project();
        alpha.name = "Alpha";
        alpha.projectcode = "A1";
        // The rate of 50 gives the amount in htmlFlagsChooseColumns: 7.5 effective hours times 50
        // is 375.00.
        alpha.hourRate = 50;
        alpha.save();
        WorkingTime first = time(alpha, date(5, 9), date(5, 17), "alpha one");
        Break lunch = new Break();
        lunch.startdate = date(5, 12);
        // 30 * 60000 ms makes the break run 12:00 to 12:30, so the 8-hour entry sums to 7:30.
        lunch.enddate = new Date(date(5, 12).getTime() + 30 * 60000);
        lunch.workingtime = first;
        lunch.save();
        time(alpha, date(12, 8), date(12, 12), "alpha two");
        // Starts on the 14th, after the wizard's stop day of 13, so wizard exports must leave it
        // out.
        time(alpha, date(14, 10), date(14, 11), "outside");
        // Falls inside the wizard range but belongs to Beta, so it shows whether exports filter by
        // project.
        time(beta, date(6, 8), date(6, 9), "beta");
    }

    private static Date date(int dayOfMarch, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds; without it they would come from the current
        // time, and equal arguments would give unequal Dates and stamps.
        c.clear();
        // Calendar is lenient, so a day of 0 or below rolls back into February;
        // htmlWeekAndMonthSums relies on this with date(-10, 0).
        c.set(2024, Calendar.MARCH, dayOfMarch, hour, 0);
        return c.getTime();
    }

    private static WorkingTime time(Project project, Date start, Date end, String description) {
        WorkingTime workingTime = new WorkingTime();
        workingTime.project = project;
        workingTime.startdate = start;
        workingTime.enddate = end;
        workingTime.description = description;
        workingTime.save();
        return workingTime;
    }

    /**
     * Runs everything queued on the main looper, so work posted by a click is finished before the
     * next lookup or assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(Activity activity, int viewId, int dayOfMarch) {
        activity.findViewById(viewId).performClick();
        // The click has just opened the picker, so the latest dialog is that picker.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2024, Calendar.MARCH, dayOfMarch);
        // The positive button hands the chosen date back to the field that opened the picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void next(Activity activity) {
        // Idling afterwards lets the next page attach before its views are looked up.
        activity.findViewById(R.id.fragment_material_wizard_btn_next).performClick();
        idle();
    }

    /** Runs the export wizard as a user does, answers the document request with a file, returns what was written. */
    private String exportThroughWizard(int formatId, String mimeType) throws Exception {
        activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.fragment_export_general_project)).setSelection(1);
        next(activity);
        // A start on the 4th and a stop on the 13th include the entries on the 5th and 12th and
        // exclude the one on the 14th.
        pickDate(activity, R.id.fragment_export_time_start, 4);
        pickDate(activity, R.id.fragment_export_time_stop, 13);
        next(activity);
        activity.findViewById(formatId).performClick();
        next(activity);
        // Without pro the flags can't be changed: a ticked box is not taken over.
        CheckBox description = (CheckBox) activity.findViewById(R.id.fragment_export_customize_description);
        assertFalse(description.isEnabled());
        // The HTML test later asserts that "alpha one" is absent, which shows that this tick had
        // no effect.
        description.setChecked(true);
        next(activity);

        // Takes the document request that the wizard's last step started for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals(mimeType, request.getType());
        assertTrue(request.getStringExtra(Intent.EXTRA_TITLE).startsWith("IntelliTime_report_Alpha_"));
        File file = File.createTempFile("export", null);
        // Answering with RESULT_OK and the file's URI makes the wizard write the report there and
        // then finish.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(activity.isFinishing());
        return new String(Files.readAllBytes(file.toPath()));
    }

    private String header() {
        // Joins the seven column titles with semicolons, in the order that the CSV rows use.
        return ctx.getString(R.string.export_table_header_project) + ";" + ctx.getString(R.string.export_table_header_project_code)
                + ";" + ctx.getString(R.string.export_table_header_start) + ";" + ctx.getString(R.string.export_table_header_end)
                + ";" + ctx.getString(R.string.export_table_header_breaks) + ";" + ctx.getString(R.string.export_table_header_sum)
                + ";" + ctx.getString(R.string.export_table_header_description);
    }

    private static String stamp(Date date) {
        // Joda pattern for a short date plus short time in the default locale; the expected rows
        // carry their start and end in this form.
        return DateTimeFormat.forPattern(DateTimeFormat.patternForStyle("SS", Locale.getDefault())).print(date.getTime());
    }

    @Test
    public void csvThroughWizardHoldsHeaderAndRowsInRange() throws Exception {
        String csv = exportThroughWizard(R.id.fragment_export_dataformat_csv, "text/csv");

        // 9:00 to 17:00 is 8:00, less the 0:30 break gives 7:30. 8:00 to 12:00 has no break,
        // giving 0:00 and 4:00. Each line ends with a single newline.
        assertEquals(header() + "\n"
                + "Alpha;A1;" + stamp(date(5, 9)) + ";" + stamp(date(5, 17)) + ";0:30;7:30;alpha one\n"
                + "Alpha;A1;" + stamp(date(12, 8)) + ";" + stamp(date(12, 12)) + ";0:00;4:00;alpha two\n", csv);

        // Before KitKat a folder is chosen instead: the file goes into it under the suggested name,
        // whose en-US date holds slashes.
        File folder = Files.createTempDirectory("export").toFile();
        ((ExportWizard) activity.getSupportFragmentManager().findFragmentById(R.id.activity_export_wizard)).onSelectDirectory(folder.getPath());
        // The directory route must write exactly one file.
        assertEquals(1, folder.listFiles().length);
        assertEquals(csv, new String(Files.readAllBytes(folder.listFiles()[0].toPath())));
    }

    @Test
    public void htmlThroughWizardHoldsRowsAndWeekSums() throws Exception {
        String html = exportThroughWizard(R.id.fragment_export_dataformat_html, "text/html");

        // The defaults: breaks and week sums, no description.
        assertTrue(html.contains("<th>" + ctx.getString(R.string.export_table_header_breaks) + "</th>"));
        // indexOf gives -1 for a missing fragment; the chained check below then fails, so every
        // fragment must exist and appear in this order.
        int first = html.indexOf("<td>" + stamp(date(5, 9)) + "</td><td>" + stamp(date(5, 17)) + "</td><td>0:30</td><td>7:30</td></tr>");
        // The three empty cells keep the sum under its own column in the week row.
        int weekTen = html.indexOf("<th>Week 10</th><td></td><td></td><td></td><th>7:30</th>");
        int second = html.indexOf("<td>" + stamp(date(12, 8)) + "</td><td>" + stamp(date(12, 12)) + "</td><td>0:00</td><td>4:00</td></tr>");
        int weekEleven = html.indexOf("<th>Week 11</th><td></td><td></td><td></td><th>4:00</th>");
        assertTrue(html, 0 < first && first < weekTen && weekTen < second && second < weekEleven);
        assertFalse(html.contains("alpha one"));
        // The entry on the 14th lies outside the chosen range.
        assertFalse(html.contains(stamp(date(14, 10))));
    }

    @Test
    public void emptyRangeGivesHeaderAlone() {
        // No entry starts between the 20th and the 25th, so only the header line remains.
        assertEquals(header() + "\n", new CsvWorkingHoursExporter().export(ctx, alpha, date(20, 0), date(25, 0)));
    }

    /** Only entries of the project that start inside the range are exported, oldest first. */
    @Test
    public void rangeBoundsAndProject() {
        CsvWorkingHoursExporter csv = new CsvWorkingHoursExporter();
        // The range opens at 10:00 on the 5th. The first entry starts at 9:00 and is dropped even
        // though it runs until 17:00, so only the start time decides.
        String afterFirst = csv.export(ctx, alpha, date(5, 10), date(15, 0));
        assertFalse(afterFirst.contains("alpha one"));
        // Oldest first: the entry on the 12th comes before the one on the 14th.
        assertTrue(afterFirst.indexOf("alpha two") < afterFirst.indexOf("outside"));
        // Ends at 9:00 on the 14th, just before the 10:00 start of "outside".
        String beforeLast = csv.export(ctx, alpha, date(1, 0), date(14, 9));
        assertTrue(beforeLast.contains("alpha one") && beforeLast.contains("alpha two"));
        assertFalse(beforeLast.contains("outside") || beforeLast.contains("beta"));
    }

    @Test
    public void htmlFlagsChooseColumns() {
        // With all flags off and a range of the 4th to the 6th, only the first entry is exported.
        String plain = new HtmlWorkingHoursExporter(false, false, false, false, false, false).export(ctx, alpha, date(4, 0), date(6, 0));
        // Splitting on "<th>" gives one piece more than there are matches, so 4 means four header
        // cells: project, start, end and sum.
        assertEquals(4, plain.split("<th>").length - 1);
        assertTrue(plain.contains("<tr><td>Alpha</td><td>" + stamp(date(5, 9)) + "</td><td>" + stamp(date(5, 17)) + "</td><td>7:30</td></tr>"));

        // Shows the code, break, amount and description columns together; with flags four and five
        // off, no sum rows are asserted.
        String full = new HtmlWorkingHoursExporter(true, true, true, false, false, true).export(ctx, alpha, date(4, 0), date(6, 0));
        assertTrue(full.contains("<th>" + ctx.getString(R.string.export_table_header_project_code) + "</th>"));
        assertTrue(full.contains("<th>" + ctx.getString(R.string.export_table_header_hour_rate) + "</th>"));
        assertTrue(full.contains("<th>" + ctx.getString(R.string.export_table_header_description) + "</th>"));
        // Amount: 7.5 effective hours at a rate of 50.
        assertTrue(full.contains("<tr><td>Alpha</td><td>A1</td><td>" + stamp(date(5, 9)) + "</td><td>" + stamp(date(5, 17))
                + "</td><td>0:30</td><td>7:30</td><td>375.00</td><td>alpha one</td></tr>"));
    }

    @Test
    public void htmlWeekAndMonthSums() {
        Calendar february = Calendar.getInstance();
        february.setTime(date(1, 8));
        // Three days before the 1st at 8:00, which puts a 2-hour entry into the previous month.
        february.add(Calendar.DAY_OF_MONTH, -3);
        time(alpha, february.getTime(), new Date(february.getTimeInMillis() + 2 * 3600000), "february");

        // Flags four and five turn on the week and month sum rows; the range starts at day -10,
        // which rolls back into February.
        String html = new HtmlWorkingHoursExporter(false, false, false, true, true, false).export(ctx, alpha, date(-10, 0), date(31, 0));
        // Drops every data row (any line starting with "<tr><td>") and every empty cell, leaving
        // only the sum rows in their order.
        String sums = html.replaceAll("<tr><td>[^\n]*\n", "").replaceAll("<td></td>", "");
        // Week 11 holds 4:00 from the 12th and 1:00 from the 14th, giving 5:00. March holds 7:30 +
        // 5:00 = 12:30.
        assertTrue(sums, sums.contains("<tr><th>Week 9</th><th>2:00</th></tr>\n<tr><th>February 2024</th><th>2:00</th></tr>\n"
                + "<tr><th>Week 10</th><th>7:30</th></tr>\n<tr><th>Week 11</th><th>5:00</th></tr>\n<tr><th>March 2024</th><th>12:30</th></tr>\n"));
    }
}
