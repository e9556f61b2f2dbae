/*
 * A break taken inside a working time, stored through SugarRecord and passed between components as
 * a Parcelable. Dates travel as epoch milliseconds with -1 standing for null. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them.
 */
package de.lr.intellitime.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import java.util.Date;

@SuppressWarnings("unused")
public class Break extends SugarRecord implements Parcelable {

    public Date startdate;
    public Date enddate;
    public String description;

    public WorkingTime workingtime;

    /**
     * Needs both dates to be set, or it throws NullPointerException, and it turns negative if end
     * comes before start; for example 12:00 to 12:30 gives 1,800,000.
     */
    public long getBreakDurationMilliseconds() {
        return enddate.getTime() - startdate.getTime();
    }

    public Break() {}

    protected Break(Parcel in) {
        long tempStartdate = in.readLong();
        // A -1 read back becomes null, mirroring how writeToParcel encodes a missing date.
        this.startdate = tempStartdate != -1 ? new Date(tempStartdate) : null;
        long tempEnddate = in.readLong();
        this.enddate = tempEnddate != -1 ? new Date(tempEnddate) : null;
        this.description = in.readString();
        this.workingtime = (WorkingTime) in.readValue(WorkingTime.class.getClassLoader());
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
        dest.writeValue(this.workingtime);
    }

    public static final Parcelable.Creator<Break> CREATOR = new Parcelable.Creator<Break>() {
        public Break createFromParcel(Parcel source) {
            return new Break(source);
        }

        public Break[] newArray(int size) {
            return new Break[size];
        }
    };
}
