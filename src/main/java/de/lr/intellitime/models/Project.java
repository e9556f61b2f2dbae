/*
 * A SugarRecord project that owns working times, planned breaks and geofences, all linked by its
 * id. getWorkingTimes queries the working times newest start first. The tracking check, the weekly
 * total and the overall total all build on that list, so each call runs a fresh query. delete
 * removes the linked rows before the project row, while deleteProjectOnly removes the row alone.
 * The Parcelable form carries the scalar fields but not the database id.
 */
package de.lr.intellitime.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class Project extends SugarRecord implements Parcelable {
    public Project() {

    }

    /**
     * Reads fields in writeToParcel's order, and each boolean comes back from a byte where any
     * nonzero value is true.
     */
    protected Project(Parcel in) {
        this.name = in.readString();
        this.projectcode = in.readString();
        this.weeklyworkinghours = in.readFloat();
        this.hourRate = in.readDouble();
        this.canHourRateBeChanged = in.readByte() != 0;
        this.canProjectCodeBeChanged = in.readByte() != 0;
        this.syncEnabled = in.readByte() != 0;
    }

    /**
     * Looks only at the newest entry. An open entry keeps its end at epoch 0, which comes before
     * any later start, so an entry that starts today with end Date(0) makes this return true.
     */
    public boolean isTrackingActive() {
        List<WorkingTime> workingTimes = getWorkingTimes();
        if(workingTimes != null && workingTimes.size() > 0) {
            WorkingTime workingTime = workingTimes.get(0);
            return(workingTime.enddate.before(workingTime.startdate));
        }
        return false;
    }

    /**
     * Runs the query a second time and returns the newest entry only while tracking is active;
     * otherwise it returns null.
     */
    public WorkingTime getActiveWorkingTime() {
        if(isTrackingActive()) {
            List<WorkingTime> workingTimes = getWorkingTimes();
            if(workingTimes != null && workingTimes.size() > 0) {
                return workingTimes.get(0);
            }
        }
        return null;
    }

    public String name;
    public String projectcode;
    public float weeklyworkinghours;
    public double hourRate;
    public boolean canHourRateBeChanged = true;
    public boolean canProjectCodeBeChanged = true;
    public boolean syncEnabled = false;

    /**
     * Adds up the entries whose start falls in the given week year (see getWeekYear) and
     * WEEK_OF_YEAR of the default Calendar. An entry spanning two weeks counts wholly toward the
     * week it starts in, and open entries count up to now.
     */
    public long getEffectiveWeekWorkingTime(int year, int week) {
        long result = 0;
        List<WorkingTime> workingTimes = getWorkingTimes();
        if(workingTimes != null && workingTimes.size() > 0) {
            for(WorkingTime workingTime : workingTimes) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(workingTime.startdate);

                // The Calendar uses the default locale, so week numbers follow that locale. With
                // week 1 counted as the week holding 1 January, 30 December 2020 falls in week 1
                // and getWeekYear gives 2021, so that entry counts toward (2021, 1).
                if((getWeekYear(calendar) == year) && (calendar.get(Calendar.WEEK_OF_YEAR) == week)) {
                    result += workingTime.getEffectiveWorkingMilliseconds();
                }
            }
        }
        return result;
    }

    /**
     * The year that the calendar's WEEK_OF_YEAR counts in: late December can fall in week 1 of the
     * next year, early January in the last week of the year before.
     */
    public static int getWeekYear(Calendar calendar) {
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH);
        if(week == 1 && month == Calendar.DECEMBER) return calendar.get(Calendar.YEAR) + 1;
        // For example, under ISO rules 1 January 2021 is in week 53, so 2020 is returned.
        if(week > 50 && month == Calendar.JANUARY) return calendar.get(Calendar.YEAR) - 1;
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Sums every entry, including open ones, which count up to now and subtract their breaks.
     */
    public long getEffectiveWorkingTime() {
        long result = 0;
        List<WorkingTime> workingTimes = getWorkingTimes();
        if(workingTimes != null && workingTimes.size() > 0) {
            for(WorkingTime workingTime : workingTimes) {
                result += workingTime.getEffectiveWorkingMilliseconds();
            }
        }
        return result;
    }

    public List<WorkingTime> getWorkingTimes() {
        // Sorted ascending by start date and then reversed, so index 0 is the entry with the
        // latest start.
        List<WorkingTime> result = Select.from(WorkingTime.class).where(Condition.prop("project").eq(this.getId())).orderBy("startdate").list();
        Collections.reverse(result);
        return result;
    }

    public List<SimpleGeofence> getGeofences() {
        return SimpleGeofence.find(SimpleGeofence.class, "project = ?", String.valueOf(this.getId()));
    }

    @Override
    public void delete() {
        // The linked planned breaks, geofences and working times are deleted first, so no rows are
        // left pointing at a removed project id.
        PlannedBreak.deleteAll(PlannedBreak.class, "project = ?", String.valueOf(this.getId()));
        SimpleGeofence.deleteAll(SimpleGeofence.class, "project = ?", String.valueOf(this.getId()));
        WorkingTime.deleteAll(WorkingTime.class, "project = ?", String.valueOf(this.getId()));
        super.delete();
    }

    /**
     * Leaves every linked row in place.
     */
    public void deleteProjectOnly() {
        super.delete();
    }

    @Override
    public String toString() {
        // Returns null when no name is set.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.projectcode);
        dest.writeFloat(this.weeklyworkinghours);
        dest.writeDouble(this.hourRate);
        dest.writeByte(this.canHourRateBeChanged ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canProjectCodeBeChanged ? (byte) 1 : (byte) 0);
        dest.writeByte(this.syncEnabled ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Project> CREATOR = new Parcelable.Creator<Project>() {
        public Project createFromParcel(Parcel source) {
            return new Project(source);
        }

        public Project[] newArray(int size) {
            return new Project[size];
        }
    };
}
