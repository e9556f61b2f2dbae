/*
 * Turns one project's working times between two dates into CSV text. It queries the records
 * through the base class, writes a localized header row and then one row per record into an
 * in-memory string, and returns that string.
 */
package de.lr.intellitime.export.exporter;

import android.app.AlertDialog;
import android.content.Context;

import de.lr.intellitime.R;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;
import de.lr.intellitime.tools.ElapsedTimeFormatter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

import org.supercsv.io.CsvListWriter;
import org.supercsv.prefs.CsvPreference;

public class CsvWorkingHoursExporter extends AbsBaseExporter {

    public CsvWorkingHoursExporter(){
        super();
    }

    public String export(Context ctx, Project project, Date start, Date stop) {
        List times = queryWorkingTimes(project, start, stop);

        // Output collects in memory and the returned text is whatever the writer holds at the end,
        // so after an IOException the alert is shown and the text written so far is still
        // returned.
        StringWriter writer = new StringWriter();
        // Quote, semicolon delimiter and line end.
        CsvListWriter csvListWriter = new CsvListWriter(writer,
                new CsvPreference.Builder('"', ';', "\n").build());
        try {
            // The seven header cells match the seven row values below in order, so changing one
            // list needs the same change in the other.
            csvListWriter.writeHeader(ctx.getString(R.string.export_table_header_project),
                    ctx.getString(R.string.export_table_header_project_code),
                    ctx.getString(R.string.export_table_header_start),
                    ctx.getString(R.string.export_table_header_end),
                    ctx.getString(R.string.export_table_header_breaks),
                    ctx.getString(R.string.export_table_header_sum),
                    ctx.getString(R.string.export_table_header_description));

            // Every row writes all seven columns, because no include options apply here. Start and
            // end use millisFormatter, while break and effective time are milliseconds wrapped in
            // a Date for ElapsedTimeFormatter.
            for (WorkingTime workingTime : (List<WorkingTime>)times) {
                csvListWriter.write(workingTime.project.name,
                        workingTime.project.projectcode,
                        millisFormatter.print(workingTime.startdate.getTime()),
                        millisFormatter.print(workingTime.enddate.getTime()),
                        ElapsedTimeFormatter.format(new Date(workingTime.getBreakTime())),
                        ElapsedTimeFormatter.format(new Date(workingTime.getEffectiveWorkingMilliseconds())),
                        workingTime.description);
            }

            csvListWriter.flush();
            csvListWriter.close();
            writer.flush();
            writer.close();
        } catch (IOException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("Error");
            builder.setMessage(e.getLocalizedMessage());
            builder.show();
        }

        return writer.toString();
    }

}
