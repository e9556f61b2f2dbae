/*
 * Shared base for exporters: it builds a locale-dependent date-time formatter once per instance
 * and loads one project's working times in a time window from the Sugar ORM store, ordered by
 * start.
 */
package de.lr.intellitime.export.exporter;

import com.orm.query.Condition;
import com.orm.query.Select;

import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class AbsBaseExporter {

    protected DateTimeFormatter millisFormatter;

    public AbsBaseExporter(){
        // Joda's short date plus short time style for the default locale, fixed at construction.
        millisFormatter = DateTimeFormat.forPattern(DateTimeFormat.patternForStyle("SS", Locale.getDefault()));
    }

    protected final List queryWorkingTimes(Project project, Date start, Date stop){
        // Both bounds are strict, so a record starting exactly at start or stop is not included.
        return Select.from(WorkingTime.class)
                .where(Condition.prop("project").eq(project.getId()), Condition.prop("startdate").gt(start.getTime()),Condition.prop("startdate").lt(stop.getTime()))
                .orderBy("startdate")
                .list();
    }
}
