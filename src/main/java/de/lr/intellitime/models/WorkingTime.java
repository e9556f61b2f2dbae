/*
 * One span of work on a project, with a type, a description, an optional remote id and a time of
 * last change, stored with SugarRecord and Parcelable. An end date at epoch 0 marks an entry that
 * is still running, and both the effective-time sum and Project's tracking check depend on that.
 * Breaks link to it by its id: the effective time subtracts their total, and delete removes them
 * first.
 */
package de.lr.intellitime.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class WorkingTime extends SugarRecord implements Parcelable {
    public Project project;
    public Date startdate;
    public Date enddate;
    public String description;

    public String remoteId;
    public Date changedDate;

    public WorkingTimeType workingTimeType;

    public enum WorkingTimeType {
        DEFAULT,
        ADMINISTRATIVE,
        TRAVEL,
        EDUCATION,
        HOLIDAY,
        TELCO
    }

    /**
     * A new entry starts now, is open (end at epoch 0) and has type DEFAULT.
     */
    public WorkingTime() {
        this.startdate = new Date();
        this.enddate = new Date(0);
        this.description = "";
        this.workingTimeType = WorkingTimeType.DEFAULT;
        this.changedDate = new Date();
    }

    /**
     * For example, 9:00 to 17:00 with a 30-minute break gives 28,800,000 − 1,800,000 = 27,000,000
     * ms, while an open entry is measured up to the current time.
     */
    public long getEffectiveWorkingMilliseconds() {
        if (enddate.getTime() == 0)
            return (new Date()).getTime() - startdate.getTime() - getBreakTime();
        else
            return enddate.getTime() - startdate.getTime() - getBreakTime();
    }

    public long getBreakTime() {
        long result = 0;

        List<Break> breaks = Break.find(Break.class, "workingtime = ?", String.valueOf(getId()));
        for (Break b : breaks) {
            result += b.getBreakDurationMilliseconds();
        }
        return result;
    }

    public List<Break> getBreaks() {
        // An unsaved entry has no id yet, so it gets an empty list without running a query.
        if (this.getId() != null) {
            return Break.find(Break.class, "workingtime = ?", String.valueOf(this.getId()));
        } else {
            return new ArrayList<>();
        }
    }

    protected WorkingTime(Parcel in) {
        this.startdate = new Date();
        this.enddate = new Date(0);
        this.description = "";
        this.workingTimeType = WorkingTimeType.DEFAULT;
        this.changedDate = new Date();

        long tempStartdate = in.readLong();
        // A -1 from the parcel gives a null start rather than the constructor's default of now.
        this.startdate = tempStartdate != -1 ? new Date(tempStartdate) : null;
        long tempEnddate = in.readLong();
        // A parcel can also yield a null end, while getEffectiveWorkingMilliseconds needs a
        // non-null one.
        this.enddate = tempEnddate != -1 ? new Date(tempEnddate) : null;
        this.description = in.readString();
        this.project = (Project) in.readValue(Project.class.getClassLoader());
        // The read order must match writeToParcel exactly, because Parcel fields are located only
        // by position.
        this.workingTimeType = (WorkingTimeType) in.readValue(WorkingTimeType.class.getClassLoader());
        this.remoteId = in.readString();

        long tempChangedDate = in.readLong();
        this.changedDate = tempChangedDate != -1 ? new Date(tempChangedDate) : null;

    }

    @Override
    public void delete() {
        // The breaks are deleted before the row, so none are left linked to the removed id.
        Break.deleteAll(Break.class, "workingtime = ?", String.valueOf(getId()));
        super.delete();
    }

    @Override
    public void save() {
        // The timestamp is set before super.save so the stored row carries it.
        this.changedDate = new Date();
        super.save();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startdate != null ? this.startdate.getTime() : -1L);
        dest.writeLong(this.enddate != null ? this.enddate.getTime() : -1L);
        dest.writeString(this.description);
        //noinspection ConstantConditions
        dest.writeValue(this.project);
        //noinspection ConstantConditions
        dest.writeValue(workingTimeType);
        dest.writeString(this.remoteId);
        dest.writeLong(changedDate != null ? changedDate.getTime() : -1L);
    }

    public static final Parcelable.Creator<WorkingTime> CREATOR = new Parcelable.Creator<WorkingTime>() {
        public WorkingTime createFromParcel(Parcel source) {
            return new WorkingTime(source);
        }

        public WorkingTime[] newArray(int size) {
            return new WorkingTime[size];
        }
    };
}
