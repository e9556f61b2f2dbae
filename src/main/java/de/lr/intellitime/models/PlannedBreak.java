/*
 * A break planned for a project ahead of time, stored with SugarRecord and Parcelable. toBreak
 * copies it into a Break attached to a given working time. Its Parcel layout matches Break's, with
 * the project in the last slot instead of the working time.
 */
package de.lr.intellitime.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import java.util.Date;

@SuppressWarnings("unused")
public class PlannedBreak extends SugarRecord implements Parcelable {

    public Date startdate;
    public Date enddate;
    public String description;

    public Project project;

    /**
     * The new Break is not saved, so the caller must save it. It is given the same Date objects
     * rather than copies, so changing one Date in place changes it in both.
     */
    public Break toBreak(WorkingTime workingTime) {
        final Break result = new Break();
        result.startdate = this.startdate;
        result.enddate = this.enddate;
        result.description = this.description;
        result.workingtime = workingTime;
        return result;
    }

    public PlannedBreak() {}

    protected PlannedBreak(Parcel in) {
        long tempStartdate = in.readLong();
        this.startdate = tempStartdate != -1 ? new Date(tempStartdate) : null;
        long tempEnddate = in.readLong();
        this.enddate = tempEnddate != -1 ? new Date(tempEnddate) : null;
        this.description = in.readString();
        // Must stay in step with writeValue(project) in writeToParcel, because Parcel fields are
        // read purely by position.
        this.project = (Project) in.readValue(Project.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null dates are written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(this.startdate != null ? this.startdate.getTime() : -1L);
        dest.writeLong(this.enddate != null ? this.enddate.getTime() : -1L);
        dest.writeString(this.description);
        dest.writeValue(this.project);
    }

    public static final Parcelable.Creator<PlannedBreak> CREATOR = new Parcelable.Creator<PlannedBreak>() {
        public PlannedBreak createFromParcel(Parcel source) {
            return new PlannedBreak(source);
        }

        public PlannedBreak[] newArray(int size) {
            return new PlannedBreak[size];
        }
    };
}
